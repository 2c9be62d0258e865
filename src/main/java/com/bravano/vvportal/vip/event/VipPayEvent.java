package com.bravano.vvportal.vip.event;

/**
 * EventBus event: a VIP term was paid for.
 */
public class VipPayEvent {}
