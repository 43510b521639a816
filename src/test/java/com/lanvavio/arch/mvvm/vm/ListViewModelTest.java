package com.lanvavio.arch.mvvm.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
public class ListViewModelTest {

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
