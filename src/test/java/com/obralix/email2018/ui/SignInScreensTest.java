/*
 * Drives the sign-in home screen against a GreenMail server on free ports. The server's hosts and
 * ports reach the app in one of three ways: as a ServerConfig stored in Paper for the domain, as
 * JSON served by a local ApiServer for domain lookups, or typed into the manual settings dialog. A
 * successful sign-in finishes the activity with RESULT_OK and makes that address the current
 * account; a failure writes a message to tv_login_failed. The manual-settings test also reads the
 * upload queue database to check the queued domain contribution and the login traces. setUp points
 * KEY_CONFIG_SERVER_URL at the local server before the activity is built, and tearDown closes the
 * shared IMAP store before stopping both servers.
 */
package com.obralix.email2018.ui;

import static com.obralix.email2018.data.MailTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.gson.Gson;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.data.MailTestSupport;
import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.model.ServerConfig;
import com.obralix.email2018.ui.signin.SelectAccountToSignInFragment;
import com.obralix.email2018.ui.signin.SignInFragment;
import com.obralix.email2018.ui.signin.SignInGoogleActivity;
import com.obralix.email2018.ui.signin.SignInHomeActivity;
import com.obralix.email2018.utils.AppSettings;
import com.obralix.mail.email.emailclient.R;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ApiServer;
import unnamed.AppComponent;

/** Sign-in as the mailbox starts it (request 111), against GreenMail and the stand-in lookup server. */
@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest {
    private GreenMail greenMail;
    private ApiServer configServer;
    private SignInHomeActivity activity;

    @Before
    public void setUp() throws Exception {
        MailTestSupport.reset();
        greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        greenMail.start();
        configServer = new ApiServer();
        // The lookup URL is written before the activity is built; the trailing slash lets request
        // paths resolve under it.
        Paper.book().write("KEY_CONFIG_SERVER_URL", configServer.getUrl() + "/");
        activity = Robolectric.buildActivity(SignInHomeActivity.class, new Intent().setClassName(
                "com.obralix.mail.email.emailclient", SignInHomeActivity.class.getName())).setup().get();
    }

    @After
    public void tearDown() {
        EmailRepository.getInstance().closeStore();
        configServer.close();
        greenMail.stop();
    }

    /**
     * Ports are kept as strings because ServerConfig holds them that way; SSL is off because
     * GreenMail's SMTP and IMAP test setup uses plain connections.
     */
    private ServerConfig greenMailSettings() {
        ServerConfig config = new ServerConfig();
        config.imapHost = greenMail.getImap().getBindTo();
        config.imapPort = String.valueOf(greenMail.getImap().getPort());
        config.smtpHost = greenMail.getSmtp().getBindTo();
        config.smtpPort = String.valueOf(greenMail.getSmtp().getPort());
        config.useSsl = "0";
        return config;
    }

    private void click(int id) throws InterruptedException {
        Thread.sleep(550); // the screens drop a tap within 500 ms of the one before
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling first commits any pending fragment transaction, so the container shows the current
     * fragment.
     */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frm_container);
    }

    /**
     * The provider button opens the form; the fields are filled and then submitted.
     */
    private void signIn(int provider, String email, String password) throws InterruptedException {
        click(provider);
        ((EditText) activity.findViewById(R.id.edt_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        click(R.id.btn_sign_in);
    }

    private void assertReturnedWith(String address) throws InterruptedException {
        // Sign-in finishes after the click has returned, so finishing is polled before the result
        // and account are checked.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(address, AccountLocalStore.getCurrentAccountEmail());
    }

    @Test
    public void choosesAProvider_googleIsNotSignedIn() throws Exception {
        // The home screen opens on the provider list.
        assertTrue(shown() instanceof SelectAccountToSignInFragment);
        click(R.id.btn_google);
        ShadowActivity.IntentForResult google = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInGoogleActivity.class.getName(), google.intent.getComponent().getClassName());
        assertEquals(4426, google.requestCode);
        Activity googleScreen = Robolectric.buildActivity(SignInGoogleActivity.class, google.intent).setup().get();
        // The screen built from the recorded intent sets RESULT_CANCELED as soon as it is set up,
        // so no sign-in happens through it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(googleScreen).getResultCode());
        // The cancel is fed back to the home screen by hand, and it must stay open.
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());

        click(R.id.btn_hotmail);
        assertTrue(shown() instanceof SignInFragment);
        assertEquals(R.drawable.ic_hotmail, shadowOf(((ImageView) activity.findViewById(R.id.img_logo)).getDrawable()).getCreatedFromResId());
        // Back leaves the form and returns to the provider list.
        activity.onBackPressed();
        assertTrue(shown() instanceof SelectAccountToSignInFragment);
    }

    @Test
    public void signsInWithEmailAndPassword_returnsWithTheAccount() throws Exception {
        greenMail.setUser("ann@outlook.com", "ann@outlook.com", "secret");
        // The key is "KEY_CONFIG_SIGNIN" directly followed by the domain; seeding it gives the
        // sign-in the GreenMail settings without a lookup.
        Paper.book().write("KEY_CONFIG_SIGNINoutlook.com", greenMailSettings());
        signIn(R.id.btn_outlook, "ann@outlook.com", "secret");
        assertReturnedWith("ann@outlook.com");
    }

    @Test
    public void unknownDomain_looksUpItsSettings() throws Exception {
        greenMail.setUser("carol@corp.test", "carol@corp.test", "secret");
        // The lookup answers a query on the domain with the same settings serialized as JSON.
        configServer.serve("/config?domain=corp.test", new Gson().toJson(greenMailSettings()));
        signIn(R.id.btn_other_mail, "carol@corp.test", "secret");
        assertReturnedWith("carol@corp.test");
        // The looked-up settings are stored under the signed-in address.
        assertEquals(String.valueOf(greenMail.getImap().getPort()), AppSettings.getServerConfig("carol@corp.test").imapPort);
    }

    @Test
    public void unknownDomain_notFound_signsInWithManualSettings() throws Exception {
        greenMail.setUser("dan@nowhere.test", "dan@nowhere.test", "secret");
        // No route is served for this domain, so the lookup fails; the generic error and the
        // manual settings button appear.
        signIn(R.id.btn_other_mail, "dan@nowhere.test", "secret");
        TextView manual = activity.findViewById(R.id.btn_manual_config);
        await(() -> manual.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.msg_error_common), ((TextView) activity.findViewById(R.id.tv_login_failed)).getText().toString());
        click(R.id.btn_manual_config);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).requireView();
        ((EditText) dialog.findViewById(R.id.edt_imap_host)).setText(greenMail.getImap().getBindTo());
        ((EditText) dialog.findViewById(R.id.edt_imap_port)).setText(String.valueOf(greenMail.getImap().getPort()));
        ((EditText) dialog.findViewById(R.id.edt_smtp_host)).setText(greenMail.getSmtp().getBindTo());
        ((EditText) dialog.findViewById(R.id.edt_smtp_port)).setText(String.valueOf(greenMail.getSmtp().getPort()));
        // A single click on the SSL box ends with useSsl "0", so the box starts checked and the
        // click clears it.
        dialog.findViewById(R.id.cb_ssl).performClick();
        dialog.findViewById(R.id.btn_sign_in).performClick();
        assertReturnedWith("dan@nowhere.test");
        assertEquals("0", AppSettings.getServerConfig("dan@nowhere.test").useSsl);

        // The manual settings wait to be contributed for the domain; both attempts wait as login traces.
        SupportSQLiteDatabase queue = ((AppComponent) BaseApplication.getInstance().generatedComponent())
                .getUploadQueueDatabaseProvider().get().getOpenHelper().getReadableDatabase();
        // The contribution is queued asynchronously, so the table is polled until a row appears.
        await(() -> !rows(queue, "SELECT * FROM config_contribution").isEmpty());
        // One row per domain, with columns joined by "|": domain, IMAP host, IMAP port, SMTP host,
        // SMTP port.
        assertEquals(List.of("nowhere.test|" + greenMail.getImap().getBindTo() + "|" + greenMail.getImap().getPort() + "|"
                + greenMail.getSmtp().getBindTo() + "|" + greenMail.getSmtp().getPort()), rows(queue, "SELECT * FROM config_contribution"));
        // Ordering by id gives the attempts in order: the refused default attempt first, then the
        // manual settings.
        List<String> traces = rows(queue, "SELECT payload FROM login_trace ORDER BY id");
        assertEquals(2, traces.size());
        JSONObject refused = new JSONObject(traces.get(0));
        JSONObject accepted = new JSONObject(traces.get(1));
        // The first attempt guessed an IMAP host made of "imap." and the domain, and recorded the
        // error.
        assertEquals("imap.nowhere.test", refused.getString("imapHost"));
        assertFalse(refused.getBoolean("success"));
        assertTrue(refused.has("error"));
        assertEquals("nowhere.test", accepted.getString("domain"));
        assertEquals(greenMail.getImap().getPort(), accepted.getInt("imapPort"));
        assertTrue(accepted.getBoolean("success"));
        assertFalse(accepted.has("error"));
        // Neither trace contains the address's local part or the password.
        assertFalse(traces.toString().contains("dan@") || traces.toString().contains("secret"));
    }

    /**
     * Joins each row's columns with "|" and closes the cursor through try-with-resources.
     */
    private static List<String> rows(SupportSQLiteDatabase database, String query) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = database.query(query)) {
            while (cursor.moveToNext()) {
                List<String> columns = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) columns.add(cursor.getString(i));
                rows.add(String.join("|", columns));
            }
        }
        return rows;
    }

    @Test
    public void validatesFormatLengthAndHotmailDomain() throws Exception {
        // An address with no dot after "@" fails the format check before any connection is tried.
        signIn(R.id.btn_hotmail, "ann@mail", "secret");
        assertEquals(activity.getString(R.string.msg_email_incorrect_format), ((TextView) activity.findViewById(R.id.tv_login_failed)).getText().toString());
        SignInFragment form = (SignInFragment) shown();
        // An empty string means the credentials pass. The checks, in order, are: empty email,
        // empty password, a password under four characters ("abc" fails, "abcd" passes), and a
        // domain the form does not accept, which reports as a format error.
        assertEquals(activity.getString(R.string.msg_email_signin_empty), form.validateCredentials("", "secret"));
        assertEquals(activity.getString(R.string.msg_password_signin_empty), form.validateCredentials("ann@hotmail.com", ""));
        assertEquals(activity.getString(R.string.msg_password_signin_short_1) + " 4 " + activity.getString(R.string.msg_password_signin_short_2),
                form.validateCredentials("ann@hotmail.com", "abc"));
        assertEquals(activity.getString(R.string.msg_email_incorrect_format), form.validateCredentials("ann@gmail.com", "secret"));
        assertEquals("", form.validateCredentials("ann@hotmail.com", "abcd"));
        // None of these validation failures saved an account.
        assertEquals(null, AccountLocalStore.getCurrentAccount());
    }
}
