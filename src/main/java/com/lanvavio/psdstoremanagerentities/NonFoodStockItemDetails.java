/*
 * Holds physical dimensions for a non-food stock item: length, width and height as metric lengths
 * in millimetres and weight as a metric weight in grams, each kept as a composition of this
 * record. It extends the details base class without a type argument. Equality and hashing both
 * cover all four values, and the setters replace a value without checking its unit.
 */
package com.lanvavio.psdstoremanagerentities;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvavio.arch.db.annotations.DbExtends;
import com.lanvavio.arch.db.annotations.DbThisToOne;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricLengthMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.arch.tools.vm.MeasurementValueVM;
import com.lanvavio.psdstoremanagerentities.vm.NonFoodStockItemDetailsVM;

@a_2(a=NonFoodStockItemDetailsVM.class, b=NonFoodStockItemDetailsVM.VmFactory.class)
@com.lanvavio.arch.db.annotations.DbFactory(factoryType=NonFoodStockItemDetails.DbFactory.class)
@DbExtends(extendedType=StockItemDetails.class)
public class NonFoodStockItemDetails extends StockItemDetails
{

    public static class DbFactory implements t<NonFoodStockItemDetails> {
        public NonFoodStockItemDetails create() {
            // Relies on the default constructor, so new instances start with millimetre and gram
            // values rather than nulls.
            return new NonFoodStockItemDetails();
        }
    }

    @DbThisToOne(isComposition=true)
    @a_2(a=MeasurementValueVM.class, b=MeasurementValueVM.VmFactory.class, c=false)
    private MeasurementValue length;

    @DbThisToOne(isComposition=true)
    @a_2(a=MeasurementValueVM.class, b=MeasurementValueVM.VmFactory.class, c=false)
    private MeasurementValue width;

    @DbThisToOne(isComposition=true)
    @a_2(a=MeasurementValueVM.class, b=MeasurementValueVM.VmFactory.class, c=false)
    private MeasurementValue height;

    @DbThisToOne(isComposition=true)
    @a_2(a=MeasurementValueVM.class, b=MeasurementValueVM.VmFactory.class, c=false)
    private MeasurementValue weight;

    /**
     * Field descriptions to allow external usage in queries
     */
    public static final String FLD_LENGTH = "length";
    public static final String FLD_WIDTH = "width";
    public static final String FLD_HEIGHT = "height";
    public static final String FLD_WEIGHT = "weight";

    public NonFoodStockItemDetails() {
        // Each default is built from only a system, a type and a unit, so its amount is whatever
        // MeasurementValue starts with.
        length = new MeasurementValue(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.LENGTH, MetricLengthMeasurementSystem.Units.MILLIMETER.val());
        width = new MeasurementValue(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.LENGTH, MetricLengthMeasurementSystem.Units.MILLIMETER.val());
        height = new MeasurementValue(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.LENGTH, MetricLengthMeasurementSystem.Units.MILLIMETER.val());
        weight = new MeasurementValue(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.WEIGHT, MetricWeightMeasurementSystem.Units.GRAMM.val());
    }

    public NonFoodStockItemDetails(MeasurementValue length,
                                   MeasurementValue width,
                                   MeasurementValue height,
                                   MeasurementValue weight) {
        // Runs the default constructor first, then replaces all four defaults, so passing null
        // leaves that field null rather than at its default.
        this();
        this.length = length;
        this.width = width;
        this.height = height;
        this.weight = weight;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof NonFoodStockItemDetails) {
            NonFoodStockItemDetails other = (NonFoodStockItemDetails) obj;
            // All four values must match under MeasurementValue.equals; a null field matches only
            // another null.
            return  Objects.equal(this.length, other.length) &&
                    Objects.equal(this.width, other.width) &&
                    Objects.equal(this.height, other.height) &&
                    Objects.equal(this.weight, other.weight);

        }
        return false;
    }

    public MeasurementValue getHeight() {
        return height;
    }

    public MeasurementValue getLength() {
        return length;
    }

    public MeasurementValue getWeight() {
        return weight;
    }

    public MeasurementValue getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal objects hash alike.
        return Objects.hashCode(this.length,
                this.width,
                this.height,
                this.weight);
    }

    public void setHeight(MeasurementValue height) {
        this.height = height;
    }

    /**
     * Accepts a value in any unit the caller built; no check keeps length in millimetres.
     */
    public void setLength(MeasurementValue length) {
        this.length = length;
    }

    /**
     * Accepts a value in any unit the caller built; no check keeps weight in grams.
     */
    public void setWeight(MeasurementValue weight) {
        this.weight = weight;
    }

    public void setWidth(MeasurementValue width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Prints each dimension through MeasurementValue's own toString.
        return MoreObjects.toStringHelper(this)
                .add("Length", length)
                .add("Width", width)
                .add("Height", height)
                .add("Weight", weight)
                .toString();
    }
}
