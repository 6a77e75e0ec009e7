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
     * keyword matches subject, snippet or body, sender the sender's address or name (empty matches
     * all; with lax either one is enough). Incoming is every folder but sent (2) and drafts (4).
     * from and to are days back from now, -1 for no bound.
     */
    @Query("SELECT * FROM mail WHERE accountEmail = :address"
            + " AND ((:incoming AND folderType NOT IN (2, 4)) OR (:outgoing AND folderType = 2) OR (:drafts AND folderType = 4))"
            + " AND (NOT :flagged OR isFlagged) AND (NOT :withAttachments OR hasAttachments)"
            + " AND (:from < 0 OR timestamp >= :now - :from * 86400000) AND (:to < 0 OR timestamp <= :now - :to * 86400000)"
            + " AND (CASE WHEN :lax THEN (:keyword = '' AND :sender = '')"
            + " OR (:keyword != '' AND (subject LIKE '%' || :keyword || '%' OR snippet LIKE '%' || :keyword || '%' OR body LIKE '%' || :keyword || '%'))"
            + " OR (:sender != '' AND (fromAddress LIKE '%' || :sender || '%' OR fromName LIKE '%' || :sender || '%'))"
            + " ELSE (:keyword = '' OR subject LIKE '%' || :keyword || '%' OR snippet LIKE '%' || :keyword || '%' OR body LIKE '%' || :keyword || '%')"
            + " AND (:sender = '' OR fromAddress LIKE '%' || :sender || '%' OR fromName LIKE '%' || :sender || '%') END)"
            + " ORDER BY timestamp DESC")
    LiveData<List<Mail>> searchEmails(String address, String keyword, String sender, boolean incoming, boolean outgoing,
                                      boolean drafts, boolean flagged, boolean withAttachments, boolean lax, int from, int to, long now);
}
