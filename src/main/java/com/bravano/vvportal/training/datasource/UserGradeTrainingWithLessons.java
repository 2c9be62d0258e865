package com.bravano.vvportal.training.datasource;

import java.io.Serializable;

/**
 * A training of a class, as the class list shows it.
 */
public class UserGradeTrainingWithLessons implements Serializable {
    /**
     * Holds one bean parsed from a class's "training_list".
     */
    private final UserGradeTrainingBean userGradeTrainingBean;

    public UserGradeTrainingWithLessons(UserGradeTrainingBean userGradeTrainingBean) {
        this.userGradeTrainingBean = userGradeTrainingBean;
    }

    public UserGradeTrainingBean getUserGradeTrainingBean() {
        return userGradeTrainingBean;
    }
}
