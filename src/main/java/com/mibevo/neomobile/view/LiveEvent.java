/*
 * Wraps each observer so that it hears a value only if setValue has run since the last delivery. A
 * lifecycle owner that subscribes again gets nothing until the next setValue.
 */
package com.mibevo.neomobile.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

/** A value heard once: an event, not a state; a screen coming back does not hear it again. */
public class LiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<T> observer) {
        super.observe(owner, value -> {
            // compareAndSet lets only the first wrapped observer consume a value. With two
            // observers, the second finds pending already false and hears nothing.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value);
            }
        });
    }

    @Override
    public void setValue(T value) {
        pending.set(true);
        super.setValue(value);
    }

    /** Fires the event with no value. */
    public void call() {
        setValue(null);
    }
}
