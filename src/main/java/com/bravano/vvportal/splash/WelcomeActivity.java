package com.bravano.vvportal.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bravano.vvportal.activity.HostActivity;

/** The launcher: opens the host activity. */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openHost();
    }

    private void openHost() {
        startActivity(new Intent(this, HostActivity.class));
        finish();
    }
}
