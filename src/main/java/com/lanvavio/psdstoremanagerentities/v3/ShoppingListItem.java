package com.lanvavio.psdstoremanagerentities.v3;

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

/**
 * This item describes an entry in the shopping list
 */
@com.lanvavio.arch.db.annotations.DbFactory(factoryType = ShoppingListItem.DbFactory.class)
@DbForeignKeyField(foreignType = ShoppingList.class)
@a_2(a = ShoppingListItemVM.class, b = ShoppingListItemVM.VmFactory.class)
public class ShoppingListItem implements s {
	
	/**
	 * Field names used as storage ids, matching the id values in the DbField annotations below.
	 */
	public final static String FLD_ITEMMOVED = "itemMoved";
	public final static String FLD_STOCKDEF = "stockDef";
	public final static String FLD_DESTINATION_CONTAINER = "destinationContainer";
	
	/**
	 * Hands out an item built by the no-argument constructor: itemMoved false, no destination
	 * container and no stock definition.
	 */
	public static class DbFactory implements t<ShoppingListItem> {
		@Override
		public ShoppingListItem create() {
			return new ShoppingListItem();
		}
	}

	private i<ShoppingListItem> id;
	
	/**
	 * Mandatory in storage and starts false, so a new item counts as not yet moved.
	 */
	@DbField(id=FLD_ITEMMOVED,isMandatory=true)
	private boolean itemMoved = false;
	
	/**
	 * Not mandatory, so it may be null; equals then treats the item as equal only to itself.
	 */
	@DbThisToOne(deleteChildren=false,isMandatory=false)
	@a_2(a = ContainerVM.class,c=false)
	private Container destinationContainer;
	
	@DbThisToOne(deleteChildren=false,isMandatory=true)
	@a_2(a = StockDefinitionVM.class,c=false)
	private StockDefinition stockDef;

	public ShoppingListItem() {
	}
	
	/**
	 * Create ShoppingListItem
	 * 
	 * @param destinationContainer Container that will be used to store available items
	 * @param stockDef Stock definition describing the goods needed
	 */
	public ShoppingListItem(Container destinationContainer, StockDefinition stockDef) {
		// Chains to the single-argument constructor so the stock definition is set in one place;
		// the container is assigned afterwards.
		this(stockDef);
		this.destinationContainer = destinationContainer;
	}

	/**
	 * Create ShoppingListItem  item
	 * @param stockDef
	 */
	public ShoppingListItem(StockDefinition stockDef) {
		this.stockDef = stockDef;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof ShoppingListItem)) return false;
		// An item without a destination container equals only itself, because the null check below
		// returns false before anything else is compared.
		ShoppingListItem other = (ShoppingListItem)obj;
		// We just need to look if both holding the same stock item and having the same destinationPath
		// Then they are equal
		if (destinationContainer == null || other.destinationContainer == null)
			return false;
		if (!Objects.equal(this.destinationContainer.getPath(), other.destinationContainer.getPath()))
			return false;
		// Only the stock definition's type is compared here, so items with different quotas or
		// units of account can still be equal; both items need a stock definition.
		if (!Objects.equal(this.stockDef.getType(), other.stockDef.getType()))
			return false;
		return true;
	}

	@Override
	public i<ShoppingListItem> getDbId() {
		return this.id;
	}

	/**
	 * Returns the destination container for this item
	 * 
	 * The destination container is the container which will receive the
	 * items needed to fulfill the quota for this item definition
	 */
	public Container getDestinationContainer() {
		return destinationContainer;
	}

	/**
	 * Returns stock definition for this item
	 * 
	 * The stock definition describes the stock item needed
	 */
	public StockDefinition getStockDef() {
		return this.stockDef;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.destinationContainer != null ? this.destinationContainer.getPath() : null, this.stockDef.getType());
	}
	
	/**
	 * Increase the quota for this item
	 */
	public void increaseQuota() {
		// Changes the StockDefinition this item references rather than a value of its own, so
		// every holder of the same definition sees the new quota; e.g. quota 3 becomes 4.
		this.getStockDef().setQuota(this.getStockDef().getQuota() + 1);
	}

	/**
	 * Returns true if the item has been moved
	 */
	public boolean isItemMoved() {
		return itemMoved;
	}

	@Override
	public <T extends s> void setDbId(i<T> id) {
		this.id = (i<ShoppingListItem>)id;
	}

	/**
	 * Sets whether the item is moved.
	 * 
	 * @param itemMoved  If true, the item was moved
	 */
	public void setItemMoved(boolean itemMoved) {
		this.itemMoved = itemMoved;
	}
	/**
	 * Sets the stock definition for this shopping list item
	 * @param stockDef
	 */
	public void setStockDef(StockDefinition stockDef) {
		// Replaces the reference only; later quota increases go to the new definition.
		this.stockDef = stockDef;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("destinationPath", this.getDestinationContainer() != null ? this.getDestinationContainer().getPath() : null)				
			.add("type", this.getStockDef().getType().getName())
			.add("unitOfAccount", this.getStockDef().getUnitOfAccount())
			.add("quota", this.getStockDef().getQuota()).toString();
	}
	
	
}
