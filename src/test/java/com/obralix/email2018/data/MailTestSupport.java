/*
 * Gives every test in this package a fresh start and a way to wait for answers from background
 * jobs. reset clears the repository singletons and both stores. startServer brings up GreenMail
 * with the test user and writes that server's settings where sign-in looks them up by domain.
 * query runs a database read on a worker thread, and await polls a condition while running
 * main-looper tasks, so callbacks posted to the main thread get delivered. Answer records
 * whichever callback fires, and its get waits for one and fails the test on a failure.
 */
package com.obralix.email2018.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.email2018.data.model.ServerConfig;
import com.obralix.email2018.data.remote.callback.ResultCallback;

import io.paperdb.Paper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Fresh stores for each test, and waiting for the background jobs' answers on the main thread. */
public class MailTestSupport {

    public static void reset() throws Exception {
        // Each class keeps its singleton in a private static field named instance; setting it to
        // null makes the next getInstance build a new one.
        for (Class<?> type : new Class<?>[]{LocalRepository.class, EmailRepository.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Deletes the Room database file and the Paper store, so no mails, accounts or settings
        // carry over from the previous test.
        BaseApplication.getInstance().deleteDatabase("email2018.db");
        Paper.book().destroy();
    }

    /**
     * GreenMail on free local ports, with alice@mail.test (password "secret") and her Sent, Drafts,
     * Trash and Spam folders; the settings stored for the domain mail.test point at it.
     */
    public static GreenMail startServer() throws Exception {
        // SMTP and IMAP both on free ports, so the settings below must take their real ports from
        // the running servers.
        GreenMail greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        greenMail.start();
        GreenMailUser alice = greenMail.setUser("alice@mail.test", "alice@mail.test", "secret");
        // The user's extra folders are created on the server before sign-in, which reads the
        // folder list.
        for (String folder : new String[]{"Sent", "Drafts", "Trash", "Spam"}) {
            greenMail.getManagers().getImapHostManager().createMailbox(alice, folder);
        }
        ServerConfig config = new ServerConfig();
        config.imapHost = greenMail.getImap().getBindTo();
        // Ports and the SSL switch are stored as strings, as ServerConfig holds them.
        config.imapPort = String.valueOf(greenMail.getImap().getPort());
        config.smtpHost = greenMail.getSmtp().getBindTo();
        config.smtpPort = String.valueOf(greenMail.getSmtp().getPort());
        config.useSsl = "0";
        // Stored under the sign-in key with the domain appended, so signing in with an address of
        // that domain finds this server.
        Paper.book().write("KEY_CONFIG_SIGNIN" + "mail.test", config);
        return greenMail;
    }

    /** Runs a database query off the main thread, as Room asks. */
    public static <T> T query(Callable<T> query) throws Exception {
        // get blocks until the worker thread finishes, and an exception thrown by the query comes
        // back wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives the condition up to 20 s, running main-looper tasks between checks, then fails the
        // test with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Records a job's answer: the result, or "failure: message". */
    public static class Answer<T> extends ResultCallback<T> {
        /**
         * Holds Object because a failure is stored as a string next to results of type T.
         */
        public final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onSuccess(T result) {
            value.set(result);
        }

        @Override
        public void onFailure(String errorMessage) {
            value.set("failure: " + errorMessage);
        }

        @SuppressWarnings("unchecked")
        public T get() throws InterruptedException {
            await(() -> value.get() != null);
            // A stored string that starts with "failure" fails the test, with the stored value as
            // the assertion message.
            assertTrue(String.valueOf(value.get()), !(value.get() instanceof String && ((String) value.get()).startsWith("failure")));
            return (T) value.get();
        }
    }
}
