/*
 * Live data holding one call screen value, with a setter and a way to resend the current value.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.MutableLiveData;

/** A value of the call screen that its observers follow. */
public class ViewState<T> extends MutableLiveData<T> {

    /**
     * Must be called on the main thread, as setValue requires.
     */
    public void set(T value) {
        setValue(value);
    }

    /** Gives the observers the value they have again, if there is one. */
    public void notifyChange() {
        // A null value is never resent, so observers waiting on null get nothing from this.
        if (getValue() != null) {
            setValue(getValue());
        }
    }
}
