package com.lanvavio.arch.tools.unitconversion;

/**
 * METRIC WEIGHT units: symbol, name and factor to the base unit of the type; the unit code is the ordinal.
 */
public class MetricWeightMeasurementSystem extends AbstractMeasurementSystem {

    public enum Units {
        GRAMM, KILOGRAMM;

        public int val() {
            return ordinal();
        }
    }

    public static final MetricWeightMeasurementSystem INSTANCE = new MetricWeightMeasurementSystem();

    private MetricWeightMeasurementSystem() {
        super(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.WEIGHT, new Object[][]{
                {"g", "gram", 1},
                {"kg", "kilogram", 1000}});
    }
}
