/*
 * A Room entity for one stored message, keyed by id, folder name and account together, so the same
 * id can appear in different folders or accounts. It travels as a Parcelable by writing the whole
 * object as one Gson JSON string and parsing it back. The copy constructor duplicates every
 * instance field. changeEvent is a process-wide LiveData that carries lists of changed mails to
 * any observer.
 */
package com.obralix.email2018.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of a folder, as the local store keeps it. A message on the server has its IMAP UID
 * as both id and uid; a draft not yet on the server has a local id and an empty uid.
 */
@Entity(tableName = "mail", primaryKeys = {"id", "folderName", "accountEmail"})
public class Mail implements Parcelable {
    /** Lists of mails that changed, for the screens that show them. */
    public static final MutableLiveData<List<Mail>> changeEvent = new MutableLiveData<>();

    // Every part of a Room primary key must be non-null, which is why this field, folderName and
    // accountEmail default to the empty string.
    @NonNull
    public String id = "";
    public String uid;
    public String messageId;
    @NonNull
    public String folderName = "";
    /** 1 inbox, 2 sent, 3 spam, 4 drafts, 5 trash, 6 local only, 7 other folders. */
    public int folderType;
    @NonNull
    public String accountEmail = "";
    public String fromAddress;
    public String fromName;
    public String subject;
    public String body;
    public String snippet;
    public String preview;
    public String dateText;
    public ArrayList<EmailHeader> toList = new ArrayList<>();
    public ArrayList<EmailHeader> ccList = new ArrayList<>();
    public ArrayList<EmailHeader> bccList = new ArrayList<>();
    // Unlike the recipient lists, this starts out null, so any reader must check it before
    // looping.
    public ArrayList<Attachment> attachments;
    /** 1 once the body has been fetched. */
    public int mask;
    public int status;
    public int syncState;
    public long timestamp;
    public boolean isRead;
    public boolean isFlagged;
    public boolean canMove = true;
    public boolean hasAttachments;
    public boolean autoSave;

    public Mail() {
    }

    // @Ignore keeps Room on the no-argument constructor when it builds rows.
    @Ignore
    public Mail(String id) {
        this.id = id;
    }

    @Ignore
    public Mail(Mail mail) {
        this(mail.id);
        uid = mail.uid;
        messageId = mail.messageId;
        folderName = mail.folderName;
        folderType = mail.folderType;
        accountEmail = mail.accountEmail;
        fromAddress = mail.fromAddress;
        fromName = mail.fromName;
        subject = mail.subject;
        body = mail.body;
        snippet = mail.snippet;
        preview = mail.preview;
        dateText = mail.dateText;
        // The recipient and attachment lists are assigned, not duplicated, so the copy and the
        // source share them: adding a recipient to one also changes the other.
        toList = mail.toList;
        ccList = mail.ccList;
        bccList = mail.bccList;
        attachments = mail.attachments;
        mask = mail.mask;
        status = mail.status;
        syncState = mail.syncState;
        timestamp = mail.timestamp;
        isRead = mail.isRead;
        isFlagged = mail.isFlagged;
        canMove = mail.canMove;
        hasAttachments = mail.hasAttachments;
        autoSave = mail.autoSave;
    }

    public int getFolderType() {
        return folderType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are not used. The whole object, lists included, goes into one string; Gson
        // skips static fields, so changeEvent is not included.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Mail> CREATOR = new Creator<Mail>() {
        @Override
        public Mail createFromParcel(Parcel in) {
            // This mirrors writeToParcel exactly: one string is read and parsed. Any extra write
            // on the other side would break the read.
            return new Gson().fromJson(in.readString(), Mail.class);
        }

        @Override
        public Mail[] newArray(int size) {
            return new Mail[size];
        }
    };
}
