/*
 * An activity showing the store name from AppSettings, plus a terms link. Tapping the link starts
 * BrowserActivity with the "url" and "screenName" extras that BrowserActivity reads.
 */
package com.qualaro.triya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.qualaro.data.AppSettings;
import com.qualaro.triya.R;

/**
 * The store's about page: its name, and its terms opened in the in-app browser.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call, or those lookups return null.
        setContentView(R.layout.about_page);
        ((Toolbar) findViewById(R.id.about_toolbar)).setTitle("About us");
        ((TextView) findViewById(R.id.about_store_name)).setText(AppSettings.storeName);
        findViewById(R.id.about_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, BrowserActivity.class);
                // No "cookie" extra is passed, so BrowserActivity skips setting a cookie for this
                // page.
                intent.putExtra("url", AppSettings.termsUrl);
                intent.putExtra("screenName", "Terms & Conditions");
                startActivity(intent);
            }
        });
    }
}
