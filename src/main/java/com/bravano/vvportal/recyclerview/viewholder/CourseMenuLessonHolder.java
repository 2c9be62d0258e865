package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.callback.MediaPlayCallback;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;

/**
 * A lesson row of a course's table of contents, indented by its level and marked while its
 * medium is the selected one; the divider under the last row is hidden. A tap plays the medium.
 */
public class CourseMenuLessonHolder extends RecyclerView.ViewHolder {

    private final TextView tvName;
    private final View divider;
    private final MediaPlayCallback listener;
    private final int[] margins;

    public CourseMenuLessonHolder(View itemView, boolean showFlag, boolean showProgress, MediaPlayCallback listener,
                                  int marginLevel0, int marginLevel1, int marginLevel2) {
        super(itemView);
        this.listener = listener;
        this.margins = new int[]{marginLevel0, marginLevel1, marginLevel2};
        tvName = itemView.findViewById(R.id.tv_course_menu_lesson_name);
        divider = itemView.findViewById(R.id.divider_course_menu_lesson);
    }

    public void bind(CourseMenuItem item, BookItem course, CourseInfo menuRoot, boolean isLast) {
        tvName.setText(item.name);
        tvName.setSelected(item.media != null && item.media.isSelected());
        divider.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tvName.getLayoutParams();
        lp.leftMargin = margins[Math.min(Math.max(item.level, 0), 2)];
        tvName.setLayoutParams(lp);
        itemView.setOnClickListener(item.media == null || listener == null ? null : v -> listener.onMediaPlayed(course, item.media));
    }
}
