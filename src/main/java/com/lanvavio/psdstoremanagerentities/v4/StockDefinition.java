/*
 * Describes how one stock item type is stocked in a container: a target quota, a unit of account
 * and the list of actual StockItem entries. The DbForeignKeyField annotation links it to
 * Container, and the entries are held as a one-to-many relation. The addItem overloads create or
 * accept StockItems and set each one's weight to the unit of account. getStock counts the entries,
 * so stock is compared with quota as a number of items. Equality covers type, quota and unit only,
 * not the items held.
 */
package com.lanvavio.psdstoremanagerentities.v4;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.annotations.DbForeignKeyField;
import com.lanvavio.arch.db.annotations.DbThisToMany;
import com.lanvavio.arch.db.annotations.DbThisToOne;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.mvvm.annotations.ViewModelList;
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemVM;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType = StockDefinition.DbFactory.class)
@DbForeignKeyField(foreignType = Container.class)
@a_2(a = StockDefinitionVM.class, b = StockDefinitionVM.VmFactory.class)
public class StockDefinition implements s {
	
	public static final String FLD_TYPE = "type";
	public static final String FLD_UNIT_OF_ACCOUNT = "unitOfAccount";

	/**
	 * Target number of items; ShoppingListItem.increaseQuota raises it by one on the shared
	 * definition.
	 */
	@DbField(id="quota")
	@ViewModelValue
	private long quota;
	
	/**
	 * Copied into the weight of every item that passes through addItem.
	 */
	@DbField(id="unitOfAccount")
	@ViewModelValue
	private long unitOfAccount;
	
	@DbThisToOne(isMandatory = true, deleteChildren = false)
	@a_2(a = StockItemTypeVM.class, c = false)
	private StockItemType type;
	
	@DbThisToMany(referencedType = StockItem.class)
	@ViewModelList(ownerClass = StockDefinition.class, modelClass = StockItem.class, vmClass = StockItemVM.class)
	private List<StockItem> stockItems = new ArrayList<>();
	
	private i<StockDefinition> dbId;
	
	public StockDefinition() {
		super();
	}
	
	public StockDefinition(long quata, long unitOfAccount, StockItemType type) {
		super();
		setQuota(quata);
		setUnitOfAccount(unitOfAccount);
		setType(type);
	}
	
	/**
	 * The new item takes this definition's type, the unit of account as its weight and the current
	 * time as its purchase date. It is appended through getItems(), which returns the live list.
	 */
	public void addItem() {
		StockItem stockItem = new StockItem(getType());
		stockItem.setWeight(getUnitOfAccount());
		stockItem.setDateOfPurchase(new Date());		
		getItems().add(stockItem);
	}

	/**
	 * A count of zero or less adds nothing. A count of 3 with a unit of 500 adds three items
	 * weighing 500 each and raises getStock by 3.
	 */
	public void addItem(int count) {
		for (int i=0; i < count; i++)
			addItem();		
	}
	
	/**
	 * Overwrites whatever weight the caller set with the unit of account. The item keeps its own
	 * type and purchase date.
	 */
	public void addItem(StockItem stockItem) {
		stockItem.setWeight(getUnitOfAccount());
		stockItems.add(stockItem);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof StockDefinition))
			return false;
		StockDefinition stockDef = (StockDefinition)obj;
		
		// Objects.equal on the type relies on StockItemType.equals. The held items are ignored, so
		// two definitions with different stock can be equal.
		return Objects.equal(type, stockDef.type) && Objects.equal(quota, stockDef.quota) && Objects.equal(unitOfAccount, stockDef.unitOfAccount);
	}
	
	@Override
	public i<StockDefinition> getDbId() {
		return dbId;
	}
	
	/**
	 * Returns the backing list itself, so adding or removing through it changes the stock
	 * directly.
	 */
	public List<StockItem> getItems() {
		return stockItems;
	}

	public long getQuota() {
		return quota;
	}
	/**
	 * Counts entries, not weight: three items of 500 each give 3.
	 */
	public long getStock() {
		return stockItems.size();
	}
	
	public StockItemType getType() {
		return type;
	}
	
	public long getUnitOfAccount() {
		return unitOfAccount;
	}
	
	@Override
	public int hashCode() {
		return Objects.hashCode(quota, unitOfAccount, type);
	}
	
	/**
	 * Removes the first entry that StockItem.equals matches, which compares values rather than
	 * identity. Nothing happens if no entry matches.
	 */
	public void removeItem(StockItem toDelete) {
		stockItems.remove(toDelete);
	}
	
	@Override
	public <T extends s> void setDbId(i<T> dbId) {
		this.dbId = (i<StockDefinition>)dbId;
	}
	
	public void setQuota(long quota) {
		this.quota = quota;
	}
	
	public void setType(StockItemType type) {
		this.type = type;
	}

	public void setUnitOfAccount(long unitOfAccount) {
		this.unitOfAccount = unitOfAccount;
	}
	
	@Override
	public String toString() {
		// A null type is shown as the text "null" instead of throwing.
		return MoreObjects.toStringHelper(this)
				.add("name", type != null ? type.getName() : "null")
				.add("stock", getStock())
				.add("quota", quota)
				.toString();
	}	
	
	public static class DbFactory implements t<StockDefinition> {

		@Override
		public StockDefinition create() {
			return new StockDefinition();
		}

	}

}
