package com.lanvavio.psdmyhoard.stockdefinition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanvavio.arch.exceptions.ArgumentException;
import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.android.MVVMActivity;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.stockitem.StockItemPagerAdapter;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;

/**
 * Edits the basics of a stock definition. On OK it returns the definition's ObjectRegistry uuid
 * under "tag_stockdefinition_uuid".
 */
public class StockDefinitionEditActivity extends MVVMActivity
	implements StockDefinitionProvider
{
    StockDefinitionVM stockDefinitionVM;
    private Intent resultIntent;
    private StockItemPagerAdapter pagerAdapter;

    // --------------------------------------------------------------------------
    // Implementation of the StockDefinitionProvider-Interface, allowing all
    // fragments and the dialog to access the StockDefinition which
    // is currently edited
    // --------------------------------------------------------------------------
    @Override
    public StockDefinitionVM getStockDefinitionVM(Bundle state) {
        MVVM engine = getMVVMContext().getMVVM();

        // Resolved lazily, once, by the first caller. The basics fragment's onCreate passes its
        // saved state here.
        if (stockDefinitionVM==null) {
            // We should only come here in onCreate, the savedInstanceState is
            // not longer null after the activity was resumed...
            if (state==null) {

                // Without a definition uuid, a new definition is built for the type under
                // "tag_stockitemtype_uuid"; that type must be in the ObjectRegistry or
                // ArgumentException is thrown.
                Bundle extras = getIntent().getExtras();
                String stockDefUUID = (String) extras.get("tag_stockdefinition_uuid");
                if (stockDefUUID != null) {
                    // Edit-mode...
                    setStockDefinition((StockDefinitionVM) ObjectRegistry.getInstance().lookup(stockDefUUID));

                } else {
                    String stockitemuuid = (String) extras.get("tag_stockitemtype_uuid");
                    StockDefinition stockdef = new StockDefinition();

                    StockItemType itemType = (StockItemType) ObjectRegistry.getInstance().lookup(stockitemuuid);
                    if (itemType==null)
                        throw new ArgumentException("Parameter StockitemType must not be null!!");

                    stockdef.setType(itemType);
                    // A new definition starts with a default-constructed MeasurementValue as its
                    // unit of account.
                    MeasurementValue mval = new MeasurementValue();
                    stockdef.setUnitOfAccount(mval);
                    // Create a VM object to allow commit/rollback and registration and so on...
                    setStockDefinition((StockDefinitionVM) engine.createVM(stockdef));
                }

            } else {
                // Our VM object was saved in the mvvm-engine and should be retrieved from there !!
                StockDefinitionVM sdvm = (StockDefinitionVM) getRegisteredVM(StockDefinition.class);
                // After recreation the type model is fetched separately from the registrations and
                // set on the VM again.
                sdvm.setType((StockItemType) getRegisteredModel(StockItemType.class));
                setStockDefinition(sdvm);
            }
        }

        return(stockDefinitionVM);
    }

    public void setStockDefinition(StockDefinitionVM dataObject) {
        // The definition and its type VM are unregistered and registered as a pair, so the engine
        // only ever holds the current pair.
        if (stockDefinitionVM!=null) {
            unregisterVM(stockDefinitionVM);
            unregisterVM(stockDefinitionVM.getTypeVM());
        }
        stockDefinitionVM = dataObject;
        registerVMs(new IViewModel[]{stockDefinitionVM});
        registerVM(stockDefinitionVM.getTypeVM());
    }

    // --------------------------------------------------------------------------
    // Implementation of the StockItemTypeProvider-Interface, allowing all
    // fragments and the dialog to access the StockItemType which
    // is edited for this definition
    // --------------------------------------------------------------------------
	@Override
	public StockItemTypeVM getStockItemTypeVM(Bundle state) {
        StockDefinitionVM o = getStockDefinitionVM(state);
        if (o!=null)
            return (o.getTypeVM());
        else
            return(null);
	}

		// --------------------------------------------------------------------------
        // Called, whenever the activity is left...
    	// --------------------------------------------------------------------------
    @Override
    public void finish() {
        // Runs on both OK and cancel; stockDefinitionVM must be set by then.
        stockDefinitionVM.replenishStockItems();

        super.finish();
    }

    // --------------------------------------------------------------------------
    // Handler for pressing of a button which was attached to
    // the onClick-XML attribute in a view
    // --------------------------------------------------------------------------
    public void onButtonClick(View v) {
        int buttonID = v.getId();

        ViewPager pager = (ViewPager) findViewById(R.id.edit_stock_content_pager);
        StockItemPagerAdapter adapter = (StockItemPagerAdapter) pager.getAdapter();
        // The definition held by the first pager page is the one returned on OK or reloaded on
        // cancel.
        StockDefinitionBasicsFragment baseFrag = (StockDefinitionBasicsFragment)adapter.getItem(0);
        StockDefinitionVM stockdef = baseFrag.getStockDefinition();


        switch (buttonID) {
            case R.id.psdarch_btn_ok:
                resultIntent = new Intent();
                // Set the uuid of the item which is the basis to retrieve it again...
                String uuid = ObjectRegistry.getInstance().register(stockdef);
                resultIntent.putExtra("tag_stockdefinition_uuid",uuid);

                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                break;

             case R.id.psdarch_btn_cancel:
                 resultIntent = new Intent();
                 setResult(Activity.RESULT_CANCELED, resultIntent);
                 // Reloaded before leaving, so edits made on this screen are dropped on cancel.
                 stockdef.reload();
                 finish();
                 break;

            default:
                break;
		}
    }

    // -------------------------------------------------------------
    // Trigger the Creation of the activity
    // -------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stockdefinition_edit);

        ViewPager pager = (ViewPager) findViewById(R.id.edit_stock_content_pager);
        pagerAdapter = new StockItemPagerAdapter(getSupportFragmentManager(),this);
        pager.setAdapter(pagerAdapter);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
