package com.bravano.vvportal.ar;

import com.bravano.vvportal.activity.HostActivity2;

/** The AR screen as the book detail page tells its host apart (it only checks the type). */
public class ARMainActivity extends HostActivity2 {
}
