package com.lanvavio.arch.tools.unitconversion;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;

import java.util.Locale;

/**
 * A number in a unit of a measurement system, e.g. 250 g. Persisted as its system, type and
 * unit codes and its number.
 */
@com.lanvavio.arch.db.annotations.DbFactory(factoryType = MeasurementValue.DbFactory.class)
public class MeasurementValue implements s, Parcelable {

    public static class DbFactory implements t<MeasurementValue> {
        @Override
        public MeasurementValue create() {
            return new MeasurementValue();
        }
    }

    /** System, type and unit of a value, without the number. */
    public static class ValueSpec {
        private final MeasurementSysFactory.System sys;
        private final MeasurementSysFactory.Type type;
        private final int unit;

        public ValueSpec(MeasurementSysFactory.System sys, MeasurementSysFactory.Type type, int unit) {
            this.sys = sys;
            this.type = type;
            this.unit = unit;
        }

        public MeasurementSysFactory.System getSys() {
            return sys;
        }

        public MeasurementSysFactory.Type getType() {
            return type;
        }

        public int getUnit() {
            return unit;
        }
    }

    public static final Creator<MeasurementValue> CREATOR = new Creator<MeasurementValue>() {
        @Override
        public MeasurementValue createFromParcel(Parcel in) {
            return new MeasurementValue(MeasurementSysFactory.System.values()[in.readInt()],
                    MeasurementSysFactory.Type.values()[in.readInt()], in.readInt(), in.readDouble());
        }

        @Override
        public MeasurementValue[] newArray(int size) {
            return new MeasurementValue[size];
        }
    };

    @DbField(id = "sys")
    private int sys;

    @DbField(id = "type")
    private int type;

    @DbField(id = "unit")
    private int unit;

    @DbField(id = "val")
    private double val;

    private i<MeasurementValue> dbId;

    /** 0 g. */
    public MeasurementValue() {
        this(MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.WEIGHT,
                MetricWeightMeasurementSystem.Units.GRAMM.val(), 0);
    }

    public MeasurementValue(MeasurementSysFactory.System sys, MeasurementSysFactory.Type type, int unit) {
        this(sys, type, unit, 0);
    }

    public MeasurementValue(MeasurementSysFactory.System sys, MeasurementSysFactory.Type type, int unit, double val) {
        this.sys = sys.val();
        this.type = type.val();
        this.unit = unit;
        this.val = val;
    }

    public MeasurementSysFactory.System getSys() {
        return MeasurementSysFactory.System.values()[sys];
    }

    public MeasurementSysFactory.Type getType() {
        return MeasurementSysFactory.Type.values()[type];
    }

    public int getUnitVal() {
        return unit;
    }

    public double getVal() {
        return val;
    }

    public void setVal(double val) {
        this.val = val;
    }

    public AbstractMeasurementSystem.Unit getUnit() {
        return MeasurementSysFactory.create(getSys(), getType()).getUnit(unit);
    }

    public String getUnitString() {
        return getUnit().getUnit();
    }

    @Override
    public i<MeasurementValue> getDbId() {
        return dbId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends s> void setDbId(i<T> id) {
        dbId = (i<MeasurementValue>) (i<?>) id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MeasurementValue)) {
            return false;
        }
        MeasurementValue other = (MeasurementValue) o;
        return sys == other.sys && type == other.type && unit == other.unit
                && Double.compare(val, other.val) == 0;
    }

    @Override
    public int hashCode() {
        return ((sys * 31 + type) * 31 + unit) * 31 + Double.hashCode(val);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s %s", val, getUnitString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(sys);
        out.writeInt(type);
        out.writeInt(unit);
        out.writeDouble(val);
    }
}
