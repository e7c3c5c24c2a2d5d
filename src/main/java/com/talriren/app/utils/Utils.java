package com.talriren.app.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Message list helpers: the time format of a message and a non-empty check.
 */
public class Utils {

    public static DateFormat getDefaultDateFormat() {
        return new SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault());
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
