/*
 * Common base for the app's activities; getActivity hands back the activity itself as an Activity.
 */
package com.velnovel;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shared parent for the activities.
 */
public class BaseActivity extends AppCompatActivity {

    public Activity getActivity() {
        return this;
    }
}
