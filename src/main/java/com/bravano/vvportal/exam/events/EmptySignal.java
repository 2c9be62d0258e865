package com.bravano.vvportal.exam.events;

/**
 * Carries no data; only its type matters to a receiver.
 */
public class EmptySignal {
}
