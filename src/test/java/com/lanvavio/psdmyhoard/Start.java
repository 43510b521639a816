package com.lanvavio.psdmyhoard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the manifest's MAIN/LAUNCHER activity on a fresh database, then prints
 * what the screen shows. Not a test: run it with {@code mvn -q test -Dstart} (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) throw new IllegalStateException("the manifest names no launcher activity");
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name + " is not in the build yet", e);
        }
        launch.setClassName(RuntimeEnvironment.getApplication(), name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AtomicInteger running = countRxTasks();
        CountDownLatch gate = new CountDownLatch(1);
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(task -> new Thread(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                return;
            }
            task.run();
        }).start()));
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        printDialog();
        gate.countDown();
        settle(running);

        System.out.println("== " + name);
        print(activity.getWindow().getDecorView());
        printDialog();
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Prints the open dialog, if one shows. */
    private static void printDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Lets the model come up: runs the main looper, its clock keeping pace with real time, until no Rx task has
     * been running and the looper has been idle for half a second; 30 s at most.
     */
    private static void settle(AtomicInteger running) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000, quiet = 0;
        while (quiet < 500 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            quiet = running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 50 : 0;
        }
    }

    /** Counts the Rx tasks running now, on every scheduler. */
    private static AtomicInteger countRxTasks() {
        AtomicInteger running = new AtomicInteger();
        RxJavaPlugins.setScheduleHandler(r -> () -> {
            running.incrementAndGet();
            try {
                r.run();
            } finally {
                running.decrementAndGet();
            }
        });
        return running;
    }

    /** Prints the visible texts of a view tree: the toolbar's title, then each TextView/Button (its hint when empty). */
    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof Toolbar) {
            Toolbar t = (Toolbar) v;
            System.out.println("Toolbar: " + t.getTitle() + (t.getSubtitle() != null ? " / " + t.getSubtitle() : ""));
        } else if (v instanceof TextView && !(v.getParent() instanceof Toolbar)) {
            TextView t = (TextView) v;
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint() != null ? "[" + t.getHint() + "]" : null;
            if (text != null) System.out.println(v.getClass().getSimpleName() + ": " + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
        }
    }
}
