/*
 * Shows the item-type list as a chooser and ends with either the picked type or a cancel.
 * StockItemTypeListFragment calls onItemSelected when a row is tapped. That registers the type's
 * model, puts the returned uuid into the result intent and finishes. The cancel button ends with
 * RESULT_CANCELED instead. The OK button stays hidden, because the row tap is the pick.
 */
package com.lanvavio.psdmyhoard.stockitemtype;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvavio.arch.mvvm.ObjectRegistry;
import com.lanvavio.arch.mvvm.android.MVVMActivity;
import com.lanvavio.arch.ui.widget.EditableTitleDialogTitlebar;
import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;

/**
 * Lets the user pick an item type (request 23). On a pick it returns RESULT_OK with the registry
 * uuid of the StockItemType model under "tag_stockitem_type_uuid".
 */
public class StockItemTypeChooseActivity extends MVVMActivity
        implements StockItemTypeListFragment.ItemSelectListener {

    @Override
    public void onItemSelected(StockItemTypeVM itemType) {
        // The callers hand the uuid on to StockDefinitionEditActivity, which looks up the model,
        // not its view model.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("tag_stockitem_type_uuid", ObjectRegistry.getInstance().register(itemType.getModel()));

        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Only the cancel button is handled; any other view id matches no case and does nothing.
     */
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.psdarch_btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stockitemtype);

        EditableTitleDialogTitlebar titleBar = (EditableTitleDialogTitlebar) findViewById(R.id.headerbar);
        setSupportActionBar(titleBar);

        // After a recreation the fragment manager restores the list fragment, so it is added only
        // on a first start. Adding it again would put a second list fragment into the same
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.stockitemtype_content, new StockItemTypeListFragment(), "stockitemtype_list_fragment")
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title bar is set up on every resume. It shows only cancel, so a pick can come only
        // from a row tap.
        EditableTitleDialogTitlebar titleBar = (EditableTitleDialogTitlebar) findViewById(R.id.headerbar);
        titleBar.setTitle(getString(R.string.title_choose_item_type));
        titleBar.setTitleIconVisibility(View.GONE);
        titleBar.setCancelVisibility(View.VISIBLE);
        titleBar.setOKVisibility(View.GONE);
    }
}
