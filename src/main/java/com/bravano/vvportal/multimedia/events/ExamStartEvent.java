package com.bravano.vvportal.multimedia.events;

/**
 * EventBus event: an exam of the course starts.
 */
public class ExamStartEvent {}
