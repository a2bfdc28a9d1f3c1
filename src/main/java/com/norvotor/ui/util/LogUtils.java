/*
 * Writes error-level log messages under one fixed tag.
 */
package com.norvotor.ui.util;

import android.util.Log;

public class LogUtils {
    public static void e(String msg){
        Log.e("tag",msg);
    }
}
