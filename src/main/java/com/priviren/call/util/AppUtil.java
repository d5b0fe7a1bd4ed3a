/*
 * Static helpers: an API level 21 check, text cleanup before speech, and an all-digits test.
 */
package com.priviren.call.util;

import android.os.Build;

import java.util.regex.Pattern;

public class AppUtil {

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Example: " a<br/>b " becomes "a\nb".
     */
    public static String formatText(String text) {
        if (text.contains("<br/>")) {
            return text.replace("<br/>", "\n").trim();
        } else {
            return text.trim();
        }
    }

    /**
     * Example: "10086" gives true; "", "10-86" and "+86" give false.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("^\\d+$");
        return pattern.matcher(str).find();
    }
}
