/*
 * Stand-in for ViseLog of the outside logging library in package com.vise.log (no registry here
 * serves it). Written from this app's callers: each level writes any object to android.util.Log
 * under one fixed tag. Arrays, also inside collections, are written element by element.
 */
package com.vise.log;

import android.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.StringJoiner;

public final class ViseLog {

    private static final String TAG = "ViseLog";

    private ViseLog() {
    }

    public static void d(Object message) {
        Log.d(TAG, text(message));
    }

    public static void i(Object message) {
        Log.i(TAG, text(message));
    }

    public static void e(Object message) {
        Log.e(TAG, text(message));
    }

    private static String text(Object message) {
        if (message instanceof Object[]) {
            return Arrays.deepToString((Object[]) message);
        }
        if (message instanceof Collection) {
            StringJoiner joiner = new StringJoiner(", ", "[", "]");
            for (Object item : (Collection<?>) message) {
                joiner.add(text(item));
            }
            return joiner.toString();
        }
        return String.valueOf(message);
    }
}
