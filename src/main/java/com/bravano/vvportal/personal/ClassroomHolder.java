/*
 * Renders one classroom row: its name, teacher, student count and one inflated child view per
 * course book, each showing a cover, title, author and finish status. A tap on a course view posts
 * CourseClickEvent with the bound classroom. A tap on the record label posts
 * CourseRecordClickEvent. Once the classroom's period end has passed, the title switches to its
 * disabled look and the "over" label appears.
 */
package com.bravano.vvportal.personal;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.event.CourseClickEvent;
import com.bravano.vvportal.event.CourseRecordClickEvent;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.ClassroomBook;
import com.bravano.vvportal.model.ClassroomBook2;
import com.bravano.vvportal.qr.TabLayoutHelper;
import com.bravano.vvportal.record.ReadingRecordUtils;
import com.bravano.vvportal.util.BookTitleFormatter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ClassroomHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.group_classroom_title)
    View groupTitle;

    @BindView(R.id.group_classroom)
    View groupBG;

    @BindView(R.id.ept_classroom)
    View eptView;

    @BindView(R.id.group_classroom_course)
    LinearLayout groupCourse;

    @BindView(R.id.tv_class_data_name)
    TextView tvClassName;

    @BindView(R.id.tv_class_data_name_over)
    TextView tvClassNameOver;

    @BindView(R.id.tv_class_data_author)
    TextView tvClassAuthor;

    @BindView(R.id.tv_class_data_stu_count)
    TextView tvClassStuCount;

    /**
     * Course views are inflated from the application context, not from the row's own context.
     */
    private final LayoutInflater inflater;

    /**
     * Remembered by bind so onCourseClick can attach the current classroom to the event.
     */
    private ClassroomBook2 classroom;

    public ClassroomHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);

        inflater = LayoutInflater.from(BaseApplication.instance);

        // Rounds the card background once per holder, not on every bind.
        TabLayoutHelper.applyRoundCorner(groupBG, 4);
    }

    private void onCourseClick(View v) {
        // Each course view carries its ClassroomBook as a tag; views without one are ignored.
        ClassroomBook courseBook = (ClassroomBook) v.getTag();
        if (courseBook != null) {
            EventBus.getDefault().post(new CourseClickEvent(courseBook, classroom));
        }
    }

    public void bind(ClassroomBook2 classroomBook2) {
        this.classroom = classroomBook2;

        // 课程
        List<ClassroomBook> courses = classroomBook2.books;
        if (courses != null && !courses.isEmpty()) {
            eptView.setVisibility(View.GONE);
            groupCourse.setVisibility(View.VISIBLE);
            // Recycled holders still contain the previous classroom's course views, so these are
            // cleared before new ones are added.
            groupCourse.removeAllViews();

            for (ClassroomBook c : classroomBook2.books) {
                // Passing the parent with attachToRoot false gives groupCourse's layout params
                // without adding the view yet; addView at the end of the loop attaches it.
                View view = this.inflater.inflate(R.layout.holder_classroom_course, groupCourse, false);

                view.setTag(c);
                view.setOnClickListener(this::onCourseClick);

                // 课程名称
                TextView courseName = view.findViewById(R.id.tv_class_data_course_name);
                // 课程作者
                TextView courseAuthor = view.findViewById(R.id.tv_class_data_course_author);
                // 课程封面
                ImageView courseCover = view.findViewById(R.id.iv_class_data_course_cover);
                // 课程完成状态
                TextView tvCourseStatus = view.findViewById(R.id.tv_classroom_record_finish_status);
                TextView tvCourseRequire = view.findViewById(R.id.tv_classroom_record);
                tvCourseRequire.setTag(c);

                // The lambda captures classroomBook2 from this bind call, while onCourseClick
                // reads the classroom field instead.
                tvCourseRequire.setOnClickListener(v -> {
                    ClassroomBook content = (ClassroomBook) v.getTag();
                    EventBus.getDefault().post(new CourseRecordClickEvent(classroomBook2, content));
                });

                // The cast truncates the rate, so a fractional value such as 99.9 would show as
                // 99.
                ReadingRecordUtils.setFinishStatus(tvCourseStatus, (int) c.finishRate);

                String url = ImageLoader2.buildCoverUrl(c.companyIdf, c.idf, c.coverUrl);
                ImageLoader2.loadCover(courseCover, courseCover, url, -2);
                BookTitleFormatter.setText(courseName, c.name);
                BookTitleFormatter.setText(courseAuthor, c.author);
                groupCourse.addView(view);
            }

        } else {
            eptView.setVisibility(View.VISIBLE);
            groupCourse.setVisibility(View.GONE);
        }

        BookTitleFormatter.setText(tvClassName, classroomBook2.groupName);
        tvClassAuthor.setText(BaseApplication.instance.getString(R.string.classroom_name, classroomBook2.teacherName));
        tvClassStuCount.setText(BaseApplication.instance.getString(R.string.classroom_stu_count, classroomBook2.gradeUserCnt));

        // end time is in seconds
        if (System.currentTimeMillis() / 1000 > classroomBook2.groupPeriodEnd) {
            tvClassNameOver.setVisibility(View.VISIBLE);
            groupTitle.setBackgroundResource(R.drawable.shape_classroom_title_disable);
        } else {
            tvClassNameOver.setVisibility(View.GONE);
            groupTitle.setBackgroundResource(R.drawable.shape_classroom_title);
        }

    }
}
