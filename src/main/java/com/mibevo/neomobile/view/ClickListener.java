/*
 * Forwards every click unchanged to onClicked; because onClick is final, subclasses cannot route
 * around that single entry point.
 */
package com.mibevo.neomobile.view;

import android.view.View;

/** A click listener whose users implement onClicked. */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        onClicked(view);
    }

    public abstract void onClicked(View view);
}
