package com.bravano.vvportal.baby.event;

/**
 * EventBus event: the baby's information was loaded.
 */
public class GetBabyInfoEvent {}
