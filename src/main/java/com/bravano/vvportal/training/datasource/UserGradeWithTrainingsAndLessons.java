/*
 * Pairs a class's server bean with its trainings, as TrainingViewModel.parseGrades builds them;
 * both references are fixed once constructed.
 */
package com.bravano.vvportal.training.datasource;

import java.io.Serializable;
import java.util.List;

/**
 * A class the user learns in with its trainings, one row of the class list.
 */
public class UserGradeWithTrainingsAndLessons implements Serializable {
    private final UserGradeBeanResp userGradeBean;
    /**
     * Holds the caller's list itself, not a copy. TrainingViewModel flattens these lists into the
     * organisation page's training list.
     */
    private final List<UserGradeTrainingWithLessons> userGradeTrainingWithLessons;

    public UserGradeWithTrainingsAndLessons(UserGradeBeanResp userGradeBean,
                                            List<UserGradeTrainingWithLessons> userGradeTrainingWithLessons) {
        this.userGradeBean = userGradeBean;
        this.userGradeTrainingWithLessons = userGradeTrainingWithLessons;
    }

    public UserGradeBeanResp getUserGradeBean() {
        return userGradeBean;
    }

    public List<UserGradeTrainingWithLessons> getUserGradeTrainingWithLessons() {
        return userGradeTrainingWithLessons;
    }
}
