package com.bravano.vvportal.vip;

/**
 * EventBus event: the user's VIP state changed.
 */
public class VipChangedEvent {}
