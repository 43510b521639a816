package com.lanvavio.arch.tools.unitconversion;

/**
 * US WEIGHT units; the unit code is the ordinal, the factor is to the base unit of the type.
 */
public class USWeightAvoirdupoisMeasurementSystem extends AbstractMeasurementSystem {

    public enum Units implements AbstractMeasurementSystem.Unit {
        OUNCE("oz", "ounce", 28.349523125), POUND("lb", "pound", 453.59237);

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

    public static final USWeightAvoirdupoisMeasurementSystem INSTANCE = new USWeightAvoirdupoisMeasurementSystem();

    private USWeightAvoirdupoisMeasurementSystem() {
        super(MeasurementSysFactory.System.US, MeasurementSysFactory.Type.WEIGHT);
    }

    @Override
    public Unit[] getUnits() {
        return Units.values();
    }
}
