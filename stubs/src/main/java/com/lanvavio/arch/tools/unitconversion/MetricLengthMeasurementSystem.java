package com.lanvavio.arch.tools.unitconversion;

/**
 * METRIC LENGTH units; the unit code is the ordinal, the factor is to the base unit of the type.
 */
public class MetricLengthMeasurementSystem extends AbstractMeasurementSystem {

    public enum Units implements AbstractMeasurementSystem.Unit {
        MILLIMETER("mm", "millimetre", 1), CENTIMETER("cm", "centimetre", 10), METER("m", "metre", 1000);

        private final String unit;
        private final String name;
        private final double factor;

        Units(String unit, String name, double factor) {
            this.unit = unit;
            this.name = name;
            this.factor = factor;
        }

        @Override
        public int val() {
            return ordinal();
        }

        @Override
        public String getUnit() {
            return unit;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public double getFactor() {
            return factor;
        }
    }

    public static final MetricLengthMeasurementSystem INSTANCE = new MetricLengthMeasurementSystem();

    private MetricLengthMeasurementSystem() {
        super(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.LENGTH);
    }

    @Override
    public Unit[] getUnits() {
        return Units.values();
    }
}
