package com.lanvavio.psdmyhoard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.mvvm.android.MVVMActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does and lets its background work run, for the job tests. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** MainActivity from the launcher intent, once its model is up (the FAB shows). */
    public static MainActivity startMain() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        waitFor("the model came up", () -> activity.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds; 30 s at most. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Closes the activity's database, so the next test starts on a new one. */
    public static void close(MVVMActivity activity) {
        PersistenceManager pm = activity != null ? activity.getPersistenceManager() : null;
        if (pm != null) pm.close();
    }
}
