/*
 * Represents one line of a shopping list: a mandatory stock definition, an optional destination
 * container and a flag saying whether the item has been moved. The DbForeignKeyField annotation
 * ties it to ShoppingList. ShoppingList.addItem reads its stock definition to file it under
 * beverage, food or non-food. Equality and hash code come from the destination container's path
 * and the stock definition's type. increaseQuota changes the shared stock definition, not the
 * item.
 */
package com.lanvavio.psdstoremanagerentities.v4;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.annotations.DbForeignKeyField;
import com.lanvavio.arch.db.annotations.DbThisToOne;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListItemVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType = ShoppingListItem.DbFactory.class)
@DbForeignKeyField(foreignType = ShoppingList.class)
@a_2(a = ShoppingListItemVM.class, b = ShoppingListItemVM.VmFactory.class)
public class ShoppingListItem implements s {
	
	public static final String FLD_DESTINATION_CONTAINER = "destinationContainer";
	public static final String FLD_ITEMMOVED = "itemMoved";
	public static final String FLD_STOCKDEF = "stockDef";

	private i<ShoppingListItem> id;

	/**
	 * Marked mandatory for storage and starts as false, so a new item always has a value to
	 * persist.
	 */
	@DbField(id = FLD_ITEMMOVED, isMandatory = true)
	private boolean itemMoved = false;
	
	@DbThisToOne(isMandatory = false, deleteChildren = false)
	@a_2(a = ContainerVM.class, c = false)
	private Container destinationContainer;
	
	@DbThisToOne(isMandatory = true, deleteChildren = false)
	@a_2(a = StockDefinitionVM.class, c = false)
	private StockDefinition stockDef;
	
	public ShoppingListItem() {
		super();
	}

	/**
	 * Delegates to the single-argument constructor and then sets the container. A null container
	 * is accepted because that relation is not mandatory.
	 */
	public ShoppingListItem(Container container, StockDefinition stockDef) {
		this(stockDef);
		destinationContainer = container;
	}

	public ShoppingListItem(StockDefinition stockDef) {
		super();
		this.stockDef = stockDef;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ShoppingListItem))
			return false;
		ShoppingListItem item = (ShoppingListItem)obj;
		
		// Two items are equal only when both have a destination container with equal paths and
		// their stock definitions' types are equal. Two distinct items without a container are
		// therefore never equal. stockDef must be non-null on both sides. Quota, unit of account
		// and itemMoved play no part.
		return (destinationContainer != null && item.destinationContainer != null
				&& Objects.equal(destinationContainer.getPath(),
						item.destinationContainer.getPath()))
				&& Objects.equal(stockDef.getType(), item.stockDef.getType());
	}
	
	public i<ShoppingListItem> getDbId() {
		return id;
	}

	public Container getDestinationContainer() {
		return destinationContainer;
	}

	public StockDefinition getStockDef() {
		return stockDef;
	}

	@Override
	public int hashCode() {
		// Hashes the same path and type that equals compares, using null for the path when there
		// is no container. A null stockDef throws here.
		return Objects.hashCode(destinationContainer != null ? destinationContainer.getPath() : null,
				stockDef.getType());
	}

	/**
	 * Reads and writes the referenced StockDefinition, so every holder of that definition sees the
	 * change; a quota of 3 becomes 4. Throws if no stock definition is set.
	 */
	public void increaseQuota() {
		getStockDef().setQuota(getStockDef().getQuota() + 1);
	}

	public boolean isItemMoved() {
		return itemMoved;
	}

	public <T extends s> void setDbId(i<T> id) {
		this.id = (i<ShoppingListItem>) id;
	}

	public void setItemMoved(boolean itemMoved) {
		this.itemMoved = itemMoved;
	}

	public void setStockDef(StockDefinition stockDef) {
		this.stockDef = stockDef;
	}

	@Override
	public String toString() {
		// Dereferences the stock definition and its type, so it throws on an item created by the
		// no-argument constructor before setStockDef is called.
		return MoreObjects.toStringHelper(this)
				.add("destinationPath", getDestinationContainer() != null ? getDestinationContainer().getPath() : null)
				.add("type", getStockDef().getType().getName())
				.add("unitOfAccount", getStockDef().getUnitOfAccount())
				.add("quota", getStockDef().getQuota()).toString();
	}

	/**
	 * create() returns an item with no stock definition, which the caller must set before equals,
	 * hashCode or toString are used.
	 */
	public static class DbFactory implements t<ShoppingListItem> {

		@Override
		public ShoppingListItem create() {
			return new ShoppingListItem();
		}
	}
}
