/*
 * Supplies a ViewPager with the course detail's pages. Position 0 is always a CataloguePage
 * listing the lessons, and position n is a TextPage for tabs[n-1]. Each tab is a String pair, with
 * the title at index 0 and the HTML content at index 1. The catalogue page receives bookDetail and
 * the lesson callback through plain fields rather than arguments, so instantiateItem sets them
 * again on every call, including for a page the FragmentManager already holds.
 */
package com.bravano.vvportal.course.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.multimedia.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The course detail's pages: the catalogue of its lessons (under catalogueTitle) first, then one
 * page for each tab, {title, content}, showing the content (a discuss tab has none).
 */
public class CourseDetailPagerAdapter extends FragmentStatePagerAdapter {

    /** A lesson of the catalogue was tapped. */
    public interface Callback {
        /**
         * Receives only rows whose isLesson is true. Other rows are not passed on.
         */
        void onLessonClick(CourseMenuItem item);
    }

    /**
     * Kept as passed. Its size plus one is the page count.
     */
    private final List<String[]> tabs;
    private final String catalogueTitle;
    private final BookDetail bookDetail;
    private final Callback callback;

    /** hasSections: the tabs are the course's own sections (else only its intro). */
    public CourseDetailPagerAdapter(FragmentManager fm, List<String[]> tabs, String catalogueTitle, boolean hasSections,
                                    BookDetail bookDetail, Callback callback) {
        // Only the page in view is resumed; the other pages stay at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabs = tabs;
        this.catalogueTitle = catalogueTitle;
        this.bookDetail = bookDetail;
        this.callback = callback;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the catalogue. Every other position p reads tabs.get(p - 1), so position 1
        // shows the first tab.
        if (position == 0) {
            CataloguePage page = new CataloguePage();
            // Set as fields, which do not survive recreation of the fragment. instantiateItem sets
            // them again.
            page.bookDetail = bookDetail;
            page.callback = callback;
            return page;
        }
        Bundle args = new Bundle();
        // Only the content goes into the arguments, so a recreated TextPage still finds it. A null
        // content gives an empty page.
        args.putString("content", tabs.get(position - 1)[1]);
        TextPage page = new TextPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment the FragmentManager already holds, or a restored one, and
        // calls getItem only when there is none. Setting the fields again here gives such a
        // CataloguePage its data.
        Object item = super.instantiateItem(container, position);
        if (item instanceof CataloguePage) {
            ((CataloguePage) item).bookDetail = bookDetail;
            ((CataloguePage) item).callback = callback;
        }
        return item;
    }

    @Override
    public int getCount() {
        // One more than the tabs, for the catalogue. An empty tabs list still leaves one page.
        return tabs.size() + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The catalogue's title comes from the constructor. Each other title is the tab's element
        // 0.
        return position == 0 ? catalogueTitle : tabs.get(position - 1)[0];
    }

    /** A tab's content (HTML). */
    public static class TextPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            String content = getArguments() == null ? null : getArguments().getString("content");
            // Empty or missing content leaves the TextView blank instead of parsing it.
            if (!TextUtils.isEmpty(content)) text.setText(Html.fromHtml(content));
            return text;
        }
    }

    /** The course's lessons with their locks (CourseMenuUnitAdapterMuke). */
    public static class CataloguePage extends Fragment {
        /**
         * Set by the adapter. While bookDetail is null, onCreateView shows a list with no adapter.
         */
        BookDetail bookDetail;
        Callback callback;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RecyclerView list = new RecyclerView(inflater.getContext());
            list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            if (bookDetail != null && bookDetail.courseInfo != null) {
                ArrayList<CourseMenuItem> menu = bookDetail.courseInfo.menuItems;
                // The course's own menu is used when present. Rows are built here only when there
                // is no menu but there is a media list.
                if (menu == null && bookDetail.courseInfo.mediaList != null) {
                    // a course without sections: a row for each lesson, in its order
                    menu = new ArrayList<>();
                    for (MediaItem lesson : bookDetail.courseInfo.mediaList) {
                        // Each built row is also stored on its MediaItem as menuItem. menu.size(),
                        // read before the add, is the lesson's 0-based place and is passed twice,
                        // so the third lesson gets index 2.
                        lesson.menuItem = new CourseMenuItem(bookDetail.book.id, 0, lesson.id, lesson.title, 0, menu.size(), 2,
                                lesson.id, menu.size(), lesson, null, 0, 1, 0L);
                        menu.add(lesson.menuItem);
                    }
                }
                CourseMenuUnitAdapterMuke adapter = new CourseMenuUnitAdapterMuke(menu, bookDetail.book, null);
                adapter.setOnItemClickListener((a, view, position) -> {
                    // position is the tapped row. Only a row whose isLesson is true reaches the
                    // callback, and a null callback drops the tap.
                    CourseMenuItem item = (CourseMenuItem) a.getItem(position);
                    if (item.isLesson() && callback != null) callback.onLessonClick(item);
                });
                list.setAdapter(adapter);
            }
            // Without a courseInfo the list has no adapter and shows nothing.
            return list;
        }
    }
}
