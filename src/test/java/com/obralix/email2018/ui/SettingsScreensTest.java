/*
 * Drives the settings screen and the passcode, signature, rating and theme screens through
 * Robolectric. Each test builds an activity, clicks its views and idles the main looper so posted
 * work runs. It then checks the stored preferences and Paper values, the recorded intents, and the
 * shown dialogs and toasts. Robolectric only records activities that a screen starts, so a flow
 * that crosses screens is chained by hand: the test takes the recorded intent and builds the next
 * activity from it. setUp resets shared state, and openSettings must run before any step that uses
 * the settings field.
 */
package com.obralix.email2018.ui;

import static com.obralix.email2018.data.MailTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.helper.PreferenceUtils;
import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.data.MailTestSupport;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.passcode.UnlockAppActivity;
import com.obralix.email2018.passcode.setup.SetupPasswordActivity;
import com.obralix.email2018.ui.setting.RateAppDialog;
import com.obralix.email2018.ui.setting.SettingsActivity;
import com.obralix.email2018.ui.setting.signature.SignatureActivity;
import com.obralix.email2018.ui.theme.ThemeManager;
import com.obralix.email2018.ui.theme.ThemeStoreActivity;
import com.obralix.email2018.utils.AppSettings;
import com.obralix.mail.email.emailclient.R;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiServer;

/** Settings as the drawer starts it, and the passcode, signature and theme screens as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final BaseApplication app = BaseApplication.getInstance();
    /**
     * The controller is kept so a test can drive the settings lifecycle later, as the passcode
     * test does with pause and resume.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        MailTestSupport.reset();
    }

    private void openSettings() {
        // setup() takes the activity through create, start and resume, so its views are bound and
        // showing before any click.
        controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().setClassName(app, "com.obralix.email2018.ui.setting.SettingsActivity")).setup();
        settings = controller.get();
    }

    private static void click(View view) {
        view.performClick();
        // Idling the main looper runs whatever the click posted, so the assertions see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Setting text fires no action; a test types first and then clicks, so the screen reads the
     * fields at that point.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Share, negative rating and report all go through a chooser; this unwraps the real intent and
     * consumes one recorded launch, so each call reads the next one.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void switchesNewMailNotifications() {
        openSettings();
        SwitchCompat notify = settings.findViewById(R.id.switch_notify_new_mail);
        // After reset, new-mail notifications start switched on.
        assertTrue(notify.isChecked());
        // The click goes to the row around the switch; it flips both the stored setting and the
        // switch.
        click(settings.findViewById(R.id.btn_enable_notification));
        assertFalse(AppSettings.isNotifyNewMail());
        assertFalse(notify.isChecked());
        click(settings.findViewById(R.id.btn_enable_notification));
        assertTrue(AppSettings.isNotifyNewMail());
    }

    @Test
    public void switchesThePasscodeWithItsRecoveryEmail() {
        openSettings();
        click(settings.findViewById(R.id.btn_sercu_password));
        ShadowActivity.IntentForResult setup = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SetupPasswordActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals("action_new_password", setup.intent.getAction());
        // The test only pins the request code that settings passes when starting setup.
        assertEquals(1025, setup.requestCode);
        SetupPasswordActivity setupScreen = Robolectric.buildActivity(SetupPasswordActivity.class, setup.intent).setup().get();
        type(setupScreen, R.id.edt_password, "1234");
        type(setupScreen, R.id.edt_confirm_password, "1234");
        type(setupScreen, R.id.edt_recover_email, "ann@mail.test");
        // A matching four-digit passcode and a well-formed address pass validation, so setup ends
        // with RESULT_OK and finishes.
        click(setupScreen.findViewById(R.id.btn_save));
        assertEquals(Activity.RESULT_OK, shadowOf(setupScreen).getResultCode());
        assertTrue(setupScreen.isFinishing());

        // No result is handed back to settings; the pause and resume is what makes settings reread
        // the passcode state, so the switch and recovery row reflect what setup saved.
        controller.pause().resume();
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switch_secu_password)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.recover_email_layout).getVisibility());
        assertEquals("ann@mail.test", text(settings, R.id.txt_email_recover));
        click(settings.findViewById(R.id.recover_email_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("ann@corp.test");
        click(dialog.findViewById(R.id.btn_change_recover));
        // The new address is written under EMAIL_RESTORE, and the label on the settings screen is
        // updated too.
        assertEquals("ann@corp.test", PreferenceUtils.get(app, "EMAIL_RESTORE", ""));
        assertEquals("ann@corp.test", text(settings, R.id.txt_email_recover));

        // A second tap on the passcode row, with a passcode already on, turns it off and hides the
        // recovery row.
        click(settings.findViewById(R.id.btn_sercu_password));
        assertEquals(false, PreferenceUtils.get(app, "ENABLE_PASSWORD", true));
        assertEquals(View.GONE, settings.findViewById(R.id.recover_email_layout).getVisibility());
    }

    @Test
    public void unlocksTheAppWithThePasscode() {
        PreferenceUtils.put(app, "PASSCODE", "1234");
        PreferenceUtils.put(app, "ENABLE_PASSWORD", true);
        // These preferences describe an app that has a passcode set and is currently locked.
        PreferenceUtils.put(app, "KEY_APP_IS_UNLOCKED", false);
        UnlockAppActivity unlock = Robolectric.buildActivity(UnlockAppActivity.class,
                new Intent(app, UnlockAppActivity.class)).setup().get();
        type(unlock, R.id.edt_password, "0000");
        click(unlock.findViewById(R.id.btn_unlock));
        // A wrong code shows the error text and keeps the screen open.
        assertEquals(app.getString(R.string.msg_passcode_wrong), text(unlock, R.id.tv_error));
        assertFalse(unlock.isFinishing());
        type(unlock, R.id.edt_password, "1234");
        click(unlock.findViewById(R.id.btn_unlock));
        assertTrue(unlock.isFinishing());
        // The right code finishes the screen and records the app as unlocked.
        assertEquals(true, PreferenceUtils.get(app, "KEY_APP_IS_UNLOCKED", false));
    }

    @Test
    public void editsTheSignatureThatComposeAdds() {
        openSettings();
        click(settings.findViewById(R.id.btn_create_your_signature));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), intent.getComponent().getClassName());
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        // The editor starts with the stored signature, and saving replaces it.
        assertEquals(AccountLocalStore.getSignature(), text(signature, R.id.edt_signature));
        type(signature, R.id.edt_signature, "Ann, Corp");
        click(signature.findViewById(R.id.btn_save));
        assertTrue(signature.isFinishing());
        assertEquals("Ann, Corp", AccountLocalStore.getSignature());
    }

    private void rate(int button) {
        click(settings.findViewById(R.id.btn_rate_app));
        // The rate dialog is expected to be the only fragment the settings screen holds, hence
        // index 0.
        RateAppDialog rate = (RateAppDialog) settings.getSupportFragmentManager().getFragments().get(0);
        click(((AlertDialog) rate.getDialog()).getButton(button));
    }

    @Test
    public void sharesRatesAndReportsAProblem() throws Exception {
        openSettings();
        Thread.sleep(550); // sharing drops a tap within 500 ms of the one before
        click(settings.findViewById(R.id.btn_share_app));
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries this package's store details link, ending in a line break.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.obralix.mail.email.emailclient\n"));

        // The positive button opens the store page through a market URI, without a chooser.
        rate(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.obralix.mail.email.emailclient",
                shadowOf(settings).getNextStartedActivity().getDataString());
        // The negative button opens a chooser for a mailto address, the same one the report row
        // uses below.
        rate(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("mailto:support@mailapp.example", chosen().getDataString());

        click(settings.findViewById(R.id.btn_report));
        Intent report = chosen();
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        assertEquals("mailto:support@mailapp.example", report.getDataString());
    }

    @Test
    public void opensMoreAppsFromTheAppInfoServer() {
        try (ApiServer server = new ApiServer()) {
            // The base URL needs a trailing slash so request paths resolve under it.
            Paper.book().write("KEY_APP_SERVER_URL", server.getUrl() + "/");
            openSettings();
            // With no route served yet, the lookup fails: an error toast is shown and nothing is
            // started.
            click(settings.findViewById(R.id.btn_more_apps));
            String error = app.getString(R.string.load_moreapp_error);
            await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(null, shadowOf(settings).peekNextStartedActivity());

            server.serve("/apps/com.obralix.mail.email.emailclient", "{\"link\":\"dev?id=Obralix\"}");
            click(settings.findViewById(R.id.btn_more_apps));
            await(() -> shadowOf(settings).peekNextStartedActivity() != null);
            assertEquals("market://dev?id=Obralix", shadowOf(settings).getNextStartedActivity().getDataString());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void opensTheProPageForUsersWhoAreNotPro() {
        openSettings();
        View pro = settings.findViewById(R.id.btn_pro_app);
        // After reset the user is not pro, so the upgrade row is shown.
        assertEquals(View.VISIBLE, pro.getVisibility());
        click(pro);
        assertEquals("market://details?id=com.obralix.mail.email.emailclient.pro",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void storesTheChosenTheme() {
        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class,
                new Intent(app, ThemeStoreActivity.class)).setup().get();
        ViewGroup themes = store.findViewById(R.id.ll_themes);
        // Three themes are listed; tapping the second child stores theme id 1, so the id matches
        // the child's index.
        assertEquals(3, themes.getChildCount());
        click(themes.getChildAt(1));
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        assertTrue(store.isFinishing());
        assertEquals(1, ThemeManager.getCurrentThemeId());
    }

    @Test
    public void validatesThePasscodeAndTheRecoveryEmail() {
        SetupPasswordActivity setup = Robolectric.buildActivity(SetupPasswordActivity.class,
                new Intent(app, SetupPasswordActivity.class).setAction("action_new_password")).setup().get();
        // Each row holds the passcode, its confirmation, the recovery address and the expected
        // error: a three-digit passcode is too short, mismatched codes fail, and an address with
        // nothing after "@" fails format.
        String[][] cases = {{"123", "123", "ann@mail.test", app.getString(R.string.msg_passcode_short)},
                {"1234", "1243", "ann@mail.test", app.getString(R.string.msg_passcode_not_match)},
                {"1234", "1234", "ann@", app.getString(R.string.msg_email_incorrect_format)}};
        for (String[] c : cases) {
            type(setup, R.id.edt_password, c[0]);
            type(setup, R.id.edt_confirm_password, c[1]);
            type(setup, R.id.edt_recover_email, c[2]);
            click(setup.findViewById(R.id.btn_save));
            assertEquals(c[3], text(setup, R.id.tv_error));
        }
        assertFalse(setup.isFinishing());
        // None of the failed attempts enabled the passcode.
        assertEquals(false, PreferenceUtils.get(app, "ENABLE_PASSWORD", false));

        // These preferences put settings into the state where the recovery row is shown.
        PreferenceUtils.put(app, "ENABLE_PASSWORD", true);
        PreferenceUtils.put(app, "EMAIL_RESTORE", "ann@mail.test");
        openSettings();
        click(settings.findViewById(R.id.recover_email_layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A lone space counts as an empty entry, and an address with no dot after "@" fails
        // format; each failure shows a toast.
        for (String[] c : new String[][]{{" ", app.getString(R.string.msg_enter_email)},
                {"ann@corp", app.getString(R.string.msg_email_incorrect_format)}}) {
            ((EditText) dialog.findViewById(R.id.et_content)).setText(c[0]);
            click(dialog.findViewById(R.id.btn_change_recover));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // After both rejections the dialog stays open and the stored address is unchanged.
        assertTrue(dialog.isShowing());
        assertEquals("ann@mail.test", PreferenceUtils.get(app, "EMAIL_RESTORE", ""));
    }
}
