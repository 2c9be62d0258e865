package com.bravano.vvportal.event;

/**
 * EventBus event: show the end-of-course tip.
 */
public class CourseEndTipEvent {}
