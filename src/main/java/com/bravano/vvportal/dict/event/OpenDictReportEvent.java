package com.bravano.vvportal.dict.event;

/**
 * EventBus event: open the dictionary's study report.
 */
public class OpenDictReportEvent {}
