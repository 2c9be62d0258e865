package com.bravano.vvportal.multimedia.events;

/**
 * EventBus event: the media service connected.
 */
public class ServiceConnectedEvent {}
