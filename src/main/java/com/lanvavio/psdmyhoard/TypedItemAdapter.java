/*
 * Generic list adapter that shows a stock-type icon for any model type T. For each row the binder
 * asks the supplied ItemTypeProvider for the model's StockItemType and hands it to an
 * ItemTypeIconAdapter, which picks and dims the matching icon in that row.
 */
package com.lanvavio.psdmyhoard;

import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.arch.mvvm.android.ModelViewAdapter;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.psdstoremanagerentities.StockItemType;

public class TypedItemAdapter<T> extends ModelViewAdapter<T, ComplexViewModel>
{
    /**
     * Interface to provide StockItemType for a typed T
     */
    public interface ItemTypeProvider<T>
    {
        StockItemType getStockItemType(T model);
    }

    public TypedItemAdapter(int layout, ItemTypeProvider<T> typeProvider)
    {
        super(layout, new ModelViewAdapter.ItemBinder<T, ComplexViewModel>()
        {
            // Created lazily on the first bind and reused for every later row of this adapter.
            ItemTypeIconAdapter itemTypeIconAdapter = null;

            @Override
            public void bind(int i, T model, ComplexViewModel viewModel, View itemView, ViewGroup viewGroup)
            {
                if (itemTypeIconAdapter == null)
                {
                    // The icon adapter receives the first bound row view's id as its layout
                    // argument.
                    itemTypeIconAdapter = new ItemTypeIconAdapter(itemView.getId());
                }

                // The row is rebound with the provider's type for the model; the viewModel
                // parameter is not passed on.
                itemTypeIconAdapter.updateView(i, typeProvider.getStockItemType(model), itemView, viewGroup);
            }
        });
    }
}
