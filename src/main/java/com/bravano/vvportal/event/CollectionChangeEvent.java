package com.bravano.vvportal.event;

/**
 * EventBus event: the user's collection changed.
 */
public class CollectionChangeEvent {}
