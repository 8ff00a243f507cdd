/*
 * Builds the about screen with a fixed version string and a linkified information text. It also
 * counts taps on the logo, and the fourth tap opens the log filter dialog.
 */
package com.mibevo.neomobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.DialOutStrings;

public class AboutFragment extends Fragment implements View.OnClickListener {

    /**
     * Counts taps on the logo since the dialog last opened. The count lives only as long as this
     * fragment instance and is not saved with instance state.
     */
    private int clickCount = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);

        ((TextView) view.findViewById(R.id.about_layout_version)).setText(getString(R.string.ABOUT__version, "19.5.3 (7)"));
        View logoView = view.findViewById(R.id.about_layout_logo);
        logoView.setOnClickListener(this);

        TextView appInformationText = (TextView) view.findViewById(R.id.about_mibevo_neo_text);
        // LinkMovementMethod lets the links in the formatted text respond to taps.
        appInformationText.setMovementMethod(LinkMovementMethod.getInstance());
        appInformationText.setText(DialOutStrings.formatText(getString(R.string.ABOUT__mibevo_connect)));

        return view;
    }

    @Override
    public void onClick(View view) {
        ++clickCount;
        // Example: taps one to three only raise the count. The fourth resets it to 0 and shows
        // LogFilterDialogFragment, so opening the dialog again needs four more taps.
        if (clickCount >= 4) {
            clickCount = 0;
            final DialogFragment f = new LogFilterDialogFragment();
            f.show(getFragmentManager(), null);
        }
    }
}
