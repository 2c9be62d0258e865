package com.bravano.vvportal.event;

/**
 * EventBus event: the user signed out.
 */
public class LogoutEvent {}
