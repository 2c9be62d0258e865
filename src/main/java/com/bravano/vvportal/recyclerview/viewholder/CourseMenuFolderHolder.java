/*
 * Binds a folder row of a course menu: its name, a selected state that mirrors whether the folder
 * is expanded, and an indent picked by its level. A tap reports the folder to FolderListener
 * unless its expansion is disabled.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;

/**
 * A section (folder) row of a course's table of contents, indented by its level and marked when
 * expanded; a tap hands it to the adapter, which expands or collapses it.
 */
public class CourseMenuFolderHolder extends RecyclerView.ViewHolder {

    public interface FolderListener {
        void onFolderClick(CourseMenuItem courseMenuItem);
    }

    private final TextView tvName;
    private final FolderListener listener;
    /**
     * Left margins for levels 0, 1 and 2, in the order the constructor receives them.
     */
    private final int[] margins;

    public CourseMenuFolderHolder(View itemView, boolean showFlag, FolderListener listener, int marginLevel0, int marginLevel1, int marginLevel2) {
        super(itemView);
        this.listener = listener;
        this.margins = new int[]{marginLevel0, marginLevel1, marginLevel2};
        tvName = itemView.findViewById(R.id.tv_course_menu_folder_name);
    }

    public void bind(CourseMenuItem item, BookItem course, CourseInfo menuRoot) {
        tvName.setText(item.name);
        tvName.setSelected(item.expanded);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tvName.getLayoutParams();
        // The level is clamped into 0..2 before indexing, so level -1 uses margins[0] and level 5
        // uses margins[2]; no level can index past the array.
        lp.leftMargin = margins[Math.min(Math.max(item.level, 0), 2)];
        tvName.setLayoutParams(lp);
        // Null clears any handler left by a previous bind; the listener is called without a null
        // check, so a clickable folder needs a non-null listener.
        itemView.setOnClickListener(item.isExpandDisabled() ? null : v -> listener.onFolderClick(item));
    }
}
