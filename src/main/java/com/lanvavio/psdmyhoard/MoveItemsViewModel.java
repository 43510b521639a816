/*
 * Holds the state for a dialog that reports moving stock items: title, item count, a list of stock
 * definitions, a status line and several flags. The constructor builds each child value and
 * registers it with this composite view model, then wires two listeners. Changes to the definition
 * list refresh the has-items flag and the singular or plural replace label; a change of the moved
 * flag disables confirmation and switches the status to the finished wording. Singular or plural
 * resources are chosen by comparing a count with one.
 */
package com.lanvavio.psdmyhoard;

import android.content.Context;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.arch.mvvm.vm.StringFormatVM;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;

import java.util.ArrayList;

public class MoveItemsViewModel extends ComplexViewModel
{
    private SimpleValueVM<String> title;
    private SimpleValueVM<String> replaceLabel;
    private ListViewModel<StockDefinition> stockDefinitions;
    private StringFormatVM statusText;
    private SimpleValueVM<Boolean> hasItems;
    private SimpleValueVM<Boolean> moved;
    private SimpleValueVM<Boolean> canConfirm;
    private SimpleValueVM<Long> itemCount;

    public MoveItemsViewModel(Context context, String titleText, long itemCount)
    {
        super(MVVM.getInstance());

        // Initialize context.
        getMVVM().setContext(context.getApplicationContext());

        // The view model is set as its own model, so no separate entity backs it.
        setModel(this);

        title = new SimpleValueVM<>(titleText);
        registerChildVM(title);

        this.itemCount = new SimpleValueVM<>(itemCount);
        registerChildVM(this.itemCount);

        stockDefinitions = new ListViewModel<>(getMVVM(), StockDefinition.class, StockDefinitionVM.class, new ArrayList<>());
        registerChildVM(stockDefinitions);

        // Plural wording is used only when the count exceeds one; a count of 1, and also of 0,
        // selects the singular string.
        String statusTextString = this.itemCount.get() > 1 ? context.getResources().getString(R.string.items_moving_status) :
                context.getResources().getString(R.string.items_moving_status_singular);
        // The status is a format string filled from the itemCount value, so a count of 3 formats
        // the plural moving text with 3.
        statusText = new StringFormatVM(statusTextString, this.itemCount);
        registerChildVM(statusText);

        String replaceItemLabel = context.getResources().getString(R.string.replace_item);
        replaceLabel = new SimpleValueVM<>(replaceItemLabel);
        registerChildVM(replaceLabel);

        // The definition list starts empty, so hasItems begins false and only the model listener
        // below can turn it true.
        hasItems = new SimpleValueVM<>(stockDefinitions.size() > 0);
        registerChildVM(hasItems);

        stockDefinitions.addModelListener((o, items) ->
        {
            hasItems.set(stockDefinitions.size() > 0);

            // More than one definition gives the plural replace label; zero or one gives the
            // singular label, matching the initial value.
            String replaceString = stockDefinitions.size() > 1 ? context.getResources().getString(R.string.replace_items) :
                    context.getResources().getString(R.string.replace_item);

            replaceLabel.set(replaceString);
        });

        moved = new SimpleValueVM<>(false);
        registerChildVM(moved);

        canConfirm = new SimpleValueVM<>(true);
        registerChildVM(canConfirm);

        // Any change event on moved, even one back to false, rewrites the status to the moved
        // wording, while canConfirm always tracks the inverse of moved.
        moved.addViewModelListener((o, value) ->
        {
            canConfirm.set(!moved.get());

            statusText.set(this.itemCount.get() > 1 ? context.getResources().getString(R.string.items_moved_status) :
                    context.getResources().getString(R.string.items_moved_status_singular));
        });
    }

    public SimpleValueVM<String> getTitle()
    {
        return title;
    }

    public SimpleValueVM<String> getReplaceLabel()
    {
        return replaceLabel;
    }

    public ListViewModel<StockDefinition> getStockDefinitions()
    {
        return stockDefinitions;
    }

    public SimpleValueVM<String> getStatusText()
    {
        return statusText;
    }

    public SimpleValueVM<Boolean> getHasItems()
    {
        return hasItems;
    }

    public SimpleValueVM<Boolean> getMoved()
    {
        return moved;
    }

    public SimpleValueVM<Boolean> getCanConfirm()
    {
        return canConfirm;
    }
}
