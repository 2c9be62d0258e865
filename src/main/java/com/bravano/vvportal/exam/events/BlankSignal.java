/*
 * Empty class whose only information is its own type.
 */
package com.bravano.vvportal.exam.events;

public class BlankSignal {
}
