package com.bravano.vvportal.dict.main.data.manager;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dict.content.DatabaseDictContent;
import com.bravano.vvportal.dict.content.dao.ContentDao;
import com.bravano.vvportal.dict.main.data.DatabaseDictMain;
import com.bravano.vvportal.dict.main.data.bean.HotWord;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.qr.AssetCopier;
import com.bravano.vvportal.util.CacheFileUtils;
import com.bravano.vvportal.util.FileCopyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Process-wide singleton, created lazily with double-checked locking.
 */
public class DictDataManager {

    /**
     * volatile is needed for double-checked locking, so other threads never see a half-built
     * instance.
     */
    private static volatile DictDataManager instance;

    private DictDataManager() {
    }

    public static DictDataManager getInstance() {
        if (instance == null) {
            synchronized (DictDataManager.class) {
                if (instance == null) {
                    instance = new DictDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds the random-word table from the content database. The outer loop repeats until at
     * least 200 rows are gathered (or every row, when the dictionary has fewer), because random
     * ids may miss rows or repeat.
     */
    private void initRandomWords() {
        ContentDao contentDao = DatabaseDictContent.getInstance(BaseApplication.instance).contentDao();
        Random r = new Random(System.currentTimeMillis());
        List<Integer> seq = new ArrayList<>();
        List l = new ArrayList<>();
        int wanted = Math.min(200, contentDao.getCount());
        int maxId = contentDao.getMaxId();
        while (l.size() < wanted) {
            seq.clear();
            while (seq.size() < 200) {
                // ids are drawn from 0..maxId, the ids the dictionary holds
                seq.add(r.nextInt(maxId + 1));
            }
            l.addAll(contentDao.getByIds(seq));
        }

        DatabaseDictMain db = DatabaseDictMain.getInstance(BaseApplication.instance);
        com.bravano.vvportal.dict.main.data.dao.RandomWordDao dao = db.randomWordDao();
        // Clear and insert run in one transaction, so readers never see an empty table between the
        // two steps.
        db.runInTransaction(() -> {
            dao.clear();
            dao.insertAll(l);
        });
    }

    public int getDictVersion() {
        return DatabaseDictContent.getInstance(BaseApplication.instance).versionDao().getVersion();
    }

    /**
     * Returns up to 30 words. Hot words come first, and random words fill the remaining slots. For
     * example, 12 hot words leave 18 random ones.
     */
    public List<HotWord> getHotWords() {
        DatabaseDictMain db = DatabaseDictMain.getInstance(BaseApplication.instance);
        com.bravano.vvportal.dict.main.data.dao.RandomWordDao dao = db.randomWordDao();
        List<HotWord> l = db.hotWordDao().getAll();

        // More than 30 hot words are cut to 30; fewer leave room for random ones.
        if (CollectionUtils.isNotEmpty(l)) {
            if (l.size() >= 30) {
                return l.subList(0, 30);
            }
            l.addAll(dao.getWords(30 - l.size()));
            return l;
        }
        return dao.getWords(30);
    }

    // 词典数据不存在或版本无效时重新准备数据文件
    public void checkAndExtractDict() {
        try {
            int idxVer = SPUtils.getInstance("dict")
                    .getInt("2", 0);
            int absVer = SPUtils.getInstance("dict")
                    .getInt("5", 0);

            // The data files are extracted into the parent folder of the dict file, not into the
            // dict file itself.
            File dictDir = CacheFileUtils.getDictFile();
            File targetDir = dictDir.getParentFile();
            // Takes the full rebuild when the dict file is missing, the ready marker is missing (an
            // earlier unpack stopped half-way) or the stored value under key "2" is negative.
            // Otherwise only the "abs" data may be refreshed.
            if (!dictDir.exists() || !CacheFileUtils.getDictReadyFile().exists() || idxVer < 0) {
                FileUtils.deleteAllInDir(targetDir);
                targetDir.mkdirs();

                AssetCopier.copyAssetToFile(targetDir, "abs.zip");
                FileCopyUtil.unzip(new File(targetDir, "abs.zip"), targetDir);

                AssetCopier.copyAssetToFile(targetDir, "dictIdx.db");
                // The stored values are reset to 0 so the next check skips the rebuild. They are
                // written synchronously, so the value is committed before moving on.
                SPUtils.getInstance("dict")
                        .put("2", 0, true);

                SPUtils.getInstance("dict")
                        .put("5", 0, true);

                initRandomWords();
                // The ready marker is created last, so it exists only if every earlier step
                // finished without throwing.
                CacheFileUtils.getDictReadyFile().createNewFile();

            } else {
                if (absVer < 0) {
                    FileUtils.deleteAllInDir(new File(targetDir, "abs"));
                    AssetCopier.copyAssetToFile(targetDir, "abs.zip");
                    FileCopyUtil.unzip(new File(targetDir, "abs.zip"), targetDir);
                    SPUtils.getInstance("dict")
                            .put("5", 0, true);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
