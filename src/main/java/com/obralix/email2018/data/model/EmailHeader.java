/*
 * Serializable pair of one address and its display name; the name starts out null.
 */
package com.obralix.email2018.data.model;

import java.io.Serializable;

/** An address with its display name. */
public class EmailHeader implements Serializable {
    public String address;
    public String name;

    public EmailHeader(String address) {
        this.address = address;
    }
}
