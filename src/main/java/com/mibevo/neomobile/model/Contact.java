package com.mibevo.neomobile.model;

import java.io.Serializable;

/** A person of the portal's directory. */
public class Contact implements Serializable {

    public String id;
    public String displayName;
    public String avatarUrl;
}
