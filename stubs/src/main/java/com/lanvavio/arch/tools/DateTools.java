package com.lanvavio.arch.tools;

import java.util.Calendar;

/** Date arithmetic for the expiry texts. */
public final class DateTools {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private DateTools() {
    }

    /**
     * Calendar days from {@code from} to {@code to} in each calendar's own time zone, counted by date
     * (the time of day does not matter): positive when {@code to} is later, e.g. used-by yesterday and
     * now today gives 1.
     */
    public static int daysBetween(Calendar from, Calendar to) {
        return (int) (epochDay(to) - epochDay(from));
    }

    private static long epochDay(Calendar c) {
        long millis = c.getTimeInMillis();
        long local = millis + c.getTimeZone().getOffset(millis);
        return local >= 0 ? local / DAY_MS : (local - DAY_MS + 1) / DAY_MS;
    }
}
