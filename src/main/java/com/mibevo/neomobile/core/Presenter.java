package com.mibevo.neomobile.core;

/** A presenter that a PresenterHolder can keep across a screen's re-creation. */
public interface Presenter {
}
