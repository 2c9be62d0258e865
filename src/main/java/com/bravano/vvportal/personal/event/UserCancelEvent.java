package com.bravano.vvportal.personal.event;

/**
 * EventBus event: cancel the account.
 */
public class UserCancelEvent {}
