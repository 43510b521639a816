package com.lanvavio.psdmyhoard.shoppingList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdmyhoard.AppTestSupport;
import com.lanvavio.psdmyhoard.MainActivity;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs 20–34: the shopping lists, run from the main menu's shopping-list entry. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    private MainActivity main;
    private PersistenceManager pm;
    private ShoppingListActivity activity;

    @Before
    public void startApp() throws Exception {
        main = AppTestSupport.startMain();
        pm = main.getPersistenceManager();
        AppTestSupport.waitFor("the item types are seeded", () -> {
            StoreManagerConfiguration config = pm.loadFirst(StoreManagerConfiguration.class);
            return config != null && config.isTypesInitialized();
        });
    }

    @After
    public void closeDatabase() {
        AppTestSupport.close(main);
    }

    /** The main menu's shopping-list entry, as the user taps it. */
    private ShoppingListActivity openShoppingLists() throws Exception {
        Toolbar bar = main.findViewById(R.id.actionbar);
        assertTrue(bar.getMenu().performIdentifierAction(R.id.menu_shopping_list, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(ShoppingListActivity.class, intent).setup().get();
        AppTestSupport.waitFor("idle", () -> true);
        return activity;
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.psdarch_recyclerview);
    }

    @Test
    public void job20_browse() throws Exception {
        ShoppingList sl = new ShoppingList();
        sl.setName("Weekly");
        pm.save(sl);
        openShoppingLists();
        AppTestSupport.waitFor("a row", () -> list().getChildCount() == 1);
        View row = list().getChildAt(0);
        assertEquals("Weekly", ((TextView) row.findViewById(R.id.shopping_list_item_name)).getText().toString());
    }
}
