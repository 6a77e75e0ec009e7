package com.obralix.email2018.data.local;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;

import java.util.List;

/** Accounts, and the writes of mails. */
@Dao
public interface EmailDao {
    @Query("SELECT * FROM account")
    LiveData<List<Email>> getAllEmails();

    @Query("SELECT * FROM account WHERE address = :address COLLATE NOCASE")
    Email getAccount(String address);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAccount(Email account);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insert(List<Mail> mails);

    @Update
    int update(Mail mail);

    @Delete
    void delete(List<Mail> mails);

    @Query("DELETE FROM mail WHERE accountEmail = :accountId")
    void deleteByAccount(String accountId);

    @Query("DELETE FROM mail")
    void deleteAll();
}
