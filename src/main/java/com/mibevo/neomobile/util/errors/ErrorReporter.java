package com.mibevo.neomobile.util.errors;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.ribbon.smartoffice.collaboration.R;

/** Sends a report of the app and device, for support, through the user's choice of app. */
public class ErrorReporter {

    private final Activity activity;

    public ErrorReporter(Activity activity) {
        this.activity = activity;
    }

    public void generateLogs() {
        String report = activity.getString(R.string.app_name) + " on " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, report);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
