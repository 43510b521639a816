/*
 * Tracks, for one StockItemType, a target quota, the unit size each item should carry and the
 * StockItem objects currently held, with the stock level taken as the size of that list. The
 * addItem overloads either build new items from the definition's type or accept given ones, and in
 * both cases stamp the current unitOfAccount on the item as its weight. The class-level
 * annotations map it for storage under a Container owner and to StockDefinitionVM for the view
 * layer.
 */
package com.lanvavio.psdstoremanagerentities.v3;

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
import com.lanvavio.psdstoremanagerentities.v4.StockItemType;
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

	public final static String FLD_TYPE = "type";
	public final static String FLD_UNIT_OF_ACCOUNT = "unitOfAccount";

	/**
	 * Null until setDbId is called, and left out of equals and hashCode.
	 */
	private i<StockDefinition> dbId;

	@DbThisToOne(deleteChildren = false, isMandatory = true)
	@a_2(a = StockItemTypeVM.class,c=false)
	private StockItemType type;

	@DbField(id = FLD_UNIT_OF_ACCOUNT)
	@ViewModelValue
	private long unitOfAccount;

	@DbField(id = "quota")
	@ViewModelValue
	private long quota;

	/**
	 * Held items; getItems returns this same list object, so changes made through it show up in
	 * getStock.
	 */
	@DbThisToMany(referencedType = StockItem.class)
	@ViewModelList(ownerClass = StockDefinition.class, modelClass = StockItem.class, vmClass = StockItemVM.class)
	private List<StockItem> stockItems = new ArrayList<StockItem>();

	public StockDefinition() {
	}

	/**
	 * Generic constructor
	 * 
	 * @param quota
	 * @param type
	 * @param unitOfAccount
	 *            Size of the stock item. For items like milk
	 */
	public StockDefinition(long quota, long unitOfAccount, StockItemType type) {
		this.setQuota(quota);
		this.setUnitOfAccount(unitOfAccount);
		this.setType(type);
	}

	/**
	 * Adds an item to the stock
	 * 
	 * The item will get the unitOfAccount set
	 */
	public void addItem() {
		// Each new item gets this definition's type, its unitOfAccount as weight and the current
		// time as purchase date; that purchase date makes the item's isUnTouched return false.
		StockItem item = new StockItem(this.getType());
		item.setWeight(this.getUnitOfAccount());
		item.setDateOfPurchase(new Date());

		this.getItems().add(item);
	}

	/**
	 * Adds items to the stock
	 * 
	 * The item will get the unitOfAccount set
	 * 
	 * @param count
	 *            Number of items to be added
	 */
	public void addItem(int count) {
		// A count of zero or less adds nothing; a count of 3 calls addItem() three times and
		// raises getStock by 3.
		for (int i = 0; i < count; i++) {
			addItem();
		}
	}

	public void addItem(StockItem item) {
		// The given item's weight is overwritten with this unitOfAccount, but its type and dates
		// are kept as they are; a null item throws NullPointerException here.
		item.setWeight(this.getUnitOfAccount());
		stockItems.add(item);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality rests on type, quota and unitOfAccount only, so two definitions of the same
		// type with quota 3 and unit 500 are equal even if one holds two items and the other none.
		if (this == obj) return true;
		if (!(obj instanceof StockDefinition)) return false;
		StockDefinition other = (StockDefinition) obj;

		// Is type equal?
		if (!Objects.equal(this.type, other.type)) {
			return false;
		}

		// If type is equal, we only need to compare critical fields that
		// influence inventory fields
		if (!Objects.equal(this.quota, other.quota)) {
			return false;
		}
		if (!Objects.equal(this.unitOfAccount, other.unitOfAccount)) {
			return false;
		}

		return true;
	}

	@Override
	public i<StockDefinition> getDbId() {
		return this.dbId;
	}

	public List<StockItem> getItems() {
		return stockItems;
	}

	public long getQuota() {
		return quota;
	}

	public long getStock() {
		// Counts held items without looking at quota; the two are separate numbers that callers
		// compare themselves.
		return stockItems.size();
	}

	public StockItemType getType() {
		return this.type;
	}

	public long getUnitOfAccount() {
		return unitOfAccount;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal definitions hash alike.
		return Objects.hashCode(this.quota, this.unitOfAccount, this.type);
	}

	/**
	 * Removes the specified item from stock definition
	 * @param item
	 */
	public void removeItem(StockItem item) {
		// List.remove matches with StockItem.equals, so the first item with the same type, dates,
		// price and weight is removed, which need not be the passed instance when several items
		// share those values.
		stockItems.remove(item);
	}

	@Override
	public <T extends s> void setDbId(i<T> id) {
		this.dbId = (i<StockDefinition>)id;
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
		// A null type prints as the text "null" instead of throwing.
		return MoreObjects.toStringHelper(this).add("name", this.type != null ? this.type.getName() : "null").add("stock", 
			this.getStock()).add("quota", this.quota).toString();
	}

	public static class DbFactory implements t<StockDefinition> {
		@Override
		public StockDefinition create() {
			return new StockDefinition();
		}
	}
}
