/*
 * Rebuilds a vertical column of plain text rows from participant names each time setParticipants
 * is called.
 */
package com.mibevo.neomobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibevo.neomobile.model.Participant;

import java.util.List;

/** Lists participants by name, one a line. */
public class ParticipantsView extends LinearLayout {

    public ParticipantsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setParticipants(List<Participant> participants) {
        // Clears the old rows first, so a second call replaces the rows instead of appending to
        // them; an empty list leaves the view empty.
        removeAllViews();
        for (Participant participant : participants) {
            TextView name = new TextView(getContext());
            name.setText(participant.name);
            addView(name);
        }
    }
}
