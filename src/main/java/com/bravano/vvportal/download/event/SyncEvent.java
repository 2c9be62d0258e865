package com.bravano.vvportal.download.event;

/**
 * EventBus event: the download records were synchronised.
 */
public class SyncEvent {}
