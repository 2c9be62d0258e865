/*
 * Declares no members, so it is told apart purely by its class.
 */
package com.bravano.vvportal.exam.events;

public class NoticeSignal {
}
