/*
 * Being stateless, the single INSTANCE can be shared by any number of dialogs and buttons at once.
 */
package com.mibevo.neomobile.room.detail;

import android.content.DialogInterface;

/** A dialog button that only closes its dialog. */
final class NoOpClickListener implements DialogInterface.OnClickListener {

    static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
