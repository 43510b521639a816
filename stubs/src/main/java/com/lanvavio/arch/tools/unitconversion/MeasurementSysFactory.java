package com.lanvavio.arch.tools.unitconversion;

/**
 * Finds the measurement system of a system and type, and makes values of one fixed
 * system, type and unit.
 */
public class MeasurementSysFactory {

    /** The codes are the ordinals: they are stored in the database. */
    public enum System {
        METRIC, US, MIXED;

        public int val() {
            return ordinal();
        }
    }

    /** The codes are the ordinals: they are stored in the database. */
    public enum Type {
        WEIGHT, LIQUIDVOLUME, LENGTH;

        public int val() {
            return ordinal();
        }
    }

    private final MeasurementValue.ValueSpec spec;

    public MeasurementSysFactory(MeasurementValue.ValueSpec spec) {
        this.spec = spec;
    }

    public MeasurementValue val(double value) {
        return new MeasurementValue(spec.getSys(), spec.getType(), spec.getUnit(), value);
    }

    public static AbstractMeasurementSystem create(System system, Type type) {
        if (system == System.METRIC) {
            switch (type) {
                case WEIGHT:
                    return MetricWeightMeasurementSystem.INSTANCE;
                case LIQUIDVOLUME:
                    return MetricLiquidVolumeMeasurementSystem.INSTANCE;
                case LENGTH:
                    return MetricLengthMeasurementSystem.INSTANCE;
            }
        }
        else if (system == System.US) {
            switch (type) {
                case WEIGHT:
                    return USWeightAvoirdupoisMeasurementSystem.INSTANCE;
                case LIQUIDVOLUME:
                    return USLiquidVolumeMeasurementSystem.INSTANCE;
                default:
                    break;
            }
        }
        throw new IllegalArgumentException("No measurement system for " + system + "/" + type);
    }
}
