package com.cybedex.utils;

import android.content.Context;

import com.cybedex.MyleApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class StringUtils {
    private StringUtils() {
        // This is a utility class
    }

    public static String getString(int resId) {
        // Resolves through the application context, so no activity is needed.
        return MyleApplication.instance.getString(resId);
    }

    /**
     * The whole asset as UTF-8 text, line ends kept; an empty string when it can't be read.
     */
    public static String readAsset(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The asset is read in 4 KB chunks, so its size need not be known beforehand.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            // Decoded once, after all the bytes are collected, so a character split across two
            // reads stays whole.
            return bos.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.mLogE(StringUtils.class.getSimpleName(), "Unable to read asset " + fileName, e);
            // An unreadable asset and an empty one both give "".
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // A failed close does not change the result already returned.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The day of the given time in the user's long date format, e.g. "March 5, 2024".
     */
    public static String getDateString(long time, Context context) {
        // Uses the user's date format settings from the context, in the device's time zone.
        return android.text.format.DateFormat.getLongDateFormat(context).format(new Date(time));
    }
}
