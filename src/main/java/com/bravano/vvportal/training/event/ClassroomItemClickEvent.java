/*
 * Carries a tapped training together with the class it belongs to, so a subscriber gets both
 * without looking the class up again.
 */
package com.bravano.vvportal.training.event;

import com.bravano.vvportal.training.datasource.UserGradeTrainingWithLessons;
import com.bravano.vvportal.training.datasource.UserGradeWithTrainingsAndLessons;

/**
 * EventBus event: a training of a class was tapped.
 */
public class ClassroomItemClickEvent {
    public UserGradeTrainingWithLessons training;
    public UserGradeWithTrainingsAndLessons grade;

    public ClassroomItemClickEvent(UserGradeTrainingWithLessons training, UserGradeWithTrainingsAndLessons grade) {
        this.training = training;
        this.grade = grade;
    }
}
