package com.lanvavio.arch.mvvm.vm;

import java.text.DateFormat;
import java.util.Date;

/** A date shown as text through a DateFormat; null while the date is null. Follows the date. */
public class FormattedDateVM extends SimpleValueVM<String> {

    private final DateFormat format;
    private final SimpleValueVM<Date> source;

    public FormattedDateVM(DateFormat format, SimpleValueVM<Date> source) {
        super(String.class, null);
        this.format = format;
        this.source = source;
        source.addViewModelListener((vm, emitter) -> notifyViewModelDirty());
    }

    @Override
    protected String currentValue() {
        Date date = source.get();
        return date != null ? format.format(date) : null;
    }
}
