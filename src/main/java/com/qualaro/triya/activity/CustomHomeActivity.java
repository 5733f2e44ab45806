/*
 * Inflates activity_custom_home and nothing more; the position field is initialised to 0 and never
 * read here.
 */
package com.qualaro.triya.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.qualaro.triya.R;

public class CustomHomeActivity extends AppCompatActivity {

    private int position=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_home);
    }
}
