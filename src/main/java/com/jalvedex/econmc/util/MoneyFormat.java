/*
 * Turns a long amount into a short display string. Values under a million get comma grouping;
 * larger ones are scaled to millions, billions or trillions with up to three decimals and an m, b
 * or t suffix.
 */
package com.jalvedex.econmc.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MoneyFormat {
    private static final DecimalFormat GROUPED =
            new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));

    // Up to 3 decimals, trims trailing zeros
    private static final DecimalFormat SHORT =
            new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US));

    public static String format(long amount) {
        long abs = Math.abs(amount);
        String sign = amount < 0 ? "-" : "";

        if (abs < 1_000_000L) {
            return sign + GROUPED.format(abs);
        } else if (abs < 1_000_000_000L) {
            // For example, 1,234,567 gives 1.234567, which is formatted to 1.235 and shown as
            // 1.235m, while 1,500,000 shows as 1.5m.
            double v = (double) abs / 1_000_000d;
            return sign + trimZeros(SHORT.format(v)) + "m";
        } else if (abs < 1_000_000_000_000L) {
            double v = (double) abs / 1_000_000_000d;
            return sign + trimZeros(SHORT.format(v)) + "b";
        } else {
            double v = (double) abs / 1_000_000_000_000d;
            return sign + trimZeros(SHORT.format(v)) + "t";
        }
    }

    private static String trimZeros(String s) {
        if (s.indexOf('.') >= 0) {
            // Trailing zeros go first and then a bare point, so 2.000 becomes 2; the point check
            // keeps whole numbers like 100 intact.
            s = s.replaceAll("0+$", "");
            s = s.replaceAll("\\.$", "");
        }
        return s;
    }
}
