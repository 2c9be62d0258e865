/*
 * Runs the client side of buying. A pay start shows a progress dialog and, on the shared executor,
 * asks the server for an order; the answer is parsed into an OrderInfo, then confirmed, charged or
 * wallet-checked by its pay type and status, and the local order row is saved or deleted to match.
 * Results reach the UI as app broadcasts (an action string plus extras) and as EventBus events.
 * Every openDatabase here is closed in a finally block, and callbacks that run later open their
 * own connection rather than reuse the caller's.
 */
package com.bravano.vvportal.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.FragmentManager;

import com.alipay.sdk.app.PayTask;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.DialogUtil;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.dao.UserSession;
import com.bravano.vvportal.fragment.dialog.CommonProgressDialog;
import com.bravano.vvportal.fragment.dialog.PayProgressDialog;
import com.bravano.vvportal.goods.item.GoodsItem;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.AccessInfo;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BuyInfo;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.model.PurchaseItem;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.recharge.RechargeInfo;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 支付辅助类，处理下单、支付及支付结果通知
 */
public class PayHelper {

    /**
     * 解析下单结果并校验订单，失败时记录并广播失败
     */
    static void processOrderResponse(String studentId, int eid, String classCode,
                                     int storeBookId, int rechargeStoreBookId, String accessType,
                                     int accessDays, AccessInfo classGroupList, String paymentCode,
                                     String paymentTypeId, String testcookie, String testUser,
                                     int amount, Map<String, String> extJson, String payChannel,
                                     int payPurpose, boolean isFree, String extToken) {
        // One connection serves parsing, verification and failure cleanup, and the outer finally
        // closes it on every path, including the early return after verification.
        DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
        try {
            try {
                // A null result and any exception thrown here or in verifyOrder both end in
                // handleOrderFailure, which deletes the failed order row and broadcasts failure
                // with code 0.
                OrderInfo payOrder = ResponseParser.parseOrder(dbConnection, studentId, eid, classCode,
                        storeBookId, rechargeStoreBookId, accessType, accessDays, classGroupList,
                        paymentCode, paymentTypeId, testcookie, testUser, amount, extJson, payChannel,
                        payPurpose, isFree, extToken);
                if (payOrder != null) {
                    // verifyOrder may subscribe to network calls that finish after this method has
                    // closed the connection; their handlers open their own connection, so nothing
                    // later touches this one.
                    verifyOrder(dbConnection, payOrder, eid, storeBookId, accessDays, classGroupList);
                    // Returning here skips the failure path below; the finally still closes the
                    // database.
                    return;
                }
                handleOrderFailure(eid, storeBookId, accessDays, classGroupList, dbConnection);
            } catch (Exception e) {
                AppLogger.logError(e);
                handleOrderFailure(eid, storeBookId, accessDays, classGroupList, dbConnection);
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * 向服务器请求创建订单
     */
    static void requestOrder(boolean isTesting, BuyInfo appSid, String accessType, int enableTranscode,
                             int conditionNum, int System_accessType, AccessInfo accessInfo,
                             int FirstPriceIndex, String conditionDatetime, int orderDescriptionIndex,
                             String bookName, int userId, String payChannel, String enableTrial,
                             String couponName, String couponId, String description,
                             int enableEncryption, boolean canDownloadImmediate) {
        try {
            String buyCode;
            // A buy code is sent only in testing mode with a BuyInfo present; in every other case
            // the request carries null.
            if (isTesting && appSid != null) {
                buyCode = appSid.code;
            } else {
                buyCode = null;
            }
            // The request is asynchronous. On success the body and headers are passed on to
            // submitPayTask, and on error listeners get a failure broadcast with code 0. A null
            // accessInfo throws right here at accessInfo.id and lands in the catch below.
            ApiRequests.requestPayOrderInfo(accessType, enableTranscode, conditionNum, System_accessType,
                    accessInfo.id, FirstPriceIndex, new ApiCallback() {
                        @Override
                        public void onSuccess(String responseBody, Map<String, String> responseHead) {
                            // The response body and headers travel by position through
                            // submitPayTask and OrderResponseTask into processOrderResponse, which
                            // hands them to parseOrder together with the order's terms.
                            submitPayTask(responseBody, conditionNum, conditionDatetime, enableTranscode,
                                    orderDescriptionIndex, bookName, userId, accessInfo, payChannel,
                                    enableTrial, couponName, couponId, FirstPriceIndex, responseHead,
                                    description, enableEncryption, canDownloadImmediate, buyCode);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            notifyOrderInfoFail(0);
                        }
                    }, description, enableEncryption, canDownloadImmediate, buyCode);
        } catch (Exception e) {
            // Only exceptions thrown while building or sending the request reach this catch;
            // failures that arrive later go through onError.
            AppLogger.logError(e);
            broadcastOrderInfoFail(0);
        }
    }

    /**
     * 提交支付任务
     */
    private static void submitPayTask(String studentId, int eid, String classCode,
                                      int storeBookId, int rechargeStoreBookId, String accessType,
                                      int accessDays, AccessInfo classGroupList, String paymentCode,
                                      String paymentTypeId, String testcookie, String testUser,
                                      int amount, Map<String, String> extJson, String payChannel,
                                      int payPurpose, boolean isFree, String extToken) {
        // Wrapping the call in OrderResponseTask moves parsing and database work off the
        // callback's thread and onto the shared executor.
        BaseApplication.instance.executor.execute(
                new OrderResponseTask(studentId, eid, classCode, storeBookId, rechargeStoreBookId, accessType,
                        accessDays, classGroupList, paymentCode, paymentTypeId, testcookie, testUser,
                        amount, extJson, payChannel, payPurpose, isFree, extToken));
    }

    /**
     * 处理订单信息
     *
     * @param responseBody 响应体
     * @param responseHead 响应头
     * @param rechargeInfo 充值信息
     */
    private static void handleOrderInfo(String responseBody, Map<String, String> responseHead, RechargeInfo rechargeInfo) {
        // Parsing and the database work run on the executor, not on the thread that delivered the
        // response.
        BaseApplication.instance.executor.execute(() -> {
            // 获取数据库连接
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            try {
                // 解析订单信息
                OrderInfo payOrder = ResponseParser.parseRechargeOrder(dbConnection, responseBody, responseHead, rechargeInfo);
                // Only an order that exists and whose payStatus is not 2 is saved and posted as
                // OrderReadyEvent, for a subscriber to start payment. An order with status 2 has
                // its local row deleted, and only the progress dialog is hidden.
                if (payOrder != null && payOrder.payStatus != 2) {
                    // 保存订单信息到数据库
                    BookDao.getInstance().saveOrder(dbConnection, payOrder);
                    // 发送订单准备就绪事件
                    postOrderReadyEvent(payOrder);
                } else {
                    // A null parse result has no row to delete.
                    if (payOrder != null) {
                        BookDao.getInstance().deleteOrder(dbConnection, payOrder);
                    }
                    // 发送隐藏进度条事件
                    postHideProgressEvent();
                }
            } catch (Exception e) {
                // 发送隐藏进度条事件
                postHideProgressEvent();
            } finally {
                // 关闭数据库连接
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * 开始支付
     */
    public static void startPay(FragmentManager fragmentManager, String accessType, int enableTranscode, int conditionNum, String conditionDatetime, int System_accessType, int orderDescriptionIndex, String bookName, int userId,
                                AccessInfo accessInfo,
                                String payChannel, String enableTrial, String couponName, String couponId, int FirstPriceIndex, String description, int enableEncryption, boolean canDownloadImmediate, boolean isTesting, BuyInfo appSid) {
        // 显示支付进度
        showPayProgress(fragmentManager);

        // With no signed-in user no order is requested, and listeners get failure code 0.
        // Otherwise CreateOrderTask hands its arguments to requestOrder by position, so the order
        // of its constructor arguments matters, not its field names.
        if (BaseApplication.instance.getCurrentUser() != null) {
            // 执行支付任务
            BaseApplication.instance.executor.execute(new CreateOrderTask(
                    isTesting, appSid,
                    accessType, enableTranscode, conditionNum, System_accessType,
                    accessInfo, FirstPriceIndex, conditionDatetime,
                    orderDescriptionIndex, bookName, userId,
                    payChannel, enableTrial, couponName, couponId,
                    description, enableEncryption, canDownloadImmediate));
        } else {
            // 广播订单信息获取失败
            broadcastOrderInfoFail(0);
        }
    }

    /**
     * The app's own payment of an item: the payment dialog for its goods entry, whose chosen way of
     * paying starts the item's order for the current user ({@link #startPay}).
     */
    public static void showPayment(FragmentManager fragmentManager, int itemType, int itemId, String name, int companyId, AccessInfo accessInfo) {
        // The price is in hundredths of the amount. Rounding rather than truncating stops a
        // product that lands just under a whole number, such as 114.99999 from floating-point
        // multiplication, from becoming 114.
        int price = (int) Math.round(accessInfo.amount * 100);
        DialogUtil.showPaymentDialog(fragmentManager, price, 0, price, null, itemType, String.valueOf(itemId), name, null,
                payType -> {
                    UserInfo user = BaseApplication.instance.getCurrentUser();
                    // Arguments fill startPay's slots by position: the item type, item id, name
                    // and pay type go to enableTranscode, conditionNum, conditionDatetime and
                    // System_accessType. With no user, userId becomes 0, and startPay then
                    // broadcasts failure instead of ordering. isTesting false means no buy code is
                    // sent.
                    startPay(fragmentManager, null, itemType, itemId, name, payType, companyId, "", user == null ? 0 : user.id,
                            accessInfo, null, null, null, null, 1, "", 0, false, false, null);
                }, accessInfo, null, null, null, 0, false, false, null);
    }

    /**
     * 请求订单信息
     *
     * @param userId       用户ID
     * @param rechargeInfo 充值信息
     */
    public static void requestOrderInfo(int userId, RechargeInfo rechargeInfo) {
        // The request runs on the executor; a null rechargeInfo throws at rechargeInfo.id and is
        // caught below.
        BaseApplication.instance.executor.execute(() -> {
            try {
                // 发起请求获取订单信息: a recharge order is of item type 99 (OrderInfo.isRecharge), for
                // the signed-in member the request's common fields name.
                ApiRequests.requestDefaultPayOrderInfo(99, rechargeInfo.id, new ApiCallback() {
                    @Override
                    public void onSuccess(String responseBody, Map<String, String> responseHead) {
                        // 处理订单信息
                        handleOrderInfo(responseBody, responseHead, rechargeInfo);
                    }

                    // A failed request only hides the progress dialog; no failure broadcast is
                    // sent on this path.
                    @Override
                    public void onError(Throwable throwable) {
                        // 发送隐藏进度条事件
                        hideProgress();
                    }
                });
            } catch (Exception e) {
                // 发送隐藏进度条事件
                postHideProgressEvent();
                // The progress dialog has already been told to hide, so the UI does not stay
                // blocked when the request cannot even be sent.
                e.printStackTrace();
            }
        });
    }

    /**
     * 广播订单信息获取失败事件
     *
     * @param ercd 错误码
     */
    static void broadcastOrderInfoFail(int ercd) {
        // The action string and the extra key are what receivers match on. The error code is 0
        // from every caller except the wallet check in verifyOrder, which passes on the server's
        // count result.
        Intent registIntent = new Intent();
        registIntent.setAction("PAY_BC_GET_ORDER_INFO_FAIL");
        registIntent.putExtra("KEY_WORKER_ERROR_CODE", ercd);

        // 发送广播
        BroadcastHelper.sendBroadcast(registIntent);
    }

    /**
     * 广播获取订单信息成功事件
     *
     * @param payOrder 订单信息
     */
    private static void broadcastOrderInfoSuccess(OrderInfo payOrder) {
        // putExtra accepts the order only because OrderInfo is Parcelable or Serializable;
        // receivers read it back under KEY_PAY_ENTITY.
        Intent registIntent = new Intent();
        registIntent.setAction("PAY_BC_GET_ORDER_INFO_SUCCESS");
        registIntent.putExtra("KEY_PAY_ENTITY", payOrder);

        // 发送广播
        BroadcastHelper.sendBroadcast(registIntent);
    }

    /**
     * 广播支付确认事件
     */
    private static void broadcastPayConfirm() {
        // Sent when Alipay reports the payment as still processing. The local order row stays in
        // place, and the progress dialog is hidden as well.
        Intent registIntent = new Intent();
        registIntent.setAction("PAY_BC_PAY_CONFIRM");

        // 发送广播
        BroadcastHelper.sendBroadcast(registIntent);
        // 发送隐藏进度条事件
        postHideProgressEvent();
    }

    /**
     * 广播支付失败事件
     */
    public static void broadcastPayFail() {
        // A failure also hides the progress dialog, so callers need not post that event
        // separately.
        Intent registIntent = new Intent();
        registIntent.setAction("PAY_BC_PAY_FAIL");

        // 发送广播
        BroadcastHelper.sendBroadcast(registIntent);
        // 发送隐藏进度条事件
        postHideProgressEvent();
    }

    /**
     * 广播支付成功事件
     *
     * @param payOrder    订单信息
     * @param isDuplicate 是否重复
     */
    public static void broadcastPaySuccess(OrderInfo payOrder, boolean isDuplicate) {
        // isDuplicate is true only when verifyOrder finds the order already paid (payStatus 2).
        // Unlike the confirm and fail paths, this one posts PaySuccessEvent rather than
        // HideProgressEvent.
        Intent registIntent = new Intent();
        registIntent.setAction("PAY_BC_PAY_SUCCESS");
        registIntent.putExtra("KEY_PAY_ENTITY", payOrder);
        registIntent.putExtra("KEY_IS_DUPLICATE", isDuplicate);

        // 发送广播
        BroadcastHelper.sendBroadcast(registIntent);
        // 发送支付成功事件
        postPaySuccessEvent(payOrder);
    }

    /**
     * 刷新Banner商品信息
     *
     * @param bannerItem  Banner项
     * @param accessInfo    付费栏目
     */
    public static void refreshBannerGoods(BannerItem bannerItem, AccessInfo accessInfo) {
        // Nothing happens for a null banner or a null or empty list of entries.
        if (bannerItem != null && bannerItem.accessInfos != null && !bannerItem.accessInfos.isEmpty()) {
            if (accessInfo != null) {
                // 找到需要更新的商品
                AccessInfo selectedGood = findItemById(bannerItem, accessInfo.id);
                if (selectedGood != null)
                    selectedGood.purchaseState = 2;
            }

            // For a banner that is not yet purchased, its reset flag and selected items are
            // rebuilt from all entries: the union of their selected items, with a reset if any
            // entry asks for one.
            if (!bannerItem.isPurchased()) {
                // 收集商品状态
                Pair<Boolean, Set<String>> statePair = collectGoodsState(bannerItem.accessInfos);
                bannerItem.setResetWhole(statePair.first);
                bannerItem.selectedItems = statePair.second;
            }
        }
    }

    /**
     * 刷新选该商品的购买信息
     *
     * @param accessInfo     选中的商品
     */
    public static void refreshSelectedGoods(AccessInfo accessInfo) {
        // goodsItems must not be null; an empty list clears only the reset flag and leaves
        // selectedItems as it was.
        if (!accessInfo.goodsItems.isEmpty()) {
            boolean resetWhole = false;
            // Clearing first means goods that were deselected since the last refresh drop out. For
            // example, if A is selected with ids 1 and 2 and B is unselected with id 3,
            // selectedItems ends up holding just 1 and 2.
            accessInfo.selectedItems.clear();
            for (GoodsItem goodsItem : accessInfo.goodsItems) {
                // 如果商品选中，则将其条目加入到选中集合
                if (goodsItem.selected) {
                    accessInfo.selectedItems.addAll(goodsItem.itemIds);
                    // resetWhole is true if any selected goods item asks for a full reset;
                    // unselected items never set it.
                    if (goodsItem.isResetWhole())
                        resetWhole = true;
                }
            }
            accessInfo.resetWhole = resetWhole;
        } else {
            accessInfo.resetWhole = false;
        }
    }

    /**
     * 显示通用进度条
     *
     * @param fragmentManager Fragment管理器
     */
    public static void showCommonProgress(FragmentManager fragmentManager) {
        // A dialog already attached under this tag is reused instead of a second one being added;
        // the cast assumes only a CommonProgressDialog is ever given this tag.
        CommonProgressDialog dialog = (CommonProgressDialog) fragmentManager.findFragmentByTag("FRAG_COMMON_PROGRESS");
        if (dialog == null) {
            dialog = CommonProgressDialog.newInstance();
            dialog.show(fragmentManager, "FRAG_COMMON_PROGRESS");
        }
    }

    /**
     * 显示支付进度条
     *
     * @param fragmentManager Fragment管理器
     */
    public static void showPayProgress(FragmentManager fragmentManager) {
        // The same tag lookup as for the common progress dialog; startPay relies on this so that
        // repeated taps do not stack dialogs.
        PayProgressDialog dialog = (PayProgressDialog) fragmentManager.findFragmentByTag("FRAG_PAY_PROGRESS");
        if (dialog == null) {
            dialog = PayProgressDialog.newInstance();
            dialog.show(fragmentManager, "FRAG_PAY_PROGRESS");
        }
    }

    /**
     * 发送支付成功事件
     *
     * @param payOrder 订单信息
     */
    private static void postPaySuccessEvent(OrderInfo payOrder) {
        // Delivered on the default bus to every subscriber of PaySuccessEvent.
        EventBus.getDefault().post(new PaySuccessEvent(payOrder));
    }

    /**
     * 发送订单准备就绪事件
     *
     * @param payOrder 订单信息
     */
    private static void postOrderReadyEvent(OrderInfo payOrder) {
        // Only handleOrderInfo posts this event, after the order row has been saved.
        EventBus.getDefault().post(new OrderReadyEvent(payOrder));
    }

    /**
     * 发送隐藏进度条事件
     */
    private static void postHideProgressEvent() {
        // Sent from background threads; subscribers of HideProgressEvent dismiss the dialog on
        // their own side.
        EventBus.getDefault().post(new HideProgressEvent());
    }

    /**
     * 发送微信支付请求
     *
     * @param payOrder 订单信息
     * @param wxapi    微信API
     */
    public static void sendWechatPayRequest(OrderInfo payOrder, IWXAPI wxapi) {
        // Every field except appId is copied from the server's order unchanged; the timestamp is
        // sent as a decimal string.
        PayReq request = new PayReq();
        request.appId = "-1";
        request.partnerId = payOrder.partnerId;
        request.prepayId = payOrder.prepayId;
        request.packageValue = payOrder.packageValue;
        request.nonceStr = payOrder.nonceStr;
        request.timeStamp = String.valueOf(payOrder.timeStamp);
        request.sign = payOrder.sign;

        // The app-wide isPaying flag is set before the request leaves; nothing in this class
        // clears it.
        BaseApplication.instance.isPaying = true;

        // 发送微信支付请求
        wxapi.sendReq(request);
    }

    /**
     * 通知订单信息获取失败
     *
     * @param ercd 错误码
     */
    static void notifyOrderInfoFail(int ercd) {
        broadcastOrderInfoFail(ercd);
    }

    /**
     * 隐藏进度条
     */
    static void hideProgress() {
        postHideProgressEvent();
    }

    /**
     * 使用支付宝支付
     *
     * @param activity Activity
     * @param payOrder 订单信息
     */
    public static void payWithAlipay(Activity activity, OrderInfo payOrder) {
        // PayTask.pay blocks until the user finishes in Alipay, so the whole flow, database work
        // included, runs on the executor.
        BaseApplication.instance.executor.execute(() -> {
            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
            try {
                String payInfo = "";
                // For RSA, the signature and sign type are appended in quotes: orderInfo "a=1"
                // with sign "S" gives a=1&sign="S"&sign_type="RSA". For RSA2, orderInfo is sent as
                // it is. Any other or null signType leaves payInfo empty.
                if (payOrder.signType != null && payOrder.signType.equals("RSA")) {
                    payInfo = payOrder.orderInfo + "&sign=\"" + payOrder.sign + "\"&sign_type=\"" + payOrder.signType + "\"";
                } else if (payOrder.signType != null && payOrder.signType.equals("RSA2")) {
                    payInfo = payOrder.orderInfo;
                }
                PayTask alipay = new PayTask(activity);

                BaseApplication.instance.isPaying = true;

                // 调用支付宝支付
                String result = alipay.pay(payInfo, true);
                PayResult payResult = new PayResult(result);

                String resultStatus = payResult.getResultStatus();

                if (TextUtils.equals(resultStatus, "9000")) {
                    // 支付成功
                    PayHelper.completeOrder(dbConnection, payOrder);
                    PayHelper.broadcastPaySuccess(payOrder, false);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // 支付处理中
                    BookDao.getInstance().updateOrderStatus(dbConnection, payOrder, 4);

                    PayHelper.broadcastPayConfirm();
                } else {
                    // 支付失败
                    BookDao.getInstance().deleteOrder(dbConnection, payOrder);

                    PayHelper.broadcastPayFail();
                }
            } catch (Exception e) {
                // Failure is broadcast first; the delete gets its own try so that a second error
                // cannot escape before the finally closes the database.
                AppLogger.logError(e);
                PayHelper.broadcastPayFail();
                try {
                    BookDao.getInstance().deleteOrder(dbConnection, payOrder);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * 检查未完成的订单
     */
    public static void checkPaidOrders() {
        // The user id is read on the calling thread, and the worker uses that captured value.
        if (BaseApplication.instance.getCurrentUser() != null) {
            int userID = BaseApplication.instance.getCurrentUser().id;
            BaseApplication.instance.executor.execute(() -> {
                DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                try {
                    boolean isRecord = false;
                    // A failed lookup is logged and counts as having no unfinished order, so no
                    // sync starts.
                    try {
                        isRecord = BookDao.getInstance().hasUnfinishedOrder(dbConnection, userID);
                    } catch (Exception e) {
                        AppLogger.logError(e);
                    }

                    // A sync starts only when an unfinished order exists and the network is up.
                    // syncOrderInfo queues its own work and opens its own connection, so closing
                    // this one does not affect it.
                    if (isRecord) {
                        if (ApiRequests.isNetworkAvailable()) {
                            // 同步订单信息
                            syncOrderInfo(userID);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            });
        }
    }

    /**
     * 同步购买状态
     *
     * @param dbConnection 数据库连接
     * @param userId       用户ID
     * @param bannerItems  Banner列表
     * @param isLogin      是否登录
     */
    public static void syncPurchaseState(DbConnection dbConnection, int userId, ArrayList<AccessInfo> bannerItems, boolean isLogin) {
        // syncIndex counts entries the server reports as state 2 while the local state is 1. A
        // server 1 with a local 2 is only logged. Example: server states 2, 2, 1 with local states
        // 1, 2, 2 log one error and trigger exactly one sync.
        int syncIndex = 0;
        if (isLogin) {
            for (AccessInfo info : bannerItems) {
                // 查询本地购买状态
                int localPurchase = BookDao.getInstance().getPurchaseState(dbConnection, info.id);

                // 比较服务器状态与本地状态
                if (info.purchaseState == 1) {
                    if (localPurchase == 2) {
                        AppLogger.logError(new IllegalArgumentException("server purchase false, local purchase true"));
                    }
                } else if (info.purchaseState == 2) {
                    if (localPurchase == 1) {
                        syncIndex++;
                    }
                }
            }
            // However many entries differ, one syncOrderInfo call covers them all.
            if (syncIndex != 0) {
                syncOrderInfo(userId);
            }
        }
    }

    /**
     * 查找待处理的付费栏目
     *
     * @param designList 购买套餐分组列表
     * @return AccessInfo
     */
    public static AccessInfo findPendingItem(List<AccessInfo> designList) {
        // An entry that isUsed wins over one that isSelectable. Example: for entries A
        // (selectable) and B (used), B is returned. A null list, or one where no entry matches,
        // gives null.
        AccessInfo foundItem = null;

        if (designList != null) {
            foundItem = designList.stream().filter(AccessInfo::isUsed).findFirst().orElse(null);
        }

        if (foundItem == null && designList != null) {
            foundItem = designList.stream().filter(AccessInfo::isSelectable).findFirst().orElse(null);
        }

        return foundItem;
    }

    /**
     * 根据ID查找商品
     *
     * @param bannerItem Banner项
     * @param itemId     商品ID
     * @return AccessInfo
     */
    public static AccessInfo findItemById(BannerItem bannerItem, int itemId) {
        if (bannerItem != null && bannerItem.accessInfos != null) {
            // The first entry with a matching id is returned; any later duplicates are ignored.
            return bannerItem.accessInfos.stream().filter(item -> item.id == itemId).findFirst().orElse(null);
        }
        return null;
    }

    /**
     * 收集商品状态
     *
     * @param goodsList 商品列表
     * @return 状态对
     */
    public static Pair<Boolean, Set<String>> collectGoodsState(List<AccessInfo> goodsList) {
        boolean resetWhole = false;
        // A HashSet, so ids shared by several entries are counted once.
        Set<String> allItems = new HashSet<>();

        // 检查所有商品
        if (goodsList != null && !goodsList.isEmpty()) {
            for (AccessInfo info : goodsList) {
                // The flag turns true if any single entry has resetWhole set.
                if (info.resetWhole) resetWhole = true;
                allItems.addAll(info.selectedItems);
            }
        }

        // 返回状态对
        return new Pair<>(resetWhole, allItems);
    }

    /**
     * 解析商品状态
     *
     * @param count       商品数量
     * @param resetFlag   重置标志
     * @param specialIds  特殊ID列表
     * @param goodsList   商品列表
     * @return 状态对
     */
    public static Pair<Boolean, Set<String>> resolveGoodsState(int count, boolean resetFlag,
                                                               ArrayList<String> specialIds,
                                                               ArrayList<AccessInfo> goodsList) {
        boolean resetWhole = resetFlag;
        Set<String> allItems = new HashSet<>();

        // 检查重置标志或特殊ID
        if (resetFlag || (specialIds != null && !specialIds.isEmpty() && specialIds.contains(String.valueOf(count)))) {
            resetWhole = true;
        }

        // 检查所有商品
        if (!resetWhole) {
            // Only when no reset is forced do the entries decide, both the flag and the union of
            // selected items.
            Pair<Boolean, Set<String>> statePair = collectGoodsState(goodsList);
            resetWhole = statePair.first;
            allItems = statePair.second;
        }

        // 返回状态对
        return new Pair<>(resetWhole, allItems);
    }

    /**
     * 同步订单信息
     *
     * @param userId 用户ID
     */
    public static void syncOrderInfo(int userId) {
        // The request is issued on the executor. A success queues the database write as separate
        // executor work, and request errors are ignored.
        BaseApplication.instance.executor.execute(() -> {
            try {
                // 发起请求获取消费记录
                ApiRequests.getConsumptionRecord(null, new ApiCallback() {
                    @Override
                    public void onSuccess(String responseBody, Map<String, String> headers) {
                        BaseApplication.instance.executor.execute(() -> {
                            DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                            try {
                                // 同步记录到数据库
                                ResponseParser.syncRecords(dbConnection, responseBody, userId);
                            } catch (Exception e) {
                                AppLogger.logError(e);
                            } finally {
                                DatabaseManager.getInstance().closeDatabase();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        });
    }

    /**
     * 同步消费记录，可重试时再次请求
     *
     * @param userId 用户ID
     */
    public static void retrySync(int userId) {
        try {
            // The first element of the pair is the response body; a JSONException while syncing is
            // logged, and the connection is closed whatever happens.
            ApiRequests.getConsumptionRecordObservable().subscribe(pair -> {
                DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
                try {
                    ResponseParser.syncRecords(dbConnection, (String) pair.first, userId);
                } catch (JSONException e) {
                    AppLogger.logError(e);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }, throwable -> {
                // Each failure for which handleThrowable returns true starts a new subscription; a
                // false result ends the attempt.
                if (ApiRequests.handleThrowable(throwable))
                    retrySync(userId);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查购买信息是否有效
     *
     * @param currentTime        当前时间
     * @param purchaseTime       购买时间
     * @param validateDate       验证日期
     * @param validateDayTime    验证天数时间
     * @param purchaseVerify     购买验证
     * @param validateDays       验证天数
     * @return 是否有效
     */
    public static boolean isWithinValidity(long currentTime, long purchaseTime, long validateDate,
                                           long validateDayTime, int purchaseVerify, int validateDays) {
        boolean validateForever = PurchaseItem.isValidateForever(validateDays);
        boolean purchaseOnce = PurchaseItem.isPurchaseOnce(purchaseVerify);

        // now is the device clock in seconds, so the time arguments compared below must also be in
        // seconds.
        long now = System.currentTimeMillis() / 1000;

        // Both parts must hold. The first passes when validity is not forever, when the purchase
        // is one-time, or when now has reached validateDayTime. The second passes when
        // validateDate is 9999999999 or when now lies between purchaseTime and validateDate.
        // Example: forever validity, not one-time, with validateDayTime still ahead gives false
        // whatever the dates are.
        return (!validateForever || purchaseOnce || (now >= validateDayTime)) && (validateDate == 9999999999L || (now >= purchaseTime && now <= validateDate));
    }

    /**
     * 记录下单失败并以错误码 0 广播
     *
     * @param descriptionIndex 描述索引
     * @param enableTranscode 转码设备
     * @param bookId          书籍ID
     * @param accessInfo      付费栏目
     * @param dbConnection    数据库连接
     */
    static void handleOrderFailure(int descriptionIndex, int enableTranscode, int bookId,
                                   AccessInfo accessInfo, DbConnection dbConnection) {
        // The error code is always 0 here; only the wallet check passes a different code, through
        // recordOrderFailure.
        recordOrderFailure(descriptionIndex, enableTranscode, bookId, accessInfo, dbConnection, 0);
    }

    /**
     * 记录订单失败
     *
     * @param descriptionIndex 描述索引
     * @param enableTranscode 转码设备
     * @param bookId          书籍ID
     * @param accessInfo      付费栏目
     * @param dbConnection    数据库连接
     * @param errorCode       错误码
     */
    private static void recordOrderFailure(int descriptionIndex, int enableTranscode, int bookId,
                                           AccessInfo accessInfo, DbConnection dbConnection,
                                           int errorCode) {
        // The order row is deleted before listeners hear of the failure. accessInfo must not be
        // null, because its id selects the row to delete.
        BookDao.getInstance().deleteFailedOrder(dbConnection, bookId, descriptionIndex, accessInfo.id, enableTranscode);
        broadcastOrderInfoFail(errorCode);
    }

    /**
     * 保存订单信息并广播获取成功
     *
     * @param dbConnection 数据库连接
     * @param payOrder     订单信息
     */
    private static void saveOrderAndNotify(DbConnection dbConnection, OrderInfo payOrder) {
        // The row is written before the success broadcast goes out.
        BookDao.getInstance().saveOrder(dbConnection, payOrder);
        broadcastOrderInfoSuccess(payOrder);
    }

    /**
     * 验证订单
     *
     * @param dbConnection    数据库连接
     * @param payOrder        订单信息
     * @param enableTranscode 设备
     * @param descriptionIndex 描述索引
     * @param bookId          书籍ID
     * @param accessInfo   付费栏目
     */
    static void verifyOrder(DbConnection dbConnection, OrderInfo payOrder, int enableTranscode,
                            int descriptionIndex, int bookId, AccessInfo accessInfo) throws UnsupportedEncodingException, JSONException {
        // The handler runs after the caller's connection may already be closed, so it opens and
        // closes its own.
        Consumer<Throwable> errorHandler = throwable -> {
            DbConnection conn = DatabaseManager.getInstance().openDatabase();
            try {
                handleOrderFailure(enableTranscode, descriptionIndex, bookId, accessInfo, conn);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        };

        Consumer<Pair<String, Map<String, String>>> successHandler;
        Single<Pair<String, Map<String, String>>> single;

        // The order of these checks matters. payType 2 is tested before payStatus, so such an
        // order is always charged through ApiRequests.pay. Any other order with payStatus 2 is
        // completed at once as a duplicate. payType 3 is checked against the wallet. Everything
        // else is saved and reported as ready for payment.
        if (payOrder.payType == 2) {
            single = ApiRequests.pay(payOrder);
            successHandler = pair -> {
                DbConnection conn = DatabaseManager.getInstance().openDatabase();
                try {
                    // Only a parsed result of 1 counts as paid; any other value deletes the failed
                    // order with error code 0.
                    if (ResponseParser.parseUserResult(pair.first, pair.second) == 1) {
                        completeOrder(conn, payOrder);
                        broadcastPaySuccess(payOrder, false);
                    } else {
                        handleOrderFailure(enableTranscode, descriptionIndex, bookId, accessInfo, conn);
                    }
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            };
        } else if (payOrder.payStatus == 2) {
            // Already paid: the local row is removed and success is broadcast with isDuplicate
            // true, with no network call.
            completeOrder(dbConnection, payOrder);
            broadcastPaySuccess(payOrder, true);
            return;
        } else if (payOrder.payType == 3) {
            single = ApiRequests.verifyUserWallet(payOrder);
            successHandler = pair -> {
                DbConnection conn = DatabaseManager.getInstance().openDatabase();
                try {
                    int userResult = ResponseParser.parseCount(pair.first, pair.second);
                    // A count of 1 saves the order and reports it ready; any other count is passed
                    // on as the failure's error code.
                    if (userResult == 1) {
                        saveOrderAndNotify(conn, payOrder);
                    } else {
                        recordOrderFailure(enableTranscode, descriptionIndex, bookId, accessInfo, conn, userResult);
                    }
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            };
        } else {
            // Orders that need no server check are saved straight away, on the caller's
            // connection, before the method returns.
            saveOrderAndNotify(dbConnection, payOrder);
            return;
        }

        // Reached only by the two branches that set single; the handlers decide success or failure
        // once the request finishes.
        single.subscribe(successHandler, errorHandler);
    }

    /**
     * 完成订单
     *
     * @param dbConnection 数据库连接
     * @param payOrder     订单信息
     */
    public static void completeOrder(DbConnection dbConnection, OrderInfo payOrder) {
        // The local row is removed first. Recharge orders stop there; other orders also re-sync
        // consumption records and refresh the user's session for the bought item.
        BookDao.getInstance().deleteOrder(dbConnection, payOrder);
        if (!payOrder.isRecharge()) {
            retrySync(payOrder.userId);
            UserSession.refresh(dbConnection, payOrder.userId,
                    payOrder.itemId, payOrder.itemType, payOrder.companyId, payOrder.companyIdentifier, payOrder.periodType, null, true);
        }
    }

    /**
     * 隐藏通用进度条
     *
     * @param fragmentManager Fragment管理器
     */
    public static void hideCommonProgress(FragmentManager fragmentManager) {
        // Does nothing when no dialog is attached under the tag.
        CommonProgressDialog dialog = (CommonProgressDialog) fragmentManager.findFragmentByTag("FRAG_COMMON_PROGRESS");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 隐藏支付进度条
     *
     * @param fragmentManager Fragment管理器
     */
    public static void hidePayProgress(FragmentManager fragmentManager) {
        PayProgressDialog dialog = (PayProgressDialog) fragmentManager.findFragmentByTag("FRAG_PAY_PROGRESS");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Whether a purchase no longer counts (times in seconds, against the server clock): its period
     * has ended (an end of 0 has no limit), or it is a team buy (team buying status 1) whose team was
     * still forming (team status 0) when the team's time ended.
     */
    public static boolean checkTeamBuyingOutOfDate(long buyTime, long periodStart, long periodEnd, long teamEndTime, int teamStatus, int teamBuyingStatus) {
        // The server clock is used, not the device clock. Example: periodEnd 0 skips the period
        // check; with team buying status 1, team status 0, teamEndTime 1000 and now 1001, the
        // result is true.
        long now = BaseApplication.instance.timeManager.getServerRealTimeSecond();
        if (periodEnd > 0 && now > periodEnd) {
            return true;
        }
        return teamBuyingStatus == 1 && teamStatus == 0 && teamEndTime > 0 && now > teamEndTime;
    }

    /** Logs a goods entry as parsed: its id, item, type, period and prices. */
    public static void logAccessInfo(AccessInfo accessInfo) {
        // Writes one line under the PayHelper tag; accessInfo must not be null.
        AppLogger.log("PayHelper", "access " + accessInfo.id + " item " + accessInfo.itemId + " type " + accessInfo.type
                + " period " + accessInfo.usePeriodStatus + "/" + accessInfo.usePeriod
                + " price " + accessInfo.salesPrice + " real " + accessInfo.priceReal);
    }

    /**
     * The background work of an order answer: {@link PayHelper#processOrderResponse} with the answer
     * and the order's terms.
     */
    private static class OrderResponseTask implements Runnable {
        private final String response;
        private final int itemId;
        private final String name;
        private final int itemType;
        private final int companyId;
        private final String intro;
        private final int userId;
        private final AccessInfo accessInfo;
        private final String cover;
        private final String author;
        private final String provider;
        private final String categories;
        private final int size;
        private final Map<String, String> headers;
        private final String couponName;
        private final int quantity;
        private final boolean skipCoupon;
        private final String from;

        /**
         * Values are stored unchanged and passed back in the same order in run, so a value's
         * position, not the field's name, decides which processOrderResponse parameter it reaches.
         */
        OrderResponseTask(String response, int itemId, String name, int itemType, int companyId, String intro, int userId,
                          AccessInfo accessInfo, String cover, String author, String provider, String categories, int size,
                          Map<String, String> headers, String couponName, int quantity, boolean skipCoupon, String from) {
            this.response = response;
            this.itemId = itemId;
            this.name = name;
            this.itemType = itemType;
            this.companyId = companyId;
            this.intro = intro;
            this.userId = userId;
            this.accessInfo = accessInfo;
            this.cover = cover;
            this.author = author;
            this.provider = provider;
            this.categories = categories;
            this.size = size;
            this.headers = headers;
            this.couponName = couponName;
            this.quantity = quantity;
            this.skipCoupon = skipCoupon;
            this.from = from;
        }

        @Override
        public void run() {
            // Runs on the shared executor, which takes parsing and database work off the network
            // callback's thread.
            PayHelper.processOrderResponse(response, itemId, name, itemType, companyId, intro, userId, accessInfo, cover,
                    author, provider, categories, size, headers, couponName, quantity, skipCoupon, from);
        }
    }

    /**
     * The background work of a pay start: {@link PayHelper#requestOrder} with what is bought and how.
     */
    private static class CreateOrderTask implements Runnable {
        private final boolean isTesting;
        private final BuyInfo buyInfo;
        private final String tag;
        private final int itemType;
        private final int itemId;
        private final int payType;
        private final AccessInfo accessInfo;
        private final int count;
        private final String name;
        private final int companyId;
        private final String intro;
        private final int userId;
        private final String payChannel;
        private final String trial;
        private final String couponName;
        private final String couponId;
        private final String remark;
        private final int level;
        private final boolean renew;

        /**
         * As with OrderResponseTask, the position of each argument must match requestOrder's
         * parameter list; the field names do not follow requestOrder's.
         */
        CreateOrderTask(boolean isTesting, BuyInfo buyInfo, String tag, int itemType, int itemId, int payType,
                        AccessInfo accessInfo, int count, String name, int companyId, String intro, int userId,
                        String payChannel, String trial, String couponName, String couponId, String remark, int level,
                        boolean renew) {
            this.isTesting = isTesting;
            this.buyInfo = buyInfo;
            this.tag = tag;
            this.itemType = itemType;
            this.itemId = itemId;
            this.payType = payType;
            this.accessInfo = accessInfo;
            this.count = count;
            this.name = name;
            this.companyId = companyId;
            this.intro = intro;
            this.userId = userId;
            this.payChannel = payChannel;
            this.trial = trial;
            this.couponName = couponName;
            this.couponId = couponId;
            this.remark = remark;
            this.level = level;
            this.renew = renew;
        }

        @Override
        public void run() {
            // Runs on the executor, so the network request is never issued from the thread that
            // called startPay.
            PayHelper.requestOrder(isTesting, buyInfo, tag, itemType, itemId, payType, accessInfo, count, name, companyId,
                    intro, userId, payChannel, trial, couponName, couponId, remark, level, renew);
        }
    }
}
