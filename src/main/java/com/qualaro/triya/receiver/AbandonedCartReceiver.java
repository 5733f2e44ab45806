/*
 * Turns any broadcast it receives into a start of AbandonedCartService, and passes none of the
 * incoming intent's extras along.
 */
package com.qualaro.triya.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualaro.triya.service.AbandonedCartService;

public class AbandonedCartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AbandonedCartService.class));
    }
}
