package com.bravano.vvportal.event;

/**
 * EventBus event: the page settings changed.
 */
public class PageSettingChangedEvent {}
