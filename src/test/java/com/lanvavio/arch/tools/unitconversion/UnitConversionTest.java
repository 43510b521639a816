/*
 * Tests UnitConverter across two systems and within one: 2 US ounces in grams, and 1.5 kilograms
 * in grams.
 */
package com.lanvavio.arch.tools.unitconversion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConversionTest {

    @Test
    public void convertsOuncesAndGrams() {
        UnitConverter usToMetric = new UnitConverter(
                MeasurementSysFactory.create(MeasurementSysFactory.System.US, MeasurementSysFactory.Type.WEIGHT),
                MeasurementSysFactory.create(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.WEIGHT));
        // 2 ounces at 28.349523125 grams each give 56.69904625 grams. The delta of 1e-9 allows
        // only rounding error.
        assertEquals(56.69904625, usToMetric.convertDouble(USWeightAvoirdupoisMeasurementSystem.Units.OUNCE.val(),
                MetricWeightMeasurementSystem.Units.GRAMM.val(), 2), 1e-9);

        // A converter built from one system converts between that system's own units: 1.5 × 1000 =
        // 1500.
        UnitConverter metric = new UnitConverter(MetricWeightMeasurementSystem.INSTANCE);
        assertEquals(1500, metric.convertDouble(MetricWeightMeasurementSystem.Units.KILOGRAMM.val(),
                MetricWeightMeasurementSystem.Units.GRAMM.val(), 1.5), 1e-9);
    }

}
