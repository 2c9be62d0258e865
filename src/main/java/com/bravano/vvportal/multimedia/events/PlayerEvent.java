package com.bravano.vvportal.multimedia.events;

/**
 * EventBus event: the player state changed.
 */
public class PlayerEvent {}
