package com.bravano.vvportal.download.event;

/**
 * EventBus event: a downloaded book archive could not be unpacked.
 */
public class BookZipErrorEvent {}
