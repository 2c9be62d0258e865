package com.bravano.vvportal.recharge;

/**
 * EventBus event: recharge coins.
 */
public class RechargeCoinEvent {}
