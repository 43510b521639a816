package com.lanvavio.arch.tools.unitconversion;

/**
 * METRIC LENGTH units: symbol, name and factor to the base unit of the type; the unit code is the ordinal.
 */
public class MetricLengthMeasurementSystem extends AbstractMeasurementSystem {

    public enum Units {
        MILLIMETER, CENTIMETER, METER;

        public int val() {
            return ordinal();
        }
    }

    public static final MetricLengthMeasurementSystem INSTANCE = new MetricLengthMeasurementSystem();

    private MetricLengthMeasurementSystem() {
        super(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.LENGTH, new Object[][]{
                {"mm", "millimetre", 1},
                {"cm", "centimetre", 10},
                {"m", "metre", 1000}});
    }
}
