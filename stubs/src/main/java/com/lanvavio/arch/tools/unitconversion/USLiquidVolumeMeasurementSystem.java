package com.lanvavio.arch.tools.unitconversion;

/**
 * US LIQUIDVOLUME units: symbol, name and factor to the base unit of the type; the unit code is the ordinal.
 */
public class USLiquidVolumeMeasurementSystem extends AbstractMeasurementSystem {

    public enum Units {
        FLUID_OUNCE, CUP, PINT, QUART, GALLON;

        public int val() {
            return ordinal();
        }
    }

    public static final USLiquidVolumeMeasurementSystem INSTANCE = new USLiquidVolumeMeasurementSystem();

    private USLiquidVolumeMeasurementSystem() {
        super(MeasurementSysFactory.System.US, MeasurementSysFactory.Type.LIQUIDVOLUME, new Object[][]{
                {"fl oz", "fluid ounce", 29.5735295625},
                {"cup", "cup", 236.5882365},
                {"pt", "pint", 473.176473},
                {"qt", "quart", 946.352946},
                {"gal", "gallon", 3785.411784}});
    }
}
