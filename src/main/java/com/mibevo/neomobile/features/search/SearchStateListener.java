/*
 * Callback that SearchController invokes with each connection value the network monitor emits.
 */
package com.mibevo.neomobile.features.search;

/** Told when the device goes online or offline. */
interface SearchStateListener {
    void onConnectivityChanged(boolean enable);
}
