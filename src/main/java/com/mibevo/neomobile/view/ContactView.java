package com.mibevo.neomobile.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.model.Contact;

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
        StringBuilder initials = new StringBuilder();
        for (String word : contact.displayName.trim().split("\\s+")) {
            if (!word.isEmpty() && initials.length() < 2) {
                initials.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        setText(initials);
        boolean available = contact.presenceState == 0 || contact.presenceState == 4;
        disc.setColor(getResources().getColor(available ? R.color.colorPresenceAvailable : R.color.colorPresenceUnavailable));
        setSelected(available);
    }
}
