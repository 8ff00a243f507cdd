/*
 * Each call to get builds a new LevelLogFilterValidator, so callers get the level check without
 * naming the concrete class.
 */
package com.mibevo.neomobile.storage.provider;

import com.mibevo.neomobile.storage.validation.LevelLogFilterValidator;
import com.mibevo.neomobile.storage.validation.LogFilterValidator;

/** Hands out the log filter validator. */
public final class LogFilterValidatorProvider {

    private LogFilterValidatorProvider() {
    }

    public static LogFilterValidator get() {
        return new LevelLogFilterValidator();
    }
}
