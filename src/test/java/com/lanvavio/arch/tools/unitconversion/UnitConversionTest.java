package com.lanvavio.arch.tools.unitconversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class UnitConversionTest {

    @Test
    public void convertsOuncesAndGrams() {
        UnitConverter usToMetric = new UnitConverter(
                MeasurementSysFactory.create(MeasurementSysFactory.System.US, MeasurementSysFactory.Type.WEIGHT),
                MeasurementSysFactory.create(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.WEIGHT));
        assertEquals(56.69904625, usToMetric.convertDouble(USWeightAvoirdupoisMeasurementSystem.Units.OUNCE.val(),
                MetricWeightMeasurementSystem.Units.GRAMM.val(), 2), 1e-9);

        UnitConverter metric = new UnitConverter(MetricWeightMeasurementSystem.INSTANCE);
        assertEquals(1500, metric.convertDouble(MetricWeightMeasurementSystem.Units.KILOGRAMM.val(),
                MetricWeightMeasurementSystem.Units.GRAMM.val(), 1.5), 1e-9);
    }

    @Test
    public void convertsPintsAndMillilitres() {
        UnitConverter metricToUs = new UnitConverter(MetricLiquidVolumeMeasurementSystem.INSTANCE,
                USLiquidVolumeMeasurementSystem.INSTANCE);
        assertEquals(2, metricToUs.convertDouble(MetricLiquidVolumeMeasurementSystem.Units.MILLILITER.val(),
                USLiquidVolumeMeasurementSystem.Units.PINT.val(), 946.352946), 1e-9);
    }

    @Test
    public void equalValuesAreEqual() {
        MeasurementValue.ValueSpec pints = new MeasurementValue.ValueSpec(MeasurementSysFactory.System.US,
                MeasurementSysFactory.Type.LIQUIDVOLUME, USLiquidVolumeMeasurementSystem.Units.PINT.val());
        MeasurementValue made = new MeasurementSysFactory(pints).val(500);
        MeasurementValue built = new MeasurementValue(MeasurementSysFactory.System.US,
                MeasurementSysFactory.Type.LIQUIDVOLUME, USLiquidVolumeMeasurementSystem.Units.PINT.val(), 500);
        assertEquals(built, made);
        assertEquals(built.hashCode(), made.hashCode());
        assertEquals("pt", made.getUnitString());
        assertNotEquals(new MeasurementValue(MeasurementSysFactory.System.METRIC,
                MeasurementSysFactory.Type.LIQUIDVOLUME, MetricLiquidVolumeMeasurementSystem.Units.MILLILITER.val(), 500), made);
    }
}
