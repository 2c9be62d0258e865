/*
 * Has no fields or methods, so only its type carries meaning.
 */
package com.bravano.vvportal.exam.events;

public class BareSignal {
}
