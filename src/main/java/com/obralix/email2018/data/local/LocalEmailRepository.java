package com.obralix.email2018.data.local;

import com.obralix.email2018.data.model.Mail;

import io.reactivex.functions.Consumer;

import java.util.Collections;

/** The drafts that compose keeps on the device. */
public class LocalEmailRepository {
    private static final LocalEmailRepository instance = new LocalEmailRepository();

    public static LocalEmailRepository getInstance() {
        return instance;
    }

    private EmailDatabase database() {
        return LocalRepository.getInstance().database;
    }

    public void getMail(String id, String folder, Consumer<Mail> callback) {
        LocalRepository.load(() -> database().mailDao().getMail(id, folder), callback);
    }

    public void insertMail(Mail mail, Consumer<Boolean> callback) {
        LocalRepository.load(() -> !database().emailDao().insert(Collections.singletonList(mail)).isEmpty(), callback);
    }

    public void updateMail(Mail mail, Consumer<Boolean> callback) {
        LocalRepository.load(() -> database().emailDao().update(mail) > 0, callback);
    }
}
