/*
 * Contact screen that shows the store address and phone number from AppSettings and wires buttons
 * to call, email, text, or open three profile links. onCreate sets up the toolbar first, looks up
 * the views, fills the two text views, and then attaches one listener per button. Each listener
 * reads its AppSettings field at click time, so a later change to those static fields affects the
 * next tap, while the text views keep the values read at creation. The three link buttons share
 * one ACTION_VIEW intent whose data is replaced just before each start.
 */
package com.qualaro.triya.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.qualaro.data.AppSettings;
import com.qualaro.triya.R;

public class HelpActivity extends AppCompatActivity{

    Button callButton,emailButton,smsButton;
    FloatingActionButton facebookButton,twitterButton,instagramButton;
    TextView storeAddressView,phoneNumberView;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
        setupToolbar();
        callButton=(Button)findViewById(R.id.call_us);
        emailButton=(Button)findViewById(R.id.send_email);
        smsButton=(Button)findViewById(R.id.send_sms);
        facebookButton=(FloatingActionButton)findViewById(R.id.facebook_button);
        twitterButton=(FloatingActionButton)findViewById(R.id.twitter_button);
        instagramButton=(FloatingActionButton)findViewById(R.id.instagram_button);
        storeAddressView=(TextView)findViewById(R.id.store_address);
        phoneNumberView=(TextView)findViewById(R.id.phone_number);
        // Text is copied once here and is not refreshed while the screen stays open.
        storeAddressView.setText(AppSettings.address);
        phoneNumberView.setText(AppSettings.phoneNumber);
        // ACTION_CALL dials without a confirmation step and needs the CALL_PHONE permission.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);

                // AppSettings.phoneNumber is shown as the phone number and is also used for both
                // the tel: and smsto: URIs.
                callIntent.setData(Uri.parse("tel:" + AppSettings.phoneNumber));

                // From API 23 the permission is granted at runtime. If it is missing, the tap only
                // requests it with request code 2 and places no call. This class does not override
                // onRequestPermissionsResult, so the user taps again after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(HelpActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(HelpActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                2);

                    }else{
                        startActivity(callIntent);
                    }
                }else {
                    // Below API 23 the permission is granted at install time, so the call starts
                    // directly.
                    startActivity(callIntent);
                }
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // EXTRA_EMAIL takes an array of recipients; the one recipient here is
                // AppSettings.email.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppSettings.email});
                // Subject and body start empty, and createChooser asks the user to pick a mail app
                // on each tap.
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "Send mail..."));
            }
        });
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number,
                // with no message text.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse("smsto:"+AppSettings.phoneNumber));
                startActivity(smsIntent);
            }
        });
        // One intent serves all three link buttons. setData runs right before each startActivity
        // on the main thread, so each tap opens the URL of the button pressed.
        final Intent browserIntent=new Intent(Intent.ACTION_VIEW);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browserIntent.setData(Uri.parse(AppSettings.facebookUrl));
                startActivity(browserIntent);
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browserIntent.setData(Uri.parse(AppSettings.twitterUrl));
                startActivity(browserIntent);
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browserIntent.setData(Uri.parse(AppSettings.instagramUrl));
                startActivity(browserIntent);
            }
        });
	}

    /**
     * Show action bar on the page
     */
    private void setupToolbar(){
        // The layout must contain both views. The navigation icon calls below sit outside the try,
        // so a missing toolbar fails there.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView titleView=(TextView) findViewById(R.id.text_view_toolbar_title);
        try {
            setSupportActionBar(toolbar);
            titleView.setTextColor(Color.WHITE);
            // The system title is hidden because titleView carries the title. The up arrow is
            // handled by the navigation listener below rather than by the options menu.
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }catch(Exception e){
            e.printStackTrace();
        }
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_dark);
        // Navigation taps call onBackPressed, so the arrow behaves like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the back button
                onBackPressed();
            }
        });
    }
}
