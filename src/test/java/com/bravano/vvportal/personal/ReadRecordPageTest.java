/*
 * Checks the read-record list end to end. Books 31 to 33 are saved through the local database, and
 * bookcase records for users 4107 and 4108 are inserted through the record store off the main
 * thread. The list fragment is then hosted in HostActivity, and the test checks its row order, the
 * per-row delete and clear-all. Each change waits until both the adapter count and the stored
 * count for 4107 agree, and the last check shows that 4108's record survives clearing.
 */
package com.bravano.vvportal.personal;

import static com.bravano.vvportal.course.ui.CourseDetailTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.entity.BookcaseRecord;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.record.RecordDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ReadRecordPageTest {

    /**
     * Submits the work to a new single-thread executor and blocks on get(). Any exception thrown
     * inside comes back wrapped in an ExecutionException, so a failing store call fails the test.
     */
    private static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * Reads the name label of the i-th attached child view, not of adapter position i. It only
     * works after the list has been measured and laid out, so children exist for every row.
     */
    private static String row(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.tv_read_record_name)).getText().toString();
    }

    @Test
    public void readRecordsListNewestFirstDeleteOneAndClearAll() throws Exception {
        // The records below are filed under user 4107 to match this current user, so the list
        // should show those three and not 4108's.
        BaseApplication.instance.setCurrentUser(new UserInfo(4107, 1, 1, 0L, 0, "m", "t", "n", "acc", "", "", "",
                0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // Saves a named BannerItem for each id, so each record can be shown as "book" followed by
        // its id.
        for (int id : new int[]{31, 32, 33}) {
            BannerItem book = new BannerItem(id, 1) { };
            book.name = "book" + id;
            BookDao.getInstance().save(db, 1, book);
        }
        DatabaseManager.getInstance().closeDatabase();
        // The records for 4107 are inserted out of order (1000, 3000, 2000), so seeing 33, 32, 31
        // proves the list sorts newest first. User 4108's record at 4000 would come first if the
        // list did not filter by user.
        offMain(() -> {
            RecordDatabase records = RecordDatabase.getInstance(BaseApplication.instance);
            records.bookcaseRecordDao().insert(new BookcaseRecord(4107, 31, 0, 1000L));
            records.bookcaseRecordDao().insert(new BookcaseRecord(4107, 33, 0, 3000L));
            records.bookcaseRecordDao().insert(new BookcaseRecord(4107, 32, 0, 2000L));
            records.bookcaseRecordDao().insert(new BookcaseRecord(4108, 31, 0, 4000L));
            return null;
        });

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.host_container, ReadRecordFragment.newInstance()).commitNow();
        RecyclerView rv = activity.findViewById(R.id.rv_read_record);
        // Rows load asynchronously, so the test waits for three items before forcing a layout. The
        // explicit measure and a 1000x2000 layout create the child views that row() reads.
        waitFor(() -> rv.getAdapter().getItemCount() == 3, "the three rows");
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("book33", row(rv, 0));
        assertEquals("book32", row(rv, 1));
        assertEquals("book31", row(rv, 2));

        // the delete button of the middle row removes that record, here and in the store
        rv.getChildAt(1).findViewById(R.id.btn_read_record_delete).performClick();
        // Each poll runs a fresh store query off the main thread, so the wait ends only when both
        // the screen and the store show two records.
        waitFor(() -> rv.getAdapter().getItemCount() == 2 && offMain(() -> RecordDatabase.getInstance(BaseApplication.instance)
                .bookcaseRecordDao().findByUserId(4107).size()) == 2, "two records, here and stored");

        // Clear-all must empty both the adapter and the store for 4107.
        activity.findViewById(R.id.btn_clear_read_record).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 0 && offMain(() -> RecordDatabase.getInstance(BaseApplication.instance)
                .bookcaseRecordDao().findByUserId(4107).size()) == 0, "no records, here or stored");
        // another user's record stays
        assertEquals(1, (int) offMain(() -> RecordDatabase.getInstance(BaseApplication.instance)
                .bookcaseRecordDao().findByUserId(4108).size()));
    }
}
