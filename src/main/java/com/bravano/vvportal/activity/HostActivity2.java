package com.bravano.vvportal.activity;

/** The host as the book detail, search and personal pages cast it. */
public class HostActivity2 extends HostActivity {
}
