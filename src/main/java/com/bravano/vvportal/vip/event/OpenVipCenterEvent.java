package com.bravano.vvportal.vip.event;

/**
 * EventBus event: open the VIP centre.
 */
public class OpenVipCenterEvent {}
