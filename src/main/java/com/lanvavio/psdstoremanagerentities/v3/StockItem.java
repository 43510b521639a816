/*
 * Holds one concrete stock item of a StockItemType with its purchase date, use-by date, price and
 * weight, mapped for storage under a StockDefinition owner and to StockItemVM for the view layer.
 * A negative price together with null dates marks an item the user has not filled in, which
 * isUnTouched reports. Equality and hashing cover every stored value except the database id.
 */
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
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.psdstoremanagerentities.v4.StockItemType;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemVM;

import java.util.Calendar;
import java.util.Date;

/**
 * Represents a single stock item
 *
 *	A stock item is an instantiation of a stock item type
 */
@com.lanvavio.arch.db.annotations.DbFactory(factoryType = StockItem.DbFactory.class)
@DbForeignKeyField(foreignType = StockDefinition.class)
@a_2(a = StockItemVM.class, b = StockItemVM.VmFactory.class)
public class StockItem implements s {
	public static final String FLD_TYPE = "type";
	public static final String QUERY_STOCKITEMBYUSEDBYDATE = "query_stockitem_expiry";
	public static final String FLD_USEDBYDATE = "usedByDate";
	public static final String FLD_WEIGHT = "weight";
	public static final String QUERY_STOCKITEMEXPIRY = "query_stockitem_expiry";
	
	public static class DbFactory implements t<StockItem> {
		@Override
		public StockItem create() {
			return new StockItem();
		}
	}

	/**
	 * Null until setDbId is called; not part of equals or hashCode.
	 */
	private i<StockItem> dbId;

	@DbThisToOne(deleteChildren = false, isMandatory = true)
	@a_2(a = StockItemTypeVM.class)
	private StockItemType type;

	@DbField(id = "dateOfPurchase")
	@ViewModelValue
	private Date dateOfPurchase;

	@DbField(id = FLD_USEDBYDATE)
	@ViewModelValue
	private Date usedByDate;

	/**
	 * The -1 default marks the price as not set; isUnTouched treats any negative price that way.
	 */
	@DbField(id = "price")
	@ViewModelValue
	private double price = -1;

	@DbField(id=FLD_WEIGHT)
	@ViewModelValue
	private long weight;

	public StockItem() {
	}

	/**
	 * Type has no public setter, so this constructor is where outside code sets it; the
	 * no-argument constructor leaves it null.
	 */
	public StockItem(StockItemType type) {
		this.setType(type);
	}

	private void setType(StockItemType type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object obj) {
		// All five value fields must match; price is compared as a boxed Double, so 0.0 and -0.0
		// count as different while two NaN prices count as equal.
		if (this == obj) return true;
		if (!(obj instanceof StockItem)) return false;
		StockItem other = (StockItem) obj;

		if (!Objects.equal(this.type, other.type)) {
			return false;
		}
		if (!Objects.equal(this.dateOfPurchase, other.dateOfPurchase)) {
			return false;
		}
		if (!Objects.equal(this.usedByDate, other.usedByDate)) {
			return false;
		}
		if (!Objects.equal(this.price, other.price)) {
			return false;
		}
		if (!Objects.equal(this.weight, other.weight))
			return false;

		return true;
	}

	public Date getDateOfPurchase() {
		return this.dateOfPurchase;
	}

	@Override
	public i<StockItem> getDbId() {
		return this.dbId;
	}

	public double getPrice() {
		return price;
	}

	public StockItemType getType() {
		return this.type;
	}

	public Date getUsedByDate() {
		return this.usedByDate;
	}
	
	public long getWeight() {
		return this.weight;
	}
	
	@Override
	public int hashCode() {
		// Uses the same five fields as equals, so equal items hash alike.
		return Objects.hashCode(this.dateOfPurchase, this.usedByDate, this.price, this.weight, this.type);
	}

	/**
	 * Is this stock item untouched by the user?
	 * 
	 * @return If the item is untouched, this routine returns true
	 */
	public boolean isUnTouched() {
		// A fresh new StockItem(type) returns true; after setPrice(0.0), or once
		// StockDefinition.addItem sets a purchase date, it returns false. Weight plays no part.
		return (this.usedByDate == null) && (this.dateOfPurchase == null) && (this.price < 0);
	}

	public void setDateOfPurchase(Date dateOfPurchase) {
		this.dateOfPurchase = dateOfPurchase;
	}

	@Override
	public <T extends s> void setDbId(i<T> id) {
		this.dbId = (i<StockItem>)id;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setUsedByDate(Calendar calendar) {
		// Stores the calendar's current instant; a null calendar throws NullPointerException, so
		// only the Date overload can clear the value.
		this.usedByDate = calendar.getTime();
	}

	public void setUsedByDate(Date usedByDate) {
		this.usedByDate = usedByDate;
	}
	
	public void setWeight(long weight) {
		this.weight = weight;
	}

	@Override
	public String toString() {
		// Dates are left out of the text, and a null type prints as "null".
		return MoreObjects.toStringHelper(this).add("type", this.type != null ? this.type.getName() : "null").add("price", this.price).add("weight", weight).toString();
	}
}
