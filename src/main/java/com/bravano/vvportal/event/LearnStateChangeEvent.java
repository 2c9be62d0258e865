package com.bravano.vvportal.event;

/**
 * EventBus event: the learning mode was switched on or off.
 */
public class LearnStateChangeEvent {}
