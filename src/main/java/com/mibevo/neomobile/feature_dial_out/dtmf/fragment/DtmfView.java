/*
 * What the DTMF presenter calls on its screen: echo a tone, or close.
 */
package com.mibevo.neomobile.feature_dial_out.dtmf.fragment;

public interface DtmfView {

    void addSymbol(char symbol);

    void closeDtmfScreen();
}
