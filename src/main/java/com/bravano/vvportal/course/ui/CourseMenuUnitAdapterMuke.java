/*
 * Binds a course menu of folders and lessons into two row layouts, and recomputes each row's lock
 * state every time the row is bound. convert first derives the item's lockType from the course's
 * charge type and purchase flag. It then runs the state update and bind step that match the row's
 * view type, so the accessible flag read by the bind step is always fresh. Rows are hidden by
 * shrinking their height to zero, not by removing items. The lesson matching the current record is
 * highlighted and its adapter position is stored, so refreshSelected can redraw that one row after
 * setCurrentRecord changes the target.
 */
package com.bravano.vvportal.course.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.playlist.MenuNode;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.record.ReadingRecordUtils;
import com.bravano.vvportal.record.RecordInfo;
import com.bravano.vvportal.record.RecordTarget;
import com.bravano.vvportal.screen.ScreenHelper;
import com.bravano.vvportal.util.BookTitleFormatter;

import java.util.ArrayList;

public class CourseMenuUnitAdapterMuke extends BaseMultiItemQuickAdapter<CourseMenuItem, BaseViewHolder> {

    /**
     * The course's charge type, purchase flag and unlockedIndex decide the lock state of every
     * row.
     */
    private final BookItem course;

    private final int colorTitle = Color.parseColor("#333333");
    private final int colorSubtitle = Color.parseColor("#555555");
    private final int colorNormal = Color.parseColor("#666666");
    private final int colorHighlight = Color.parseColor("#2951a3");

    /**
     * Adapter position of the last row bound as the current lesson; it starts at 0 and changes
     * only when such a row is bound.
     */
    private int selectedPosition;
    /**
     * Lesson to highlight; when null, no row is highlighted.
     */
    private RecordTarget currentRecord;

    public CourseMenuUnitAdapterMuke(ArrayList<CourseMenuItem> data, BookItem course, RecordTarget recordTarget) {
        super(data);
        this.course = course;
        currentRecord = recordTarget;

        // 1: folder, 2: lesson
        addItemType(1, R.layout.holder_course_menu_unit_muke_folder);
        addItemType(2, R.layout.holder_course_menu_unit_muke_lesson);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseMenuItem item) {
        int viewType = helper.getItemViewType();
        // The lock type is recomputed on every bind and depends only on the course, so every item
        // gets the same value, and a purchase made after construction shows once rows are rebound.
        item.lockType = BookPageHelper.getLockType(course, course.chargeType, course.isPurchased());
        // Any view type other than 1 is handled as a lesson.
        if(viewType == 1) {
            updateFolderState(item);
            bindFolder(helper, item);
        } else {
            updateLessonState(item);
            bindLesson(helper, item);
        }
    }

    private void bindFolder(BaseViewHolder helper, CourseMenuItem item) {
        // Hidden or disabled folders collapse to zero height; visible ones reset the height to
        // WRAP_CONTENT, because a recycled holder may still carry zero from an earlier hidden row.
        if (!(item.isEnabled() && item.isVisible())) {
            helper.itemView.getLayoutParams().height = 0;
            return;
        }

        helper.itemView.setVisibility(View.VISIBLE);
        helper.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        TextView tvCourseMenuFolder = helper.getView(R.id.tv_course_menu_muke_folder);
        ImageView ivCourseMenuFolder = helper.getView(R.id.iv_course_menu_muke_folder);
        Space space1 = helper.getView(R.id.space_course_menu_muke_folder_bot);
        Space space2 = helper.getView(R.id.space_course_menu_muke_folder_top);
        View folderBg = helper.getView(R.id.bg_course_menu_muke_folder);

        BookTitleFormatter.setText(tvCourseMenuFolder, item.name);

        int level = item.level;

        // setting title text style
        switch (level) {
            // Level 0 gets the largest, darkest title; level 1 and deeper share size 15 but use
            // different greys.
            case 0:
                tvCourseMenuFolder.setTextColor(colorTitle);
                tvCourseMenuFolder.setTextSize(17);
                break;
            case 1:
                tvCourseMenuFolder.setTextColor(colorSubtitle);
                tvCourseMenuFolder.setTextSize(15);
                break;
            default:
                tvCourseMenuFolder.setTextColor(colorNormal);
                tvCourseMenuFolder.setTextSize(15);
                break;
        }

        // Header folders draw no background and use spaces above and below; only top-level headers
        // show the expand arrow, which points up when expanded.
        if (item.isHeader()) {
            space1.setVisibility(View.VISIBLE);
            space2.setVisibility(View.VISIBLE);
            folderBg.setVisibility(View.GONE);
            if (item.level == 0) {
                ivCourseMenuFolder.setVisibility(View.VISIBLE);
                int arrow = item.expanded ? R.mipmap.ic_course_menu_muke_arrow_up : R.mipmap.ic_course_menu_muke_arrow_down;
                ivCourseMenuFolder.setImageResource(arrow);
            } else {
                ivCourseMenuFolder.setVisibility(View.GONE);
            }

            // Top-level headers get the medium gap and deeper headers the small one, applied to
            // both spaces.
            int pxSpace = level == 0 ? ScreenHelper.SPACE_MEDIUM : ScreenHelper.SPACE_SMALL;
            space1.getLayoutParams().height = pxSpace;
            space2.getLayoutParams().height = pxSpace;
            // no background, so the text view has no padding
            tvCourseMenuFolder.setPadding(0, 0, 0, 0);
        } else {
            ivCourseMenuFolder.setVisibility(View.GONE);
            folderBg.setVisibility(View.VISIBLE);
            // with the background shown, the text view gets a padding
            tvCourseMenuFolder.setPadding(
                    ScreenHelper.SPACE_SMALL,
                    ScreenHelper.SPACE_SMALL,
                    ScreenHelper.SPACE_SMALL,
                    ScreenHelper.SPACE_SMALL);
            // Non-header folders drop the bottom space.
            space1.setVisibility(View.GONE);
            // top-level folder gets a top space
            if (level == 0) {
                space2.setVisibility(View.VISIBLE);
                space2.getLayoutParams().height = ScreenHelper.SPACE_SMALL;
            } else {
                space2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For lock types 1 and 2, a folder is unlocked exactly when its own locked flag is false; any
     * other lock type leaves it not unlocked. It is accessible when lockType is 0 or it is
     * unlocked, e.g. lockType 1 with locked true gives unlocked false and accessible false.
     */
    private void updateFolderState(CourseMenuItem item) {
        if (item.lockType == 2 || item.lockType == 1) {
            item.unlocked = !item.locked;
        } else {
            item.unlocked = false;
        }

        if (item.lockType != 0 && !item.unlocked) {
            item.accessible = false;
        } else {
            item.accessible = true;
        }
    }

    private void bindLesson(BaseViewHolder helper, CourseMenuItem item) {
        // The cast requires margin layout params; height and margins below are set on this same
        // object.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
        // 课程要显示
        if (item.isVisible()) {
            // 设置单元格的展开
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // A visible lesson whose parent folder is collapsed and adjacent to it gets a small
            // top margin in place of the gap the hidden folder would give; otherwise the margin is
            // cleared so recycled rows don't keep it. Parents that are not CourseMenuItem leave
            // the margins unchanged.
            MenuNode parent = item.parent;
            if (parent instanceof CourseMenuItem) {
                CourseMenuItem parentFolder = (CourseMenuItem) parent;
                // 上层文件夹不展示时 当前层设置上部的margin
                if (parentFolder.isFolder() && !(parentFolder.isEnabled() && parentFolder.isVisible()) && CourseMenuItem.isAdjacent(parentFolder, item)) {
                    layoutParams.setMargins(0, ScreenHelper.SPACE_SMALL, 0, 0);
                } else {
                    layoutParams.setMargins(0, 0, 0, 0);
                }
            }

            // 最底层的课程item 更新相关控件
            if(item.media == null) return;

            // Read here so bindLessonName can store it as the selected position.
            int pos = helper.getAdapterPosition();

            TextView tvCourseMenuLessonName = helper.getView(R.id.tv_course_menu_muke_lesson_name);
            View lessonMenuRoot = helper.getView(R.id.root_course_menu_muke_lesson);
            TextView courseMenuLessonProgress = helper.getView(R.id.tv_course_menu_muke_lesson_progress);
            ImageView ivCourseMenuLock = helper.getView(R.id.ic_course_menu_muke_lesson_lock);
            ImageView ivCourseMenuTag = helper.getView(R.id.ic_course_menu_muke_lesson_label);

            // The lock icon shows exactly when updateLessonState marked the item not accessible.
            if(item.accessible) {
                ivCourseMenuLock.setVisibility(View.GONE);
            } else {
                ivCourseMenuLock.setVisibility(View.VISIBLE);
            }

            // 根据课程类型更新菜单上的icon
            setLessonIcon(item, ivCourseMenuTag);

            // 更新课程item后面的进度信息
            bindProgress(item, courseMenuLessonProgress);

            // 更新item上的课程名称
            bindLessonName(item, pos, tvCourseMenuLessonName, courseMenuLessonProgress);

            // 要预览的课程部分 加上padding
            if(item.level == 0 && item.media.isPreview()) {
                // Top-level preview lessons get an extra small top padding; all lessons keep the
                // medium side padding.
                lessonMenuRoot.setPadding(ScreenHelper.SPACE_MEDIUM, ScreenHelper.SPACE_SMALL, ScreenHelper.SPACE_MEDIUM, 0);
            } else {
                lessonMenuRoot.setPadding(ScreenHelper.SPACE_MEDIUM, 0, ScreenHelper.SPACE_MEDIUM, 0);
            }
        } else {// 课程要隐藏
            // Hidden lessons collapse to zero height and drop any margin set while they were
            // visible.
            layoutParams.height = 0;
            layoutParams.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * nameDisplay 1 shows the menu item's own name and any other value shows the media title. The
     * current lesson is matched by media id, painted in the highlight colour, and its position
     * stored for refreshSelected. Other lessons are styled by reading progress, with a missing
     * record counting as 0.
     */
    private void bindLessonName(CourseMenuItem item, int pos, TextView tvCourseMenuLessonName, TextView courseMenuLessonProgress) {
        // 课程名字
        BookTitleFormatter.setText(tvCourseMenuLessonName, item.nameDisplay == 1 ? item.name : item.media.title);

        if(currentRecord != null && item.media.id == currentRecord.lessonId) {
            tvCourseMenuLessonName.setTextColor(colorHighlight);
            selectedPosition = pos;
        } else {
            RecordInfo recordInfo = item.media.record;
            int progress = recordInfo == null ? 0 : recordInfo.getProgress();
            ReadingRecordUtils.setNameStyle(tvCourseMenuLessonName, progress);
        }
    }

    /**
     * Maps the media audioType code to a tag icon; codes 9999, 16 and 17 share the exam icon, and
     * any unlisted code falls back to the book icon.
     */
    private void setLessonIcon(CourseMenuItem item, ImageView ivCourseMenuTag) {
        int iconId;
        switch (item.media.audioType) {
            case 2:
                iconId = R.mipmap.ic_course_menu_muke_audio;
                break;
            case 3:
                iconId = R.mipmap.ic_course_menu_muke_video;
                break;
            case 12:
                iconId = R.mipmap.ic_course_menu_muke_news;
                break;
            case 21:
                iconId = R.mipmap.ic_course_menu_muke_ppt;
                break;
            case 9999:
            case 16:
            case 17:
                iconId = R.mipmap.ic_course_menu_muke_exam;
                break;
            default:
                iconId = R.mipmap.ic_course_menu_muke_book;
                break;
        }
        ivCourseMenuTag.setImageResource(iconId);
    }

    /**
     * Lessons of lock types 1 and 2 are unlocked when lessonPosition is at or below the course's
     * unlockedIndex; e.g. with unlockedIndex 3, positions 0 to 3 unlock and 4 stays locked. Lock
     * type 0 is always accessible, and other types only when unlocked.
     */
    private void updateLessonState(CourseMenuItem item) {
        if ((item.lockType == 2 || item.lockType == 1) && item.lessonPosition <= course.unlockedIndex) {
            item.unlocked = true;
        } else {
            item.unlocked = false;
        }

        if (item.lockType != 0 && !item.unlocked) {
            item.accessible = false;
        } else {
            item.accessible = true;
        }
    }

    /**
     * 更新阅读记录显示
     * @param item 目录对象
     * @param tvCourseMenuLessonProgress 阅读记录 tv
     */
    private void bindProgress(CourseMenuItem item, TextView tvCourseMenuLessonProgress) {

        // A missing record counts as progress 0 for the finish label.
        RecordInfo recordInfo = item.media.record;
        int progress = recordInfo == null ? 0 : recordInfo.getProgress();
        ReadingRecordUtils.setFinishStatus(tvCourseMenuLessonProgress, progress);
    }

    /**
     * Redraws only the last highlighted row; calling this after setCurrentRecord rebinds the old
     * row, which no longer matches and so gets its normal style back.
     */
    public void refreshSelected() {
        notifyItemChanged(selectedPosition);
    }

    /**
     * Changes which lesson is highlighted; rows already on screen keep their colour until they are
     * rebound.
     */
    public void setCurrentRecord(RecordTarget record) {
        this.currentRecord = record;
    }
}
