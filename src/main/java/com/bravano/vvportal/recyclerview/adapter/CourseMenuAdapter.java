/*
 * Builds the visible rows of a course's table of contents. A CourseMenuLoadTask runs
 * PlaylistTreeUtils.filterVisible on menuRoot.menuItems off the main thread and then applies the
 * result on the main thread. A full load, started by the constructor or by setCourseData, replaces
 * items and redraws everything. A folder click flips that folder's expanded flag, rebuilds the
 * list and dispatches a DiffUtil result, so RecyclerView gets separate insert and remove updates.
 * Lesson selection is kept in menuRoot.mediaList through selectState rather than in items, so
 * selectItem and clearSelection only change that state and redraw.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.callback.MediaPlayCallback;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playlist.PlaylistTreeUtils;
import com.bravano.vvportal.recyclerview.viewholder.CourseMenuFolderHolder;
import com.bravano.vvportal.recyclerview.viewholder.CourseMenuLessonHolder;

import java.util.ArrayList;

/**
 * Course table of contents built from menuRoot.menuItems; folders expand and collapse, and lessons
 * show selection state.
 */
public class CourseMenuAdapter extends RecyclerView.Adapter implements CourseMenuFolderHolder.FolderListener {

    private final LayoutInflater inflater;
    /**
     * Rows currently shown; the load task fills it on the main thread after filtering.
     */
    public ArrayList<CourseMenuItem> items;

    private final boolean showFlag;
    private final boolean showProgress;
    /**
     * Indents for levels 0, 1 and 2, read once from the application resources and passed to every
     * holder when it is created.
     */
    private final int menuMarginLevel0;
    private final int menuMarginLevel1;
    private final int menuMarginLevel2;

    private BookItem course;
    private CourseInfo menuRoot;
    private MediaPlayCallback mediaListener;
    private CourseMenuCallback menuCallback;

    public CourseMenuAdapter(Context context, BookItem course, CourseInfo menuRoot, boolean showFlag, boolean showProgress, MediaPlayCallback mediaListener, CourseMenuCallback menuCallback) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();

        this.showFlag = showFlag;
        this.showProgress = showProgress;
        this.mediaListener = mediaListener;
        this.menuCallback = menuCallback;
        this.course = course;
        this.menuRoot = menuRoot;

        // Loading is asynchronous, so items stays empty and no rows show until the task's
        // onPostExecute runs.
        new CourseMenuLoadTask().execute();

        // 视图布局相关
        menuMarginLevel0 = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.course_menu_margin_level_0);
        menuMarginLevel1 = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.course_menu_margin_level_1);
        menuMarginLevel2 = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.course_menu_margin_level_2);
    }
    
    @Override
    public int getItemCount() {
        // A null menuRoot shows no rows even if items still holds entries.
        return menuRoot != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    /**
     * Reloads everything from the new data. items keeps its old rows until the task finishes and
     * is then refilled with a plain notifyDataSetChanged and no diff.
     */
    public void setCourseData(BookItem course, CourseInfo menuRoot) {
        this.menuRoot = menuRoot;
        this.course = course;

        new CourseMenuLoadTask().execute();
    }

    /**
     * 清除选中状态
     */
    public void clearSelection() {
        // Resets only the first media item whose isSelected is true, then stops; menuRoot must be
        // non-null here.
        for (MediaItem mi : menuRoot.mediaList) {
            if (mi.isSelected()) {
                mi.selectState = 0;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 选中列表中指定位置的教程
     */
    public void selectItem(int lessonPosition) {
        // Out-of-range positions are ignored with no redraw. The index is into menuRoot.mediaList,
        // not an adapter position in items. For example, selectItem(2) with item 0 selected sets
        // item 0 to state 0, sets item 2 to state 1 and then redraws every row.
        if (lessonPosition >= 0 && lessonPosition < menuRoot.mediaList.size()) {
            for (MediaItem mi : menuRoot.mediaList) {
                if (mi.isSelected()) {
                    mi.selectState = 0;
                    break;
                }
            }
            menuRoot.mediaList.get(lessonPosition).selectState = 1;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CourseMenuItem menuItem = items.get(position);
        // isLast is passed only to lesson rows, and it is computed from getItemCount, which is 0
        // when menuRoot is null.
        boolean isLast = position == getItemCount() - 1;

        if (holder instanceof CourseMenuFolderHolder) {
            ((CourseMenuFolderHolder) holder).bind(menuItem, course, menuRoot);
        } else if (holder instanceof CourseMenuLessonHolder) {
            ((CourseMenuLessonHolder) holder).bind(menuItem, course, menuRoot, isLast);
        }
    }

    /**
     * 展开/折叠文件夹，并通知视图层更新操作
     */
    private void toggleExpand(CourseMenuItem targetItem) {
        // Clicks on folders whose expand is disabled are ignored. clickLast is only checked when
        // opening, and it records whether the folder is the current last row; the task reports
        // that case through menuCallback.onMenuChanged once the new list is applied.
        if (targetItem != null && !targetItem.isExpandDisabled()) {
            boolean clickLast = false;
            if (!targetItem.expanded) {
                clickLast = items.get(items.size() - 1).equals(targetItem);
            }

            // The flag flips before the task starts, so filterVisible already sees the new
            // expanded state.
            targetItem.setExpanded(!targetItem.expanded);
            new CourseMenuLoadTask(targetItem, clickLast).execute();
        }
    }

    /**
     * 在后台线程生成新的可见列表，返回 [newList]
     */
    private Object[] buildDiffResult() {
        // Runs on a background thread; items is diffed later on the main thread, where it changes.
        ArrayList<CourseMenuItem> newList = PlaylistTreeUtils.filterVisible(menuRoot.menuItems);
        // Wrapped in an Object[] to match the load task's result type.
        return new Object[]{newList};
    }

    /**
     * 在主线程应用 Diff 结果，更新 items 列表并分发视图变更
     */
    private void applyDiffResult(Object[] diffResult) {
        ArrayList<CourseMenuItem> newList = (ArrayList<CourseMenuItem>) diffResult[0];
        // The diff compares the current items with newList, so it must run before items is
        // replaced. items is refilled right after the updates are dispatched, in the same
        // main-thread call.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new CourseMenuDiffCallback(items, newList));
        result.dispatchUpdatesTo(this);
        items.clear();
        items.addAll(newList);
    }

    @Override
    public void onFolderClick(CourseMenuItem courseMenuItem) {
        toggleExpand(courseMenuItem);
    }

    private class CourseMenuDiffCallback extends DiffUtil.Callback {
        private final ArrayList<CourseMenuItem> oldList;
        private final ArrayList<CourseMenuItem> newList;

        public CourseMenuDiffCallback(ArrayList<CourseMenuItem> oldList, ArrayList<CourseMenuItem> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Both checks use equals. The toggled folder is the same object in the old and new
            // lists, so the diff reports no change for that row.
            return newList.get(newItemPosition).equals(oldList.get(oldItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return newList.get(newItemPosition).equals(oldList.get(oldItemPosition));
        }

        @Override
        public int getNewListSize() {
            // A null list counts as empty.
            return newList == null ? 0 : newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList == null ? 0 : oldList.size();
        }
    }

    private class CourseMenuLoadTask extends AsyncTask<Void, Void, Object[]> {

        private final CourseMenuItem targetItem; // 选中项
        private final boolean clickedLast; // 展开标志
        private boolean loadAll; // 全部重新加载

        /**
         * Index of targetItem in the new visible list, or -1 if it is not found there.
         */
        private int selectedPos = -1; // 选中索引

        CourseMenuLoadTask() {
            targetItem = null;
            clickedLast = false;
            loadAll = true;
        }

        CourseMenuLoadTask(CourseMenuItem targetItem, boolean clickedLast) {
            this.targetItem = targetItem;
            this.clickedLast = clickedLast;
            loadAll = false;
        }

        @Override
        protected Object[] doInBackground(Void... voids) {
            Object[] result;
            // The toggle path finds where the clicked folder sits in the new list; the full path
            // only filters.
            if (!loadAll) {
                result = buildDiffResult();

                if (targetItem != null) {
                    ArrayList<CourseMenuItem> itemList = (ArrayList<CourseMenuItem>) result[0];
                    // Linear search by equals that stops at the first match.
                    for (int i = 0, itemSize = itemList.size(); i < itemSize; i++) {
                        CourseMenuItem item = itemList.get(i);

                        if (item.equals(targetItem)) {
                            selectedPos = i;
                            break;
                        }
                    }
                }
            } else {
                // Same filtering as buildDiffResult, without searching for a target.
                result = new Object[]{PlaylistTreeUtils.filterVisible(menuRoot.menuItems)};
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            if (!loadAll) {
                applyDiffResult(result);

                // The diff produces no update for the toggled folder, so this explicit notify is
                // what rebinds its row with the new expanded state.
                if (selectedPos != -1) {
                    notifyItemChanged(selectedPos);
                }

                // Fires only after the last row was expanded, and only after the diff has been
                // applied.
                if (clickedLast && menuCallback != null) {
                    menuCallback.onMenuChanged();
                }
            } else {
                // Full reload: there is no diff, and a null result leaves items empty.
                items.clear();
                ArrayList<CourseMenuItem> resultTreeMenus = (ArrayList<CourseMenuItem>) result[0];
                if (resultTreeMenus != null) {
                    items.addAll(resultTreeMenus);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 构建视图
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Only view type 1 gets the folder layout, with this adapter as its FolderListener so
        // clicks reach toggleExpand. Every other type becomes a lesson row that is given
        // mediaListener.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.holder_course_menu_folder, parent, false);
            holder = new CourseMenuFolderHolder(view, showFlag, this, menuMarginLevel0, menuMarginLevel1, menuMarginLevel2);
        } else {
            View view = inflater.inflate(R.layout.holder_course_menu_lesson, parent, false);
            holder = new CourseMenuLessonHolder(view, showFlag, showProgress, mediaListener, menuMarginLevel0, menuMarginLevel1, menuMarginLevel2);
        }

        return holder;
    }

    /**
     * 目录树发生变化，通知视图层更新
     */
    public interface CourseMenuCallback {
        void onMenuChanged();
    }
}
