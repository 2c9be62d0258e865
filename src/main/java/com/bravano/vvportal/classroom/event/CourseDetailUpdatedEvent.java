package com.bravano.vvportal.classroom.event;

/**
 * EventBus event: a course's detail was updated.
 */
public class CourseDetailUpdatedEvent {}
