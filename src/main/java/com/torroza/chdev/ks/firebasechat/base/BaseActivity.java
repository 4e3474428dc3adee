package com.torroza.chdev.ks.firebasechat.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Common parent of the app's activities that need nothing beyond AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
