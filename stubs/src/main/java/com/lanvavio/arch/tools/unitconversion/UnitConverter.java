package com.lanvavio.arch.tools.unitconversion;

/**
 * Converts values between a unit of one system and a unit of another system of the same type.
 */
public class UnitConverter {

    private final AbstractMeasurementSystem from;
    private final AbstractMeasurementSystem to;

    /** Converts within one system. */
    public UnitConverter(AbstractMeasurementSystem system) {
        this(system, system);
    }

    public UnitConverter(AbstractMeasurementSystem from, AbstractMeasurementSystem to) {
        if (from.getType() != to.getType()) {
            throw new IllegalArgumentException("Cannot convert " + from.getType() + " to " + to.getType());
        }
        this.from = from;
        this.to = to;
    }

    public double convertDouble(int fromUnit, int toUnit, double value) {
        return to.fromBase(toUnit, from.toBase(fromUnit, value));
    }
}
