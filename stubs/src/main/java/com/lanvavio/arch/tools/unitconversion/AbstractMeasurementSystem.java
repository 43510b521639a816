package com.lanvavio.arch.tools.unitconversion;

/**
 * A system of units for one quantity type. Every unit is given by its factor to one base unit
 * shared by all systems of that type (gram, millilitre, millimetre); a unit's code is its place in the system.
 */
public abstract class AbstractMeasurementSystem {

    public static class Unit {
        private final int val;
        private final String unit;
        private final String name;
        private final double factor;

        Unit(int val, String unit, String name, double factor) {
            this.val = val;
            this.unit = unit;
            this.name = name;
            this.factor = factor;
        }

        public int val() {
            return val;
        }

        /** The unit's symbol, e.g. "g". */
        public String getUnit() {
            return unit;
        }

        public String getName() {
            return name;
        }
    }

    private final MeasurementSysFactory.System system;
    private final MeasurementSysFactory.Type type;
    private final Unit[] units;

    /** Each unit as symbol, name and how many base units one of it is: {"g", "gram", 1.0}, ... */
    protected AbstractMeasurementSystem(MeasurementSysFactory.System system, MeasurementSysFactory.Type type, Object[][] units) {
        this.system = system;
        this.type = type;
        this.units = new Unit[units.length];
        for (int code = 0; code < units.length; code++) {
            this.units[code] = new Unit(code, (String) units[code][0], (String) units[code][1], ((Number) units[code][2]).doubleValue());
        }
    }

    public MeasurementSysFactory.Type getType() {
        return type;
    }

    public Unit getUnit(int code) {
        if (code < 0 || code >= units.length) {
            throw new IllegalArgumentException("Unknown unit " + code + " in " + system + "/" + type);
        }
        return units[code];
    }

    public double toBase(int unit, double value) {
        return value * getUnit(unit).factor;
    }

    public double fromBase(int unit, double value) {
        return value / getUnit(unit).factor;
    }
}
