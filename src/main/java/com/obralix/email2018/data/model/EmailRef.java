/*
 * Serializable pair that ties a sender address to the account it belongs to, so the same sender
 * can be handled separately for each account.
 */
package com.obralix.email2018.data.model;

import java.io.Serializable;

/** A sender of an account whose mail is not spam: it is moved back to the account's inbox. */
public class EmailRef implements Serializable {
    public String accountEmail;
    public String address;

    public EmailRef(String accountEmail, String address) {
        this.accountEmail = accountEmail;
        this.address = address;
    }
}
