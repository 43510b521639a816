package com.lanvavio.psdmyhoard.stockdefinition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.ui.widget.AbstractGenericListFragment;
import com.lanvavio.psdmyhoard.AddSwitchActivity;
import com.lanvavio.psdmyhoard.AppTestSupport;
import com.lanvavio.psdmyhoard.MainActivity;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.container.ContainerEditActivity;
import com.lanvavio.psdmyhoard.stockitemtype.StockItemTypeChooseActivity;
import com.lanvavio.psdstoremanagerentities.StockDefinition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

/** Jobs 9-13: stock definitions, driven from MainActivity's screens. */
@RunWith(RobolectricTestRunner.class)
public class StockDefinitionTest {

    private MainActivity main;

    @After
    public void closeDatabase() {
        AppTestSupport.close(main);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static RecyclerView list(android.support.v4.app.FragmentActivity a, String tag) {
        return ((AbstractGenericListFragment<?, ?>) a.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent clickFab() {
        main.findViewById(R.id.fab).performClick();
        idle();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(next);
        return next.intent;
    }

    private <A extends Activity> A start(Class<A> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private void returnResult(Intent request, Activity finished) {
        idle();
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    @Test
    public void job9_addStockDefinition() throws Exception {
        main = AppTestSupport.startMain();
        // A container in the root, opened.
        Intent req = clickFab();
        ContainerEditActivity edit = start(ContainerEditActivity.class, req);
        ((EditText) edit.findViewById(R.id.editTextName)).setText("Pantry");
        edit.findViewById(R.id.psdarch_btn_ok).performClick();
        returnResult(req, edit);
        row(list(main, "container_list_fragment"), 0).performClick();
        idle();

        req = clickFab();
        AddSwitchActivity sw = start(AddSwitchActivity.class, req);
        sw.findViewById(R.id.btn_add_item).performClick();
        returnResult(req, sw);

        req = shadowOf(main).getNextStartedActivityForResult().intent;
        StockItemTypeChooseActivity choose = start(StockItemTypeChooseActivity.class, req);
        idle();
        View typeRow = row(list(choose, "stockitemtype_list_fragment"), 0);
        String typeName = ((TextView) typeRow.findViewById(R.id.stockitemtype_list_txt_name)).getText().toString();
        typeRow.performClick();
        returnResult(req, choose);

        req = shadowOf(main).getNextStartedActivityForResult().intent;
        StockDefinitionEditActivity defEdit = start(StockDefinitionEditActivity.class, req);
        idle();
        ((EditText) defEdit.findViewById(R.id.stockitem_basics_quota)).setText("4");
        ((EditText) defEdit.findViewById(R.id.stockitem_basics_stock)).setText("2");
        defEdit.findViewById(R.id.psdarch_btn_ok).performClick();
        returnResult(req, defEdit);

        RecyclerView defs = list(main, "item_list_fragment");
        View defRow = row(defs, 0);
        assertEquals(typeName, ((TextView) defRow.findViewById(R.id.stockdefinition_list_txt_stocktype)).getText().toString());
        PersistenceManager pm = main.getPersistenceManager();
        List<StockDefinition> stored = pm.loadAll(StockDefinition.class, pm.getCursor(StockDefinition.class));
        assertEquals(1, stored.size());
        assertEquals(4, stored.get(0).getQuota());
        assertEquals(2, stored.get(0).getStock());
    }
}
