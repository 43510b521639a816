/*
 * Supplies two tabs for the stock definition edit screen: basics, and a details tab. The details
 * tab's fragment and title depend on whether the definition's type details VM is exactly
 * NonFoodStockItemDetailsVM. Fragments are cached in fields. instantiateItem overwrites the cache
 * with whatever instance the FragmentPagerAdapter returns. The same type check appears in getItem,
 * getPageTitle and instantiateItem, so all three must see the same definition.
 */
package com.lanvavio.psdmyhoard.stockitem;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lanvavio.psdmyhoard.R;
import com.lanvavio.psdmyhoard.stockdefinition.StockDefinitionBasicsFragment;
import com.lanvavio.psdmyhoard.stockdefinition.StockDefinitionEditActivity;
import com.lanvavio.psdstoremanagerentities.vm.NonFoodStockItemDetailsVM;

public class StockItemPagerAdapter extends FragmentPagerAdapter {
	
	private StockDefinitionEditActivity activity;
	private FoodStockItemTabFragment detailsFragment;
	private NonFoodStockItemTabFragment nonFoodDetailsFragment;
	private StockDefinitionBasicsFragment definitionFragment;
	
	public StockItemPagerAdapter(FragmentManager fm, StockDefinitionEditActivity activity) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 2;
	}
	
	@Override
	public Fragment getItem(int position) {
		switch ( position ) {
		case 0:
			if ( definitionFragment == null )
				definitionFragment = new StockDefinitionBasicsFragment();
			return definitionFragment;
		case 1:
			// This is an exact class comparison, so a subclass of NonFoodStockItemDetailsVM takes
			// the food branch.
			if ( activity.getStockDefinitionVM((Bundle) null).getTypeVM().getDetailsVM().getClass().equals(NonFoodStockItemDetailsVM.class) ) {
				if ( nonFoodDetailsFragment == null ) {
					nonFoodDetailsFragment = new NonFoodStockItemTabFragment();
				}
				// Read-only mode is set on every request, whether the fragment is cached or new.
				nonFoodDetailsFragment.setReadOnlyMode();

				return nonFoodDetailsFragment;
			} else {
				if ( detailsFragment == null ) {
					detailsFragment = new FoodStockItemTabFragment();
				}
				detailsFragment.setReadOnlyMode();

				return detailsFragment;
			}
		default:
			return null;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch ( position ) {
		case 0:
			return activity.getString(R.string.basics);
		case 1:

			if ( activity.getStockDefinitionVM((Bundle) null).getTypeVM().getDetailsVM().getClass().equals(NonFoodStockItemDetailsVM.class) ) {
				return activity.getString(R.string.details);
			}
			return activity.getString(R.string.nutrients);
		default:
			// Only positions 0 and 1 exist, so this fallback is used only for out-of-range
			// positions.
			return "Unknown Tab";
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass returns a fragment the manager already holds for this position, for
		// example one restored after recreation. getItem is called only when there is none. The
		// cache therefore follows the instance that is actually displayed.
		Object f = super.instantiateItem(container, position);
		switch ( position ) {
		case 0:
			definitionFragment = (StockDefinitionBasicsFragment)f;
			break;
		case 1:
			if ( activity.getStockDefinitionVM((Bundle) null).getTypeVM().getDetailsVM().getClass().equals(NonFoodStockItemDetailsVM.class) ) {
				nonFoodDetailsFragment = (NonFoodStockItemTabFragment)f;
			}
			else {
				detailsFragment = (FoodStockItemTabFragment)f;
			}
			break;
		}
		
		return f;
	}
}
