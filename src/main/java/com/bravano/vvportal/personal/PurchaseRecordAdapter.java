/*
 * Binds purchase records into list rows, drawing either a VIP layout or a course layout for each
 * item. convert branches on isVip. VIP rows get a name, a price or activate label, and a purchase
 * time. Course rows go through four helpers in order: the name and team-buy line, the price
 * status, the purchase time and validity period, then colours and the invalid label. The period
 * step returns whether the validity has ended, and that flag together with the team-buy state
 * decides whether the invalid label appears. Date formats and colours are built once in the
 * constructor and shared by all rows.
 */
package com.bravano.vvportal.personal;

import android.graphics.Color;

import cn.touchv.aGM4nb2.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.PurchaseItem;
import com.bravano.vvportal.util.DurationFormatter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PurchaseRecordAdapter extends BaseMultiItemQuickAdapter<PurchaseItem, BaseViewHolder> {

    private final SimpleDateFormat buyTimeFormat;
    private final SimpleDateFormat vipBuyTimeFormat;
    private final int disabledColor;
    private int secondaryColor;
    private int primaryColor;
    private int accentColor;

    public PurchaseRecordAdapter(List<PurchaseItem> data) {
        super(data);
        // The base adapter picks a layout from each item's type value: 0 selects the course row
        // and 1 the VIP row.
        addItemType(0, R.layout.holder_purchase_record);
        addItemType(1, R.layout.holder_purchase_record_vip);

        BaseApplication context = BaseApplication.instance;
        // Both formats use the default locale and pattern strings from resources, and each is
        // reused for every row rather than built per bind.
        buyTimeFormat = new SimpleDateFormat(context.getString(R.string.sdf_buy_time), Locale.getDefault());
        vipBuyTimeFormat = new SimpleDateFormat(context.getString(R.string.vip_buy_time), Locale.getDefault());
        disabledColor = Color.parseColor("#cccccc");

        // These three colours are applied only to valid course rows; invalid rows use
        // disabledColor instead.
        secondaryColor = BaseApplication.instance.getResources().getColor(R.color.c_8a8a8a);
        primaryColor = BaseApplication.instance.getResources().getColor(R.color.c_333333);
        accentColor = BaseApplication.instance.getResources().getColor(R.color.orange_2);
    }

    @Override
    protected void convert(BaseViewHolder helper, PurchaseItem item) {
        BaseApplication context = BaseApplication.instance;
        // isVip decides which view ids are written, so it has to agree with the layout registered
        // for the item's type.
        if (item.isVip()) {
            bindVipItem(helper, item, context);
        } else {
            bindCourseItem(helper, item, context);
        }
    }

    private void bindVipItem(BaseViewHolder helper, PurchaseItem item, BaseApplication context) {
        helper.setText(R.id.tv_purchase_vip_name, item.vipName);
        if (item.needsActivation()) {
            helper.setText(R.id.tv_purchase_vip_price, R.string.activate);
        } else {
            helper.setText(R.id.tv_purchase_vip_price,
                    context.getString(R.string.rmb_with_price_2, item.price));
        }
        // Stored timestamps are in seconds; the long literal makes the product long even if the
        // field is an int, so a value such as 1700000000 seconds does not overflow.
        helper.setText(R.id.tv_purchase_vip_time,
                context.getString(R.string.buy_time, vipBuyTimeFormat.format(item.buyTimestamp * 1000L)));
    }

    private void bindCourseItem(BaseViewHolder helper, PurchaseItem item, BaseApplication context) {
        boolean isTeamBuyInProgress = false;
        int joiningCount;
        long full;
        String timeLeftString;

        // buyType 1 shows the whole-purchase label; any other value shows the size of parts, e.g.
        // 3 for a three-element list.
        if (item.buyType == 1) {
            helper.setText(R.id.tv_purchase_record_name, R.string.buy_record_whole);
        } else {
            int partCount = item.parts.size();
            helper.setText(R.id.tv_purchase_record_name,
                    BaseApplication.instance.getString(R.string.buy_record_part, partCount));
        }

        double priceToDisplay;
        // Current time in seconds, matching the stored timestamps; it is also passed on so the
        // expiry check uses the same instant.
        long timeNow = System.currentTimeMillis() / 1000;
        if (item.isTeamBuy()) {
            helper.setVisible(R.id.tv_purchase_record_team_buy, true);
            // teamSize minus teamJoined, e.g. 5 - 3 = 2, is the count shown in the in-progress
            // text.
            joiningCount = item.teamSize - item.teamJoined;
            // Seconds left until the team deadline; this is zero or negative once the deadline has
            // passed.
            full = item.teamDeadline - timeNow;
            // Team buys show teamPrice in the status line, and other purchases show price.
            priceToDisplay = item.teamPrice;
            // A passed deadline shows the success text even when isTeamBuyFinished is false; the
            // item counts as in progress only while it is unfinished and the deadline is still
            // ahead.
            if (!item.isTeamBuyFinished() && full > 0) {
                timeLeftString = DurationFormatter.format(full, context);
                helper.setText(R.id.tv_purchase_record_team_buy,
                        context.getString(R.string.detail_team_buy_in_progress, joiningCount, timeLeftString));
                isTeamBuyInProgress = true;
            } else {
                helper.setText(R.id.tv_purchase_record_team_buy,
                        R.string.detail_team_buy_success);
            }
        } else {
            priceToDisplay = item.price;
            // setGone(id, true) hides the view, so the team-buy line disappears for normal purchases.
            helper.setGone(R.id.tv_purchase_record_team_buy, true);
        }

        bindPriceStatus(helper, item, context, priceToDisplay);

        boolean isExpired = bindPeriodAndCheckExpired(helper, item, context, timeNow);

        // isTeamBuyInProgress can become true only in the team-buy branch, so it is false for
        // every non-team item.
        applyStateColors(helper, item, isTeamBuyInProgress, isExpired);
    }

    private void bindPriceStatus(BaseViewHolder helper, PurchaseItem item, BaseApplication context, double priceToDisplay) {
        if (item.needsActivation()) {
            helper.setText(R.id.tv_purchase_record_status, R.string.activate);
        } else {
            helper.setText(R.id.tv_purchase_record_status, context.getString(R.string.buy_record_price, priceToDisplay));
        }
    }

    private void applyStateColors(BaseViewHolder helper, PurchaseItem item, boolean isTeamBuyInProgress, boolean isExpired) {
        // Invalid rows turn all five texts grey. The invalid label is shown only if the period has
        // ended and no team buy is in progress: an invalid item whose end passed an hour ago shows
        // it, while one with an open team buy does not.
        if (!item.valid) {
            helper.setTextColor(R.id.tv_purchase_record_buy_time, disabledColor);
            helper.setTextColor(R.id.tv_purchase_record_period_time, disabledColor);
            helper.setTextColor(R.id.tv_purchase_record_name, disabledColor);
            helper.setTextColor(R.id.tv_purchase_record_status, disabledColor);
            helper.setTextColor(R.id.tv_purchase_record_team_buy, disabledColor);
            if (!item.isTeamBuy() || !isTeamBuyInProgress){
                if (isExpired) {
                    helper.setGone(R.id.tv_purchase_record_invalid, false);
                    // Returning skips the last line, which would otherwise hide the label again.
                    return;
                }
            }
        } else {
            helper.setTextColor(R.id.tv_purchase_record_buy_time, secondaryColor);
            helper.setTextColor(R.id.tv_purchase_record_period_time, secondaryColor);
            helper.setTextColor(R.id.tv_purchase_record_team_buy, secondaryColor);

            helper.setTextColor(R.id.tv_purchase_record_name, primaryColor);
            helper.setTextColor(R.id.tv_purchase_record_status, accentColor);
        }
        // Valid rows reach this line, and so do invalid rows that are not expired or still have a
        // team buy running; all of them hide the label.
        helper.setGone(R.id.tv_purchase_record_invalid, true);
    }

    private boolean bindPeriodAndCheckExpired(BaseViewHolder helper, PurchaseItem item, BaseApplication context, long timeNow) {
        long startTime;
        long expireTime;
        helper.setText(R.id.tv_purchase_record_buy_time,
                context.getString(R.string.buy_time, buyTimeFormat.format(item.buyTimestamp * 1000L)));

        // This endTime value is treated as an unlimited period: the forever text is shown and the
        // row never counts as expired.
        if (item.endTime == 9999999999L) {
            helper.setText(R.id.tv_purchase_record_period_time,
                    context.getString(R.string.period_time_forever));
        } else {
            startTime = item.startTime;
            expireTime = item.endTime;
            helper.setText(R.id.tv_purchase_record_period_time,
                    context.getString(R.string.period_time,
                            buyTimeFormat.format(startTime * 1000L),
                            buyTimeFormat.format(expireTime * 1000L)));

            // The end must be strictly passed: with endTime 1000, a now of 1000 is still valid and
            // 1001 is expired.
            return timeNow > expireTime;
        }
        return false;
    }
}
