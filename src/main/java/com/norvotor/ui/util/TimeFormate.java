package com.norvotor.ui.util;

import java.util.Locale;

/**
 * Seconds to "mm:ss", or "h:mm:ss" from one hour on. Negative values count as 0.
 */
public class TimeFormate {
    public static String Formate(int seconds) {
        if (seconds < 0) seconds = 0;
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
