/*
 * A Room entity keyed by the address that holds one account's login, server settings and folder
 * list. The folder lookups pick the inbox, spam or trash from that list by MailFolder.type and
 * return the folder's fullName. getDefaultFolder falls back to the literal INBOX name when no
 * inbox folder is known.
 */
package com.obralix.email2018.data.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.obralix.mail.email.emailclient.R;

import java.util.List;

/**
 * A signed-in mail account: its address, credentials, IMAP and SMTP servers and its folders.
 */
@Entity(tableName = "account")
public class Email {
    @PrimaryKey
    @NonNull
    public String address = "";
    public String password;
    /** Provider: 1 Google, 2 Outlook or Hotmail, 3 Yandex, 4 other. */
    public int type;
    public String displayName;
    public String imapHost;
    public int imapPort;
    public String smtpHost;
    public int smtpPort;
    public boolean ssl;
    public List<MailFolder> folders;

    public String getAddress() {
        return address;
    }

    /**
     * Returns the same value as getAddress, because the address doubles as the account's id.
     */
    public String getAccountId() {
        return address;
    }

    public String getDisplayName() {
        // A null or empty display name falls back to the address, so the result is empty only if
        // the address is too.
        return displayName != null && !displayName.isEmpty() ? displayName : address;
    }

    public void setEmail(String email) {
        this.address = email;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDefaultFolder() {
        // Type 1 is the inbox in the MailFolder numbering. With no folder list, or no folder of
        // that type, the standard IMAP name INBOX is used.
        String inbox = getFolder(1);
        return inbox != null ? inbox : "INBOX";
    }

    public String getSpamFolder() {
        return getFolder(3);
    }

    public String getTrashFolder() {
        return getFolder(5);
    }

    /** The full name of the first folder of this type (MailFolder.type numbering), or null. */
    public String getFolder(int folderType) {
        // A null folder list means no folders are known. If several folders share a type, the
        // first in list order wins.
        if (folders != null) {
            for (MailFolder folder : folders) {
                if (folder.type == folderType) return folder.fullName;
            }
        }
        return null;
    }

    public static String getDefaultSignature(Context context) {
        // The app name is placed between two string resources, so each locale controls the words
        // around it.
        return context.getString(R.string.msg_sent_from_email_client_app_0) + " Obralix.Mail "
                + context.getString(R.string.msg_sent_from_email_client_app_2);
    }
}
