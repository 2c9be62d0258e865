package com.bravano.vvportal.event;

/**
 * EventBus event: data was synchronised with the server.
 */
public class ServerSyncEvent {}
