package com.bravano.vvportal.event;

/**
 * EventBus event: close the classroom page.
 */
public class CloseClassroomEvent {}
