package com.bravano.vvportal.event;

/**
 * EventBus event: stop the playing video.
 */
public class StopVideoEvent {}
