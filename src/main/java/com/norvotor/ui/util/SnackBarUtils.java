/*
 * Shows a short or long Snackbar with the given message, anchored to the given view.
 */
package com.norvotor.ui.util;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackBarUtils {
    public static void show(View view, String msg){
        Snackbar.make(view,msg, Snackbar.LENGTH_SHORT).show();
    }
    public static void showLong(View view, String msg){
        Snackbar.make(view,msg, Snackbar.LENGTH_LONG).show();
    }
}
