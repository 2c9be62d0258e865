package com.bravano.vvportal.event;

/**
 * EventBus event: the viewer is closing.
 */
public class QuitViewerEvent {}
