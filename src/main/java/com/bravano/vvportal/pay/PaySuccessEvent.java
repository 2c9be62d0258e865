package com.bravano.vvportal.pay;

import com.bravano.vvportal.model.PayOrder;

/**
 * EventBus 事件：支付成功
 */
public class PaySuccessEvent {
    /**
     * Set once at construction; subscribers read the order from this field.
     */
    public PayOrder payOrder;

    /**
     * Carries the order that `broadcastPaySuccess` has just announced.
     */
    public PaySuccessEvent(PayOrder payOrder) {
        this.payOrder = payOrder;
    }
}
