package com.lanvavio.arch.tools.unitconversion;

/**
 * US LIQUIDVOLUME units; the unit code is the ordinal, the factor is to the base unit of the type.
 */
public class USLiquidVolumeMeasurementSystem extends AbstractMeasurementSystem {

    public enum Units implements AbstractMeasurementSystem.Unit {
        FLUID_OUNCE("fl oz", "fluid ounce", 29.5735295625), CUP("cup", "cup", 236.5882365), PINT("pt", "pint", 473.176473), QUART("qt", "quart", 946.352946), GALLON("gal", "gallon", 3785.411784);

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

    public static final USLiquidVolumeMeasurementSystem INSTANCE = new USLiquidVolumeMeasurementSystem();

    private USLiquidVolumeMeasurementSystem() {
        super(MeasurementSysFactory.System.US, MeasurementSysFactory.Type.LIQUIDVOLUME);
    }

    @Override
    public Unit[] getUnits() {
        return Units.values();
    }
}
