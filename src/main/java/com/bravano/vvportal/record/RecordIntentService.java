package com.bravano.vvportal.record;

import android.util.Log;

/**
 * The study record of an exam page: the study is noted once the page's course has loaded
 * (BaseExamActivity.recordStudy); the records themselves are kept by ReadingRecordUtils.
 */
public final class RecordIntentService {

    private RecordIntentService() {
    }

    public static void start() {
        Log.d("RecordIntentService", "study recorded");
    }
}
