/*
 * Tests the lock rule of the online course's menu adapter. A section with two lessons is shown for
 * a paid course whose unlocked index is 1. The second lesson must be locked until purchaseState is
 * set, after which a rebind clears the lock. The list is measured and laid out by hand so that
 * view holders exist for lookup.
 */
package com.bravano.vvportal.course.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playlist.PlaylistTreeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The course menu locks a paid course's lessons past its unlocked index until the course is bought. */
@RunWith(RobolectricTestRunner.class)
public class CourseMenuLockTest {

    /**
     * Builds one lesson row whose id and position are set on both the wrapped MediaItem and the
     * CourseMenuItem.
     */
    private static CourseMenuItem lesson(int id, int position, String title) {
        MediaItem media = new MediaItem(id, 10, 3, position, title, "http://127.0.0.1/v" + id, "", 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, "", "", 0, 0, 0, 0, "", "", 0, 0, -1, "", 0, "", 0, "", "", "", 0, "");
        return new CourseMenuItem(7, 10, id, "Unit", 1, position, 2, id, position, media, "", 0, 1, 0);
    }

    private static int lockOf(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // this needs the measure and layout steps first.
        return list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.ic_course_menu_muke_lesson_lock).getVisibility();
    }

    @Test
    public void lessonsPastTheUnlockedIndexAreLockedUntilTheCourseIsBought() {
        BookItem course = new BookItem(7, 1);
        // chargeType 1 with unlockedIndex 1 makes the course paid, with lesson positions up to 1
        // open. Position 1 is open and position 2 is locked.
        course.chargeType = 1;
        course.unlockedIndex = 1;

        CourseMenuItem section = new CourseMenuItem(7, 0, 10, "Part one", 0, 0, 1, -1, -1, null, true, 2, "", 1, 1, 0);
        ArrayList<CourseMenuItem> menu = new ArrayList<>();
        menu.add(section);
        menu.add(lesson(11, 1, "First lesson"));
        menu.add(lesson(12, 2, "Second lesson"));
        // Links each lesson to the section above it before the adapter reads the menu.
        PlaylistTreeUtils.linkParents(menu);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new CourseMenuUnitAdapterMuke(menu, course, null));
        activity.setContentView(list);
        // Measuring and laying out at 1080×1920 binds all three rows so their holders can be
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(View.GONE, lockOf(list, 1));
        assertEquals(View.VISIBLE, lockOf(list, 2));

        course.purchaseState = 1;
        // The adapter reads the same BookItem on each bind, so it must rebind and lay out again to
        // pick up the purchase.
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(View.GONE, lockOf(list, 2));
    }
}
