/*
 * Screen shown when an order could not be placed. It appends AppSettings.email to the layout's
 * failure text and offers a way home. The done button and the back key both start HomeActivity
 * with FLAG_ACTIVITY_CLEAR_TOP. If HomeActivity is already in the task, that flag finishes the
 * activities above it instead of stacking a new copy.
 */
package com.qualaro.triya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.qualaro.customviews.FontTextView;
import com.qualaro.data.AppSettings;
import com.qualaro.triya.R;
import com.qualaro.triya.utils.ViewUtils;

public class OrderFailureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_failure);
        FontTextView failureMessage=(FontTextView)findViewById(R.id.failure_msg_textview);
        // Appends AppSettings.email to the failure text from the layout.
        failureMessage.setText(failureMessage.getText()+AppSettings.email);
        Button doneButton=(Button)findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(OrderFailureActivity.this,HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        ViewUtils.setupToolbar(this);
    }


    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this,HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
