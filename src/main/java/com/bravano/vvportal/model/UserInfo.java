package com.bravano.vvportal.model;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.qr.RoleChecker;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * User profile; expireText is set only when the constructor sees a nonzero endTime.
 */
public class UserInfo implements Serializable {
    public String name;
    public int status;
    public long startTime;
    public long endTime;
    public String expireText;
    public String school;
    public int authorized;

    public int id;
    public int accountType;
    public int gender;
    public long lastVisit;
    public double balance;
    public String avatar;
    public String phone;
    public String email;
    public String address;
    public String remark;
    public String company;
    public String department;
    public int score;
    public int rank;
    public long point;
    public String token;
    public long updatedAt;

    public UserInfo(
            int id,
            int accountType,
            int gender,
            long lastVisit,
            double balance,
            String avatar,
            String phone,
            String email,
            String address,
            String remark,
            String company,
            String department,
            int score,
            int rank,
            long point,
            int authorized,
            String school,
            int status,
            long startTime,
            long endTime,
            String name,
            long updatedAt) {
        this.updatedAt = updatedAt;
        this.name = name;

        // endTime 0 means no expiry, so expireText stays null.
        if (endTime != 0) {
            // Date pattern comes from a string resource and uses the device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat(com.blankj.utilcode.util.StringUtils.getString(R.string.sts_19032), Locale.getDefault());
            // endTime is in seconds; times 1000 gives the millisecond Date, so endTime 1700000000
            // becomes Date(1700000000000).
            expireText = BaseApplication.instance.getString(R.string.sts_13042, sdf.format(new Date(endTime * 1000)));
        }
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
        this.school = school;
        this.authorized = authorized;
        this.id = id;
        this.accountType = accountType;
        this.gender = gender;
        this.lastVisit = lastVisit;
        this.balance = balance;
        this.avatar = avatar;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.remark = remark;
        this.company = company;
        this.department = department;
        this.score = score;
        this.rank = rank;
        this.point = point;
    }

    public String getExpireText() {
        return expireText;
    }

    public boolean isAccountTypeTwo() {
        return accountType == 2;
    }

    public boolean isAuthorized() {
        return authorized == 1;
    }

    /**
     * Active only with nonzero start and end, the present second inside [startTime, endTime]
     * inclusive, and status 1.
     */
    public boolean isActive() {
        // Seconds, matching the units of startTime and endTime.
        long time = System.currentTimeMillis() / 1000L;
        return
                startTime != 0
                        && endTime != 0
                        && time >= startTime
                        && time <= endTime
                        && status == 1;
    }

    public boolean isAccountTypeOne() {
        return accountType == 1;
    }

    public boolean isAccountTypeFive() {
        return accountType == 5;
    }

    /**
     * Chooses the drawing path from RoleChecker.isRoleMinValue().
     */
    public void loadAvatar(Fragment fragment, ImageView iv) {
        loadAvatar(fragment, iv, RoleChecker.isRoleMinValue());
    }

    /**
     * When roleMinValue is true a fixed bundled logo is shown and no image load happens.
     */
    public void loadAvatar(Fragment fragment, ImageView iv, boolean roleMinValue) {
        if (roleMinValue) {
            iv.setImageResource(R.mipmap.ic_dict_user_logo);
        } else {
            int defaultRes = BookPageHelper.getDefaultAvatarRes();
            // With no current user nothing is loaded and the ImageView keeps its previous image.
            if (BaseApplication.instance.getCurrentUser() != null) {
                // Account type is read from the current application user, not this object; for
                // type 2 an empty URL is passed instead of the avatar URL.
                ImageLoader2.loadUserAvatar(defaultRes, fragment, iv, BaseApplication.instance.getCurrentUser().accountType == 2 ? "" : ImageLoader2.getAvatarUrl());
            }
        }
    }

    /**
     * Covers the same fields equals compares, token included.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, status, startTime, endTime, expireText, school, authorized,
                id, accountType, gender, lastVisit, balance, avatar, phone, email, address, remark,
                company, department, score, rank, point, token, updatedAt);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserInfo userInfo = (UserInfo) o;
        return status == userInfo.status &&
                startTime == userInfo.startTime &&
                endTime == userInfo.endTime &&
                authorized == userInfo.authorized &&
                id == userInfo.id &&
                accountType == userInfo.accountType &&
                gender == userInfo.gender &&
                lastVisit == userInfo.lastVisit &&
                Double.compare(userInfo.balance, balance) == 0 &&
                score == userInfo.score &&
                rank == userInfo.rank &&
                point == userInfo.point &&
                updatedAt == userInfo.updatedAt &&
                Objects.equals(name, userInfo.name) &&
                Objects.equals(expireText, userInfo.expireText) &&
                Objects.equals(school, userInfo.school) &&
                Objects.equals(avatar, userInfo.avatar) &&
                Objects.equals(phone, userInfo.phone) &&
                Objects.equals(email, userInfo.email) &&
                Objects.equals(address, userInfo.address) &&
                Objects.equals(remark, userInfo.remark) &&
                Objects.equals(company, userInfo.company) &&
                Objects.equals(department, userInfo.department) &&
                Objects.equals(token, userInfo.token);
    }
}
