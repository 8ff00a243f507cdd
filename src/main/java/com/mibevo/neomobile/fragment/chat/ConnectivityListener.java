/*
 * Callback that ChatPresenter calls with each new connection value.
 */
package com.mibevo.neomobile.fragment.chat;

/** Told when the network comes and goes. */
interface ConnectivityListener {

    void onConnectivityChanged(boolean isConnected);
}
