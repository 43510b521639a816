/*
 * Holds four integer dimensions of a non-food stock item type and is persisted as an extension of
 * StockItemDetails. Each dimension is a DbField that is also exposed as a view-model value. The
 * nested DbFactory gives the persistence layer a no-argument way to create instances. equals and
 * hashCode both use exactly the four dimensions, so details with equal numbers behave as equal
 * keys in hash-based collections.
 */
package com.lanvavio.psdstoremanagerentities.v1;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvavio.arch.db.annotations.DbExtends;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.psdstoremanagerentities.StockItemDetails;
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
	private int heigth;

	@DbField(id = "weigth")
	@ViewModelValue
	private int weight;

	public NonFoodStockItemDetails() {
        super();
    }

	/**
	 * Values are stored as given with no range check, so zero and negative values are accepted.
	 */
	public NonFoodStockItemDetails(int length, int width, int heigth, int weigth) {
        this();
        this.length = length;
        this.width = width;
        this.heigth = heigth;
        this.weight = weigth;
    }

	@Override
	public boolean equals(Object o) {

		if (this == o)
			return true;

		// instanceof also accepts subclasses and is false for null, so equals(null) returns false.
		// Only the four dimensions are compared, not any state inherited from StockItemDetails.
		if (o instanceof NonFoodStockItemDetails)
		{
            NonFoodStockItemDetails other = (NonFoodStockItemDetails) o;

            // Objects.equal boxes each int, and for these primitives the result is the same as
            // using ==.
            return Objects.equal(this.length, other.length) &&
                    Objects.equal(this.width, other.width) &&
                    Objects.equal(this.heigth, other.heigth) &&
                    Objects.equal(this.weight, other.weight);
        }

		return false;
	}


	public int getHeigth() {
        return heigth;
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
        // The fields are the same ones, in the same order, that equals compares, which keeps
        // hashCode consistent with equals.
        return Objects.hashCode(this.length, this.width, this.heigth, this.weight);
    }


	public void setHeigth(int heigth) {
        this.heigth = heigth;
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
                .add("Height", heigth)
                .add("Weight", weight)
                .toString();
	}

	/**
	 * The class-level DbFactory annotation points to this factory. It returns an instance whose
	 * four dimensions are all zero.
	 */
	public static class DbFactory implements t<NonFoodStockItemDetails> {
		@Override
		public NonFoodStockItemDetails create() {
            return new NonFoodStockItemDetails();
        }
	}
}
