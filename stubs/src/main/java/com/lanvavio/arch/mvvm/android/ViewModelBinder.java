/*
 * Ties views found by id under a root to value view models that getters pull from one view model,
 * and registers itself with the activity so the activity can refresh or end it. Each bind method
 * wraps a view and its value in a Binding stored under a key of kind and view id, so binding the
 * same view the same way detaches the older entry first. Attaching listens to the value and shows
 * it at once; value changes are shown directly on the main looper, otherwise posted to it. Text
 * and checked bindings write user edits back, with a showing flag keeping their own updates from
 * echoing into the value.
 */
package com.lanvavio.arch.mvvm.android;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.arch.mvvm.Getter;
import com.lanvavio.arch.mvvm.ViewModelListener;
import com.lanvavio.arch.mvvm.binding.CustomBinding;
import com.lanvavio.arch.mvvm.command.CommandBinding;
import com.lanvavio.arch.mvvm.vm.GenericVM;
import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;
import com.lanvavio.arch.tools.vm.MeasurementValueVM;
import com.lanvavio.arch.ui.widget.MeasurementValueControl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Binds the views below a root view (found by id) to value view models that getters pick out of
 * one view model. Every change of a value shows in its view, on the UI thread whatever thread made
 * it; edits of an EditText and checks of a CompoundButton go back into the value. Binding a view a
 * second time the same way replaces the first binding.
 */
public class ViewModelBinder<VM> {

    private static final String TAG = ViewModelBinder.class.getSimpleName();

    private final MVVMActivity activity;
    private final View root;
    private final VM viewModel;
    private final Map<String, Binding> bindings = new LinkedHashMap<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public ViewModelBinder(MVVMActivity activity, View root, VM viewModel) {
        this.activity = activity;
        this.root = root;
        this.viewModel = viewModel;
        if (activity != null) {
            activity.addBinder(this);
        }
    }

    View getRoot() {
        return root;
    }

    /** Text of a TextView; an EditText also writes what is typed back (parsed as the type). */
    public <T> void bindView(Class<T> type, int viewId, Getter<? super VM, T> getter) {
        View view = find(viewId);
        SimpleValueVM<T> source = value(getter);
        if (view instanceof TextView && source != null) {
            add("text", viewId, new TextBinding<>(type, (TextView) view, source));
        }
    }

    /** VISIBLE while the flag is true, else GONE. */
    public void bindVisibility(int viewId, Getter<? super VM, Boolean> getter) {
        View view = find(viewId);
        SimpleValueVM<Boolean> source = value(getter);
        if (view != null && source != null) {
            add("visibility", viewId, new Binding(source) {
                @Override
                void show() {
                    view.setVisibility(Boolean.TRUE.equals(source.get()) ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /** Enabled while the flag is true. */
    public void bindEnabled(int viewId, Getter<? super VM, Boolean> getter) {
        View view = find(viewId);
        SimpleValueVM<Boolean> source = value(getter);
        if (view != null && source != null) {
            add("enabled", viewId, new EnabledBinding(view, source));
        }
    }

    /** Checked state of a CompoundButton, both ways. */
    public void bindBoolean(int viewId, Getter<? super VM, Boolean> getter) {
        View view = find(viewId);
        SimpleValueVM<Boolean> source = value(getter);
        if (view instanceof CompoundButton && source != null) {
            add("checked", viewId, new CheckedBinding((CompoundButton) view, source));
        }
    }

    /** A command's view is enabled while the command's flag is true. */
    public void bindCommand(int viewId, CommandBinding command) {
        View view = find(viewId);
        SimpleValueVM<Boolean> source = viewModel instanceof IViewModel
                ? command.getGetter().getVM((IViewModel<?>) viewModel) : null;
        if (view != null && source != null) {
            add("command", viewId, new EnabledBinding(view, source));
        }
    }

    /** Calls the binding's updater with the view and every new value. */
    public <T> void bindCustom(int viewId, CustomBinding<T> custom) {
        View view = find(viewId);
        SimpleValueVM<T> source = viewModel instanceof IViewModel
                ? custom.getGetter().getVM((IViewModel<?>) viewModel) : null;
        if (view != null && source != null) {
            add("custom", viewId, new Binding(source) {
                @Override
                void show() {
                    custom.getUpdater().update(view, source.get());
                }
            });
        }
    }

    /** Hands a measurement view model to its MeasurementValueControl. */
    public void bindMeasurement(int viewId, MeasurementValueVM measurement) {
        View view = find(viewId);
        if (view instanceof MeasurementValueControl && measurement != null) {
            add("measurement", viewId, new MeasurementBinding((MeasurementValueControl) view, measurement));
        }
    }

    /** Ends every binding: the views keep what they show but follow the view models no more. */
    public void unbind() {
        for (Binding binding : new ArrayList<>(bindings.values())) {
            binding.detach();
        }
        bindings.clear();
        if (activity != null) {
            activity.removeBinder(this);
        }
    }

    /** Shows the current values in all bound views. */
    public void updateViews() {
        for (Binding binding : new ArrayList<>(bindings.values())) {
            binding.showOnUiThread();
        }
    }

    private View find(int viewId) {
        View view = root != null ? root.findViewById(viewId) : null;
        if (view == null) {
            Log.w(TAG, "No view to bind with id " + viewId);
        }
        return view;
    }

    private <T> SimpleValueVM<T> value(Getter<? super VM, T> getter) {
        return viewModel != null ? getter.getVM(viewModel) : null;
    }

    private void add(String kind, int viewId, Binding binding) {
        Binding old = bindings.put(kind + ":" + viewId, binding);
        if (old != null) {
            old.detach();
        }
        binding.attach();
    }

    /** One view following one value. */
    private abstract class Binding implements ViewModelListener {
        private final IViewModel<?> source;

        Binding(IViewModel<?> source) {
            this.source = source;
        }

        /** Value -> view; runs on the UI thread. */
        abstract void show();

        void attach() {
            source.addViewModelListener(this);
            showOnUiThread();
        }

        void detach() {
            if (source instanceof GenericVM) {
                ((GenericVM<?>) source).removeViewModelListener(this);
            }
        }

        void showOnUiThread() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                show();
            } else {
                uiHandler.post(this::show);
            }
        }

        @Override
        public void notifyViewModelDirty(IViewModel<?> vm, ViewModelListener emitter) {
            showOnUiThread();
        }
    }

    private class EnabledBinding extends Binding {
        private final View view;
        private final SimpleValueVM<Boolean> source;

        EnabledBinding(View view, SimpleValueVM<Boolean> source) {
            super(source);
            this.view = view;
            this.source = source;
        }

        @Override
        void show() {
            view.setEnabled(Boolean.TRUE.equals(source.get()));
        }
    }

    private class TextBinding<T> extends Binding implements TextWatcher {
        private final Class<T> type;
        private final TextView view;
        private final SimpleValueVM<T> source;
        private boolean showing;

        TextBinding(Class<T> type, TextView view, SimpleValueVM<T> source) {
            super(source);
            this.type = type;
            this.view = view;
            this.source = source;
        }

        @Override
        void attach() {
            super.attach();
            if (view instanceof EditText) {
                view.addTextChangedListener(this);
            }
        }

        @Override
        void detach() {
            super.detach();
            view.removeTextChangedListener(this);
        }

        @Override
        void show() {
            T value = source.get();
            // What is being typed stays as it is while it already stands for the value.
            if (view instanceof EditText && value != null && value.equals(parse(view.getText().toString()))) {
                return;
            }
            showing = true;
            try {
                view.setText(format(value));
            } finally {
                showing = false;
            }
        }

        private String format(T value) {
            if (value == null) {
                return "";
            }
            if (value instanceof Double || value instanceof Float) {
                return BigDecimal.valueOf(((Number) value).doubleValue()).stripTrailingZeros().toPlainString();
            }
            return value.toString();
        }

        /** The typed text as the value's type; null when it is no such value (e.g. empty). */
        private Object parse(String text) {
            String t = text.trim();
            try {
                if (type == Long.class) {
                    return Long.valueOf(t);
                } else if (type == Integer.class) {
                    return Integer.valueOf(t);
                } else if (type == Double.class) {
                    return Double.valueOf(t);
                } else if (type == Float.class) {
                    return Float.valueOf(t);
                }
            } catch (NumberFormatException e) {
                return null;
            }
            return text;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (showing) {
                return;
            }
            Object value = parse(s.toString());
            // Text that is no value of the type (e.g. an emptied number field) leaves the value as it was.
            if (value != null) {
                source.set(type.cast(value));
            }
        }
    }

    private class CheckedBinding extends Binding implements CompoundButton.OnCheckedChangeListener {
        private final CompoundButton view;
        private final SimpleValueVM<Boolean> source;
        private boolean showing;

        CheckedBinding(CompoundButton view, SimpleValueVM<Boolean> source) {
            super(source);
            this.view = view;
            this.source = source;
        }

        @Override
        void attach() {
            super.attach();
            view.setOnCheckedChangeListener(this);
        }

        @Override
        void detach() {
            super.detach();
            view.setOnCheckedChangeListener(null);
        }

        @Override
        void show() {
            showing = true;
            try {
                view.setChecked(Boolean.TRUE.equals(source.get()));
            } finally {
                showing = false;
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (!showing) {
                source.set(isChecked);
            }
        }
    }

    private class MeasurementBinding extends Binding {
        private final MeasurementValueControl view;
        private final MeasurementValueVM measurement;

        MeasurementBinding(MeasurementValueControl view, MeasurementValueVM measurement) {
            super(measurement);
            this.view = view;
            this.measurement = measurement;
        }

        @Override
        void show() {
            if (view.getViewModel() != measurement) {
                view.setViewModel(measurement);
            }
        }

        @Override
        void detach() {
            super.detach();
            if (view.getViewModel() == measurement) {
                view.setViewModel(null);
            }
        }
    }
}
