/*
 * Gives LiveData one-shot delivery through a pending flag: setValue raises it and the wrapped
 * observer lowers it as it delivers, so a later subscription sees no old value.
 */
package com.mibevo.neomobile.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

/** LiveData whose each value reaches an observer once: a re-created screen does not see it again. */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private boolean pending;

    @Override
    public void observe(LifecycleOwner owner, final Observer<T> observer) {
        super.observe(owner, value -> {
            // A plain boolean, so with several observers only the first wrapped one to run
            // receives each value.
            if (pending) {
                pending = false;
                observer.onChanged(value);
            }
        });
    }

    @Override
    public void setValue(T value) {
        pending = true;
        super.setValue(value);
    }
}
