package com.bravano.vvportal.broadcast;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.BaseApplication;

/**
 * The app's in-process broadcasts: every receiver and sender goes through one
 * LocalBroadcastManager on the application context.
 */
public final class BroadcastHelper {

    private BroadcastHelper() {
    }

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(BaseApplication.instance);
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        manager().sendBroadcast(intent);
    }

    private static void send(String action) {
        sendBroadcast(new Intent(action));
    }

    /** A channel page was reloaded: other pages reload theirs, the page itself skips it. */
    public static void sendPageChanged(int pageId) {
        Intent intent = new Intent("update_item_list_success");
        intent.putExtra("PAGE_DATA_ID", pageId);
        sendBroadcast(intent);
    }

    /** Channel data changed with no page of origin: every page reloads. */
    public static void sendDataChanged() {
        send("update_item_list_success");
    }

    /** Stored books or series were updated: the shelf and the pages reload. */
    public static void notifyBookListChanged() {
        send("update_item_success");
    }

    /** A book's detail was fetched again. */
    public static void sendDetailUpdated() {
        send("has_get_book_detail");
    }

    /** Purchases were stored: the shelf and the book detail refresh. */
    public static void notifyPurchaseChanged() {
        send("has_got_purchase");
    }

    /** Home page data arrived: the shelf refreshes its books. */
    public static void onPageDataSuccess() {
        send("rec_refresh_data_to_bs");
    }

    /** The account was signed in elsewhere and the local data was cleared. */
    public static void notifyChanged() {
        send("been_kick");
    }

    public static void sendVipChanged(boolean createH5) {
        Intent intent = new Intent("vip_changed");
        intent.putExtra("create_h5", createH5);
        sendBroadcast(intent);
    }

    /** The book left the shelf's list; its store rows go later (sendDeleteFinished). */
    public static void sendBookRemoved(int bookId) {
        Intent intent = new Intent("book_removed");
        intent.putExtra("book_id", bookId);
        sendBroadcast(intent);
    }

    public static void sendSeriesRemoved(int seriesId) {
        Intent intent = new Intent("series_removed");
        intent.putExtra("series_id", seriesId);
        sendBroadcast(intent);
    }

    /** Books were taken off the shelf. */
    public static void sendShelfChanged() {
        send("shelf_changed");
    }

    /** A removed book's shelf row, records and files are deleted: the shelf reloads what is stored. */
    public static void sendDeleteFinished() {
        send("update_not_exist_item_success");
    }
}
