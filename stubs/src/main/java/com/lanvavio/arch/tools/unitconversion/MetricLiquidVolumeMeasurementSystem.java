package com.lanvavio.arch.tools.unitconversion;

/**
 * METRIC LIQUIDVOLUME units; the unit code is the ordinal, the factor is to the base unit of the type.
 */
public class MetricLiquidVolumeMeasurementSystem extends AbstractMeasurementSystem {

    public enum Units implements AbstractMeasurementSystem.Unit {
        MILLILITER("ml", "millilitre", 1), LITER("l", "litre", 1000);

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

    public static final MetricLiquidVolumeMeasurementSystem INSTANCE = new MetricLiquidVolumeMeasurementSystem();

    private MetricLiquidVolumeMeasurementSystem() {
        super(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.LIQUIDVOLUME);
    }

    @Override
    public Unit[] getUnits() {
        return Units.values();
    }
}
