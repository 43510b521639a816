/*
 * Tests under Robolectric that an MVVMActivity binds an EditText and a TextView to child view
 * models in both directions. It also checks that a value set on a worker thread reaches the view
 * once the main looper runs. Finally it checks that a view model registered before recreate is the
 * one the new activity gets, and that updates then reach only the new views.
 */
package com.lanvavio.arch.mvvm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Binding rules the screens rely on: two-way text, updates from worker threads, VMs kept across recreation. */
@RunWith(RobolectricTestRunner.class)
public class MVVMActivityTest {

    static class Household {
    }

    /**
     * Parent view model whose two children are registered so the binder can reach them as
     * vm.persons and vm.label; they start at 3 and "a".
     */
    static class HouseholdVM extends ComplexViewModel<Household> {
        final SimpleValueVM<Long> persons = new SimpleValueVM<>(Long.class, 3L);
        final SimpleValueVM<String> label = new SimpleValueVM<>(String.class, "a");

        HouseholdVM() {
            super(MVVM.getInstance(), new Household());
            registerChildVM(persons);
            registerChildVM(label);
        }
    }

    public static class BoundActivity extends MVVMActivity {
        /**
         * Static, so the test can hand the view model to an activity that Robolectric constructs
         * itself.
         */
        static HouseholdVM given;
        EditText edit;
        TextView text;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            edit = new EditText(this);
            edit.setId(1);
            text = new TextView(this);
            text.setId(2);
            root.addView(edit);
            root.addView(text);
            setContentView(root);
            // Registered only on the first creation. After recreate the activity must find the
            // view model among the registered ones, which the test checks with assertSame.
            if (savedInstanceState == null) {
                registerVM(given);
            }
        }

        @Override
        protected void doViewToVMMapping() {
            super.doViewToVMMapping();
            ViewModelBinder<HouseholdVM> binder = new ViewModelBinder<>(this, edit.getRootView(),
                    (HouseholdVM) getRegisteredVM(Household.class));
            // Ids 1 and 2 are the ones set on the EditText and the TextView in onCreate.
            binder.bindView(Long.class, 1, vm -> vm.persons);
            binder.bindView(String.class, 2, vm -> vm.label);
        }
    }

    @Test
    public void bindsBothWaysFollowsWorkerThreadsAndKeepsVMsOnRecreation() throws Exception {
        HouseholdVM vm = new HouseholdVM();
        BoundActivity.given = vm;
        ActivityController<BoundActivity> controller = Robolectric.buildActivity(BoundActivity.class).setup();
        BoundActivity first = controller.get();

        assertEquals("3", first.edit.getText().toString());
        first.edit.setText("12");
        assertEquals(Long.valueOf(12), vm.persons.get());
        // An empty text cannot be parsed as a Long, so the view model keeps 12.
        first.edit.setText("");
        assertEquals("text that is no number keeps the value", Long.valueOf(12), vm.persons.get());

        Thread worker = new Thread(() -> vm.label.set("b"));
        worker.start();
        worker.join();
        // Idling the main looper lets any update the worker posted reach the TextView before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b", first.text.getText().toString());

        controller.recreate();
        BoundActivity second = controller.get();
        assertNotSame(first, second);
        assertSame(vm, second.getRegisteredVM(Household.class));
        assertEquals("b", second.text.getText().toString());

        // This set runs on the test thread, which is Robolectric's main thread, so the text
        // changes without idling.
        vm.label.set("c");
        assertEquals("c", second.text.getText().toString());
        assertEquals("the destroyed activity's binder is ended", "b", first.text.getText().toString());
    }
}
