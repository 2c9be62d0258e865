/*
 * No fields or methods; the type itself is the only content.
 */
package com.bravano.vvportal.exam.events;

public class SimpleSignal {
}
