/*
 * Describes a kind of stock item by a name, an optional description and an optional details
 * object; StockItem refers to it as its type. One constructor sets the name with a description,
 * the other the name with details, leaving the remaining field null. The nested DbFactory returns
 * an empty instance and is named as the factory by the class-level annotation. Equality covers
 * name, description and details but not the database id.
 */
package com.lanvavio.psdstoremanagerentities.v2;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.annotations.DbThisToOne;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.psdstoremanagerentities.vm.StockItemDetailsVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;

@com.lanvavio.arch.db.annotations.DbFactory(
    factoryType=StockItemType.DbFactory.class)
@a_2(a = StockItemTypeVM.class, b = StockItemTypeVM.VmFactory.class)
public class StockItemType implements s
{
	public static final String FLD_NAME = "name";
	public static final String FLD_DETAILS = "details";
	public static final String QUERY_STOCKITEMTYPE_BY_DETAIL = "stockitemtype_by_detail";

	// Main DB ID
	private i<StockItemType> dbId;

	@DbField(id = "name")
	@ViewModelValue
	private String name;
	
	@DbField(id = "desc")
	@ViewModelValue
	private String description;
	
	@DbThisToOne
	@a_2(a = StockItemDetailsVM.class, c = false)
	private StockItemDetails details;
	
	public StockItemType() 
	{
	}

	public StockItemType(String name, String description)
	{
		setName(name);
		setDescription(description);
	}

	/**
	 * Leaves description null, which equals treats as a value: such a type differs from one with
	 * the same name and a non-null description.
	 */
	public StockItemType(String name, StockItemDetails details)
	{
		setName(name);
		setDetails(details);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public StockItemDetails getDetails()
	{
		return details;
	}

	public void setDetails(StockItemDetails details)
	{
		this.details = details;
	}

	public static class DbFactory implements t<StockItemType>
	{
		public DbFactory()
		{
		}

		@Override
		public StockItemType create()
		{
			return new StockItemType();
		}
	}

	@Override
	public <T extends s> void setDbId(i<T> dbId)
	{
		this.dbId = (i<StockItemType>)dbId;
	}

	@Override
	public i<StockItemType> getDbId()
	{
		return this.dbId;
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
				.add("name", name)
				.toString();
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;

		if (this == obj)
			equals = true;
		else
		{
			if (obj instanceof StockItemType)
			{
				StockItemType other = (StockItemType) obj;

				// The details test goes through the details object's equals; with the base
				// StockItemDetails version only the concrete class matters, so name and
				// description then decide.
				if ((equals = Objects.equal(this.name, other.name)) &&
					(equals = Objects.equal(this.description, other.description)) &&
					(equals = Objects.equal(this.details, other.details)))
					equals = true;
			}
		}
		return equals;
	}

	@Override
	public int hashCode()
	{
		// Hashes a subset of the fields equals uses, so equal types still share a hash; types
		// differing only in details collide.
		return Objects.hashCode(name, description);
	}
}
