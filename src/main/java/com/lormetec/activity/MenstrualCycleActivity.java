/*
 * Activity that only runs the default creation step, with no layout or state of its own.
 */
package com.lormetec.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MenstrualCycleActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
