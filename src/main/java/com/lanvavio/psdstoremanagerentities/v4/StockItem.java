/*
 * Records one physical unit of stock: its item type, purchase date, used-by date, price and
 * weight. Every value except the type is stored as a DbField and shown in the view model. The
 * DbForeignKeyField annotation ties it to StockDefinition, whose addItem methods create these
 * items and set their weight. A negative price means no price has been entered, and isUnTouched
 * combines that with the two dates. Equality and hash code cover all five values.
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
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemVM;

import java.util.Calendar;
import java.util.Date;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType = StockItem.DbFactory.class)
@DbForeignKeyField(foreignType = StockDefinition.class)
@a_2(a = StockItemVM.class, b = StockItemVM.VmFactory.class)
public class StockItem implements s {
	
	public static final String QUERY_STOCKITEMBYUSEDBYDATE = "query_stockitem_expiry";
	public static final String QUERY_STOCKITEMEXPIRY = "query_stockitem_expiry";

	public static final String FLD_TYPE = "type";
	public static final String FLD_USEDBYDATE = "usedByDate";
	public static final String FLD_WEIGHT = "weight";

	private i<StockItem> dbId;
	
	@DbThisToOne(isMandatory = true, deleteChildren = false)
	@a_2(a = StockItemTypeVM.class)
	private StockItemType type;
	
	@DbField(id = "dateOfPurchase")
	@ViewModelValue
	private Date dateOfPurchase;
	
	@DbField(id = "usedByDate")
	@ViewModelValue
	private Date usedByDate;
	
	/**
	 * -1.0 is the "no price yet" value that isUnTouched tests for; a price of 0 counts as entered.
	 */
	@DbField(id = "price")
	@ViewModelValue
	private double price = -1.0D;
	
	@DbField(id = "weight")
	@ViewModelValue
	private long weight;
	
	public StockItem() {
		super();
	}
	
	public StockItem(StockItemType type) {
		super();
		setType(type);
	}

	/**
	 * Private, so the type can only be given through the constructor.
	 */
	private void setType(StockItemType type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof StockItem))
			return false;
		StockItem item = (StockItem)obj;

		// Dates compare by their millisecond instant, and the price compares through Double.equals
		// after boxing.
		return Objects.equal(type,
				item.type) && Objects.equal(dateOfPurchase, item.dateOfPurchase)
				&& Objects.equal(usedByDate, item.usedByDate)
				&& Objects.equal(price, item.price)
				&& Objects.equal(weight, item.weight);
	}	
	
	public Date getDateOfPurchase() {
		return dateOfPurchase;
	}
	
	
	@Override
	public i<StockItem> getDbId() {
		return dbId;
	}
	
	public double getPrice() {
		return price;
	}
	
	public StockItemType getType() {
		return type;
	}

	//this method shall return the pure usedByDate or null if it is null
	public Date getUsedByDate() {
		return usedByDate;
	}

	public long getWeight() {
		return weight;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(dateOfPurchase, usedByDate, price, weight, type);
	}
	
	/**
	 * True only while both dates are null and the price is negative. StockDefinition.addItem()
	 * stamps a purchase date, so items it creates are never untouched.
	 */
	public boolean isUnTouched() {
		return usedByDate == null && dateOfPurchase == null && price < 0;
	}
	
	public void setDateOfPurchase(Date dateOfPurchase) {
		this.dateOfPurchase = dateOfPurchase;
	}
	
	@Override
	public <T extends s> void setDbId(i<T> dbId) {
		this.dbId = (i<StockItem>)dbId;
	}
	
	public void setPrice(double price) {
		this.price = price;
	}
	
	/**
	 * Stores the calendar's instant at the time of the call, so later changes to the calendar do
	 * not move the stored date. A null calendar throws.
	 */
	public void setUsedByDate(Calendar calendar) {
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
		return MoreObjects.toStringHelper(this)
				.add("type", type != null ? type.getName() : "null")
				.add("price", price)
				.add("weight", weight)
				.toString();
	}
	
	public static class DbFactory implements t<StockItem> {

		@Override
		public StockItem create() {
			return new StockItem();
		}

	}
	
}
