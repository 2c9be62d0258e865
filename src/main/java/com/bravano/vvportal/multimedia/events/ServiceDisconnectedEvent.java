package com.bravano.vvportal.multimedia.events;

/**
 * EventBus event: the media service disconnected.
 */
public class ServiceDisconnectedEvent {}
