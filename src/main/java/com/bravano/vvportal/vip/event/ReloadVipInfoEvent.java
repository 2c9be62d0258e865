package com.bravano.vvportal.vip.event;

/**
 * EventBus event: reload the VIP information.
 */
public class ReloadVipInfoEvent {}
