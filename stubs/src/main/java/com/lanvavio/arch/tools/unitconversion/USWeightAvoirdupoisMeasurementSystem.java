package com.lanvavio.arch.tools.unitconversion;

/**
 * US WEIGHT units: symbol, name and factor to the base unit of the type; the unit code is the ordinal.
 */
public class USWeightAvoirdupoisMeasurementSystem extends AbstractMeasurementSystem {

    public enum Units {
        OUNCE, POUND;

        public int val() {
            return ordinal();
        }
    }

    public static final USWeightAvoirdupoisMeasurementSystem INSTANCE = new USWeightAvoirdupoisMeasurementSystem();

    private USWeightAvoirdupoisMeasurementSystem() {
        super(MeasurementSysFactory.System.US, MeasurementSysFactory.Type.WEIGHT, new Object[][]{
                {"oz", "ounce", 28.349523125},
                {"lb", "pound", 453.59237}});
    }
}
