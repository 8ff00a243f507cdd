/*
 * Implemented by LevelLogFilterValidator, which LogFilterValidatorProvider returns.
 */
package com.mibevo.neomobile.storage.validation;

/** Tells whether a log filter can be saved. */
public interface LogFilterValidator {

    boolean isValid(String filter);
}
