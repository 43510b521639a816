package com.lanvavio.arch.tools.vm;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;

import java.lang.reflect.Field;

/**
 * View model of a measurement value (a number in a unit, e.g. 250 g): the number, the measurement
 * type and system, the unit code, the unit's symbol and the unit text shown after the number (the
 * postfix when one is set, e.g. "g/piece", else the symbol). A measurement value is saved with its
 * owner, so commit() only writes the values into the model.
 */
public class MeasurementValueVM extends ComplexViewModel<MeasurementValue> {

    public static class VmFactory implements ComplexViewModel.ViewModelFactory<MeasurementValueVM, MeasurementValue> {
        @Override
        public MeasurementValueVM create(MVVM mvvm, MeasurementValue model) {
            return new MeasurementValueVM(mvvm, model);
        }
    }

    private SimpleValueVM<Double> valueVM;
    private SimpleValueVM<Integer> typeVM;
    private SimpleValueVM<Integer> sysVM;
    private SimpleValueVM<Integer> unitValVM;
    private SimpleValueVM<String> unitVM;
    private SimpleValueVM<String> unitPostfixVM;
    private SimpleValueVM<String> txtUnitVM;

    public MeasurementValueVM(MVVM mvvm, MeasurementValue model) {
        super(mvvm, model);
    }

    @Override
    public void setModel(MeasurementValue model) {
        for (IViewModel<?> old : new IViewModel<?>[]{valueVM, typeVM, sysVM, unitValVM, unitVM, unitPostfixVM, txtUnitVM}) {
            if (old != null) {
                unregisterChildVM(old);
            }
        }
        super.setModel(model);
        if (model == null) {
            return;
        }
        valueVM = bound(model, "val", Double.class, model.getVal());
        typeVM = bound(model, "type", Integer.class, model.getType().val());
        sysVM = bound(model, "sys", Integer.class, model.getSys().val());
        unitValVM = bound(model, "unit", Integer.class, model.getUnitVal());
        unitVM = new SimpleValueVM<String>(String.class, null) {
            @Override
            protected String currentValue() {
                return unitSymbol();
            }
        };
        unitPostfixVM = new SimpleValueVM<>(String.class, null);
        txtUnitVM = new SimpleValueVM<String>(String.class, null) {
            @Override
            protected String currentValue() {
                String postfix = unitPostfixVM.get();
                return postfix != null && !postfix.isEmpty() ? postfix : unitVM.get();
            }
        };
        for (SimpleValueVM<?> source : new SimpleValueVM<?>[]{typeVM, sysVM, unitValVM}) {
            source.addViewModelListener((vm, emitter) -> {
                unitVM.notifyViewModelDirty();
                txtUnitVM.notifyViewModelDirty();
            });
        }
        unitPostfixVM.addViewModelListener((vm, emitter) -> txtUnitVM.notifyViewModelDirty());
        registerChildVM(unitVM);
        registerChildVM(unitPostfixVM);
        registerChildVM(txtUnitVM);
    }

    private <T> SimpleValueVM<T> bound(MeasurementValue model, String fieldName, Class<T> type, T value) {
        SimpleValueVM<T> vm = new SimpleValueVM<>(type, value);
        try {
            Field field = MeasurementValue.class.getDeclaredField(fieldName);
            vm.bindToField(model, field);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
        registerChildVM(vm);
        return vm;
    }

    private String unitSymbol() {
        try {
            return MeasurementSysFactory.create(MeasurementSysFactory.System.values()[sysVM.get()],
                    MeasurementSysFactory.Type.values()[typeVM.get()]).getUnit(unitValVM.get()).getUnit();
        } catch (RuntimeException e) {
            return "";
        }
    }

    public SimpleValueVM<Double> getValueVM() {
        return valueVM;
    }

    public SimpleValueVM<Integer> getTypeVM() {
        return typeVM;
    }

    public SimpleValueVM<String> getUnitVM() {
        return unitVM;
    }

    public SimpleValueVM<String> getUnitPostfixVM() {
        return unitPostfixVM;
    }

    public SimpleValueVM<String> getTxtUnitVM() {
        return txtUnitVM;
    }

    /** The current (edited) value as a new measurement value. */
    public MeasurementValue get() {
        return new MeasurementValue(MeasurementSysFactory.System.values()[sysVM.get()],
                MeasurementSysFactory.Type.values()[typeVM.get()], unitValVM.get(), valueVM.get());
    }

    /** Takes over number, type, system and unit of the given value (an edit, as if typed in). */
    public void set(MeasurementValue value) {
        if (value == null) {
            return;
        }
        sysVM.set(value.getSys().val());
        typeVM.set(value.getType().val());
        unitValVM.set(value.getUnitVal());
        valueVM.set(value.getVal());
    }

    /** Writes the values into the model; its owner's save stores it. */
    @Override
    public void commit() {
        writeBack();
        clearDirty();
    }
}
