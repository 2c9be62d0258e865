package com.bravano.vvportal.event;

/**
 * EventBus event: the viewer asks the user to sign in.
 */
public class ViewerLoginEvent {}
