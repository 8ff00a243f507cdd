/*
 * Two-state connectivity value, either STATUS_OK or ERROR.
 */
package com.mibevo.neomobile.domain.events;

public enum InternetStatus {
    STATUS_OK, ERROR
}
