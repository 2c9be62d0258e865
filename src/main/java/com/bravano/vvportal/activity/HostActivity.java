package com.bravano.vvportal.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.fragment.bookshelf.BookshelfFragment;

/** The main screen that holds the app's tabs. */
public class HostActivity extends AppCompatActivity {

    private static final String TAG_BOOKSHELF_DATA = "FRAG_BOOKSHELF_DATA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        // The shelf's retained data fragment comes first: the pages ask it for their data.
        if (getBookshelfFragment() == null) {
            getSupportFragmentManager().beginTransaction().add(new BookshelfFragment(), TAG_BOOKSHELF_DATA).commitNow();
        }
    }

    /** The retained data fragment that answers the pages' data requests. */
    public BookshelfFragment getBookshelfFragment() {
        return (BookshelfFragment) getSupportFragmentManager().findFragmentByTag(TAG_BOOKSHELF_DATA);
    }

    /** A buy channel's shop page (BookDetailBuySettingFragment), opened in the browser. */
    public void openShopUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
