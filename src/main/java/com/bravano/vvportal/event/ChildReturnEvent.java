package com.bravano.vvportal.event;

/**
 * EventBus event: a child page returned to its parent.
 */
public class ChildReturnEvent {}
