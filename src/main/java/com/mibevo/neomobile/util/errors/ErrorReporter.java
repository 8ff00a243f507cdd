/*
 * Joins Logger's kept lines into one plain-text message with a subject and opens a chooser so the
 * user can send it. The generateLogs call is logged before the lines are read, so it appears as
 * the last kept line.
 */
package com.mibevo.neomobile.util.errors;

import android.content.Context;
import android.content.Intent;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.Logger;

import javax.inject.Inject;

/** Generates the app's recent log and hands it to an app the user picks (mail, chat) for support. */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private final Context context;

    @Inject
    public ErrorReporter(Context context) {
        this.context = context;
    }

    public void generateLogs() {
        Logger.info(TAG, "generateLogs");
        StringBuilder log = new StringBuilder();
        for (String line : Logger.recentLines()) {
            log.append(line).append('\n');
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.SETTINGS__logs_subject))
                .putExtra(Intent.EXTRA_TEXT, log.toString());
        // NEW_TASK is added because the injected context may not be an activity, and starting an
        // activity from a non-activity context needs that flag.
        context.startActivity(Intent.createChooser(send, context.getString(R.string.SETTINGS__send_logs))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
