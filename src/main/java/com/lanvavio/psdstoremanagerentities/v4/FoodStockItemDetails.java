/*
 * Holds nutrition values for a food stock item type: calories as an int, and carbs, fat, proteins
 * and salt as doubles. Each value is stored under its own DbField id and exposed as a view-model
 * value. Both constructors go through the setters, so a default instance starts with every value
 * at zero. The nested factory provides the blank instance that the DbFactory annotation refers to.
 */
package com.lanvavio.psdstoremanagerentities.v4;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvavio.arch.db.annotations.DbExtends;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.psdstoremanagerentities.vm.FoodStockItemDetailsVM;

@DbExtends(extendedType = StockItemDetails.class)
@com.lanvavio.arch.db.annotations.DbFactory(factoryType = FoodStockItemDetails.DbFactory.class)
@a_2(a = FoodStockItemDetailsVM.class, b = FoodStockItemDetailsVM.VmFactory.class)
public class FoodStockItemDetails extends StockItemDetails<FoodStockItemDetails> {
	
	@DbField(id = "cal")
	@ViewModelValue
	protected int calories;
	
	@DbField(id = "carbs")
	@ViewModelValue
	protected double carbs;
	
	@DbField(id = "fat")
	@ViewModelValue
	protected double fat;
	
	@DbField(id = "proteins")
	@ViewModelValue
	protected double proteins;
	
	@DbField(id = "salt")
	@ViewModelValue
	protected double salt;
	
	/**
	 * Delegates with all zeros so the nested factory gets an instance whose five values are
	 * already set.
	 */
	public FoodStockItemDetails() {
		this(0, 0.0, 0.0, 0.0, 0.0);
	}
	
	public FoodStockItemDetails(int calories, double carbs, double fat, double proteins, double salt) {
		setCalories(calories);
		setCarbs(carbs);
		setFat(fat);
		setProteins(proteins);
		setSalt(salt);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof FoodStockItemDetails))
			return false;
		FoodStockItemDetails details = (FoodStockItemDetails) obj;
		// Objects.equal boxes each primitive, so the doubles compare with Double.equals: NaN
		// equals NaN, but 0.0 and -0.0 differ. Nothing from StockItemDetails takes part, because
		// super.equals is not called.
		return Objects.equal(calories, details.calories) && Objects.equal(carbs, details.carbs)
				&& Objects.equal(fat, details.fat) && Objects.equal(proteins, details.proteins)
				&& Objects.equal(salt, details.salt);
	}

	public int getCalories() {
		return calories;
	}

	public double getCarbs() {
		return carbs;
	}

	public double getFat() {
		return fat;
	}

	public double getProteins() {
		return proteins;
	}

	public double getSalt() {
		return salt;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(calories, carbs, fat, proteins);
	}
	
	public void setCalories(int calories) {
		this.calories = calories;
	}

	public void setCarbs(double carbs) {
		this.carbs = carbs;
	}

	public void setFat(double fat) {
		this.fat = fat;
	}

	public void setProteins(double proteins) {
		this.proteins = proteins;
	}

	public void setSalt(double salt) {
		this.salt = salt;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("Calories", calories)
				.add("Carbs", carbs)
				.add("Fat", fat)
				.add("Proteins", proteins)
				.add("Salt", salt)
				.toString();
	}
	
	/**
	 * create() builds the zero-valued instance through the no-argument constructor.
	 */
	public static class DbFactory implements t<FoodStockItemDetails> {

		@Override
		public FoodStockItemDetails create() {
			return new FoodStockItemDetails();
		}

	}

}
