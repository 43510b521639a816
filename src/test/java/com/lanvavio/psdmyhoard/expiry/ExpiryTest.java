/*
 * Checks the expiry alarm from end to end under Robolectric. It follows the alarm time kept in the
 * stored configuration and in AlarmManager as dated stock is saved and deleted, the check service
 * the alarm leads to and its notification, the shopping-list search that sets the alarm again, and
 * re-arming at boot. Each test starts MainActivity on a new database, takes its PersistenceManager
 * and stores stock directly with AppTestSupport.storeStock. storedAlarm and alarm read the two
 * sides the tests compare: the configuration's alarm time and the one alarm registered with the
 * shadow AlarmManager.
 */
package com.lanvavio.psdmyhoard.expiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.lanvavio.arch.db.DbFactory;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.psdmyhoard.AppTestSupport;
import com.lanvavio.psdmyhoard.BootCompletedReceiver;
import com.lanvavio.psdmyhoard.ExpiryAlarmReceiver;
import com.lanvavio.psdmyhoard.ExpiryJobService;
import com.lanvavio.psdmyhoard.ExpiryService;
import com.lanvavio.psdmyhoard.MainActivity;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.shoppingList.ShoppingListActivity;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;
import com.lanvavio.psdstoremanagerentities.db.MyHoardDBDescription;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 35–37: the expiry alarm kept by MainActivity's listeners, the check with its notification, re-arming at boot. */
@RunWith(RobolectricTestRunner.class)
public class ExpiryTest {

    /**
     * One day in milliseconds, 86,400,000; whole-day offsets from now build every date used here.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the application's AlarmManager, from which the registered alarms are read.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.ALARM_SERVICE));
    private MainActivity main;
    private PersistenceManager pm;

    @Before
    public void startApp() throws Exception {
        main = AppTestSupport.startMain();
        pm = main.getPersistenceManager();
    }

    @After
    public void closeDatabase() {
        AppTestSupport.close(main);
        // The database is closed separately as well, because job37 opens it again through
        // DbFactory after closing the activity.
        DbFactory.getInstance().getDb(context, new MyHoardDBDescription()).close();
    }

    private static MeasurementValue grams(double value) {
        // A metric weight in grams; for example, grams(500) is 500 g.
        return new MeasurementValue(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.WEIGHT,
                MetricWeightMeasurementSystem.Units.GRAMM.val(), value);
    }

    private Long storedAlarm() {
        // Reloads the configuration on each call, so it sees what the app saved since; returns
        // null when no alarm is stored, otherwise the alarm's time in milliseconds.
        StoreManagerConfiguration config = pm.loadFirst(StoreManagerConfiguration.class);
        return config.getExpiryServiceAlarm() == null ? null : config.getExpiryServiceAlarm().getTimeInMillis();
    }

    /** The one alarm scheduled for ExpiryAlarmReceiver. */
    private ShadowAlarmManager.ScheduledAlarm alarm() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Fails unless exactly one alarm is registered, so each reschedule must leave a single
        // alarm behind.
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        // The alarm's PendingIntent must target ExpiryAlarmReceiver.
        assertEquals(ExpiryAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    @Test
    public void job35_savingAndDeletingADatedUnitMovesTheAlarm() {
        // The new database's configuration has no alarm: the check is due at once (a time long past, RTC).
        assertNull(storedAlarm());
        // With no stored alarm, the registered alarm is plain RTC at a fixed time; once dated
        // stock exists, it becomes RTC_WAKEUP at that stock's date.
        assertEquals(AlarmManager.RTC, alarm().type);
        assertEquals(180000, alarm().triggerAtTime);

        Date inTwoDays = new Date(System.currentTimeMillis() + 2 * DAY);
        // Saving one 500 g unit dated two days ahead sets the stored alarm and the registered one
        // to exactly that date.
        StockItem dated = AppTestSupport.storeStock(pm, "Rice", grams(500), inTwoDays).getItems().get(0);
        assertEquals(Long.valueOf(inTwoDays.getTime()), storedAlarm());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm().type);
        assertEquals(inTwoDays.getTime(), alarm().triggerAtTime);

        // Deleting the unit whose date the alarm has clears it.
        pm.delete(dated);
        // After the delete, both sides return to the no-alarm state: the stored alarm is null and
        // the registered alarm is RTC again.
        assertNull(storedAlarm());
        assertEquals(AlarmManager.RTC, alarm().type);

        // A unit used by yesterday: the alarm comes 30 s from now.
        long before = System.currentTimeMillis();
        // For a date already past, the alarm is set 30,000 ms after the save; the bounds before +
        // 30000 and now + 30000 allow for the time the save took.
        AppTestSupport.storeStock(pm, "Flour", grams(1000), new Date(before - DAY));
        assertTrue(storedAlarm() >= before + 30000 && storedAlarm() <= System.currentTimeMillis() + 30000);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm().type);
        // The registered trigger time must equal the stored alarm time to the millisecond.
        assertEquals(storedAlarm().longValue(), alarm().triggerAtTime);
    }

    @Test
    public void job36_theAlarmRunsTheCheckWhoseNotificationOpensTheShoppingLists() throws Exception {
        // Rice dated two days ago counts as expired, so the check has one unit to report.
        AppTestSupport.storeStock(pm, "Rice", grams(500), new Date(System.currentTimeMillis() - 2 * DAY));

        // The alarm goes off: its receiver starts the service, which runs the check.
        alarms.fireAlarm(alarm());
        // The alarm's receiver is expected to start ExpiryService; the started intent is waited
        // for and then run by hand with Robolectric.
        AppTestSupport.waitFor("the check is started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ExpiryService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(ExpiryService.class, started).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.waitFor("the notification", () -> shadowOf(manager).getNotification(ExpiryService.notificationId) != null);
        Notification notification = shadowOf(manager).getNotification(ExpiryService.notificationId);
        // The title gives the count of expired units; the big text has one line per unit, with its
        // name and the days since expiry, each ending in a newline.
        assertEquals("You have 1 expired items", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rice expired for 2 days\n", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // Tapping it opens the shopping lists, on the app's database.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The content intent must open ShoppingListActivity, and the activity built from it must
        // share MainActivity's PersistenceManager.
        assertEquals(ShoppingListActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ShoppingListActivity> lists = Robolectric.buildActivity(ShoppingListActivity.class, open).setup();
        assertEquals(pm, lists.get().getPersistenceManager());
        Toolbar bar = lists.get().findViewById(R.id.headerbar);
        assertEquals(context.getString(R.string.title_activity_shopping_list),
                ((TextView) bar.findViewById(R.id.psdarch_dialog_titlebar_txt_title)).getText().toString());
        lists.pause().stop().destroy();
    }

    @Test
    public void job36_theNotificationCountsAllExpiredUnits() throws Exception {
        long now = System.currentTimeMillis();
        // Four Rice units dated 1 to 4 days ago, all expired.
        AppTestSupport.storeStock(pm, "Rice", grams(500), new Date(now - DAY), new Date(now - 2 * DAY),
                new Date(now - 3 * DAY), new Date(now - 4 * DAY));
        // The service is built without an intent and run directly, not through the alarm.
        Robolectric.buildService(ExpiryService.class).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.waitFor("the notification", () -> shadowOf(manager).getNotification(ExpiryService.notificationId) != null);
        Notification notification = shadowOf(manager).getNotification(ExpiryService.notificationId);
        assertEquals("You have 4 expired items", notification.extras.getString(Notification.EXTRA_TITLE));
        // The title counts all four units, while the big text ends in a line holding "...".
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().endsWith("\n..."));
    }

    @Test
    public void job36_aSearchThatFindsNothingExpiredArmsTheAlarmForTheNextDate() throws Exception {
        Date inTwoDays = new Date(System.currentTimeMillis() + 2 * DAY);
        // Both units are dated in the future, two days and seven days ahead, so the search finds
        // nothing expired and the alarm should take the earlier date.
        AppTestSupport.storeStock(pm, "Rice", grams(500), new Date(inTwoDays.getTime() + 5 * DAY), inTwoDays);
        // The alarm was cleared, as moving bought units into stock clears it (job 34).
        StoreManagerConfiguration config = pm.loadFirst(StoreManagerConfiguration.class);
        // Clears the stored alarm, so the test can see the search set it again.
        config.setExpiryServiceAlarm(null);
        config.getDbId().setDirty();
        pm.save(config);
        // A shopping list has to exist for row 0 to appear and be opened.
        ShoppingList weekly = new ShoppingList();
        weekly.setName("Weekly");
        pm.save(weekly);

        // The shopping list's search for expired stock (job 30) finds none.
        ActivityController<ShoppingListActivity> lists = Robolectric.buildActivity(ShoppingListActivity.class,
                AppTestSupport.mainMenu(main, R.id.menu_shopping_list)).setup();
        // The activity is built from the intent that the main menu's shopping-list entry produces,
        // and the first row of its list is then opened.
        AppTestSupport.waitFor("the list is shown", () -> AppTestSupport.row(lists.get(), "shopping_list_container_fragment", 0) != null);
        AppTestSupport.row(lists.get(), "shopping_list_container_fragment", 0).performClick();
        Toolbar bar = lists.get().findViewById(R.id.headerbar);
        // The menu item appears only once the list is open, so the test waits for it before
        // running it.
        AppTestSupport.waitFor("the list is open", () -> bar.getMenu().findItem(R.id.menu_add_expired_items_shopping_list_content) != null);
        bar.getMenu().performIdentifierAction(R.id.menu_add_expired_items_shopping_list_content, 0);

        // The alarm is polled for; it must equal the earlier of the two dates.
        AppTestSupport.waitFor("the alarm is set", () -> storedAlarm() != null);
        assertEquals(Long.valueOf(inTwoDays.getTime()), storedAlarm());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm().type);
        assertEquals(inTwoDays.getTime(), alarm().triggerAtTime);
        // The controller takes the activity through pause, stop and destroy before the test ends.
        lists.pause().stop().destroy();
    }

    @Test
    public void job37_bootReArmsTheAlarmOrSchedulesTheCheck() throws Exception {
        Date inTwoDays = new Date(System.currentTimeMillis() + 2 * DAY);
        // Stores a unit dated two days ahead, closes the activity and clears the shadow alarms, so
        // any alarm seen next comes from the boot broadcast alone.
        AppTestSupport.storeStock(pm, "Rice", grams(500), inTwoDays);
        AppTestSupport.close(main);
        main = null;
        ShadowAlarmManager.reset();

        // The boot broadcast must register the alarm again at the stored date.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppTestSupport.waitFor("the alarm is set again", () -> !alarms.getScheduledAlarms().isEmpty());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm().type);
        assertEquals(inTwoDays.getTime(), alarm().triggerAtTime);

        // Without an alarm, the check runs as a job.
        pm = DbFactory.getInstance().getDb(context, new MyHoardDBDescription());
        StoreManagerConfiguration config = pm.loadFirst(StoreManagerConfiguration.class);
        config.setExpiryServiceAlarm(null);
        config.getDbId().setDirty();
        pm.save(config);
        // This time the receiver is called directly; with no stored alarm it schedules
        // ExpiryJobService as pending job 0.
        new BootCompletedReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(0);
        assertEquals(ExpiryJobService.class.getName(), job.getService().getClassName());
        // The job may run after 1000 ms and has a deadline of 3000 ms.
        assertEquals(1000, job.getMinLatencyMillis());
        assertEquals(3000, job.getMaxExecutionDelayMillis());

        // onStartJob is called with null parameters; the only effect checked is that ExpiryService
        // is started.
        Robolectric.buildService(ExpiryJobService.class).create().get().onStartJob(null);
        assertEquals(ExpiryService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
