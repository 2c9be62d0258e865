/*
 * Tests that the paint board stores its pen, meaning the size from the seek bar, the third palette
 * colour and eraser mode, so that a new board's restorePaint brings it back. It also tests that a
 * page's strokes survive serialization, an insert into the PPT database and a lookup by the page's
 * three keys. All database work runs on the application's disk executor through onDisk, which
 * blocks the test until each task completes.
 */
package com.bravano.vvportal.course;

import static com.bravano.vvportal.personal.MePagesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.course.datasource.local.PPTDatabase;
import com.bravano.vvportal.course.datasource.local.PPTPaint;
import com.bravano.vvportal.course.datasource.local.PageDrawingDao;
import com.bravano.vvportal.course.datasource.local.StrokeData;
import com.bravano.vvportal.course.datasource.local.StrokePageData;
import com.bravano.vvportal.course.ui.ppt.paint.PaintBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PaintBoardTest {

    /**
     * Submits the work to the disk executor and blocks on its Future. Any exception the work
     * throws is rethrown wrapped in an ExecutionException.
     */
    private static <T> T onDisk(Callable<T> work) throws Exception {
        return BaseApplication.instance.diskExecutor.submit(work).get();
    }

    @Test
    public void penIsStoredAndRestoredAndPageStrokesSaveAndLoadBack() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PaintBoard board = new PaintBoard(activity, null);
        android.widget.SeekBar sb = board.findViewById(cn.touchv.aGM4nb2.R.id.sb_paint);
        // Calls the seek bar's registered listener directly with progress 50 and fromUser true, as
        // a drag to the middle would.
        shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, 50, true);
        tap(board.findViewById(cn.touchv.aGM4nb2.R.id.paint_color3));
        tap(board.findViewById(cn.touchv.aGM4nb2.R.id.btn_paint_eraser_bg));
        // Blocks on a no-op disk task before a second board reads back what the first one stored.
        onDisk(() -> null);

        PaintBoard restored = new PaintBoard(activity, null);
        restored.restorePaint();
        onDisk(() -> null);
        // Draining the main looper applies any result the restore posts back to the main thread
        // before the pen is read.
        shadowOf(Looper.getMainLooper()).idle();
        PPTPaint pen = restored.getPaint();
        // paint_color3 is expected to select PALETTE[2], the third entry, and the size is expected
        // to be the value progressToSize gives for the progress of 50.
        assertEquals(PPTPaint.PALETTE[2], pen.getColor());
        assertTrue(pen.isEraser());
        assertEquals(PPTPaint.progressToSize(50), pen.getSize());

        PageDrawingDao drawings = PPTDatabase.getInstance(BaseApplication.instance).pageDrawingDao();
        StrokePageData page = new StrokePageData(12, 3, 4, null);
        page.setStrokes(Collections.singletonList(new StrokeData(null, 0xFF0000FF, 6f,
                Arrays.asList(0f, 4f, 8f), Arrays.asList(0f, 2f, 4f), 0)));
        // The strokes are serialized before the insert so that the stored row carries them. After
        // the read, deserializeStrokes rebuilds them, and the rebuilt stroke is checked for a
        // non-null path.
        page.serializeStrokes();
        onDisk(() -> {
            drawings.insertAll(Collections.singletonList(page));
            return null;
        });
        StrokePageData back = onDisk(() -> drawings.findDrawing(12, 3, 4));
        back.deserializeStrokes();
        assertEquals(1, back.getStrokes().size());
        assertNotNull(back.getStrokes().get(0).getPath());
        // The same first two keys with a different third key, 5 instead of 4, find no row, so the
        // lookup matches all three keys.
        assertNull(onDisk(() -> drawings.findDrawing(12, 3, 5)));
    }
}
