/*
 * Draws a contact's initials centred on an oval background whose colour and selected state follow
 * the contact's presence. The view keeps no contact of its own, so setContact must be called again
 * for each contact it shows.
 */
package com.mibevo.neomobile.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.model.Contact;
import com.mibevo.neomobile.util.DialOutStrings;

/** A contact's avatar: their initials on a disc coloured by whether they can be called. */
public class ContactView extends AppCompatTextView {

    private final GradientDrawable disc = new GradientDrawable();

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disc.setShape(GradientDrawable.OVAL);
        setBackground(disc);
        setGravity(Gravity.CENTER);
    }

    public void setContact(Contact contact) {
        setText(DialOutStrings.getInitials(contact.displayName));
        // Only presence states 0 and 4 count as available; any other value picks the unavailable
        // colour and clears the selected state.
        boolean available = contact.presenceState == 0 || contact.presenceState == 4;
        disc.setColor(getResources().getColor(available ? R.color.colorPresenceAvailable : R.color.colorPresenceUnavailable));
        setSelected(available);
    }
}
