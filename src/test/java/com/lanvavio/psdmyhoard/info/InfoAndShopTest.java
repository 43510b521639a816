/*
 * Robolectric tests that start the main activity before each test, follow the intents its menu
 * produces for the info and shop entries, and close the database afterwards. The info test builds
 * the info activity from its intent and then checks what its license button, its two vendor views
 * and its cancel button start or do. The shop test does not receive the store view model directly:
 * it reads the model out of the object registry by the key extra carried in the shop intent, and
 * only then builds the shop activity from that same intent.
 */
package com.lanvavio.psdmyhoard.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.arch.licenseActivity.LicenseActivity;
import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.shop.ShopActivity;
import com.lanvavio.arch.tools.vm.PlayStoreVM;
import com.lanvavio.psdmyhoard.AppTestSupport;
import com.lanvavio.psdmyhoard.InfoActivity;
import com.lanvavio.psdmyhoard.MainActivity;
import com.lanvavio.psdmyhoard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Jobs 39 and 40: the info screen and the shop, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class InfoAndShopTest {

    /**
     * Set by startApp before every test and handed to the helper that closes the database
     * afterwards.
     */
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        main = AppTestSupport.startMain();
    }

    @After
    public void closeDatabase() {
        AppTestSupport.close(main);
    }

    /** The texts the screen shows. */
    private static List<String> texts(View view, List<String> into) {
        // Walks the tree depth-first. A TextView adds its text and a ViewGroup has its children
        // visited in order, all into the caller's list. The list is returned so that the call can
        // sit directly inside a contains check.
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    @Test
    public void job39_infoShowsTheVersionOpensTheLicencesAndTheVendorPage() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, AppTestSupport.mainMenu(main, R.id.menu_info)).setup().get();
        String name = ((TextView) info.findViewById(R.id.txt_appname_with_version)).getText().toString();
        // The title is the app name followed by its version, so cutting " V1.0" off it further
        // down gives the bare name the license intent must carry.
        assertTrue(name, name.endsWith(" V1.0"));

        info.findViewById(R.id.btn_license_information).performClick();
        Intent licences = shadowOf(info).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), licences.getComponent().getClassName());
        // The license activity gets the product version and the product name as string extras. The
        // name must equal the title without its version suffix.
        assertEquals("1.0", licences.getStringExtra("psdarch_license_activity_arg_product_version"));
        assertEquals(name.replace(" V1.0", ""), licences.getStringExtra("psdarch_license_activity_arg_product_name"));

        // The URL text and the logo must each start the same view intent for the vendor page.
        // getNextStartedActivity consumes the intent it returns, so each loop pass sees only the
        // intent of its own click.
        for (int id : new int[] {R.id.psd_url, R.id.psd_logo}) {
            info.findViewById(id).performClick();
            Intent page = shadowOf(info).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("http://www.appvendor.example", page.getDataString());
        }

        info.findViewById(R.id.psdarch_btn_cancel).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void job40_shopOpensUnpaid() {
        Intent intent = AppTestSupport.mainMenu(main, R.id.menu_shop);
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        // The shop intent carries a registry key instead of the view model. Looking that key up
        // gives the PlayStoreVM registered for the shop, and its first SKU must not be licensed
        // yet.
        PlayStoreVM store = (PlayStoreVM) ObjectRegistry.getInstance().lookup(intent.getStringExtra("tag_shop_uuid"));
        String product = store.getSkus()[0];
        assertFalse(store.isSkuLicensed(product));

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        // The whole decor view is walked because the status text is found only through the shop's
        // layout. The expected row text is the SKU followed by ": not purchased".
        assertTrue(texts(shop.getWindow().getDecorView(), new ArrayList<>()).contains(product + ": not purchased"));
    }
}
