/*
 * Binds each UserGradeTrainingWithLessons to a holder_learn_training row that shows only the
 * training's name. The class list passed to setUserGrades is stored alongside.
 */
package com.bravano.vvportal.training;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.training.datasource.UserGradeTrainingWithLessons;
import com.bravano.vvportal.training.datasource.UserGradeWithTrainingsAndLessons;

import java.util.List;

/** The shelf's learn list (learn mode): the trainings of the user's classes, by name. */
public class TrainingLearnAdapter extends BaseQuickAdapter<UserGradeTrainingWithLessons, BaseViewHolder> {

    private List<UserGradeWithTrainingsAndLessons> userGrades;

    public TrainingLearnAdapter(List<UserGradeTrainingWithLessons> data, Context context, boolean learnPage) {
        // BaseQuickAdapter inflates this layout for each row and keeps data as its item list.
        super(R.layout.holder_learn_training, data);
    }

    public void setUserGrades(List<UserGradeWithTrainingsAndLessons> userGrades) {
        this.userGrades = userGrades;
    }

    @Override
    protected void convert(BaseViewHolder holder, UserGradeTrainingWithLessons item) {
        // getUserGradeTrainingBean must be non-null here, or binding the row throws.
        holder.setText(R.id.tv_learn_training_name, item.getUserGradeTrainingBean().getTrainingName());
    }
}
