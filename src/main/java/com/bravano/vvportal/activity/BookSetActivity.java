package com.bravano.vvportal.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The book-set screen whose adapter is BookSetAdapter (the channels of page type 5). No code opens
 * it, so it has no screen of its own and no manifest entry.
 */
public class BookSetActivity extends AppCompatActivity {
}
