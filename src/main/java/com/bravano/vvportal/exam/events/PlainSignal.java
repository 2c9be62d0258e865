/*
 * Contains nothing; its class alone identifies it.
 */
package com.bravano.vvportal.exam.events;

public class PlainSignal {
}
