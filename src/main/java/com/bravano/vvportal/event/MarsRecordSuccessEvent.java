package com.bravano.vvportal.event;

/**
 * EventBus event: a study record was uploaded.
 */
public class MarsRecordSuccessEvent {}
