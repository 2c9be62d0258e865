package com.bravano.vvportal.personal.event;

/**
 * EventBus event: the account was cancelled.
 */
public class UserCancelSuccessEvent {}
