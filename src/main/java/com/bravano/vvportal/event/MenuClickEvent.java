package com.bravano.vvportal.event;

/**
 * EventBus event: the menu button was tapped.
 */
public class MenuClickEvent {}
