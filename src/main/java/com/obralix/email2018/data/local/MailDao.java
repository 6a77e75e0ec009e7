package com.obralix.email2018.data.local;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.obralix.email2018.data.model.Mail;

import java.util.List;

/** The reads of mails, newest first. */
@Dao
public interface MailDao {
    @Query("SELECT * FROM mail WHERE accountEmail = :address AND folderName = :folder ORDER BY timestamp DESC")
    LiveData<List<Mail>> getMails(String address, String folder);

    @Query("SELECT * FROM mail WHERE accountEmail = :address AND folderName = :folder AND isRead = 0 ORDER BY timestamp DESC")
    LiveData<List<Mail>> getUnreadMails(String address, String folder);

    @Query("SELECT * FROM mail WHERE accountEmail = :address AND folderName = :folder AND isFlagged = 1 ORDER BY timestamp DESC")
    LiveData<List<Mail>> getFlaggedMails(String address, String folder);

    @Query("SELECT * FROM mail WHERE accountEmail = :address AND folderName = :folder AND hasAttachments = 1 ORDER BY timestamp DESC")
    LiveData<List<Mail>> getMailsWithAttachments(String address, String folder);

    @Query("SELECT * FROM mail WHERE accountEmail = :address AND folderName = :folder ORDER BY timestamp DESC")
    List<Mail> loadMails(String address, String folder);

    @Query("SELECT * FROM mail WHERE id = :id AND folderName = :folder LIMIT 1")
    Mail getMail(String id, String folder);

    @Query("DELETE FROM mail WHERE accountEmail = :address AND folderName = :folder")
    void clearFolder(String address, String folder);

    /**
     * The folder's mails whose sender (byFrom), recipients (byTo) or subject holds the text; with
     * all three, or lax, the fetched text too. from and to are days back from now, -1 for no bound.
     */
    @Query("SELECT * FROM mail WHERE accountEmail = :address AND folderName = :folder"
            + " AND (NOT :flagged OR isFlagged) AND (NOT :withAttachments OR hasAttachments)"
            + " AND (:from < 0 OR timestamp >= :now - :from * 86400000) AND (:to < 0 OR timestamp <= :now - :to * 86400000)"
            + " AND ((:byFrom AND (fromAddress LIKE '%' || :text || '%' OR fromName LIKE '%' || :text || '%'))"
            + " OR (:byTo AND toList LIKE '%' || :text || '%') OR (:bySubject AND subject LIKE '%' || :text || '%')"
            + " OR ((:lax OR (:byFrom AND :byTo AND :bySubject)) AND (snippet LIKE '%' || :text || '%' OR body LIKE '%' || :text || '%')))"
            + " ORDER BY timestamp DESC")
    LiveData<List<Mail>> searchEmails(String address, String folder, String text, boolean byFrom, boolean byTo,
                                      boolean bySubject, boolean flagged, boolean withAttachments, boolean lax, int from, int to, long now);
}
