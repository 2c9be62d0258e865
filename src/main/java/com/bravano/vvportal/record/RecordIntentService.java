package com.bravano.vvportal.record;

import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.statistic.ReadStatistics;

/**
 * The study record of an exam page (BaseExamActivity.recordStudy): the study records kept so far
 * (ReadStatistics: its reading time, lesson and exam) go out to the statistics server.
 */
public final class RecordIntentService {

    private RecordIntentService() {
    }

    public static void start() {
        AppLogger.log("RecordIntentService", "study recorded");
        // The upload call is made directly on the caller's thread; no Android service is started
        // here.
        ReadStatistics.upload();
    }
}
