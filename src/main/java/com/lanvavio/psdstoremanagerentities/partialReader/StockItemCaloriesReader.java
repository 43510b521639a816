/*
 * Reads a reduced view of a StockItem, holding only its type and its measured quantity, and
 * converts that quantity to grams or milliliters. The DbPartialClass annotation ties it to
 * StockItem. type is a mandatory to-one reference and weight is a composed MeasurementValue.
 * getDetails exposes food details from the type, and getMetricValue picks one of four converters
 * by measurement type and system.
 */
package com.lanvavio.psdstoremanagerentities.partialReader;

import com.lanvavio.arch.db.annotations.DbPartialClass;
import com.lanvavio.arch.db.annotations.DbThisToOne;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.tools.unitconversion.AbstractMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricLiquidVolumeMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.UnitConverter;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.TypeHelper;

@DbPartialClass(type = StockItem.class)
public class StockItemCaloriesReader implements s {

	@DbThisToOne(isMandatory = true)
	private StockItemType type;

	@DbThisToOne(isComposition = true)
	private MeasurementValue weight;

	// Conversions from US to metric, or within metric
	private static AbstractMeasurementSystem usWeight =
            MeasurementSysFactory.create(MeasurementSysFactory.System.US,
			MeasurementSysFactory.Type.WEIGHT);
	private static AbstractMeasurementSystem metricWeight =
            MeasurementSysFactory.create(MeasurementSysFactory.System.METRIC,
			MeasurementSysFactory.Type.WEIGHT);
	private static AbstractMeasurementSystem usVolume =
            MeasurementSysFactory.create(MeasurementSysFactory.System.US,
			MeasurementSysFactory.Type.LIQUIDVOLUME);
	private static AbstractMeasurementSystem metricVolume =
            MeasurementSysFactory.create(MeasurementSysFactory.System.METRIC,
			MeasurementSysFactory.Type.LIQUIDVOLUME);

	/**
	 * The four measurement systems above are static and shared, while each instance builds its own
	 * four converters from them. The one-argument form converts within a single system, such as
	 * kilograms to grams.
	 */
	UnitConverter usToMetricWeight = new UnitConverter(usWeight, metricWeight);
	UnitConverter metricToMetricWeight = new UnitConverter(metricWeight);
	UnitConverter usToMetricVolume = new UnitConverter(usVolume, metricVolume);
	UnitConverter metricToMetricVolume = new UnitConverter(metricVolume);

	private i<StockItemCaloriesReader> dbId;

	private void setType(StockItemType type) {
        this.type = type;
    }

	@Override
	public i<StockItemCaloriesReader> getDbId() {
        return this.dbId;
    }

	public FoodStockItemDetails getDetails() {
        // Returns null when the type is missing or TypeHelper classes it as non-food. Otherwise
        // the type's details are cast to FoodStockItemDetails.
        if(type == null || TypeHelper.isNonFood(type))
        {
            return null;
        }
        else
        {
            return (FoodStockItemDetails) type.getDetails();
        }
    }

	public double getMetricValue()
	{
        // Any type other than WEIGHT is treated as liquid volume and converted to milliliters, and
        // weights go to grams. In each branch a US system selects the cross-system converter and
        // any other system the metric-only one. Arguments are the source unit, the target unit,
        // then the value. For example, a metric weight of 2 in kilograms passes the kilogram unit
        // value, GRAMM's value and 2 to metricToMetricWeight.
        if (weight.getType() == MeasurementSysFactory.Type.WEIGHT) {
            if (weight.getSys() == MeasurementSysFactory.System.US)
                return usToMetricWeight.convertDouble(weight.getUnitVal(),
                        MetricWeightMeasurementSystem.Units.GRAMM.val(), weight.getVal());
            else
                return metricToMetricWeight.convertDouble(weight.getUnitVal(),
                        MetricWeightMeasurementSystem.Units.GRAMM.val(), weight.getVal());
        } else {
            if (weight.getSys() == MeasurementSysFactory.System.US)
                return usToMetricVolume.convertDouble(weight.getUnitVal(),
                        MetricLiquidVolumeMeasurementSystem.Units.MILLILITER.val(), weight.getVal());
            else
                return metricToMetricVolume.convertDouble(weight.getUnitVal(),
                        MetricLiquidVolumeMeasurementSystem.Units.MILLILITER.val(), weight.getVal());
        }
    }

	public StockItemType getType() {
        return type;
    }

	public MeasurementValue getWeight() {
        return weight;
    }

	@Override
	public <T extends s> void setDbId(i<T> dbId) {
        // The unchecked cast lets this generic setter store whatever id it receives. Because of
        // erasure, no type check happens at runtime.
        this.dbId = (i<StockItemCaloriesReader>) dbId;
    }

	public void setWeight(MeasurementValue weight) {
        this.weight = weight;
    }
}
