package com.bravano.vvportal.personal.event;

/**
 * EventBus event: the user asked to cancel the account.
 */
public class UserCancelClickEvent {}
