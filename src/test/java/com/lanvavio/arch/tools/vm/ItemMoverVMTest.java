package com.lanvavio.arch.tools.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import com.lanvavio.arch.db.DbFactory;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.db.MyHoardDBDescription;
import com.lanvavio.psdstoremanagerentities.vm.ContainerItemMoverVM;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ItemMoverVMTest {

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

    private StockDefinition definition(StockItemType type, long quota) {
        return new StockDefinition(quota, new MeasurementValue(MeasurementSysFactory.System.METRIC,
                MeasurementSysFactory.Type.WEIGHT, MetricWeightMeasurementSystem.Units.GRAMM.val(), 500), type);
    }

    @Test
    public void movesAStockItemToAnotherDefinitionOnCommit() {
        StockItemType rice = new StockItemType("Rice", new FoodStockItemDetails(350, 77, 1, 7, 0));
        pm.save(rice);
        Container pantry = new Container("Pantry", "/");
        StockDefinition from = definition(rice, 2);
        StockDefinition to = definition(rice, 3);
        from.addItem(new StockItem(rice, from.getUnitOfAccount()));
        pantry.addStockDefinition(from);
        pantry.addStockDefinition(to);
        pm.save(pantry);
        StockItem item = from.getItems().get(0);

        ContainerVM pantryVM = pm.getMVVM().createVM(pantry);
        StockDefinitionVM fromVM = pantryVM.getItemVMs().getViewModel(0);
        StockDefinitionVM toVM = pantryVM.getItemVMs().getViewModel(1);
        ContainerItemMoverVM mover = new ContainerItemMoverVM(pm, fromVM.getStockItems().getParentViewModel());
        mover.addItems(Collections.singletonList(new Pair<>(0, item.getDbId())));

        assertTrue(mover.moveItems(toVM));

        assertEquals(0, pm.load(StockDefinition.class, from.getDbId().getId()).getItems().size());
        StockDefinition loaded = pm.load(StockDefinition.class, to.getDbId().getId());
        assertEquals(1, loaded.getItems().size());
        assertEquals(item.getDbId(), loaded.getItems().get(0).getDbId());
        assertEquals(0, mover.getItems().size());
    }
}
