/*
 * Supplies the menu dialog's two pager pages, reading ReaderSettings' shared instance each time a
 * page is built. Page 0 is always the contents tree; page 1 is the page-number grid when
 * showPageTab is set, and otherwise the bookmark list.
 */
package com.bravano.vvportal.epubx.menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BaseFragmentPagerAdapter;
import com.bravano.vvportal.epubx.activity.state.ReaderSettings;

public class MenuPagerAdapter extends BaseFragmentPagerAdapter {

    private static final int COUNT = 2;

    public MenuPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        ReaderSettings settings = ReaderSettings.getInstance();
        if (settings.showPageTab) {
            return position == 0 ? MenuTreeFragment.newInstance() : ViewerEPubXMenuRenditionPageFragment.newInstance();
        } else {
            return position == 1 ? BookmarkMenuFragment.newInstance() : MenuTreeFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return COUNT;
    }
}
