/*
 * Tests that a ContainerVM's reload discards an unsaved name change and clears its dirty flag. It
 * uses a database opened by DbFactory with MyHoardDBDescription. MVVM gets the context before the
 * database opens, and the database is closed after each test.
 */
package com.lanvavio.arch.mvvm.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanvavio.arch.db.DbFactory;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.db.MyHoardDBDescription;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewModelReloadTest {

    private PersistenceManager pm;

    @Before
    public void openDb() {
        Context context = RuntimeEnvironment.getApplication();
        MVVM.getInstance().setContext(context);
        pm = DbFactory.getInstance().getDb(context, new MyHoardDBDescription());
    }

    @After
    public void closeDb() {
        pm.close();
    }

    /** Cancelling an editor drops its edits with reload(); the editing screens' tests do not cancel. */
    @Test
    public void reloadDropsAnEdit() {
        Container pantry = new Container("Pantry", "/");
        // The container is saved before its view model is created; the change to "Attic" is then
        // made only through the view model.
        pm.save(pantry);
        ContainerVM vm = pm.getMVVM().createVM(pantry);

        vm.setName("Attic");
        assertTrue(vm.isDirty());
        vm.reload();
        assertEquals("Pantry", vm.getName());
        assertFalse(vm.isDirty());
    }
}
