/*
 * Tests two DAOs of DatabaseDictMain: the cached times reports and the stored server-clock
 * reading. Each DAO call goes through onWorker, which runs it on a fresh single-thread executor
 * and blocks until it finishes. Each test clears all tables first, so rows left by earlier tests
 * do not count. The reports test checks that a report with the same key replaces the older one and
 * that getByPeriod picks a row by the half of the day in which it was stamped. The clock test
 * checks that the table keeps only the latest reading.
 */
package com.bravano.vvportal.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dict.main.data.DatabaseDictMain;
import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;
import com.bravano.vvportal.dict.report.data.DictTimesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The cached times reports and the server clock, as the report page and the parser use them. */
@RunWith(RobolectricTestRunner.class)
public class DictMainDatabaseTest {

    /**
     * Returns the job's result or rethrows its failure, wrapped in an ExecutionException, on the
     * calling thread.
     */
    private static <T> T onWorker(Callable<T> job) throws Exception {
        return Executors.newSingleThreadExecutor().submit(job).get();
    }

    /**
     * Builds a local time on the given day and hour with minutes and seconds at zero, then drops
     * the milliseconds that Calendar.getInstance() left set by dividing to epoch seconds; hour 9
     * or 8 gives a morning stamp, hour 15 an afternoon one.
     */
    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, day, hour, 0, 0);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void reportsAreKeptPerBookAndServedByHalfOfTheDay() throws Exception {
        DatabaseDictMain db = DatabaseDictMain.getInstance(BaseApplication.instance);
        // morning and laterMorning share the third argument, 11, and afternoon has 12; the row
        // count below shows that the third argument is the key on which a later insert replaces an
        // earlier row.
        DictTimesData morning = new DictTimesData("7", "3", 11, 1, "<p>morning</p>", "", at(2, 9));
        DictTimesData afternoon = new DictTimesData("7", "3", 12, 1, "<p>afternoon</p>", "", at(2, 15));
        DictTimesData laterMorning = new DictTimesData("7", "3", 11, 1, "<p>next morning</p>", "", at(3, 8));
        onWorker(() -> {
            db.clearAllTables();
            // Two separate inserts, so laterMorning arrives after morning and replaces it.
            db.dictTimesDao().insertAll(Arrays.asList(morning, afternoon));
            db.dictTimesDao().insertAll(Arrays.asList(laterMorning));
            return null;
        });
        // Period 1 returns the morning row, which is now the later day's report; whole-object
        // equality depends on DictTimesData's equals.
        assertEquals(laterMorning, onWorker(() -> db.dictTimesDao().getByPeriod(1)));
        assertEquals("<p>afternoon</p>", onWorker(() -> db.dictTimesDao().getByPeriod(0)).getContent());
        // book 11's first report was replaced by its later one
        assertEquals(2, (int) onWorker(() -> {
            // Counts rows with a raw query: three reports were inserted and two remain.
            android.database.Cursor c = db.query("SELECT count(*) FROM dict_times", null);
            c.moveToFirst();
            int n = c.getInt(0);
            c.close();
            return n;
        }));
    }

    @Test
    public void theServerClockKeepsOneReading() throws Exception {
        DatabaseDictMain db = DatabaseDictMain.getInstance(BaseApplication.instance);
        // Clears first so that the null read below sees an empty table.
        onWorker(() -> { db.clearAllTables(); return null; });
        assertNull(onWorker(() -> db.serverTimeDao().get()));
        onWorker(() -> {
            // The arguments are the server time and the local time in milliseconds, matching the
            // serverTime and localTime fields read back below.
            db.serverTimeDao().insert(new ServerTimeOffset(1700000000000L, 1699999990000L));
            db.serverTimeDao().insert(new ServerTimeOffset(1700000100000L, 1700000095000L));
            return null;
        });
        // After two inserts get() returns the second reading, so the table keeps a single row that
        // each insert replaces.
        ServerTimeOffset offset = onWorker(() -> db.serverTimeDao().get());
        assertEquals(1700000100000L, offset.serverTime);
        assertEquals(1700000095000L, offset.localTime);
    }
}
