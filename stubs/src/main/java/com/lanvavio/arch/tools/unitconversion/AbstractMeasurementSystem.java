package com.lanvavio.arch.tools.unitconversion;

/**
 * A system of units for one quantity type. Every unit is given by its factor to one base unit
 * shared by all systems of that type (gram, millilitre, millimetre).
 */
public abstract class AbstractMeasurementSystem {

    public interface Unit {
        int val();

        /** The unit's symbol, e.g. "g". */
        String getUnit();

        String getName();

        /** How many base units one of this unit is. */
        double getFactor();
    }

    private final MeasurementSysFactory.System system;
    private final MeasurementSysFactory.Type type;

    protected AbstractMeasurementSystem(MeasurementSysFactory.System system, MeasurementSysFactory.Type type) {
        this.system = system;
        this.type = type;
    }

    public MeasurementSysFactory.Type getType() {
        return type;
    }

    public abstract Unit[] getUnits();

    public Unit getUnit(int code) {
        for (Unit unit : getUnits()) {
            if (unit.val() == code) {
                return unit;
            }
        }
        throw new IllegalArgumentException("Unknown unit " + code + " in " + system + "/" + type);
    }

    public double toBase(int unit, double value) {
        return value * getUnit(unit).getFactor();
    }

    public double fromBase(int unit, double value) {
        return value / getUnit(unit).getFactor();
    }
}
