package com.mibevo.neomobile.guest;

import java.io.Serializable;

/** The parts of a guest's meeting link that a guest call carries along. */
public class GuestUriPayload implements Serializable {
}
