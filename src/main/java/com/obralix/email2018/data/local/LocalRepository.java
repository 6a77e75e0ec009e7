package com.obralix.email2018.data.local;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.data.entity.Rule;
import com.obralix.email2018.data.model.EmailHeader;
import com.obralix.email2018.data.model.EmailRef;
import com.obralix.email2018.data.model.Mail;

import io.paperdb.Paper;
import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The local store: mails in the database; the known senders' names and the not-spam senders with
 * Paper. Jobs run in order on one background thread; loads answer on the main thread.
 */
public class LocalRepository {
    private static final Scheduler STORE = Schedulers.from(Executors.newSingleThreadExecutor());
    private static LocalRepository instance;
    public final EmailDatabase database;

    private LocalRepository() {
        database = Room.databaseBuilder(BaseApplication.getInstance(), EmailDatabase.class, "email2018.db").build();
    }

    public static synchronized LocalRepository getInstance() {
        if (instance == null) {
            instance = new LocalRepository();
        }
        return instance;
    }

    public void saveEmails(List<Mail> mails) {
        run(() -> database.emailDao().insert(mails));
    }

    public void removeMails(List<Mail> mails) {
        run(() -> database.emailDao().delete(mails));
    }

    public void loadEmails(String folder, String accountEmail, Consumer<List<Mail>> callback) {
        load(() -> database.mailDao().loadMails(accountEmail, folder), callback);
    }

    public void clearFolder(String folder, String accountEmail, Consumer<Boolean> callback) {
        load(() -> {
            database.mailDao().clearFolder(accountEmail, folder);
            return true;
        }, callback);
    }

    public LiveData<List<Mail>> searchEmails(String accountEmail, String folder, String text, boolean byFrom,
                                             boolean byTo, boolean bySubject, boolean flagged, boolean withAttachments,
                                             boolean lax, int from, int to) {
        return database.mailDao().searchEmails(accountEmail, folder, text == null ? "" : text,
                byFrom, byTo, bySubject, flagged, withAttachments, lax, from, to, System.currentTimeMillis());
    }

    /** The user's mail rules, in order. */
    public void getRules(Consumer<List<Rule>> callback) {
        load(() -> Paper.book().read("KEY_RULES", new ArrayList<Rule>()), callback);
    }

    /** Adds or renames known senders: address to display name. */
    public void saveHeaders(Map<String, String> headers) {
        run(() -> {
            HashMap<String, String> names = Paper.book().read("KEY_EMAIL_HEADERS", new HashMap<>());
            names.putAll(headers);
            Paper.book().write("KEY_EMAIL_HEADERS", names);
        });
    }

    public void loadHeaders(Consumer<List<EmailHeader>> callback) {
        load(() -> {
            List<EmailHeader> headers = new ArrayList<>();
            HashMap<String, String> names = Paper.book().read("KEY_EMAIL_HEADERS", new HashMap<>());
            for (Map.Entry<String, String> entry : names.entrySet()) {
                EmailHeader header = new EmailHeader(entry.getKey());
                header.name = entry.getValue();
                headers.add(header);
            }
            return headers;
        }, callback);
    }

    /** The not-spam senders of the account. */
    public void loadFilters(String accountEmail, Consumer<List<EmailRef>> callback) {
        load(() -> {
            List<EmailRef> refs = new ArrayList<>();
            for (EmailRef ref : readRefs()) {
                if (ref.accountEmail != null && ref.accountEmail.equalsIgnoreCase(accountEmail)) refs.add(ref);
            }
            return refs;
        }, callback);
    }

    public void updateRefs(List<EmailRef> refs) {
        run(() -> {
            ArrayList<EmailRef> stored = readRefs();
            removeRefs(stored, refs);
            stored.addAll(refs);
            Paper.book().write("KEY_EMAIL_REFS", stored);
        });
    }

    public void deleteRefs(List<EmailRef> refs) {
        run(() -> {
            ArrayList<EmailRef> stored = readRefs();
            removeRefs(stored, refs);
            Paper.book().write("KEY_EMAIL_REFS", stored);
        });
    }

    private ArrayList<EmailRef> readRefs() {
        return Paper.book().read("KEY_EMAIL_REFS", new ArrayList<>());
    }

    private static void removeRefs(List<EmailRef> stored, List<EmailRef> refs) {
        for (EmailRef ref : refs) {
            for (int i = stored.size() - 1; i >= 0; i--) {
                EmailRef old = stored.get(i);
                if (old.address.equalsIgnoreCase(ref.address) && old.accountEmail.equalsIgnoreCase(ref.accountEmail)) {
                    stored.remove(i);
                }
            }
        }
    }

    static void run(Action action) {
        Completable.fromAction(action).subscribeOn(STORE).subscribe(() -> { }, Throwable::printStackTrace);
    }

    static <T> void load(Callable<T> query, Consumer<T> callback) {
        Single.fromCallable(query).subscribeOn(STORE).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, Throwable::printStackTrace);
    }
}
