/*
 * Drives the course detail page from the host the way a channel card does. A BookClickEvent on the
 * default EventBus makes the host start the detail activity, which the test builds from the
 * captured intent. The tests check the header, the catalogue pager and its lock icons, the
 * classroom label and the buttons against a stub server, with the user signed in before each test.
 * Most waits go through waitFor, which drains the main looper before each check. Purchases are
 * written straight into the user database on its executor before the page opens. Both activities
 * are torn down after each test so the hosts leave the shared EventBus.
 */
package com.bravano.vvportal.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ServerCalls;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.database.dao.UserSession;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.touchv.aGM4nb2.R;

/** A course's card opens the course detail page: its header, its catalogue and its lessons. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

    /**
     * These are the stub server started for each test and the two activity controllers. The
     * controllers stay null until openCourse runs.
     */
    private PortalStubServer server;
    private ActivityController<HostActivity> main;
    private ActivityController<HostActivity2> detail;

    @Before
    public void start() throws Exception {
        server = ServerCalls.startSignedIn("alice", "alice-pass");
    }

    @After
    public void stop() {
        // The detail page is torn down before the host. The null checks cover tests that fail
        // before either activity was built.
        if (detail != null) detail.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        server.stop();
    }

    /**
     * Checks up to 800 times, 25 ms apart, which allows about 20 seconds. It throws an
     * AssertionError naming the awaited thing if the condition never holds, and an exception
     * thrown by the condition propagates.
     */
    public static void waitFor(Callable<Boolean> condition, String what) throws Exception {
        // the main thread's posted work runs before each check (a tap's own follow-up too)
        boolean met = false;
        for (int i = 0; i < 800 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.call();
            if (!met) Thread.sleep(25);
        }
        if (!met) throw new AssertionError("no " + what);
    }

    /** The host opens the course's card as a channel card does. */
    private HostActivity2 openCourse(int id, int type, String name) {
        main = Robolectric.buildActivity(HostActivity.class).setup();
        BookItem card = new BookItem(id, type);
        card.name = name;
        EventBus.getDefault().post(new BookClickEvent(card));
        // The intent is read straight after the post, so this relies on the host starting the
        // detail activity during the post itself. Otherwise opened is null and the assert fails.
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(opened);
        detail = Robolectric.buildActivity(HostActivity2.class, opened).setup();
        return detail.get();
    }

    private static String text(HostActivity2 host, int id) {
        // The view must be a TextView present in the current layout; otherwise the cast or getText
        // fails.
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void theHeaderShowsThePriceTheCountsAndTheVipOfferOfAPaidCourse() throws Exception {
        HostActivity2 host = openCourse(204, 4, "Whale Songs");
        waitFor(() -> "Whale Songs".equals(text(host, R.id.tv_course_detail_book_name)), "course header");
        assertEquals("¥5.00", text(host, R.id.tv_course_detail_cur_price));
        assertEquals("0 joined", text(host, R.id.tv_course_detail_custom_sale_count));
        assertEquals(host.getString(R.string.sts_12058), text(host, R.id.btn_course_detail_right));
        // its cover (Volley hands its images on in batches, 100 ms apart)
        ImageView cover = host.findViewById(R.id.iv_course_detail_cover);
        waitFor(() -> {
            // Each check advances the main looper's clock by 100 ms, so image responses delivered
            // in timed batches reach the cover view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cover.getDrawable() != null && cover.getDrawable().getIntrinsicWidth() > 0;
        }, "the cover");
        // a VIP course, and Alice is no VIP
        assertEquals(View.VISIBLE, host.findViewById(R.id.btn_course_detail_vip).getVisibility());
    }

    @Test
    public void anOnlineCourseOfTheUsersClassroomNamesTheClassroom() throws Exception {
        // Tide Pools (an online course: the muke template) is a textbook of Alice's Ocean class only
        HostActivity2 host = openCourse(205, 22, "Tide Pools");
        // The expected label is the classroom-name string formatted with the class name.
        String label = host.getString(R.string.my_classroom_name, "Ocean class");
        waitFor(() -> label.equals(text(host, R.id.tv_muke_detail_classroom)), "classroom label");
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_muke_detail_classroom).getVisibility());
    }

    /** The catalogue (the pager's first page) of the paid course Whale Songs, laid out. */
    private RecyclerView catalogue(HostActivity2 host) throws Exception {
        return catalogue(host, R.id.pager_course_detail);
    }

    /** The catalogue in the pager of the template: pager_course_detail (card) or pager_muke_detail (an online course). */
    public static RecyclerView catalogue(HostActivity2 host, int pagerId) throws Exception {
        ViewPager pager = host.findViewById(pagerId);
        // Waits until the pager has a first child and that child's RecyclerView has an adapter.
        // The first child is assumed to be a RecyclerView.
        waitFor(() -> pager.getChildCount() > 0 && ((RecyclerView) pager.getChildAt(0)).getAdapter() != null, "catalogue");
        return laidOut((RecyclerView) pager.getChildAt(0));
    }

    /** The list laid out at 480 by 800, as a frame would. */
    public static RecyclerView laidOut(RecyclerView list) {
        // A RecyclerView creates and binds no rows until it is measured and laid out. Without
        // this, getChildCount stays 0 in a test with no frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void theCatalogueListsTheLessonsAndLocksThoseOfTheUnboughtCoursePastItsOpenOne() throws Exception {
        HostActivity2 host = openCourse(204, 4, "Whale Songs");
        RecyclerView list = catalogue(host);
        assertEquals(host.getString(R.string.s0032), ((ViewPager) host.findViewById(R.id.pager_course_detail)).getAdapter().getPageTitle(0));
        // A 480×800 layout shows both of the course's lessons, so both rows are children. Row 0 is
        // the open lesson, and row 1 is locked because the course is not bought.
        assertEquals(2, list.getChildCount());
        assertEquals("Humpback calls", ((TextView) list.getChildAt(0).findViewById(R.id.tv_course_menu_muke_lesson_name)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ic_course_menu_muke_lesson_lock).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ic_course_menu_muke_lesson_lock).getVisibility());
    }

    @Test
    public void anOpenLessonsTapPlaysItInThePlayer() throws Exception {
        HostActivity2 host = openCourse(204, 4, "Whale Songs");
        catalogue(host).getChildAt(0).performClick();
        // The tap starts the player at once, so the intent is read without waiting.
        Intent player = shadowOf(host).getNextStartedActivity();
        assertNotNull(player);
        assertEquals(MultimediaActivity.class.getName(), player.getComponent().getClassName());
    }

    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void anOnlineCoursesCatalogueListsItsSectionsAndLessons() throws Exception {
        RecyclerView list = catalogue(openCourse(205, 22, "Tide Pools"), R.id.pager_muke_detail);
        // The online course's list flattens its tree: row 0 is the section folder and rows 1 and 2
        // are its lessons.
        assertEquals(3, list.getChildCount());
        assertEquals("Rock pools", rowText(list, 0, R.id.tv_course_menu_muke_folder));
        assertEquals("Pool life", rowText(list, 1, R.id.tv_course_menu_muke_lesson_name));
        assertEquals("Pool cards", rowText(list, 2, R.id.tv_course_menu_muke_lesson_name));
    }

    @Test
    public void theClassroomLabelOpensTheClassroomPage() throws Exception {
        HostActivity2 host = openCourse(205, 22, "Tide Pools");
        View label = host.findViewById(R.id.tv_muke_detail_record);
        // The label appears only once the course data arrives, so the click waits for it to become
        // visible.
        waitFor(() -> label.getVisibility() == View.VISIBLE, "classroom label");
        label.performClick();
        waitFor(() -> {
            RecyclerView rooms = host.findViewById(R.id.rv_classroom);
            return rooms != null && rooms.getChildCount() > 0
                    && "Ocean class".equals(rowText(rooms, 0, R.id.tv_class_data_name));
        }, "classroom page");
    }

    /** Alice (user 101) holds a purchase of the course. */
    private static void bought(int id, int type) throws Exception {
        // The purchase is saved for user 101 on the application's database executor, and the
        // database is closed in finally even if the save throws. get() blocks, so the purchase
        // exists before the page opens.
        BaseApplication.instance.dbExecutor.submit(() -> {
            try {
                return UserSession.savePurchase(DatabaseManager.getInstance().openDatabase(), 101, id, type, 0, 0L, null, null, false);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).get();
    }

    @Test
    public void theChargedLessonsOfABoughtCourseOpen() throws Exception {
        bought(207, 22);
        HostActivity2 host = openCourse(207, 22, "Kelp Forests");
        RecyclerView list = catalogue(host, R.id.pager_muke_detail);
        // a lesson plays
        list.getChildAt(3).performClick();
        assertEquals(MultimediaActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // the card lesson opens the card screen
        list.getChildAt(2).performClick();
        Intent[] opened = new Intent[1];
        // The array lets the lambda keep the first intent it finds. Once opened[0] is set, the
        // short-circuit stops further reads from the started-activity queue.
        waitFor(() -> opened[0] != null || (opened[0] = shadowOf(host).getNextStartedActivity()) != null, "card screen");
        assertEquals(CourseExamActivity.class.getName(), opened[0].getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void theShelfButtonOnAPadNamesTheShelfTab() throws Exception {
        HostActivity2 host = openCourse(204, 4, "Whale Songs");
        // The sw720dp qualifier selects the pad layout, where the left button is labelled with the
        // shelf tab's name.
        String label = host.getString(R.string.s1001, AppSettings.getPageBsName());
        waitFor(() -> label.equals(text(host, R.id.btn_course_detail_left)), "shelf button");
    }

    @Test
    public void onAPhoneTheBuyButtonStartsAfterJoinVipAndTheFavouriteButton() throws Exception {
        HostActivity2 host = openCourse(204, 4, "Whale Songs");
        View buy = host.findViewById(R.id.btn_course_detail_right);
        View vip = host.findViewById(R.id.btn_course_detail_vip);
        View fav = host.findViewById(R.id.btn_course_detail_fav);
        View bar = (View) buy.getParent();
        waitFor(() -> {
            // a frame's layout pass
            bar.measure(View.MeasureSpec.makeMeasureSpec(bar.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(bar.getHeight(), View.MeasureSpec.EXACTLY));
            bar.layout(bar.getLeft(), bar.getTop(), bar.getRight(), bar.getBottom());
            // the phone's layout applied (the guideline at the start), and Buy after each button that shows
            return host.findViewById(R.id.guide_course_detail_btn).getLeft() == 0 && buy.getLeft() >= vip.getRight()
                    && (fav.getVisibility() != View.VISIBLE || buy.getLeft() >= fav.getRight());
        }, "the buy button after Join VIP and the favourite button");
        assertEquals(View.VISIBLE, vip.getVisibility());
        assertNotNull(((ImageView) fav).getDrawable());
    }

    @Test
    public void theTeacherButtonOfABoughtCourseOpensTheQrCodeAndItsCloseButtonClosesIt() throws Exception {
        // Alice bought Kelp Forests, whose teacher shows a QR code
        bought(207, 22);
        HostActivity2 host = openCourse(207, 22, "Kelp Forests");
        waitFor(() -> host.findViewById(R.id.iv_muke_detail_left).getVisibility() == View.VISIBLE, "teacher button");
        host.findViewById(R.id.btn_muke_detail_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The teacher QR dialog is found by its fragment tag once the looper has run the pending
        // transaction.
        TeacherQRFragment dialog = (TeacherQRFragment) host.getSupportFragmentManager().findFragmentByTag("FRAG_TEACHER_QR");
        assertNotNull(dialog);
        // the close button's bound handler, past butterknife's debouncing (a static flag an earlier tap may have left set)
        View close = dialog.getView().findViewById(R.id.iv_teacher_close);
        ((butterknife.internal.DebouncingOnClickListener) shadowOf(close).getOnClickListener()).doClick(close);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("FRAG_TEACHER_QR"));
    }

    @Test
    public void theBuyButtonOfAnUnboughtCourseOffersTheShopsThatSellIt() throws Exception {
        HostActivity2 host = openCourse(207, 22, "Kelp Forests");
        waitFor(() -> "Kelp Forests".equals(text(host, R.id.tv_muke_detail_name)), "course header");
        host.findViewById(R.id.btn_muke_detail_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment shops = (androidx.fragment.app.DialogFragment)
                host.getSupportFragmentManager().findFragmentByTag("FRAG_BUY_SETTING");
        assertNotNull(shops);
        // The first buy channel's view tag holds its BuyChannel, and its shop URL is expected to
        // point at this course's shop page.
        assertEquals("http://127.0.0.1/shop/207", ((com.bravano.vvportal.shop.BuyChannel)
                shops.getView().findViewById(R.id.buy_channel_1).getTag()).getShopUrl());
    }
}
