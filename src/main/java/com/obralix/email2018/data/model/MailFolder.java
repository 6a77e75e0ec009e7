/*
 * Plain holder for one folder. It links a display title and the server's fullName to the owning
 * account through accountId. Email.getFolder matches folders on type and returns fullName.
 */
package com.obralix.email2018.data.model;

/**
 * A mail folder. On the server list type is 1 inbox, 2 sent, 3 spam, 4 drafts, 5 trash, 6 folders
 * that hold copies only (all mail, starred), 7 others; the drawer's entries use its own numbering.
 */
public class MailFolder {
    public String name;
    public String title;
    public String accountId;
    public String fullName;
    public String separator;
    public int type;

    public MailFolder(String name, String title, String accountId, String fullName, String separator, int type) {
        this.name = name;
        this.title = title;
        this.accountId = accountId;
        this.fullName = fullName;
        this.separator = separator;
        this.type = type;
    }
}
