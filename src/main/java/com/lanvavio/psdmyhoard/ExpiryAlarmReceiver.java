/*
 * Receives the expiry alarm armed by ExpiryService.scheduleExpiryAlarm or BootCompletedReceiver
 * and only starts ExpiryService.
 */
package com.lanvavio.psdmyhoard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExpiryAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent serviceIntent = new Intent(context, ExpiryService.class);
        context.startService(serviceIntent);
    }
}
