/*
 * Holds one training assignment as parsed from JSON by Gson and turns its raw fields into display
 * values for a list. Start and end times are seconds since the epoch. The date, flag and timer
 * helpers compare them with the current time and format them through class-wide formatters and
 * colours resolved once. trainingType selects the job kind, which drives the type label and the
 * date pattern. The cover URL decides the row layout through getItemType. The URL builders read
 * the application singleton's base URL and current user.
 */
package com.bravano.vvportal.training.datasource;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.util.Pair;

import cn.touchv.aGM4nb2.R;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.util.DurationFormatter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserGradeTrainingBean implements MultiItemEntity, Serializable {
    /**
     * Row layout codes returned by getItemType, so a multi-type adapter can choose an image row or
     * a text-only row.
     */
    public static abstract class DisplayType {
        public static final int IMG = 1;
        public static final int TXT = 2;
    }

    /**
     * Codes compared against bookType; ALL is Integer.MIN_VALUE, well away from the positive item
     * codes.
     */
    public static abstract class TrainingBookType {
        //所有类型
        public static final int ALL = 0x80000000;
        //业务课程
        public static final int ITEM_COURSE = 25;
        //业务实训
        public static final int ITEM_TRAINING = 18;
    }

    /**
     * Static so callers can format any pair of second timestamps, multiplied by 1000, with the
     * yyyy.MM.dd formatter declared below. That formatter is set during class initialisation,
     * before any call can reach it.
     */
    public static String getDateStr(long trainingStartTime, long trainingEndTime) {
        return format.format(new Date(trainingStartTime * 1000)) + " - "
                + format.format(new Date(trainingEndTime * 1000));
    }

    /**
     * All six colours are resolved from resources once, when the class is first initialised, so
     * later resource changes are not picked up.
     */
    private static final int colorPre = ColorUtils.getColor(R.color.flag_pre);
    private static final int colorStart = ColorUtils.getColor(R.color.flag_start);
    private static final int colorEnd = ColorUtils.getColor(R.color.flag_end);
    private static final int colorPre2 = ColorUtils.getColor(R.color.flag_pre2);
    private static final int colorStart2 = ColorUtils.getColor(R.color.flag_start2);
    private static final int colorEnd2 = ColorUtils.getColor(R.color.flag_end2);
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Hour and minute pattern, used only for exam jobs by getDateStrNew; formatNew2 below gives
     * the date-only form for every other type.
     */
    private static final SimpleDateFormat formatNew = new SimpleDateFormat("yyyy-MM-dd H:mm");
    private static final SimpleDateFormat formatNew2 = new SimpleDateFormat("yyyy-MM-dd");
    @SerializedName("training_id")
    private int trainingId;
    @SerializedName("training_identifier")
    private String trainingIdentifier;
    @SerializedName("training_name")
    private String trainingName;
    @SerializedName("training_start_time")
    private long trainingStartTime;
    @SerializedName("training_end_time")
    private long trainingEndTime;
    @SerializedName("create_time")
    private long createTime;
    @SerializedName("update_time")
    private long updateTime;
    @SerializedName("company_id")
    private int companyId;
    @SerializedName("training_type")
    private int trainingType;
    @SerializedName("group_id")
    private int groupId;
    @SerializedName("book_id")
    private int bookId;
    @SerializedName("book_identifier")
    private String bookIdentifier;
    @SerializedName("book_type")
    private int bookType;
    @SerializedName("book_cover_url")
    private String bookCoverUrl;
    @SerializedName("company_identifier")
    private String companyIdentifier;
    @SerializedName("teachers")
    private String teachers;

    public UserGradeTrainingBean(int trainingId, String trainingIdentifier, String trainingName,
            long trainingStartTime, long trainingEndTime, long createTime, long updateTime,
            int companyId, int trainingType, int groupId, int bookId, String bookIdentifier,
            int bookType, String bookCoverUrl, String companyIdentifier, String teachers) {
        this.trainingId = trainingId;
        this.trainingIdentifier = trainingIdentifier;
        this.trainingName = trainingName;
        this.trainingStartTime = trainingStartTime;
        this.trainingEndTime = trainingEndTime;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.companyId = companyId;
        this.trainingType = trainingType;
        this.groupId = groupId;
        this.bookId = bookId;
        this.bookIdentifier = bookIdentifier;
        this.bookType = bookType;
        this.bookCoverUrl = bookCoverUrl;
        this.companyIdentifier = companyIdentifier;
        this.teachers = teachers;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookIdentifier() {
        return bookIdentifier;
    }

    public int getBookType() {
        return bookType;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyIdentifier() {
        return companyIdentifier;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDateStr() {
        return getDateStr(getTrainingStartTime(), getTrainingEndTime());
    }

    public String getDateStrNew() {
        return getDateStrNew(getTrainingStartTime(), getTrainingEndTime());
    }

    /**
     * Exam jobs (trainingType 3) show times such as 9:05, since the hour has no leading zero.
     * Every other type shows only the day. The label text wraps both ends.
     */
    public String getDateStrNew(long trainingStartTime, long trainingEndTime) {
        SimpleDateFormat dateFormat;
        if (isExamJob()) {
            dateFormat = formatNew;
        } else {
            dateFormat = formatNew2;
        }
        return "时间: " + dateFormat.format(new Date(trainingStartTime * 1000)) + " 至 "
                + dateFormat.format(new Date(trainingEndTime * 1000));
    }

    /**
     * Builds the exam page URL from the current base URL and user; getCurrentUser() must return a user
     * here or this throws.
     */
    public String getExamUrl() {
        return BaseApplication.instance.appConfig.baseUrl + "/app/et/etd/1475918356/" + trainingId + "?s=4&user_id="
                + BaseApplication.instance.getCurrentUser().id + "&system=2";
    }

    public Pair<Integer, Integer> getFlagTextColor() {
        return getFlagTextColor(getTrainingStartTime(), getTrainingEndTime());
    }

    /**
     * Uses device time in seconds, with the start inclusive and the end exclusive. For start 100
     * and end 200: at 99 the result is pre, at 100 and 150 it is start, and at 200 it is end. The
     * pair holds a string resource id and a resolved colour int.
     */
    public Pair<Integer, Integer> getFlagTextColor(long trainingStartTime, long trainingEndTime) {
        long currentTimestamp = System.currentTimeMillis() / 1000;
        int text;
        int color;
        if (currentTimestamp < trainingStartTime) {
            text = R.string.pre;
            color = colorPre;
        } else if (currentTimestamp < trainingEndTime) {
            text = R.string.start;
            color = colorStart;
        } else {
            text = R.string.end;
            color = colorEnd;
        }
        return new Pair<>(text, color);
    }

    public Pair<Integer, Integer> getFlagTextColorNew() {
        return getFlagTextColorNew(getTrainingStartTime(), getTrainingEndTime());
    }

    /**
     * Same thresholds as getFlagTextColor; only the colour set differs.
     */
    public Pair<Integer, Integer> getFlagTextColorNew(long trainingStartTime,
            long trainingEndTime) {
        long currentTimestamp = System.currentTimeMillis() / 1000;
        int text;
        int color;
        if (currentTimestamp < trainingStartTime) {
            text = R.string.pre;
            color = colorPre2;
        } else if (currentTimestamp < trainingEndTime) {
            text = R.string.start;
            color = colorStart2;
        } else {
            text = R.string.end;
            color = colorEnd2;
        }
        return new Pair<>(text, color);
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * A non-empty bookCoverUrl gives the image row; a null or empty one falls back to the text
     * row.
     */
    @Override
    public int getItemType() {
        if (isImg()) {
            return DisplayType.IMG;
        }
        return DisplayType.TXT;
    }

    /**
     * Same query as getExamUrl under a different path; getCurrentUser() must return a user here or
     * this throws.
     */
    public String getOfflineUrl() {
        return BaseApplication.instance.appConfig.baseUrl + "/app/ol/od/1475918356/" + trainingId + "?s=4&user_id="
                + BaseApplication.instance.getCurrentUser().id + "&system=2";
    }

    public String getRealCoverUrl() {
        return getRealCoverUrl(false);
    }

    /**
     * Joins the company identifier, book identifier and raw cover URL through
     * ImageLoader2.buildCoverUrl.
     */
    public String getRealCoverUrl(boolean isLayout) {
        return ImageLoader2.buildCoverUrl(getCompanyIdentifier(), getBookIdentifier(),
                getBookCoverUrl());
    }

    public String getTeachers() {
        return teachers;
    }

    /**
     * Unlike the flag methods, this reads server-corrected time from the time manager, so a wrong
     * device clock does not skew it. For start 1000 and now 400, it formats 600 s, passed as
     * 600000 ms, as the countdown to start. For now 2000 and end 5000, the 3000 s gap is under
     * 10800, so it shows the remaining time to the end.
     */
    public String getTimerText() {
        long serverRealTimeSecond = BaseApplication.instance.timeManager.getServerRealTimeSecond();
        if (serverRealTimeSecond < trainingStartTime) {
            return StringUtils.getString(R.string.training_timer,
                    DurationFormatter.format(
                            (trainingStartTime - serverRealTimeSecond) * 1000));
        } else if (serverRealTimeSecond < trainingEndTime
                && trainingEndTime - serverRealTimeSecond < 10800L) {
            // less than three hours left before the end
            return StringUtils.getString(R.string.training_timer_end,
                    DurationFormatter.format(
                            (trainingEndTime - serverRealTimeSecond) * 1000));
        }
        // Reached once training has ended, or while more than 10800 s remain before the end, so
        // callers must handle a null text.
        return null;
    }

    public long getTrainingEndTime() {
        return trainingEndTime;
    }

    public int getTrainingId() {
        return trainingId;
    }

    public String getTrainingIdentifier() {
        return trainingIdentifier;
    }

    public String getTrainingName() {
        return trainingName;
    }

    public long getTrainingStartTime() {
        return trainingStartTime;
    }

    public int getTrainingType() {
        return trainingType;
    }

    /**
     * Checks exam first, then offline. Types 1 and 4, and any unknown code, all fall through to
     * the study label. Each colour is a fixed hex string parsed into an int.
     */
    public Pair<Integer, Integer> getTypeTextColor() {
        String color;
        int text;
        if (isExamJob()) {
            text = R.string.exam_job;
            color = "#C1E8DA";
        } else if (isOfflineJob()) {
            text = R.string.offline_job;
            color = "#F6D6BE";
        } else {
            text = R.string.study_job;
            color = "#B6D2F1";
        }
        return new Pair<>(text, Color.parseColor(color));
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isCourseItemBook() {
        return bookType == TrainingBookType.ITEM_COURSE;
    }

    public boolean isCourseJob() {
        // Type codes 1 to 4 are checked by the methods below. Each method tests one exact value,
        // so at most one of them is true for a bean.
        return trainingType == 4;
    }

    public boolean isExamJob() {
        return trainingType == 3;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give the text layout.
     */
    public boolean isImg() {
        return !TextUtils.isEmpty(bookCoverUrl);
    }

    public boolean isOfflineJob() {
        return trainingType == 2;
    }

    public boolean isStudyJob() {
        return trainingType == 1;
    }

    public boolean isTrainingItemBook() {
        return bookType == TrainingBookType.ITEM_TRAINING;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookIdentifier(String bookIdentifier) {
        this.bookIdentifier = bookIdentifier;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCompanyIdentifier(String companyIdentifier) {
        this.companyIdentifier = companyIdentifier;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setTeachers(String teachers) {
        this.teachers = teachers;
    }

    public void setTrainingEndTime(long trainingEndTime) {
        this.trainingEndTime = trainingEndTime;
    }

    public void setTrainingId(int trainingId) {
        this.trainingId = trainingId;
    }

    public void setTrainingIdentifier(String trainingIdentifier) {
        this.trainingIdentifier = trainingIdentifier;
    }

    public void setTrainingName(String trainingName) {
        this.trainingName = trainingName;
    }

    public void setTrainingStartTime(long trainingStartTime) {
        this.trainingStartTime = trainingStartTime;
    }

    public void setTrainingType(int trainingType) {
        this.trainingType = trainingType;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Prints only the three ids under the TrainingBean label, which keeps log lines short.
        return "TrainingBean{" + "trainingId=" + trainingId + ", bookId=" + bookId + ", groupId="
                + groupId + '}';
    }
}
