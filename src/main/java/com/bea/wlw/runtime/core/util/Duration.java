package com.bea.wlw.runtime.core.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A length of time written as number and unit pairs, such as "30 seconds" or
 * "1 hour 15 minutes". Units are second, minute, hour, day, week, month and year, singular or
 * plural; a leading "-" makes the whole duration negative.
 */
public class Duration {

    private static final String[] UNITS =
        { "second", "minute", "hour", "day", "week", "month", "year" };
    /**
     * Seconds per unit, indexed like UNITS. Month and year have no entry because their length
     * depends on the date.
     */
    private static final long[] UNIT_SECONDS = { 1L, 60L, 3600L, 86400L, 604800L };
    private static final int MONTH = 5;
    private static final int YEAR = 6;

    private final int sign;
    /** The seconds of the fixed-length units. */
    private long seconds;
    /** Months and years vary in length, so they are counted from a base date. */
    private int months;
    private int years;

    /**
     * @throws IllegalArgumentException if the text is not a duration
     */
    public Duration(String text) {
        String t = (text == null ? "" : text.trim());
        // The sign covers the whole text, not one pair: "-1 hour 30 minutes" is -5400 seconds.
        sign = t.startsWith("-") ? -1 : 1;
        if(sign < 0)
            t = t.substring(1).trim();
        // Pairs must be complete, so "1 hour 30" has three tokens and is rejected.
        String[] tokens = t.split("\\s+");
        if(t.length() == 0 || tokens.length % 2 != 0)
            throw new IllegalArgumentException("Invalid duration: " + text);
        for(int i = 0; i < tokens.length; i += 2) {
            long n = parseNumber(tokens[i], text);
            int unit = parseUnit(tokens[i + 1], text);
            // Months and years are kept apart from seconds; "1 month 2 days" gives months 1 and
            // seconds 172800.
            if(unit == MONTH)
                months += (int) n;
            else if(unit == YEAR)
                years += (int) n;
            else
                seconds += n * UNIT_SECONDS[unit];
        }
    }

    /**
     * Return the duration in whole seconds, months and years being counted from base (null means
     * now).
     */
    public long convertToSeconds(Date base) {
        long total = seconds;
        if(months != 0 || years != 0) {
            Calendar cal = Calendar.getInstance();
            if(base != null)
                cal.setTime(base);
            long start = cal.getTimeInMillis();
            // Years are added before months from the same base, so Calendar clamps the day: Jan 31
            // plus 1 month gives the last day of February.
            cal.add(Calendar.YEAR, sign * years);
            cal.add(Calendar.MONTH, sign * months);
            // For a negative duration the span is backward; sign turns it into a positive
            // magnitude, and the final sign makes the total negative again.
            total += sign * (cal.getTimeInMillis() - start) / 1000L;
        }
        return sign * total;
    }

    private static long parseNumber(String token, String text) {
        // Only digits are accepted, so a sign or decimal point inside a pair is rejected.
        // Long.parseLong still rejects values too large for a long.
        for(int i = 0; i < token.length(); i++) {
            if(!Character.isDigit(token.charAt(i)))
                throw new IllegalArgumentException("Invalid duration: " + text);
        }
        try {
            return Long.parseLong(token);
        }
        catch(NumberFormatException e) {
            throw new IllegalArgumentException("Invalid duration: " + text);
        }
    }

    private static int parseUnit(String token, String text) {
        // Case is ignored, so "Hours" matches. A trailing "s" is the only plural form accepted.
        String unit = token.toLowerCase();
        for(int i = 0; i < UNITS.length; i++) {
            if(unit.equals(UNITS[i]) || unit.equals(UNITS[i] + "s"))
                return i;
        }
        throw new IllegalArgumentException("Invalid duration: " + text);
    }
}
