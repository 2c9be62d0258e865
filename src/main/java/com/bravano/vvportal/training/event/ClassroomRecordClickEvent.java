/*
 * Carries the training whose study record was tapped, plus its class. The fields match
 * ClassroomItemClickEvent, but the separate type lets subscribers tell the two taps apart.
 */
package com.bravano.vvportal.training.event;

import com.bravano.vvportal.training.datasource.UserGradeTrainingWithLessons;
import com.bravano.vvportal.training.datasource.UserGradeWithTrainingsAndLessons;

/**
 * EventBus event: the study record of a class's training was tapped.
 */
public class ClassroomRecordClickEvent {
    public UserGradeTrainingWithLessons training;
    public UserGradeWithTrainingsAndLessons grade;

    public ClassroomRecordClickEvent(UserGradeTrainingWithLessons training, UserGradeWithTrainingsAndLessons grade) {
        this.training = training;
        this.grade = grade;
    }
}
