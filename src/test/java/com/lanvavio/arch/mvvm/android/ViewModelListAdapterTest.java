/*
 * Tests through a real fragment in a Robolectric activity that a row click reports its position. A
 * long click opens an action mode in which clicks toggle selection instead of reporting. The mode
 * ends when nothing is selected. An item added on a worker thread appears after the main looper
 * runs. Committing the list's parent calls updateParent once.
 */
package com.lanvavio.arch.mvvm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.adapter.ViewModelListAdapter;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.ui.widget.AbstractGenericListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The list rules the screens with an action mode rely on: long click selects in an action mode, clicks toggle, list changes show. */
@RunWith(RobolectricTestRunner.class)
public class ViewModelListAdapterTest {

    /**
     * Host activity with a single FrameLayout of id 3, the container the fragment is added to.
     */
    public static class HostActivity extends MVVMActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(3);
            setContentView(content);
        }
    }

    public static class NamesFragment extends AbstractGenericListFragment<String, Object> {
        /**
         * Stays -1 until a click outside the action mode records a position.
         */
        int clicked = -1;
        /**
         * Counts the calls to updateParent.
         */
        int parentUpdates;

        @Override
        public void configureAdapter(ViewModelListAdapter<String, Object> adapter, Bundle savedInstanceState) {
            adapter.setOnItemClickListener((view, position) -> clicked = position);
            // A callback that accepts creation and handles no entry. It is set only so that a long
            // click can open an action mode.
            adapter.setActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });
        }

        @Override
        public ViewModelListAdapter.ViewHolderFactory<String> getVhFactory() {
            // Each row is the platform's one-line item layout, whose root is a TextView; bind
            // fills it with the string.
            return parent -> new ViewModelListAdapter.ViewHolder<String>(parent, android.R.layout.simple_list_item_1) {
                @Override
                public void bind(ViewModelListAdapter adapter, String item) {
                    super.bind(adapter, item);
                    ((TextView) getView()).setText(item);
                }
            };
        }

        @Override
        public void updateParent(ComplexViewModel<?> parent) {
            parentUpdates++;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectsInActionModeAndFollowsTheList() throws Exception {
        ComplexViewModel<Object> parent = new ComplexViewModel<>(MVVM.getInstance(), new Object());
        ListViewModel<String> names = new ListViewModel<>(MVVM.getInstance(), parent, String.class, null,
                new ArrayList<>(Arrays.asList("a", "b", "c")));
        NamesFragment fragment = new NamesFragment();
        // The items are set before the fragment is attached, so its first layout shows the three
        // names.
        fragment.setItems(names);

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(3, fragment).commitNow();
        idle();
        RecyclerView list = fragment.getListView();
        ViewModelListAdapter<String, Object> adapter = fragment.getAdapter();
        assertEquals(3, list.getChildCount());

        // Outside the action mode a click goes to the click listener, which records position 2.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, fragment.clicked);

        // The long click opens the mode and selects row 0. The following click on row 1 adds it,
        // so two rows are selected.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertNotNull(adapter.getActionMode());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(2, adapter.getSelectedItemCount());
        assertTrue(adapter.getSelectedPositions().get(1));
        // Clicking rows 0 and 1 again unselects both, and with none selected the mode ends.
        // clicked is still 2, because clicks in the mode only toggled selection.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNull("no row selected ends the action mode", adapter.getActionMode());
        assertEquals(2, fragment.clicked);

        // "d" is added off the main thread; the fourth row only has to be there after idle.
        Thread worker = new Thread(() -> names.add("d"));
        worker.start();
        worker.join();
        idle();
        assertEquals(4, list.getChildCount());

        // Committing the parent of the names list must reach the fragment as exactly one
        // updateParent call.
        parent.commit();
        idle();
        assertEquals(1, fragment.parentUpdates);
    }
}
