package com.bravano.vvportal.dict.event;

/**
 * EventBus event: open the dictionary's about page.
 */
public class OpenDictAboutEvent {}
