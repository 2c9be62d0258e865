/*
 * Holds one teaching class record. Gson fills the training fields by their JSON names, while the
 * local row id, member id and enterprise id come through the constructor or setters. Start and end
 * times are seconds since the epoch. getTimeText turns them into a date-range label through one
 * formatter shared by every instance. getUrl joins the training id with the application's base URL
 * and current user to form a detail page address.
 */
package com.bravano.vvportal.training.datasource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bravano.vvportal.BaseApplication;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TeachClassBean implements Serializable {
    /**
     * Static, so every instance formats with the same object; setFormat swaps it for all beans at
     * once and changes every later getTimeText result.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    @Expose(deserialize = false, serialize = false)
    private int _id;
    @Expose(deserialize = false, serialize = false)
    private int memberId;
    @Expose(deserialize = false, serialize = false)
    private int enterpriseId;
    @SerializedName("training_id")
    private int trainingId;
    @SerializedName("training_name")
    private String trainingName;
    /**
     * Seconds since the epoch: getTimeText multiplies by 1000 to get the milliseconds that Date
     * expects.
     */
    @SerializedName("training_start_time")
    private long trainingStartTime;
    @SerializedName("training_end_time")
    private long trainingEndTime;
    @SerializedName("training_type")
    private int trainingType;
    @SerializedName("limit_user_cnt")
    private long limitUserCnt;
    @SerializedName("group_identifier")
    private String groupIdentifier;
    @SerializedName("is_report")
    private int isReport;
    @SerializedName("report_way")
    private int reportWay;

    /**
     * Sets every field, including the three local ids that have no JSON name, so a record read
     * back from local storage can be rebuilt whole.
     */
    public TeachClassBean(int _id, int memberId, int enterpriseId, int trainingId, String trainingName,
                          long trainingStartTime, long trainingEndTime, int trainingType, long limitUserCnt,
                          String groupIdentifier, int isReport, int reportWay) {
        this._id = _id;
        this.memberId = memberId;
        this.enterpriseId = enterpriseId;
        this.trainingId = trainingId;
        this.trainingName = trainingName;
        this.trainingStartTime = trainingStartTime;
        this.trainingEndTime = trainingEndTime;
        this.trainingType = trainingType;
        this.limitUserCnt = limitUserCnt;
        this.groupIdentifier = groupIdentifier;
        this.isReport = isReport;
        this.reportWay = reportWay;
    }

    public static SimpleDateFormat getFormat() {
        return format;
    }

    public static void setFormat(SimpleDateFormat format) {
        TeachClassBean.format = format;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public String getGroupIdentifier() {
        return groupIdentifier;
    }

    public int getIsReport() {
        return isReport;
    }

    public long getLimitUserCnt() {
        return limitUserCnt;
    }

    public int getMemberId() {
        return memberId;
    }

    public int getReportWay() {
        return reportWay;
    }

    /**
     * Both ends go through the shared yyyy-MM-dd formatter in the device's default time zone, so
     * the label shows days only. A class that starts and ends on the same day shows the same date
     * twice. The multiplication is done in long, so it does not overflow for second-based values.
     */
    public String getTimeText() {
        return "时间:" + format.format(new Date(trainingStartTime * 1000)) + " 至 " + format.format(new Date(trainingEndTime * 1000));
    }

    public long getTrainingEndTime() {
        return trainingEndTime;
    }

    public int getTrainingId() {
        return trainingId;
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
     * trainingId becomes the tid query parameter. The result is rebuilt on each call, so it
     * follows any change to the base URL or the logged-in user.
     */
    public String getUrl() {
        // Builds the detail page URL from the current base URL and user; getCurrentUser() must return a
        // user here or this throws.
        return BaseApplication.instance.appConfig.baseUrl + "/app/dm/tearchClassDetail/1475918356?tid=" + trainingId + "&s=4&user_id=" + BaseApplication.instance.getCurrentUser().id + "&system=2";
    }

    public int get_id() {
        return _id;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setGroupIdentifier(String groupIdentifier) {
        this.groupIdentifier = groupIdentifier;
    }

    public void setIsReport(int isReport) {
        this.isReport = isReport;
    }

    public void setLimitUserCnt(long limitUserCnt) {
        this.limitUserCnt = limitUserCnt;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setReportWay(int reportWay) {
        this.reportWay = reportWay;
    }

    public void setTrainingEndTime(long trainingEndTime) {
        this.trainingEndTime = trainingEndTime;
    }

    public void setTrainingId(int trainingId) {
        this.trainingId = trainingId;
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

    public void set_id(int _id) {
        this._id = _id;
    }
}
