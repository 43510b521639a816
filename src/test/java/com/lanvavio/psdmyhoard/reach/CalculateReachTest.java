/*
 * A Robolectric test that stores two stock entries directly through the persistence manager and
 * opens the reach activity from the main-menu intent. It first checks the calories and litres in
 * stock and how many days they last. It then edits the person count and the fluid consumption
 * fields, reading the recomputed results after each edit. Finally it closes the activity and
 * reloads the first StoreManagerConfiguration to check that the edited values were stored. The
 * main activity is started inside the test rather than in a @Before method, and the @After method
 * closes it.
 */
package com.lanvavio.psdmyhoard.reach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricLiquidVolumeMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.psdmyhoard.AppTestSupport;
import com.lanvavio.psdmyhoard.CalculateReachActivity;
import com.lanvavio.psdmyhoard.MainActivity;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Job 38: how many days the stock lasts, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class CalculateReachTest {

    private MainActivity main;

    @After
    public void closeDatabase() {
        AppTestSupport.close(main);
    }

    private static String text(Activity activity, int id) {
        // Reads the visible text by id. This also works for EditText fields, since they are
        // TextViews.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Setting the text fires the field's watchers. The assertions right after each call read the
     * recomputed results without waiting, so the recalculation must already be done when setText
     * returns.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void job38_daysTheStockLastsForThePersonsGiven() throws Exception {
        main = AppTestSupport.startMain();
        PersistenceManager pm = main.getPersistenceManager();
        // 2 × 1300 g of sugar (400 kcal per 100 g): 10400 kcal; 2 × 1800 ml of water: 3.6 l.
        AppTestSupport.storeStock(pm, "Sugar", new MeasurementValue(MeasurementSysFactory.System.METRIC,
                MeasurementSysFactory.Type.WEIGHT, MetricWeightMeasurementSystem.Units.GRAMM.val(), 1300), (Date) null, null);
        AppTestSupport.storeStock(pm, "Water", new MeasurementValue(MeasurementSysFactory.System.METRIC,
                MeasurementSysFactory.Type.LIQUIDVOLUME, MetricLiquidVolumeMeasurementSystem.Units.MILLILITER.val(), 1800),
                (Date) null, null);

        CalculateReachActivity reach = Robolectric.buildActivity(CalculateReachActivity.class,
                AppTestSupport.mainMenu(main, R.id.menu_calculate_reach)).setup().get();
        // The stock is counted asynchronously, so the calorie label is polled until it shows the
        // stocked total. Only after that is the beverage label read directly.
        AppTestSupport.waitFor("the stock is counted", () -> text(reach, R.id.lbl_calories_in_stock).equals("10400.00"));
        assertEquals("3.60", text(reach, R.id.lbl_beverage_in_stock));
        // The configuration's one person, 2600 kcal and 1.8 l a day.
        assertEquals("1", text(reach, R.id.calculate_reach_number_of_persons));
        assertEquals("2600", text(reach, R.id.edit_calculate_reach_consumption));
        assertEquals("1.8", text(reach, R.id.edit_calculate_reach_fluid_consumption));
        // Days of food: 10400 / (2600 × 1) = 4.0. Days of drink: 3.6 / (1.8 × 1) = 2.0.
        assertEquals("4.0", text(reach, R.id.txt_calculate_reach_result));
        assertEquals("2.0", text(reach, R.id.txt_calculate_reach_beverage_result));

        type(reach, R.id.calculate_reach_number_of_persons, "2");
        // Two persons halve both results: 10400 / (2600 × 2) = 2.0 and 3.6 / (1.8 × 2) = 1.0.
        assertEquals("2.0", text(reach, R.id.txt_calculate_reach_result));
        assertEquals("1.0", text(reach, R.id.txt_calculate_reach_beverage_result));

        // Persons below 0 are refused; 0 persons give no result.
        type(reach, R.id.calculate_reach_number_of_persons, "-1");
        // The result keeps its two-person value, which shows that the negative count was not
        // applied.
        assertEquals("2.0", text(reach, R.id.txt_calculate_reach_result));
        type(reach, R.id.calculate_reach_number_of_persons, "0");
        // With zero persons the division has no result, so both result views are hidden rather
        // than showing a value.
        assertEquals(View.GONE, reach.findViewById(R.id.txt_calculate_reach_result).getVisibility());
        assertEquals(View.GONE, reach.findViewById(R.id.txt_calculate_reach_beverage_result).getVisibility());

        type(reach, R.id.calculate_reach_number_of_persons, "2");
        type(reach, R.id.edit_calculate_reach_fluid_consumption, "1.2");
        // Restoring two persons makes the results visible again. Drink now lasts 3.6 / (1.2 × 2) =
        // 1.5 days.
        assertEquals(View.VISIBLE, reach.findViewById(R.id.txt_calculate_reach_result).getVisibility());
        assertEquals("1.5", text(reach, R.id.txt_calculate_reach_beverage_result));

        // Closing saves the settings.
        reach.findViewById(R.id.psdarch_btn_cancel).performClick();
        assertTrue(reach.isFinishing());
        // Reloaded from the database after cancel. It holds the person count and fluid value typed
        // last, plus the untouched 2600 kcal.
        StoreManagerConfiguration config = pm.loadFirst(StoreManagerConfiguration.class);
        assertEquals(2, config.getPersonCount());
        assertEquals(2600, config.getConsumedCaloriesPerday());
        // The litres are a double, so they are compared with a small tolerance.
        assertEquals(1.2, config.getConsumedLitresPerday(), 1e-9);
    }
}
