/*
 * Sets the layout and posts a SplashRunnable on a Handler made in onCreate, so the runnable runs
 * on the main thread once SPLASH_DELAY has passed.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.torroza.chdev.ks.firebasechat.R;

/**
 * Launcher screen. Shows the splash layout briefly, then SplashRunnable picks the next screen.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * In milliseconds: 1500 is one and a half seconds.
     */
    private static final long SPLASH_DELAY = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler().postDelayed(new SplashRunnable(this), SPLASH_DELAY);
    }
}
