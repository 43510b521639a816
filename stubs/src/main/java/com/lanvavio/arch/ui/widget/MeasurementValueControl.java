package com.lanvavio.arch.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.arch.mvvm.ViewModelListener;
import com.lanvavio.arch.tools.vm.MeasurementValueVM;

import java.text.DecimalFormat;
import java.text.ParsePosition;

/**
 * Shows a measurement (number and unit) of a MeasurementValueVM. In FULL mode the number can be
 * edited and goes straight into the view model; READONLY only shows it. Changes of the view model,
 * also from other threads, show at once.
 */
public class MeasurementValueControl extends LinearLayout {

    public enum EditMode {
        FULL, READONLY
    }

    private final EditText valueView;
    private final TextView unitView;
    private final DecimalFormat format = new DecimalFormat("0.###");
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final ViewModelListener listener = (vm, emitter) -> showValues();

    private MeasurementValueVM viewModel;
    private boolean updating;

    public MeasurementValueControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        valueView = new EditText(context);
        valueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        valueView.setEms(5);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        unitView = new TextView(context);
        addView(unitView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        valueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!updating && viewModel != null) {
                    Double value = parse(s.toString());
                    if (value != null) {
                        viewModel.getValueVM().set(value);
                    }
                }
            }
        });
    }

    public void setEditMode(EditMode mode) {
        boolean editable = mode == EditMode.FULL;
        valueView.setEnabled(editable);
        valueView.setFocusable(editable);
        valueView.setFocusableInTouchMode(editable);
    }

    /** Shows this view model from now on; null shows nothing. */
    public void setViewModel(MeasurementValueVM vm) {
        if (viewModel != null) {
            viewModel.getValueVM().removeViewModelListener(listener);
            viewModel.getTxtUnitVM().removeViewModelListener(listener);
        }
        viewModel = vm;
        if (viewModel != null) {
            viewModel.getValueVM().addViewModelListener(listener);
            viewModel.getTxtUnitVM().addViewModelListener(listener);
        }
        showValues();
    }

    public MeasurementValueVM getViewModel() {
        return viewModel;
    }

    private Double parse(String text) {
        ParsePosition position = new ParsePosition(0);
        Number number = format.parse(text.trim(), position);
        return number != null && position.getIndex() == text.trim().length() ? number.doubleValue() : null;
    }

    private void showValues() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(this::showValues);
            return;
        }
        MeasurementValueVM vm = viewModel;
        Double value = vm != null ? vm.getValueVM().get() : null;
        String unit = vm != null ? vm.getTxtUnitVM().get() : null;

        updating = true;
        try {
            // The text being typed stays as it is while it already means the view model's value.
            Double shown = parse(valueView.getText().toString());
            if (value == null || !value.equals(shown)) {
                valueView.setText(value != null ? format.format(value) : "");
            }
            unitView.setText(unit != null ? unit : "");
        } finally {
            updating = false;
        }
    }
}
