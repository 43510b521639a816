/*
 * Restores expiry checking from the stored configuration when a broadcast arrives. If a next alarm
 * time was saved, it re-arms a wake-up alarm that broadcasts to ExpiryAlarmReceiver at that time.
 * Otherwise it asks for an expiry run right away, through ExpiryJobService on API 21 and above or
 * by starting ExpiryService directly. Nothing happens when no configuration row exists.
 */
package com.lanvavio.psdmyhoard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanvavio.arch.db.DbFactory;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;
import com.lanvavio.psdstoremanagerentities.db.MyHoardDBDescription;

import java.util.Calendar;

public class BootCompletedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        PersistenceManager db = DbFactory.getInstance().getDb(context, new MyHoardDBDescription());

        StoreManagerConfiguration cfg = db.loadFirst(StoreManagerConfiguration.class);

        if (cfg != null)
        {
            if (cfg.getExpiryServiceAlarm() != null)
            {
                Calendar expiryServiceAlarm = Calendar.getInstance();
                expiryServiceAlarm.setTimeInMillis(cfg.getExpiryServiceAlarm().getTimeInMillis());

                Intent myAlarm = new Intent(context, ExpiryAlarmReceiver.class);
                // Request code 0, this Intent target and FLAG_CANCEL_CURRENT match the
                // PendingIntent built in ExpiryService.scheduleExpiryAlarm. Both therefore refer
                // to one alarm, and the cancel below replaces an earlier one rather than adding a
                // second.
                PendingIntent recurringAlarm = PendingIntent.getBroadcast(context, 0, myAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                alarms.cancel(recurringAlarm);
                alarms.set(AlarmManager.RTC_WAKEUP, expiryServiceAlarm.getTimeInMillis(), recurringAlarm);
            }
            else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    ExpiryJobService.scheduleJob(context);
                }
                else
                {
                    Intent serviceIntent = new Intent(context, ExpiryService.class);
                    context.startService(serviceIntent);
                }
            }
        }
    }
}
