/*
 * Holds a member's profile, login tokens, balance and membership period, with vipStart and vipEnd
 * counted in seconds. The constructor precomputes a localized expiry text from vipEnd, and
 * isActive tests the membership window against the clock. loadAvatar draws either a fixed logo or
 * the application's current user's avatar into an ImageView. equals and hashCode cover every
 * profile field except savedAccount.
 */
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
 * User profile; expireText is set only when the constructor sees a nonzero vipEnd.
 */
public class UserInfo implements Serializable {
    public String realName;
    public int vipType;
    public long vipStart;
    public long vipEnd;
    public String expireText;
    public String stuNum;
    public int isCanvasser;

    public int id;
    public int type;
    public int gender;
    public long birthday;
    public double balance;
    public String identifier;
    public String loginToken;
    public String nickname;
    public String account;
    public String mobile;
    public String mail;
    public String logoUrl;
    public int province;
    public int loginStatus;
    public long loginTime;
    public String token;
    public long createTime;
    /** The account the member signed in with, kept by the login and user-info parsers. */
    public String savedAccount;

    /**
     * Fields are assigned in a different order from the arguments; token and savedAccount are not
     * arguments and start as null.
     */
    public UserInfo(
            int id,
            int type,
            int gender,
            long birthday,
            double balance,
            String identifier,
            String loginToken,
            String nickname,
            String account,
            String mobile,
            String mail,
            String logoUrl,
            int province,
            int loginStatus,
            long loginTime,
            int isCanvasser,
            String stuNum,
            int vipType,
            long vipStart,
            long vipEnd,
            String realName,
            long createTime) {
        this.createTime = createTime;
        this.realName = realName;

        // vipEnd 0 means no expiry, so expireText stays null.
        if (vipEnd != 0) {
            // The date pattern comes from a string resource and the device's default locale, so
            // the text follows the user's language settings.
            SimpleDateFormat sdf = new SimpleDateFormat(com.blankj.utilcode.util.StringUtils.getString(R.string.sts_19032), Locale.getDefault());
            // vipEnd is in seconds; times 1000 gives the millisecond Date, so vipEnd 1700000000
            // becomes Date(1700000000000).
            expireText = BaseApplication.instance.getString(R.string.sts_13042, sdf.format(new Date(vipEnd * 1000)));
        }
        this.vipType = vipType;
        this.vipStart = vipStart;
        this.vipEnd = vipEnd;
        this.stuNum = stuNum;
        this.isCanvasser = isCanvasser;
        this.id = id;
        this.type = type;
        this.gender = gender;
        this.birthday = birthday;
        this.balance = balance;
        this.identifier = identifier;
        this.loginToken = loginToken;
        this.nickname = nickname;
        this.account = account;
        this.mobile = mobile;
        this.mail = mail;
        this.logoUrl = logoUrl;
        this.province = province;
        this.loginStatus = loginStatus;
        this.loginTime = loginTime;
    }

    public String getExpireText() {
        // Null when vipEnd was 0 at construction; it is not recomputed if vipEnd changes later.
        return expireText;
    }

    public boolean isAccountTypeTwo() {
        return type == 2;
    }

    /**
     * Only isCanvasser 1 returns true; 0 and every other value return false.
     */
    public boolean isAuthorized() {
        return isCanvasser == 1;
    }

    /**
     * Active only with nonzero start and end, the present second inside [vipStart, vipEnd]
     * inclusive, and vipType 1.
     */
    public boolean isActive() {
        // Seconds, matching the units of vipStart and vipEnd.
        long time = System.currentTimeMillis() / 1000L;
        // For example, vipStart 100 and vipEnd 200 with the clock at 200 s is active for vipType
        // 1. At 201 s, or with vipType 2, it is not.
        return
                vipStart != 0
                        && vipEnd != 0
                        && time >= vipStart
                        && time <= vipEnd
                        && vipType == 1;
    }

    public boolean isAccountTypeOne() {
        return type == 1;
    }

    public boolean isAccountTypeFive() {
        return type == 5;
    }

    public void loadAvatar(Fragment fragment, ImageView iv) {
        // Leaves the choice of the fixed logo to RoleChecker.isRoleMinValue().
        loadAvatar(fragment, iv, RoleChecker.isRoleMinValue());
    }

    public void loadAvatar(Fragment fragment, ImageView iv, boolean roleMinValue) {
        if (roleMinValue) {
            // A fixed mipmap; nothing is loaded through ImageLoader2 on this path.
            iv.setImageResource(R.mipmap.ic_dict_user_logo);
        } else {
            int defaultRes = BookPageHelper.getDefaultAvatarRes();
            // Uses the application's current user, not this object, and loads nothing when there
            // is no current user, leaving the view as it was.
            if (BaseApplication.instance.getCurrentUser() != null) {
                // For a current user of type 2, an empty string is passed instead of
                // ImageLoader2.getAvatarUrl(); defaultRes is passed either way.
                ImageLoader2.loadUserAvatar(defaultRes, fragment, iv, BaseApplication.instance.getCurrentUser().type == 2 ? "" : ImageLoader2.getAvatarUrl());
            }
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same 24 fields that equals compares, with savedAccount excluded, so equal
        // profiles hash alike.
        return Objects.hash(realName, vipType, vipStart, vipEnd, expireText, stuNum, isCanvasser,
                id, type, gender, birthday, balance, identifier, loginToken, nickname, account, mobile,
                mail, logoUrl, province, loginStatus, loginTime, token, createTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserInfo userInfo = (UserInfo) o;
        return vipType == userInfo.vipType &&
                vipStart == userInfo.vipStart &&
                vipEnd == userInfo.vipEnd &&
                isCanvasser == userInfo.isCanvasser &&
                id == userInfo.id &&
                type == userInfo.type &&
                gender == userInfo.gender &&
                birthday == userInfo.birthday &&
                Double.compare(userInfo.balance, balance) == 0 &&
                province == userInfo.province &&
                loginStatus == userInfo.loginStatus &&
                loginTime == userInfo.loginTime &&
                createTime == userInfo.createTime &&
                Objects.equals(realName, userInfo.realName) &&
                Objects.equals(expireText, userInfo.expireText) &&
                Objects.equals(stuNum, userInfo.stuNum) &&
                Objects.equals(identifier, userInfo.identifier) &&
                Objects.equals(loginToken, userInfo.loginToken) &&
                Objects.equals(nickname, userInfo.nickname) &&
                Objects.equals(account, userInfo.account) &&
                Objects.equals(mobile, userInfo.mobile) &&
                Objects.equals(mail, userInfo.mail) &&
                Objects.equals(logoUrl, userInfo.logoUrl) &&
                Objects.equals(token, userInfo.token);
    }
}
