/*
 * Click listener that delegates to the fragment's reporter to generate the support logs. It does
 * nothing else with the click.
 */
package com.mibevo.neomobile.fragment;

import android.view.View;

/** The settings tab's support row: generates the logs for support. */
final class DiagnosticsClickListener implements View.OnClickListener {

    private final SettingsTabFragment fragment;

    DiagnosticsClickListener(SettingsTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.reporter.generateLogs();
    }
}
