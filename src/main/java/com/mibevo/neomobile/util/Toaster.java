/*
 * Keeps the application context rather than the caller's, so a long-lived Toaster holds no
 * activity; both overloads use the short duration.
 */
package com.mibevo.neomobile.util;

import android.content.Context;
import android.widget.Toast;

/** Shows short toasts. */
public class Toaster {

    private final Context context;

    public Toaster(Context context) {
        this.context = context.getApplicationContext();
    }

    public void show(int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public void show(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
