package com.bravano.vvportal;

import androidx.appcompat.app.AppCompatActivity;

/** The app's activities. */
public class BaseActivity extends AppCompatActivity {

    /** Whether the splash ad is on screen. */
    public boolean adShowing;
}
