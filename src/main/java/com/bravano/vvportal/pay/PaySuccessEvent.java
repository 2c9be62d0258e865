/*
 * EventBus payload carrying the order whose payment succeeded, posted after the success broadcast.
 */
package com.bravano.vvportal.pay;

import com.bravano.vvportal.model.OrderInfo;

/**
 * EventBus 事件：支付成功
 */
public class PaySuccessEvent {
    public OrderInfo payOrder;

    public PaySuccessEvent(OrderInfo payOrder) {
        this.payOrder = payOrder;
    }
}
