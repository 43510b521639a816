package com.lanvavio.arch.mvvm.vm;

/**
 * A text made by String.format from a format and the values of other view models; it follows
 * them. set() gives a new format.
 */
public class StringFormatVM extends SimpleValueVM<String> {

    private final SimpleValueVM<?>[] args;

    public StringFormatVM(String format, SimpleValueVM<?>... args) {
        super(String.class, format);
        this.args = args != null ? args : new SimpleValueVM<?>[0];
        DependentValueVM.follow(this, this.args);
    }

    @Override
    protected String currentValue() {
        String format = super.currentValue();
        if (format == null) {
            return null;
        }
        Object[] values = new Object[args.length];
        for (int n = 0; n < args.length; n++) {
            values[n] = args[n] != null ? args[n].get() : null;
        }
        return String.format(format, values);
    }
}
