/*
 * Renders each class group as a card with its name and one inflated row per training, or an empty
 * tip when the group has no trainings. Taps on a row or on its record link are not handled here.
 * They are posted on the default EventBus as ClassroomItemClickEvent or ClassroomRecordClickEvent,
 * carrying the training and its whole group, so a subscriber decides what to open.
 */
package com.bravano.vvportal.training;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.blankj.utilcode.util.CollectionUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.qr.TabLayoutHelper;
import com.bravano.vvportal.training.datasource.UserGradeTrainingWithLessons;
import com.bravano.vvportal.training.datasource.UserGradeWithTrainingsAndLessons;
import com.bravano.vvportal.training.event.ClassroomItemClickEvent;
import com.bravano.vvportal.training.event.ClassroomRecordClickEvent;
import com.bravano.vvportal.util.BookTitleFormatter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ClassroomNewAdapter extends BaseQuickAdapter<UserGradeWithTrainingsAndLessons, BaseViewHolder> {
    private final LayoutInflater inflater;

    public ClassroomNewAdapter(int layoutResId, List<UserGradeWithTrainingsAndLessons> data) {
        super(layoutResId, data);
        // The inflater is built once from the application context and reused for every course row
        // in every bound card.
        inflater = LayoutInflater.from(BaseApplication.instance);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserGradeWithTrainingsAndLessons con) {
        View vEmptyTip = helper.getView(R.id.ept_classroom);
        helper.getView(R.id.group_classroom_title);
        View vGroup = helper.getView(R.id.group_classroom);
        LinearLayout linearLayout = helper.getView(R.id.group_classroom_course);
        TextView vClassName = helper.getView(R.id.tv_class_data_name);

        TabLayoutHelper.setElevationDp(vGroup, 4);
        vClassName.setText(con.getUserGradeBean().getGroupName());

        List<UserGradeTrainingWithLessons> list = con.getUserGradeTrainingWithLessons();
        // A null or empty list shows the tip and hides the course container.
        if (CollectionUtils.isEmpty(list)) {
            vEmptyTip.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
        } else {
            vEmptyTip.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            // Cards are recycled, so rows from the previously bound group must be removed before
            // new ones are added, or the old courses would stay in the card.
            linearLayout.removeAllViews();
            for (UserGradeTrainingWithLessons bean : list) {
                View v = inflater.inflate(R.layout.holder_classroom_course, linearLayout, false);
                // The training is stored as the row's tag and read back from it when clicked, so
                // the event reports the training this row was built for.
                v.setTag(bean);
                v.setOnClickListener(v1 -> {
                    UserGradeTrainingWithLessons obj = (UserGradeTrainingWithLessons) v1.getTag();
                    if (obj != null) {
                        // The event also carries the outer group so the receiver knows which class
                        // the training belongs to.
                        EventBus.getDefault().post(new ClassroomItemClickEvent(obj, con));
                    }
                });
                TextView vTrainingName = v.findViewById(R.id.tv_class_data_course_name);
                TextView vTrainingTeachers = v.findViewById(R.id.tv_class_data_course_author);
                ImageView ivCover = v.findViewById(R.id.iv_class_data_course_cover);
                TextView vFinishStatus = v.findViewById(R.id.tv_classroom_record_finish_status);
                TextView vRecord = v.findViewById(R.id.tv_classroom_record);
                vRecord.setTag(bean);
                vRecord.setOnClickListener(v1 -> {
                    UserGradeTrainingWithLessons obj = (UserGradeTrainingWithLessons) v1.getTag();
                    EventBus.getDefault().post(new ClassroomRecordClickEvent(obj, con));
                });
                // The finish status is hidden for every row, whatever the training's data.
                vFinishStatus.setVisibility(View.INVISIBLE);

                // The cover URL is assembled from the training's company identifier, book
                // identifier and cover URL, and the same ImageView is passed as both target
                // arguments.
                ImageLoader2.loadCover(ivCover, ivCover, ImageLoader2.buildCoverUrl(bean.getUserGradeTrainingBean().getCompanyIdentifier(), bean.getUserGradeTrainingBean().getBookIdentifier(), bean.getUserGradeTrainingBean().getBookCoverUrl()), -2);
                BookTitleFormatter.setText(vTrainingName, bean.getUserGradeTrainingBean().getTrainingName());
                BookTitleFormatter.setText(vTrainingTeachers, bean.getUserGradeTrainingBean().getTeachers());
                linearLayout.addView(v);
            }
        }
    }
}
