package com.lanvavio.arch.tools.unitconversion;

/**
 * METRIC LIQUIDVOLUME units: symbol, name and factor to the base unit of the type; the unit code is the ordinal.
 */
public class MetricLiquidVolumeMeasurementSystem extends AbstractMeasurementSystem {

    public enum Units {
        MILLILITER, LITER;

        public int val() {
            return ordinal();
        }
    }

    public static final MetricLiquidVolumeMeasurementSystem INSTANCE = new MetricLiquidVolumeMeasurementSystem();

    private MetricLiquidVolumeMeasurementSystem() {
        super(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.LIQUIDVOLUME, new Object[][]{
                {"ml", "millilitre", 1},
                {"l", "litre", 1000}});
    }
}
