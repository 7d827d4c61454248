package com.cybedex.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

public class DeviceInfo {
    private DeviceInfo() {
        // This is a utility class
    }

    /**
     * The language of the keyboard in use, e.g. "en_US"; the default locale when the keyboard
     * tells none.
     */
    public static Locale getInputLocale(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype subtype = imm.getCurrentInputMethodSubtype();
        // Falls back when there is no subtype or its locale text is missing or empty.
        if (subtype == null || subtype.getLocale() == null || subtype.getLocale().isEmpty()) {
            return Locale.getDefault();
        }
        // Subtype locales are written like "en_US": language, then country.
        String[] parts = subtype.getLocale().split("_");
        // "en" gives a language-only locale. Any part after the country, as in "en_US_x", is
        // dropped.
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
