/*
 * Shows one of three stock-type icons in a row according to the concrete class of the item type's
 * details. The binder looks up the food, beverage and non-food image views, makes the one matching
 * the details class visible and hides the other two. It then dims the chosen icon when the row
 * view is disabled. With a null item type or null details, no visibility or alpha is changed.
 */
package com.lanvavio.psdmyhoard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvavio.arch.mvvm.android.ModelViewAdapter;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.StockItemDetails;
import com.lanvavio.psdstoremanagerentities.StockItemType;

public class ItemTypeIconAdapter extends ModelViewAdapter<StockItemType, ComplexViewModel>
{
    public ItemTypeIconAdapter(int layout)
    {
        super(layout, new ModelViewAdapter.ItemBinder<StockItemType, ComplexViewModel>()
        {
            @Override
            public void bind(int i, StockItemType itemType, ComplexViewModel viewModel, View itemView, ViewGroup viewGroup)
            {
                // Find image views
                ImageView foodImage = itemView.findViewById(R.id.image_food);
                ImageView beverageImage = itemView.findViewById(R.id.image_beverage);
                ImageView nonfoodImage = itemView.findViewById(R.id.image_nonfood);

                ImageView imageView = null;

                // A null item type is treated like null details, so the whole selection block is
                // skipped.
                StockItemDetails details = (itemType != null) ? itemType.getDetails() : null;

                // Find out which image to use for actual item type
                if (details != null)
                {
                    // Exact class equality is used rather than instanceof, so a subclass of one of
                    // these details types matches none of the three branches.
                    if (details.getClass().equals(FoodStockItemDetails.class))
                    {
                        imageView = foodImage;

                        foodImage.setVisibility(View.VISIBLE);
                        beverageImage.setVisibility(View.GONE);
                        nonfoodImage.setVisibility(View.GONE);
                    }
                    else if (details.getClass().equals(BeverageStockItemDetails.class))
                    {
                        imageView = beverageImage;

                        foodImage.setVisibility(View.GONE);
                        beverageImage.setVisibility(View.VISIBLE);
                        nonfoodImage.setVisibility(View.GONE);
                    }
                    else if (details.getClass().equals(NonFoodStockItemDetails.class))
                    {
                        imageView = nonfoodImage;

                        foodImage.setVisibility(View.GONE);
                        beverageImage.setVisibility(View.GONE);
                        nonfoodImage.setVisibility(View.VISIBLE);
                    }

                    // Enabled rows get full opacity 1.0 and disabled rows 0.8, so a disabled row's
                    // icon shows at 80 percent.
                    if (itemView.isEnabled())
                    {
                        imageView.setAlpha(1.0f);
                    }
                    else
                    {
                        imageView.setAlpha(.8f);
                    }
                }
            }
        });
    }
}
