package com.bravano.vvportal.exam.events;

/**
 * EventBus event without data.
 */
public class CardLoadFailedEvent {}
