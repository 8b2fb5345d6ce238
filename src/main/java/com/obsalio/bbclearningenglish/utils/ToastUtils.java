package com.obsalio.bbclearningenglish.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    /**
     * Shows a short toast; any exception, such as calling from a thread without a Looper, is
     * printed and not rethrown.
     */
    public static void showToast(Context context, String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
