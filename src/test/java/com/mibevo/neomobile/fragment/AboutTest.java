/*
 * Robolectric tests for the About pane reached from the settings tab. Each test starts from a
 * signed-in main screen with that pane already open. The tests check the version line and its
 * linked text, and the log filter dialog that opens only on repeated logo taps. They also check
 * the level filter validator by itself. The dialog test reads the saved filter back through the
 * login session store, so whatever the dialog accepts must reach that store.
 */
package com.mibevo.neomobile.fragment;

import static com.mibevo.neomobile.fragment.SettingsTabTest.click;
import static com.mibevo.neomobile.fragment.SettingsTabTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.design.widget.TextInputLayout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.data.AndroidLoginSessionStore;
import com.mibevo.neomobile.login.SignInTest;
import com.mibevo.neomobile.storage.validation.LevelLogFilterValidator;
import com.ribbon.smartoffice.collaboration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private MainActivity main;

    @Before
    public void setUp() {
        // Runs the sign-in test's own setUp first, so that startSignedIn starts from the state
        // that test expects.
        new SignInTest().setUp();
        main = openSettings(SignInTest.startSignedIn());
        // Setup fails early if the About row does not put an AboutDetailFragment in the main
        // container, because every later findViewById call expects that pane.
        assertTrue(click(main, R.id.settings_tab_about) instanceof AboutDetailFragment);
    }

    /** Taps the logo four times; returns the log filter dialog. */
    private AlertDialog openLogFilter() {
        View logo = main.findViewById(R.id.about_layout_logo);
        // Three taps must not open anything; the null check after idling shows the dialog appears
        // on the fourth tap and not before.
        for (int i = 0; i < 3; i++) {
            logo.performClick();
        }
        // Idling the main looper runs any work the taps posted, so a dialog queued by them would
        // already be registered by now.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        logo.performClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsVersionAndTextWithLinks() {
        assertEquals("Version 19.5.3 (7)", ((TextView) main.findViewById(R.id.about_layout_version)).getText().toString());
        Spanned text = (Spanned) ((TextView) main.findViewById(R.id.about_mibevo_neo_text)).getText();
        assertTrue(text.getSpans(0, text.length(), URLSpan.class).length > 0);
    }

    @Test
    public void logFilterIsSavedOnlyWhenValid() {
        AlertDialog dialog = openLogFilter();
        TextView input = dialog.findViewById(R.id.log_filter_dialog_input);
        TextInputLayout layout = dialog.findViewById(R.id.log_filter_dialog_input_layout);
        // The dialog opens showing the stored filter, which is "info" for a freshly signed-in
        // session.
        assertEquals("info", input.getText().toString());

        // An unknown level keeps the dialog open and puts the error text on the layout. Any
        // further edit clears the error, as the single appended space shows.
        input.setText("loud");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.LOG__filter_input_error), layout.getError().toString());
        assertTrue(dialog.isShowing());
        input.append(" ");
        assertNull(layout.getError());

        // Two space-separated entries pass, one a plain level and one level@category. After the
        // looper idles, the dialog is closed and the exact text comes back from the session store.
        input.setText("warning debug@Portal");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("warning debug@Portal", new AndroidLoginSessionStore(RuntimeEnvironment.getApplication()).getFilter());
    }

    @Test
    public void validatorAcceptsLevelsOptionallyPerCategory() {
        LevelLogFilterValidator validator = new LevelLogFilterValidator();
        // Entries are separated by whitespace, and leading or trailing blanks are allowed. Empty
        // or blank input fails, as do commas, an empty category after @ and unknown level names.
        assertTrue(validator.isValid("warning"));
        assertTrue(validator.isValid(" all@Portal  debug@ui.main "));
        assertFalse(validator.isValid(""));
        assertFalse(validator.isValid("   "));
        assertFalse(validator.isValid("warning,info"));
        assertFalse(validator.isValid("debug@"));
        assertFalse(validator.isValid("loud@Portal"));
    }
}
