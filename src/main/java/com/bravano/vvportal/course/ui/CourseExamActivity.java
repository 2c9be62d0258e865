package com.bravano.vvportal.course.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.classroom.BaseExamActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.MediaItem;

import cn.touchv.aGM4nb2.R;

/**
 * A course lesson's exam page: the exam at its address, over the course card loader of
 * BaseExamActivity, which loads the course's cards (from the stored course, then the server).
 */
public class CourseExamActivity extends BaseExamActivity {

    public static final String EXTRA_URL = "url";

    /** Opens the exam of a course lesson; position is the lesson's place in the course (its card id). */
    public static void startExam(Activity activity, String url, BookItem bookItem, MediaItem courseItem, boolean isOnline,
                                 int position, int chapterIndex, int sectionIndex, int status) {
        Intent intent = new Intent(activity, CourseExamActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra("a1", courseItem.title);
        intent.putExtra("a2", position);
        intent.putExtra("a3", chapterIndex);
        intent.putExtra("a4", sectionIndex);
        intent.putExtra("a6", bookItem.id);
        intent.putExtra("a7", courseItem);
        intent.putExtra("a9", String.valueOf(position));
        intent.putExtra("a10", courseItem.alias);
        intent.putExtra("a11", BaseApplication.instance.getCurrentUser().loginToken);
        intent.putExtra("a12", !isOnline);
        intent.putExtra("a16", status);
        activity.startActivity(intent);
    }

    /** Opens an exam by its address alone (no course); sectionPosition is the lesson's place. */
    public static void startExamByUrl(Activity activity, String url, int sectionPosition) {
        Intent intent = new Intent(activity, CourseExamActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra("a4", sectionPosition);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pure_web);
        PopupFragmentTitle pft = findViewById(R.id.pft_pure_web);
        pft.setPTFReturnCallback(this::finish);
        WebView webView = findViewById(R.id.wv_pure_web);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        viewModel.loadCourse(true);
    }
}
