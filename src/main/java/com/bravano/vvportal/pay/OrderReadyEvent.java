/*
 * EventBus payload carrying a parsed recharge order that was saved locally and can now be paid.
 */
package com.bravano.vvportal.pay;

import com.bravano.vvportal.model.OrderInfo;

/**
 * EventBus 事件：订单已准备好，可以发起支付
 */
public class OrderReadyEvent {

    public final OrderInfo payOrder;

    public OrderReadyEvent(OrderInfo payOrder) {
        this.payOrder = payOrder;
    }
}
