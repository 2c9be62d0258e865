package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.callback.MediaPlayCallback;
import com.bravano.vvportal.download.DownloadDispatcher;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;

/**
 * A lesson row of a course's table of contents, indented by its level and marked while its
 * medium is the selected one; the divider under the last row is hidden. A tap plays the medium;
 * in the download list (showFlag) the row shows the lesson's download state and progress, and a tap
 * downloads it: the course's download, whose files are its lessons', with this lesson's first.
 */
public class CourseMenuLessonHolder extends RecyclerView.ViewHolder {

    private final TextView tvName;
    private final TextView tvDownload;
    private final boolean showDownload;
    private final View divider;
    private final MediaPlayCallback listener;
    private final int[] margins;

    public CourseMenuLessonHolder(View itemView, boolean showFlag, boolean showProgress, MediaPlayCallback listener,
                                  int marginLevel0, int marginLevel1, int marginLevel2) {
        super(itemView);
        this.listener = listener;
        this.showDownload = showFlag;
        this.margins = new int[]{marginLevel0, marginLevel1, marginLevel2};
        tvName = itemView.findViewById(R.id.tv_course_menu_lesson_name);
        divider = itemView.findViewById(R.id.divider_course_menu_lesson);
        tvDownload = itemView.findViewById(R.id.tv_course_menu_lesson_download);
    }

    public void bind(CourseMenuItem item, BookItem course, CourseInfo menuRoot, boolean isLast) {
        // as the course page's catalogue names it: the entry's own name when it is to show, else its lesson's title
        tvName.setText(item.nameDisplay == 1 || item.media == null ? item.name : item.media.title);
        // A row without a medium is never marked selected.
        tvName.setSelected(item.media != null && item.media.isSelected());
        // INVISIBLE rather than GONE keeps the last row the same height as the others.
        divider.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tvName.getLayoutParams();
        // Clamped like the folder rows: negative levels indent as level 0, and levels past 2 as
        // level 2.
        lp.leftMargin = margins[Math.min(Math.max(item.level, 0), 2)];
        tvName.setLayoutParams(lp);
        // In the download list a tap downloads instead of playing, so the play listener below is
        // not set there.
        if (showDownload) {
            bindDownload(item.media, course);
            return;
        }
        // Cleared when there is no medium or no listener, so a recycled row cannot play the lesson
        // it showed before.
        itemView.setOnClickListener(item.media == null || listener == null ? null : v -> listener.onMediaPlayed(course, item.media));
    }

    private void bindDownload(MediaItem lesson, BookItem course) {
        // A row without a lesson shows no download state.
        tvDownload.setVisibility(lesson == null ? View.GONE : View.VISIBLE);
        if (lesson == null) return;
        // a lesson whose file came in whole is downloaded
        int state = lesson.downloadProgress == 100 ? 3 : lesson.downloadState;
        String[] states = itemView.getResources().getStringArray(R.array.lesson_download_states);
        // A state outside the array falls back to entry 0; for example, state 7 with five strings
        // shows states[0]. The progress is the format argument of whichever entry is picked.
        tvDownload.setText(String.format(states[state >= 0 && state < states.length ? state : 0], lesson.downloadProgress));
        // States 1, 3 and 4 take no tap. Any other state starts the course's download with this
        // lesson first.
        itemView.setOnClickListener(state == 1 || state == 3 || state == 4 ? null : v -> DownloadDispatcher.startLessonDownload(course, lesson.id));
    }
}
