package com.bravano.vvportal.vip;

/**
 * EventBus event: refresh the VIP information.
 */
public class VipRefreshEvent {}
