package com.lanvavio.arch.mvvm.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
public class ViewModelCommitTest {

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

    @Test
    public void editCommittedIsLoadedBackAndReloadDropsAnEdit() {
        Container pantry = new Container("Pantry", "/");
        pm.save(pantry);
        ContainerVM vm = pm.getMVVM().createVM(pantry);

        vm.setName("Cellar");
        vm.getDescriptionVM().set("under the stairs");
        assertTrue(vm.isDirty());
        assertEquals("Pantry", pantry.getName());
        vm.commit();
        assertFalse(vm.isDirty());

        Container loaded = pm.load(Container.class, pantry.getDbId().getId());
        assertEquals("Cellar", loaded.getName());
        assertEquals("under the stairs", loaded.getDescription());

        ContainerVM reloaded = pm.getMVVM().createVM(loaded);
        assertEquals("Cellar", reloaded.getName());
        reloaded.setName("Attic");
        reloaded.reload();
        assertEquals("Cellar", reloaded.getName());
        assertFalse(reloaded.isDirty());
    }

    @Test
    public void commitInsertsAddedRowsAndDeletesRemovedOnes() {
        Container home = new Container("Home", "/");
        Container old = new Container("Old shelf", "/Home");
        home.addSubContainer(old);
        pm.save(home);
        long oldId = old.getDbId().getId();

        ContainerVM homeVM = pm.getMVVM().createVM(home);
        ListViewModel<Container> rooms = homeVM.getSubContainerVMs();
        rooms.add(new Container("Cellar", "/Home"));
        rooms.remove(old);
        assertEquals(1, home.getSubContainers().size());
        rooms.commit();

        assertNull(pm.load(Container.class, oldId));
        Container loaded = pm.load(Container.class, home.getDbId().getId());
        assertEquals(1, loaded.getSubContainers().size());
        assertEquals("Cellar", loaded.getSubContainers().get(0).getName());
    }
}
