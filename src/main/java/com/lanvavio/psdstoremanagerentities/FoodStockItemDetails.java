/*
 * Holds nutrition data for a food stock item: calories as a whole number, and carbs, fat, proteins
 * and salt as measurement values kept as compositions of this record. The double-based
 * constructors express each amount as a metric weight in grams, while the other constructor takes
 * measurement values in whatever units the caller built them. Equality checks all five fields;
 * hashing uses all but salt, which still keeps equal objects on equal hashes.
 */
package com.lanvavio.psdstoremanagerentities;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvavio.arch.db.annotations.DbExtends;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.annotations.DbThisToOne;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.arch.tools.vm.MeasurementValueVM;
import com.lanvavio.psdstoremanagerentities.vm.FoodStockItemDetailsVM;

@a_2(a=FoodStockItemDetailsVM.class, b=FoodStockItemDetailsVM.VmFactory.class)
@com.lanvavio.arch.db.annotations.DbFactory(factoryType= FoodStockItemDetails.DbFactory.class)
@DbExtends(extendedType=StockItemDetails.class)
public class FoodStockItemDetails extends StockItemDetails<FoodStockItemDetails>
{

    @DbField(id="cal")
    @ViewModelValue
    protected int calories;

    @DbThisToOne(isComposition=true)
    @a_2(a=MeasurementValueVM.class, b=MeasurementValueVM.VmFactory.class, c=false)
    private MeasurementValue carbs;

    @DbThisToOne(isComposition=true)
    @a_2(a=MeasurementValueVM.class, b=MeasurementValueVM.VmFactory.class, c=false)
    private MeasurementValue fat;

    @DbThisToOne(isComposition=true)
    @a_2(a=MeasurementValueVM.class, b=MeasurementValueVM.VmFactory.class, c=false)
    private MeasurementValue proteins;

    @DbThisToOne(isComposition=true)
    @a_2(a=MeasurementValueVM.class, b=MeasurementValueVM.VmFactory.class, c=false)
    private MeasurementValue salt;

    /**
     * Field descriptions to allow external usage in queries
     */
    public static final String FLD_CARBS = "carbs";
    public static final String FLD_FAT = "fat";
    public static final String FLD_PROTEINS = "proteins";
    public static final String FLD_SALT = "salt";

    public FoodStockItemDetails() {
        // Starts every nutrient at zero grams, so an object built by the persistence factory has
        // no null nutrients.
        this(0, 0, 0, 0, 0);
    }

    public FoodStockItemDetails(int cal, double carbs, double fat, double proteins, double salt) {
        // One spec is shared by all four nutrients: metric system, weight type, grams unit. The
        // factory built from it turns each double into a measurement value, so passing 12.5 for
        // carbs gives a carbs value built from 12.5 under that spec.
        MeasurementValue.ValueSpec spec = new MeasurementValue.ValueSpec(MeasurementSysFactory.System.METRIC,
                                                                         MeasurementSysFactory.Type.WEIGHT,
                                                                         MetricWeightMeasurementSystem.Units.GRAMM.val());
        MeasurementSysFactory sysFactory = new MeasurementSysFactory(spec);
        // Goes through the setters, so any subclass override of them also runs during
        // construction.
        this.setCalories(cal);
        this.setCarbs(sysFactory.val(carbs));
        this.setFat(sysFactory.val(fat));
        this.setProteins(sysFactory.val(proteins));
        this.setSalt(sysFactory.val(salt));
    }
    
    public FoodStockItemDetails(int cal, 
                                MeasurementValue carbs, 
                                MeasurementValue fat, 
                                MeasurementValue proteins, 
                                MeasurementValue salt) {
        // Stores the given values as they are, null included, with no unit conversion.
        this.setCalories(cal);
        this.setCarbs(carbs);
        this.setFat(fat);
        this.setProteins(proteins);
        this.setSalt(salt);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof FoodStockItemDetails) {
            FoodStockItemDetails other = (FoodStockItemDetails) obj;
            // Objects.equal boxes the calories ints; the nutrients compare through
            // MeasurementValue.equals.
            return Objects.equal(this.calories, other.calories) &&
                   Objects.equal(this.carbs, other.carbs) &&
                   Objects.equal(this.fat, other.fat) &&
                   Objects.equal(this.proteins, other.proteins) &&
                   Objects.equal(this.salt, other.salt);
        }

        return false;
    }

    public int getCalories() {
        return calories;
    }

    public MeasurementValue getCarbs() {
        return carbs;
    }

    public MeasurementValue getFat() {
        return fat;
    }

    public MeasurementValue getProteins() {
        return proteins;
    }

    public MeasurementValue getSalt() {
        return salt;
    }

    @Override
    public int hashCode() {
        // Leaves salt out; objects equal under equals still hash alike, since every hashed field
        // is compared there.
        return Objects.hashCode(this.calories, this.carbs, this.fat, this.proteins);
    }

    public void setCalories(int cal) {
        this.calories = cal;
    }

    public void setCarbs(MeasurementValue carbs) {
        this.carbs = carbs;
    }

    public void setFat(MeasurementValue fat) {
        this.fat = fat;
    }

    public void setProteins(MeasurementValue proteins) {
        this.proteins = proteins;
    }

    public void setSalt(MeasurementValue salt) {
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

    public static class DbFactory implements t<FoodStockItemDetails> {
        public FoodStockItemDetails create() {
            // Uses the no-argument constructor, so created instances start with zeroed nutrients.
            return new FoodStockItemDetails();
        }
    }
}
