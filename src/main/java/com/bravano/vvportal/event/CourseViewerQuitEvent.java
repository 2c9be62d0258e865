package com.bravano.vvportal.event;

/**
 * EventBus event: the course viewer closed.
 */
public class CourseViewerQuitEvent {}
