/*
 * Holds one shared live flag for the direct call screens to observe; it has no value until one is
 * set.
 */
package com.mibevo.neomobile.features.direct_call;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

/** The direct call's flow: true while it runs, false once it is over. */
public class DirectCallViewModel extends ViewModel {

    final MutableLiveData<Boolean> callFlow = new MutableLiveData<>();
}
