package com.bravano.vvportal.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dict.content.DatabaseDictContent;
import com.bravano.vvportal.dict.main.data.DatabaseDictMain;
import com.bravano.vvportal.dict.main.data.bean.HotWord;
import com.bravano.vvportal.dict.main.data.manager.DictDataManager;
import com.bravano.vvportal.util.CacheFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The bundled dictionary (src/main/assets: abs.zip and dictIdx.db with 8 words) as the app's start
 * unpacks it, and the word list of the dictionary's start page. Room refuses the main thread, so
 * the calls run on a worker, as the app runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class DictDataManagerTest {

    /**
     * Blocks until the job ends. An exception thrown by the job comes back wrapped in an
     * ExecutionException.
     */
    private static <T> T onWorker(Callable<T> job) throws Exception {
        return Executors.newSingleThreadExecutor().submit(job).get();
    }

    /** Each test is a fresh app (its own files folder): the databases are opened anew, as in a new process. */
    @Before
    @After
    public void closeDatabases() throws Exception {
        // Both databases hold a static "instance". Closing it and setting it to null makes the
        // next getInstance open a new one on this test's files, instead of reusing a handle opened
        // on an earlier test's folder.
        for (Class<?> c : new Class<?>[]{DatabaseDictMain.class, DatabaseDictContent.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            androidx.room.RoomDatabase db = (androidx.room.RoomDatabase) f.get(null);
            if (db != null) {
                db.close();
            }
            f.set(null, null);
        }
    }

    @Test
    public void firstStartUnpacksAndBuildsRandomWordsSecondLeavesItHalfDoneIsRedone() throws Exception {
        File dict = CacheFileUtils.getDictFile();
        File abs = new File(dict.getParentFile(), "abs/dict.css");
        // Each test starts with an empty files folder, so nothing has been unpacked yet.
        assertFalse(dict.exists());

        onWorker(() -> { DictDataManager.getInstance().checkAndExtractDict(); return null; });
        assertTrue(dict.exists());
        assertTrue(abs.exists());
        assertTrue(CacheFileUtils.getDictReadyFile().exists());
        assertEquals(0, SPUtils.getInstance("dict").getInt("2", -1));
        assertEquals(1, (int) onWorker(() -> DictDataManager.getInstance().getDictVersion()));
        // fewer than 200 words in the dictionary: every one of them becomes a random word
        List<HotWord> random = onWorker(() -> DatabaseDictMain.getInstance(BaseApplication.instance).randomWordDao().getWords(30));
        Set<String> words = new HashSet<>();
        for (HotWord w : random) words.add(w.word);
        // The set drops repeats. Eight distinct words means all 8 bundled words came back, even
        // though 30 were asked for.
        assertEquals(8, words.size());
        assertTrue(words.contains("apple"));

        // second start: nothing is unpacked again
        File mark = new File(dict.getParentFile(), "kept");
        // This file is not part of the dictionary. If it survives the next start, that start did
        // not unpack again.
        assertTrue(mark.createNewFile());
        onWorker(() -> { DictDataManager.getInstance().checkAndExtractDict(); return null; });
        assertTrue(mark.exists());

        // an unpack that stopped before its ready marker is done again from the start
        closeDatabases();
        // Without the ready marker and one unpacked file, the folder looks like an unpack that was
        // cut short.
        assertTrue(CacheFileUtils.getDictReadyFile().delete());
        assertTrue(abs.delete());
        onWorker(() -> { DictDataManager.getInstance().checkAndExtractDict(); return null; });
        // The extra file is gone, so the folder was cleared and unpacked again, not just patched.
        assertFalse(mark.exists());
        assertTrue(abs.exists());
        assertTrue(CacheFileUtils.getDictReadyFile().exists());
        assertEquals(8, (int) onWorker(() -> DatabaseDictMain.getInstance(BaseApplication.instance).randomWordDao().getWords(30).size()));
    }

    @Test
    public void hotWordsComeFirstThenRandomOnesUpToThirty() throws Exception {
        onWorker(() -> { DictDataManager.getInstance().checkAndExtractDict(); return null; });
        DatabaseDictMain db = DatabaseDictMain.getInstance(BaseApplication.instance);

        // no hot words: the random ones
        assertEquals(8, (int) onWorker(() -> DictDataManager.getInstance().getHotWords().size()));

        // Rows are written with raw SQL, bypassing the DAO. Ids 1001 to 1003 keep them in
        // insertion order.
        onWorker(() -> {
            for (int i = 1; i <= 3; i++) {
                db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO hot_word (id, word) VALUES (?, ?)", new Object[]{1000 + i, "hot" + i});
            }
            return null;
        });
        List<HotWord> some = onWorker(() -> DictDataManager.getInstance().getHotWords());
        // 3 hot words plus 8 random ones makes 11. The hot words come first, in order.
        assertEquals(11, some.size());
        assertEquals("hot1", some.get(0).word);
        assertEquals("hot3", some.get(2).word);
        assertFalse(some.get(3).word.startsWith("hot"));

        // This brings the hot words to 40, more than the cap of 30. The list is then all hot words
        // and has no room for random ones.
        onWorker(() -> {
            for (int i = 4; i <= 40; i++) {
                db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO hot_word (id, word) VALUES (?, ?)", new Object[]{1000 + i, "hot" + i});
            }
            return null;
        });
        List<HotWord> many = onWorker(() -> DictDataManager.getInstance().getHotWords());
        assertEquals(30, many.size());
        for (HotWord w : many) assertTrue(w.word.startsWith("hot"));
    }
}
