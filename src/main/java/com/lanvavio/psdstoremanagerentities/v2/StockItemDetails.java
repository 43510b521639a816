/*
 * Serves as the base for a type's details, keeping the database id and making equality depend on
 * the concrete class alone.
 */
package com.lanvavio.psdstoremanagerentities.v2;

import com.google.common.base.Objects;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;

public abstract class StockItemDetails<T extends s> implements s
{
	// Main DB ID
	private i<T> _dbId;


	/********************************************************************
	 *                     Public interface
	 ********************************************************************/
	public String getTypeName()
	{
		// getClass() yields the runtime subclass, e.g.
		// com.lanvavio.psdstoremanagerentities.v2.FoodStockItemDetails for a food details object,
		// never this abstract class.
		return this.getClass().getName();
	}

	/********************************************************************
	 *                     Interface s
	 ********************************************************************/
	@Override
	public <V extends s> void setDbId(i<V> dbId)
	{
		_dbId = (i<T>)dbId;
	}
	
	@Override
	public i<T> getDbId()
	{
		return _dbId;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;

		if (this == obj)
			equals = true;
		else
		{
			if (obj instanceof StockItemDetails)
			{
				StockItemDetails other = (StockItemDetails) obj;

				// Only class names are compared, so two details of one subclass are equal whatever
				// their other fields hold.
				equals = Objects.equal(this.getTypeName(), other.getTypeName());
			}
		}

		return equals;
	}
}
