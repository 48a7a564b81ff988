/*
 * Thin wrappers that build a Toast and show it at once. The two-argument forms default to
 * Toast.LENGTH_SHORT, and the resource-id form resolves its text through the given context first.
 */
package com.norrevik.controllerorder.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts unless a duration is given (Toast.LENGTH_SHORT 0, Toast.LENGTH_LONG 1).
 */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int messageId) {
        showToast(context, context.getString(messageId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
