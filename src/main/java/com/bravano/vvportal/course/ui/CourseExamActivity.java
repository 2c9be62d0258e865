package com.bravano.vvportal.course.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.classroom.BaseExamActivity;
import com.bravano.vvportal.course.datasource.local.CourseItemCard;
import com.bravano.vvportal.course.datasource.local.PPTPaint;
import com.bravano.vvportal.course.ui.ppt.paint.PaintBoard;
import com.bravano.vvportal.course.ui.ppt.paint.PaintView;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.exam.events.PageDrawingEvent;
import com.bravano.vvportal.exam.events.CardLoadFailedEvent;
import com.bravano.vvportal.exam.events.PageMediaEvent;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.model.MediaItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import cn.touchv.aGM4nb2.R;

/**
 * A course lesson's exam page: the exam at its address, over the course card loader of
 * BaseExamActivity, which loads the course's cards (from the stored course, then the server).
 * Once they are loaded the page shows the current card, moves to the next and previous one, and
 * carries the pen board (PaintBoard, the loader's pen) over it: a card's strokes are kept by the
 * loader and shown again when the card is opened again.
 */
public class CourseExamActivity extends BaseExamActivity implements PaintBoard.PaintListener {

    public static final String EXTRA_URL = "url";

    private WebView webView;
    private PaintView paintView;
    private PaintBoard paintBoard;
    private TextView pageText;
    private List<CourseItemCard> cards;
    private int current;

    /** Opens the exam of a course lesson; position is the lesson's place in the course (its card id). */
    public static void startExam(Activity activity, String url, BookItem bookItem, MediaItem courseItem, boolean isOnline,
                                 int position, int chapterIndex, int sectionIndex, int status) {
        // BaseExamActivity reads these extras by key. "a9" carries the position again as a string,
        // and "a12" is true when the exam runs offline.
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
        // This needs a signed-in user, because the current user is used without a null check.
        intent.putExtra("a11", BaseApplication.instance.getCurrentUser().loginToken);
        intent.putExtra("a12", !isOnline);
        intent.putExtra("a16", status);
        activity.startActivity(intent);
    }

    /** Opens an exam by its address alone (no course); sectionPosition is the lesson's place. */
    public static void startExamByUrl(Activity activity, String url, int sectionPosition) {
        // Only the address and the lesson's place are passed; no book or course extras are set.
        Intent intent = new Intent(activity, CourseExamActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra("a4", sectionPosition);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_exam);
        PopupFragmentTitle pft = findViewById(R.id.pft_course_exam);
        pft.setPTFReturnCallback(this::finish);
        webView = findViewById(R.id.wv_course_exam);
        // A plain WebViewClient keeps pages that the exam opens inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        paintView = findViewById(R.id.pv_course_exam);
        paintView.setStrokeListener(this::onStrokesChanged);
        paintBoard = findViewById(R.id.pb_course_exam);
        paintBoard.setPaintListener(this);
        pageText = findViewById(R.id.tv_course_exam_page);
        findViewById(R.id.btn_course_exam_pre).setOnClickListener(v -> showCard(current - 1));
        findViewById(R.id.btn_course_exam_next).setOnClickListener(v -> showCard(current + 1));
        findViewById(R.id.btn_course_exam_paint).setOnClickListener(v -> {
            // The board is shown and drawing is enabled together; onClose turns drawing off again.
            paintBoard.setVisibility(View.VISIBLE);
            paintView.setEnabled(true);
        });
        // The pen is observed before the reload is asked for, so the board and the view both get
        // the saved pen when it arrives.
        viewModel.getPenData().observe(this, this::onPenLoaded);
        viewModel.reloadPen();
        // Registered before loadCourse, so the page and drawing events for the first card are not
        // missed.
        EventBus.getDefault().register(this);
        viewModel.loadCourse(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // the page drawings are kept, and the study records go out
        viewModel.savePageGroups();
        recordStudy();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no event reaches a page that is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The course's cards: the first one shows, the bar moves between them. */
    @Override
    protected void onCourseListChanged(List<CourseItemCard> courseItemCards) {
        cards = courseItemCards;
        // The page bar is shown only once there are cards to move between.
        findViewById(R.id.bar_course_exam).setVisibility(View.VISIBLE);
        showCard(0);
    }

    private void showCard(int index) {
        // An index before the first card or past the last does nothing, and so does any call
        // before the cards load, so the buttons need no checks of their own.
        if (cards == null || index < 0 || index >= cards.size()) return;
        current = index;
        // The number is shown from 1: index 2 of 10 cards reads 3 of 10.
        pageText.setText(getString(R.string.card_page, index + 1, cards.size()));
        // The old card's strokes go at once; the saved drawing arrives later, in onDrawingLoaded.
        paintView.setStrokes(null);
        viewModel.requestCardResources(cards.get(index), index);
        viewModel.requestItemPage(null, index, bookId, courseItem.id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageLoaded(PageMediaEvent event) {
        // A page that arrives after the user has moved on is dropped. The event's imagePath is
        // loaded as HTML text, not as an address.
        if (event.imageIndex == current) webView.loadDataWithBaseURL(null, event.imagePath, "text/html", "utf-8", null);
    }

    /** The card's saved drawing (none: null). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDrawingLoaded(PageDrawingEvent event) {
        // The same check: only the drawing for the card now shown is applied.
        if (event.getIndex() == current) {
            // A null drawing leaves the view empty, and the undo and redo buttons follow the
            // strokes that were loaded.
            paintView.setStrokes(event.getDrawing() == null ? null : event.getDrawing().getStrokes());
            paintBoard.setUndoRedo(paintView.canUndo(), paintView.canRedo());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadFailed(CardLoadFailedEvent event) {
        // Every failed load shows this message, whichever card it was for.
        Toast.makeText(this, R.string.load_err, Toast.LENGTH_SHORT).show();
    }

    private void onPenLoaded(PPTPaint pen) {
        paintBoard.setPaint(pen);
        paintView.setPen(pen);
    }

    private void onStrokesChanged() {
        // A copy is handed over, so later strokes on the view do not change the cached list. It is
        // kept under the index of the card now shown.
        viewModel.cachePageGroup(new ArrayList<>(paintView.getStrokes()), bookId, courseItem.id, current);
        paintBoard.setUndoRedo(paintView.canUndo(), paintView.canRedo());
    }

    @Override
    public void onPaintChanged(PPTPaint paint) {
        // Only the pen changes; strokes already drawn keep their own colour and size.
        paintView.setPen(paint);
    }

    @Override
    public void onClean() {
        paintView.clean();
    }

    @Override
    public void onUndo() {
        paintView.undo();
    }

    @Override
    public void onRedo() {
        paintView.redo();
    }

    @Override
    public void onClose() {
        // This only stops drawing; the strokes stay on the page. The board has already hidden
        // itself.
        paintView.setEnabled(false);
    }
}
