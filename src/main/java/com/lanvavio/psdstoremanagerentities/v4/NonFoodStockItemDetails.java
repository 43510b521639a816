/*
 * Holds the physical measurements of a non-food stock item type: length, width, height and weight,
 * all as ints. Each is stored under a DbField id and shown as a view-model value. The
 * four-argument constructor first runs the no-argument one, then assigns the fields directly
 * without calling the setters. Equality and hash code both cover the four values, and the nested
 * factory returns an instance with all of them at zero.
 */
package com.lanvavio.psdstoremanagerentities.v4;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvavio.arch.db.annotations.DbExtends;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.psdstoremanagerentities.vm.NonFoodStockItemDetailsVM;

@DbExtends(extendedType = StockItemDetails.class)
@com.lanvavio.arch.db.annotations.DbFactory(factoryType = NonFoodStockItemDetails.DbFactory.class)
@a_2(a = NonFoodStockItemDetailsVM.class, b = NonFoodStockItemDetailsVM.VmFactory.class)
public class NonFoodStockItemDetails extends StockItemDetails {
	
	@DbField(id = "length")
	@ViewModelValue
	private int length;
	
	@DbField(id = "width")
	@ViewModelValue
	private int width;
	
	@DbField(id = "height")
	@ViewModelValue
	private int height;
	
	@DbField(id = "weight")
	@ViewModelValue
	private int weight;
	
	public NonFoodStockItemDetails() {
		super();
	}
	
	/**
	 * this() runs the superclass constructor once before the four values are assigned. Any value a
	 * caller leaves out here stays at the int default of 0.
	 */
	public NonFoodStockItemDetails(int length, int width, int height, int weight) {
		this();
		this.length = length;
		this.width = width;
		this.height = height;
		this.weight = weight;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof NonFoodStockItemDetails))
			return false;
		NonFoodStockItemDetails details = (NonFoodStockItemDetails) obj;
		// The ints are boxed and compared by value, so two instances with the same four
		// measurements are equal whatever state they hold in StockItemDetails, because
		// super.equals is not consulted.
		return Objects.equal(length, details.length) && Objects.equal(width, details.width)
				&& Objects.equal(height, details.height) && Objects.equal(weight, details.weight);
	}

	public int getHeight() {
		return height;
	}

	public int getLength() {
		return length;
	}

	public int getWeight() {
		return weight;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(length, width, height, weight);
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public void setLength(int length) {
		this.length = length;
	}
	
	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("Length", length)
				.add("Width", width)
				.add("Height", height)
				.add("Weight", weight)
				.toString();
	}
	
	/**
	 * create() returns an instance whose four measurements are all 0.
	 */
	public static class DbFactory implements t<NonFoodStockItemDetails> {

		@Override
		public NonFoodStockItemDetails create() {
			return new NonFoodStockItemDetails();
		}

	}

}
