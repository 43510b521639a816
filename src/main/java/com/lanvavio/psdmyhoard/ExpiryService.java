/*
 * Looks for expired stock items and notifies the user, and provides the alarm scheduling for later
 * checks. onStartCommand opens the database and lets ExpiredItemLoader query expiring items on an
 * io thread. It collects up to three item names, each with its days since expiry, into a shared
 * StringBuilder and counter. On the main thread it then posts one notification that opens the
 * shopping list. scheduleExpiryAlarm sets a wake-up alarm for an item's used-by date and stores
 * that time in the configuration for BootCompletedReceiver.
 */
package com.lanvavio.psdmyhoard;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.lanvavio.arch.db.DbFactory;
import com.lanvavio.arch.db.ObjectPersister;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.tools.DateTools;
import com.lanvavio.psdmyhoard.shoppingList.ShoppingListActivity;
import com.lanvavio.psdmyhoard.tasks.ExpiredItemLoader;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class ExpiryService extends Service
{
    private PersistenceManager database = null;
    /**
     * Every notification uses this id, so a new one replaces the previous expiry notification
     * instead of adding another.
     */
    public static int notificationId = 1;


    /**
     * Needs a configuration row. The named query gets the current date as usedByDate. The loop
     * skips rows with no used-by date, arms an alarm for the first row that has one, then breaks.
     * If no row qualifies, no alarm is set and the stored time stays as it was.
     */
    public static void scheduleExpiryAlarm(Context context, PersistenceManager db)
    {
        StoreManagerConfiguration cfg = db.loadFirst(StoreManagerConfiguration.class);
        Query query = db.getQuery("query_stockitems_after_date_ordered");
        query.setParameter("usedByDate", new Date());
        Cursor cursor = query.run();
        ObjectPersister RStockItem = db.getPersister(StockItem.class);

        for (int i = 0; i < cursor.getCount(); i++)
        {
            StockItem si = (StockItem) RStockItem.rowToObject(i, cursor);

            if (si.getUsedByDate() == null)
            {
                continue;
            }

            // schedule alarm!
            Calendar expiryAlarm = Calendar.getInstance();
            expiryAlarm.setTime(si.getUsedByDate());
            Calendar in3min = Calendar.getInstance();
            in3min.add(Calendar.MINUTE, 3);

            // Times earlier than three minutes from now move to that point. An item that expired
            // yesterday, for example, gets an alarm three minutes after this call, so the alarm is
            // never set in the past.
            if (expiryAlarm.before(in3min))
            {
                expiryAlarm = in3min;
            }

            // The time is saved before arming so BootCompletedReceiver can re-arm the same time
            // after a restart.
            cfg.setExpiryServiceAlarm(expiryAlarm);
            db.update(cfg);

            Intent myAlarm = new Intent(context.getApplicationContext(), ExpiryAlarmReceiver.class);
            PendingIntent recurringAlarm = PendingIntent.getBroadcast(context.getApplicationContext(), 0, myAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarms = (AlarmManager) context.getSystemService(ALARM_SERVICE);

            alarms.cancel(recurringAlarm);
            alarms.set(AlarmManager.RTC_WAKEUP, expiryAlarm.getTimeInMillis(), recurringAlarm);

            break;
        }

        cursor.close();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        database = DbFactory.getInstance().getDb(this, new com.lanvavio.psdstoremanagerentities.db.MyHoardDBDescription());

        // Both values are written by the map step on the io thread and read by the completion
        // action on the main thread. They are final so both lambdas can capture them.
        final StringBuilder names = new StringBuilder();
        final AtomicInteger expiredCount = new AtomicInteger();

        Action sub = new Action()
        {
            @Override
            public void run()
            {
                // No notification is posted when nothing expired.
                if (expiredCount.get() == 0) return;

                NotificationCompat.Builder builder = new NotificationCompat.Builder(ExpiryService.this, "PSDMyhoard ExpiryService")
                        .setSmallIcon(R.drawable.storemanager)
                        .setContentTitle(String.format(getString(R.string.you_have_expired_items), expiredCount.get()));

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                        .bigText(names.toString());

                builder.setStyle(bigTextStyle);
                builder.setAutoCancel(true);


                // The database is registered with MVVM, and the returned id goes in the "mvvm_pm"
                // extra so ShoppingListActivity reaches the same persistence manager.
                String pmid = MVVM.getInstance().registerPM(database);
                Intent i = new Intent(ExpiryService.this, ShoppingListActivity.class);
                i.putExtra("mvvm_pm", pmid);
                builder.setContentIntent(PendingIntent.getActivity(ExpiryService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));

                // Sets an ID for the notification
                int mNotificationId = notificationId;
                // Gets an instance of the NotificationManager service
                NotificationManager mNotifyMgr =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotifyMgr.notify(mNotificationId, builder.build());
            }
        };

        ExpiredItemLoader.queryExpiringItems(this, this.database).map(
                cursor -> {

                    ObjectPersister rstockitem = database.getPersister(StockItem.class);
                    Calendar c_expiry = Calendar.getInstance();
                    Calendar c_now = Calendar.getInstance();

                    c_now.setTime(new Date());

                    int entryCount = cursor.getCount();
                    // Only the first three items are listed. With more, "..." is appended and the
                    // count becomes the full total, so 5 expired items give three lines and a
                    // title count of 5.
                    if (entryCount > 3)
                    {
                        entryCount = 3;
                    }

                    for (int i = 0; i < entryCount; i++)
                    {
                        StockItem si = (StockItem) database.load(rstockitem, cursor, i);
                        c_expiry.setTime(si.getUsedByDate());

                        names.append(si.getType().getName());
                        names.append(" ");
                        names.append(String.format(getString(R.string.xyz_expired_for_x_days), DateTools.daysBetween(c_expiry, c_now)));
                        names.append("\n");

                        expiredCount.incrementAndGet();
                    }

                    if (cursor.getCount() > 3)
                    {
                        names.append("...");
                        expiredCount.set(cursor.getCount());
                    }

                    return names;
                }

        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(sub)
                .subscribe();

        return super.onStartCommand(intent, flags, startId);
    }
}
