/*
 * Runs the mail compose screen and turns its form into either a sent message or a saved draft. The
 * form starts empty, or is filled from a share, sendto or view intent through buildMailFromIntent
 * and applyMailToForm, or from a stored draft through loadDraftMail. Recipients come from three
 * InputMoreMailsView fields, and attachments come from the gallery, the camera, the file manager
 * or the system picker, all gathered in attachFiles and checked against AttachmentLimit.
 * collectFormData copies the form into snapshot fields (recipient lists, subject, bodyHtml,
 * fullBodyHtml, originalAttachFiles), and every send and save path reads those fields, so it must
 * run before them. hasUnsavedChanges compares the live views against the last snapshot, and that
 * comparison drives both the 30-second auto-save timer and the choice made on back press.
 */
package com.obralix.email2018.ui.compose;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.helper.PreferenceUtils;
import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.data.remote.callback.ResultCallback;
import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.LocalEmailRepository;
import com.obralix.email2018.data.model.Attachment;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.EmailHeader;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.model.MailFolder;
import com.obralix.email2018.data.model.SelectedMedia;
import com.obralix.email2018.ui.base.BaseActivity;
import com.obralix.email2018.ui.base.TypeFrom;
import com.obralix.email2018.ui.compose.adapter.AttachFilesAdapter;
import com.obralix.email2018.ui.compose.contact.ContactActivity;
import com.obralix.email2018.ui.compose.customview.AttachFileDialog;
import com.obralix.email2018.ui.compose.customview.InputMoreMailsView;
import com.obralix.email2018.ui.compose.customview.SignatureMovementMethod;
import com.obralix.email2018.ui.detail.attachment.DownloadAttachmentActivity;
import com.obralix.email2018.ui.detail.attachment.callback.AttachmentCallback;
import com.obralix.email2018.ui.main.EmailActions;
import com.obralix.email2018.ui.main.EmailSyncHelper;
import com.obralix.email2018.ui.signin.SignInHomeActivity;
import com.obralix.email2018.utils.AdManager;
import com.obralix.email2018.utils.AnimationUtils;
import com.obralix.email2018.utils.AppSettings;
import com.obralix.email2018.utils.ClickGuard;
import com.obralix.email2018.utils.ListUtils;
import com.obralix.email2018.utils.LogUtils;
import com.obralix.email2018.utils.MediaUtils;
import com.obralix.email2018.utils.NetworkUtils;
import com.obralix.email2018.utils.SendTimeUtils;
import com.obralix.email2018.utils.StringUtils;
import com.obralix.email2018.utils.ToastUtils;
import com.obralix.mail.email.emailclient.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the listener interfaces of the attachment strip, the attach dialog, the recipient
 * fields and EasyPermissions, so each of those components calls back into this activity rather
 * than into separate handler objects.
 */
public class ComposeMailActivity extends BaseActivity implements AttachFilesAdapter.AttachFilesListener, AttachFileDialog.AttachFileDialogListener, InputMoreMailsView.InputMailsListener, EasyPermissions.PermissionCallbacks {

    public final String tag = this.getClass().getSimpleName();

    @BindView(R.id.rv_attach_files)
    RecyclerView rvAttachFiles;
    @BindView(R.id.lnl_attach_files)
    View lnlAttachFiles;
    @BindView(R.id.tv_all_size)
    TextView tvAllSize;
    @BindView(R.id.edt_compose_mail)
    EditText edtComposeMail;
    @BindView(R.id.edt_my_signature)
    EditText edtMySignature;
    @BindView(R.id.input_to_mails_view)
    InputMoreMailsView inputToMailsView;
    @BindView(R.id.input_cc_mails_view)
    InputMoreMailsView inputCcMailsView;
    @BindView(R.id.input_bcc_mails_view)
    InputMoreMailsView inputBccMailsView;
    @BindView(R.id.edt_subject)
    EditText edtSubject;
    @BindView(R.id.lnl_detail_mail)
    View lnlDetailMail;
    @BindView(R.id.wv_detail_reply_mail)
    WebView wvDetailReplyMail;
    @BindView(R.id.view_banner_ads)
    FrameLayout viewBannerAds;
    @BindView(R.id.btn_show_detail_mail)
    ImageButton btnShowDetailMail;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult; the switch
     * there picks a handler by value alone, so every code must be distinct.
     */
    private final int requestCodeCamera = 100;
    private final int requestCodeChooseFile = 101;
    private final int requestCodeMedia = 102;
    private final int requestCodeToContacts = 103;
    private final int requestCodeCcContacts = 104;
    private final int requestCodeBccContacts = 105;
    private final int requestCodeFiles = 106;
    private final int requestCodeFilePick = 107;
    /**
     * The single tracked dialog used by the error and empty-field prompts; dismissDialog closes it
     * before a new one is built, so at most one of these is on screen.
     */
    private AlertDialog alertDialog;

    /**
     * Recipient snapshots written by collectFormData and read by the send and draft paths and by
     * hasUnsavedChanges; bccContacts stays null until the first collectFormData, which isListEmpty
     * treats as empty.
     */
    private ArrayList<EmailHeader> toContacts;
    private ArrayList<EmailHeader> ccContacts;
    private ArrayList<EmailHeader> bccContacts;

    /**
     * Localized title strings injected by ButterKnife.bind in onCreate; they hold nothing until
     * that call has run.
     */
    @BindString(R.string.title_forward_mode)
    String titleForwardFirst;
    @BindString(R.string.title_reply_mode0)
    String titleReply0;
    @BindString(R.string.title_fwd_0)
    String titleFwd0;
    @BindString(R.string.title_reply_mode)
    String titleFromReply;
    @BindString(R.string.title_reply_mode2)
    String titleReply;
    @BindString(R.string.title_fwd_mode2)
    String titleFwdTo;
    @BindString(R.string.title_forward_mode_date)
    String titelDateFwd;
    @BindString(R.string.title_fwd_mode3)
    String titleFwd;
    @BindString(R.string.title_fwd_email_subject)
    String titleSubjectFwd;
    /**
     * attachFiles is the list shown on screen and the one the adapter holds; originalAttachFiles
     * is a separate copy made by collectFormData, so hasUnsavedChanges can spot attachments added
     * or removed since then.
     */
    private ArrayList<Attachment> attachFiles;
    private ArrayList<Attachment> originalAttachFiles;

    private AttachFilesAdapter attachFilesAdapter;

    private LinearLayoutManager attachLayoutManager;

    /**
     * Outgoing message, created in onCreate with the current time in milliseconds as its id; its
     * fields are filled only by fillDraftAndSend just before the send.
     */
    private Mail newMail;
    /**
     * Draft being edited; it is set by loadDraftMail or by the first save, and while it is null
     * the save methods build a new draft mail instead of updating one.
     */
    private Mail currentMail;
    /**
     * Handle of the auto-save interval; back press and onDestroy dispose it so no save runs after
     * the screen starts closing.
     */
    private Disposable autoSaveSubscription;

    /**
     * Recipient passed to start(); restored from the intent or from saved state and added to the
     * To field by setupViews.
     */
    private EmailHeader contactMail;

    /**
     * Signature as displayed, with a leading "--" line, or an empty string when the account has
     * none; loadDraftMail removes it from a loaded body so it does not appear twice.
     */
    private String signatureText;
    /**
     * Media store entry created just before the camera launches; onActivityResult reads the file
     * path back from it and then deletes the entry.
     */
    private Uri cameraImageUri;

    /**
     * When either flag is true, getBackPressState returns 3 (ask the user) and getAutoSaveState
     * returns 2, so the timer never saves.
     */
    protected boolean isReplyMode;
    protected boolean isDraftMode;
    protected String subject;
    /**
     * bodyHtml is only the typed body, linkified and converted to HTML; fullBodyHtml appends the
     * signature HTML and is what gets sent or stored.
     */
    protected String bodyHtml;
    protected String fullBodyHtml;
    /**
     * Source screen taken from the TYPE_FROM extra, defaulting to the mail list value;
     * sendMailToServer uses it to decide which last-send time to record.
     */
    protected int typeFrom;

    /**
     * Shown while draft attachments download in saveOnlineDraft; its Cancel button stops the
     * download and closes the screen.
     */
    protected ProgressDialog progressDialog;
    /**
     * Mail whose folder name and id are used to download draft attachments that have neither a
     * local path nor a URI.
     */
    protected Mail detailMail;

    /**
     * bannerVisible is set true by setupBannerAds and false when the keyboard hides the banner;
     * layoutListener is kept so it stays tied to rootView's tree observer.
     */
    private boolean bannerVisible;
    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Wildcard MIME type, so the system picker offers files of every type.
     */
    private final String mimeTypeAll = "*/*";
    private int mailtoPrefixLength = 7;
    /**
     * Same file name that copyVcfAttachment writes shared contact cards to.
     */
    private final String vcfFileName = "ContactsRestore.vcf";

    /**
     * URLs containing the app's package string are handed to a view intent and reported as
     * handled, so the WebView does not load them; every other URL gets the default WebView
     * behaviour.
     */
    protected WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("com.obralix.mail.email.emailclient")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ComposeMailActivity.this.startActivity(i);
                return true; // Returning true means that the url is handled here
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    /**
     * Opens the composer with one preset To recipient, passed as a serializable extra under
     * contact_mail_pass, the key that restoreContactMail and onSaveInstanceState also use.
     */
    public static void start(Context context, EmailHeader contactMail) {
        PreferenceUtils.put(context, "KEY_APP_IS_UNLOCKED", true);
        Intent starter = new Intent(context, ComposeMailActivity.class);
        starter.putExtra("contact_mail_pass", contactMail);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before anything below touches them, including the toolbar and the
        // bound strings.
        setContentView(R.layout.activity_compose_mail);
        ButterKnife.bind(this);
        rootView = findViewById(R.id.root);

        setSupportActionBar(mToolbar);

        // Read before the account check, so typeFrom is set even when the screen goes straight to
        // sign-in.
        typeFrom = getIntent().getIntExtra("TYPE_FROM", TypeFrom.LIST_MAIL.getValue());

        // Without a current account the method goes to sign-in and returns, so setupViews never
        // runs and the adapter and auto-save handle stay null.
        if (AccountLocalStore.getCurrentAccount() == null) {
            startSignIn();
            return;
        }
        restoreContactMail(savedInstanceState);

        mToolbar.setNavigationIcon(R.drawable.ic_close);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickGuard.hideKeyboard(ComposeMailActivity.this);
                onBackPressed();
            }
        });

        // setupViews replaces this list with a fresh one that it hands to the adapter, so the list
        // created there is the one the screen uses.
        attachFiles = new ArrayList<>();
        newMail = new Mail(String.valueOf(System.currentTimeMillis()));
        // setupViews must run before handleIncomingIntent, because that call adds contacts into
        // the fields and attachments into the adapter's list.
        setupViews();
        handleIncomingIntent(getIntent());
        setupBannerAds();
        setupActionBar();
        // The timer is started last, once the form holds any shared or draft content, so its first
        // check compares against filled fields.
        startAutoSaveTimer();

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                // Any gap over 150 px counts as an open keyboard; for example, a 2000 px root with
                // a visible frame from 50 to 1200 gives 850 and hides the banner, while a frame
                // from 50 to 2000 gives 50 and lets it return.
                if (keypadHeight > 150) {
                    if (viewBannerAds.getVisibility() == View.VISIBLE) {
                        viewBannerAds.setVisibility(View.GONE);
                        ComposeMailActivity.this.bannerVisible = false;
                    }
                } else {
                    if (viewBannerAds.getVisibility() == View.GONE) {
                        // The banner comes back 500 ms later, and only if it is GONE at this
                        // point; a banner kept hidden for other reasons, such as INVISIBLE, is
                        // left alone.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewBannerAds.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Passes the result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied and re-runs the method annotated with AfterPermissionGranted(125) once
     * access is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, ComposeMailActivity.this);
    }

    /**
     * Saved state takes priority over the intent: on recreation the intent extra is ignored and
     * contactMail becomes whatever onSaveInstanceState stored, which may be null.
     */
    private void restoreContactMail(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("contact_mail_pass")) {
                contactMail = (EmailHeader) savedInstanceState.getSerializable("contact_mail_pass");
            }
        } else {
            if (getIntent().hasExtra("contact_mail_pass")) {
                contactMail = (EmailHeader) getIntent().getSerializableExtra("contact_mail_pass");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the preset recipient is saved here; everything else the form holds is rebuilt by
        // onCreate.
        outState.putSerializable("contact_mail_pass", contactMail);
    }

    @Override
    public void onMailsViewClick(InputMoreMailsView inputMailsView) {
        // Each field opens the contact picker with its own request code, so the picked contact
        // returns to the field that asked for it.
        switch (inputMailsView.getId()) {
            case R.id.input_to_mails_view:
                openContactPicker(requestCodeToContacts);
                break;
            case R.id.input_cc_mails_view:
                openContactPicker(requestCodeCcContacts);
                break;
            case R.id.input_bcc_mails_view:
                openContactPicker(requestCodeBccContacts);
                break;
        }
    }

    @Override
    public void onMailsViewFocusChanged(InputMoreMailsView inputMailsView, boolean hasFocus) {
        // Cc and Bcc share one row until Cc gains focus; focusing To folds Bcc back under a
        // combined Cc/Bcc title, but only when Bcc holds no contacts and no typed text, so nothing
        // entered is hidden.
        switch (inputMailsView.getId()) {
            case R.id.input_to_mails_view:
                if (hasFocus) {
                    if (inputBccMailsView.isContactEmpty() && inputBccMailsView.getInputText().isEmpty()) {
                        inputBccMailsView.setVisibility(View.GONE);
                        inputCcMailsView.setTitle(getString(R.string.title_cc_bcc));
                    }
                }
                break;

            case R.id.input_cc_mails_view:
                if (hasFocus) {
                    inputCcMailsView.setTitle(getString(R.string.title_cc));
                    inputBccMailsView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @OnClick({R.id.btn_show_detail_mail, R.id.img_clip})
    void onClick(View view) {
        // The click animation plays for both views; the detail-mail button has no action beyond
        // it.
        view.startAnimation(AnimationUtils.clickAnimation);

        switch (view.getId()) {
            case R.id.img_clip:
                // The clip icon first goes through the storage permission check, and
                // requestPermission opens the attach dialog once access is held.
                requestPermission();
                break;
            case R.id.btn_show_detail_mail:
                break;
        }
    }

    @Override
    public void onGalleryClick() {
        PreferenceUtils.put(ComposeMailActivity.this, "KEY_APP_IS_UNLOCKED", true);
        // The media screen returns its selection under requestCodeMedia as a serializable
        // media_select list.
        startActivityForResult(new Intent(ComposeMailActivity.this, AllMediaActivity.class), requestCodeMedia);
    }


    @Override
    public void onCameraClick() {
        // When no camera app resolves the intent nothing happens, so no media store entry is
        // created.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {

            PreferenceUtils.put(ComposeMailActivity.this, "KEY_APP_IS_UNLOCKED", true);
            // A fresh path under EmailClient/Temp is registered in the media store and passed as
            // EXTRA_OUTPUT, so the camera writes the photo to that entry's file.
            String imagePath = createCameraImagePath();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "ImageFromCamera");
            values.put(MediaStore.Images.Media.DATA, imagePath);
            cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, requestCodeCamera);
        }
    }

    @Override
    public void onFilesClick() {
        PreferenceUtils.put(ComposeMailActivity.this, "KEY_APP_IS_UNLOCKED", true);
        // The files screen returns its selection under requestCodeFiles as a serializable list of
        // File objects.
        startActivityForResult(new Intent(ComposeMailActivity.this, FilesMangerActivity.class), requestCodeFiles);
    }

    @Override
    public void onFilePickClick() {
        try {

            PreferenceUtils.put(ComposeMailActivity.this, "KEY_APP_IS_UNLOCKED", true);
            // The system picker wraps ACTION_GET_CONTENT limited to openable content; if the
            // chooser fails to start, the generic error toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeTypeAll);

            startActivityForResult(Intent.createChooser(intent, getString(R.string.app_name)), requestCodeChooseFile);
        } catch (Exception e) {
            ToastUtils.show(getString(R.string.msg_error_common));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.compose_mail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the send item is handled here; every other item goes to the default handling.
        if (id == R.id.action_send) {
            sendMail();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        PreferenceUtils.put(this, "KEY_APP_IS_UNLOCKED", true);
        // The adapter is refreshed on every return, even when the request was cancelled.
        if (attachFilesAdapter != null)
            attachFilesAdapter.notifyDataSetChanged();

        // Every branch except the contact ones adds attachments through addAttachmentIfAbsent,
        // which skips duplicates with the same URI and anything that would exceed the size limit.
        switch (requestCode) {
            case requestCodeCamera:
                if (resultCode == Activity.RESULT_OK) {

                    Attachment atc = new Attachment();
                    // Name and path are both resolved from the media store URI before that entry
                    // is deleted below, so the attachment keeps only its local path.
                    atc.name = MediaUtils.getFileName(getApplicationContext(), cameraImageUri);
                    atc.localPath = MediaUtils.getPath(getApplicationContext(), cameraImageUri);

                    addAttachmentIfAbsent(atc);
                    refreshAttachments();

                    MediaUtils.deleteUri(getApplicationContext(), cameraImageUri);

                }

                break;
            case requestCodeChooseFile:
                if (resultCode == Activity.RESULT_OK) {
                    // A successful pick with no result intent ends the method without showing any
                    // message.
                    if (null == intent) {
                        return;
                    }

                    Attachment attachFile = new Attachment();
                    boolean isCopyFile = false;
                    attachFile.name = MediaUtils.getFileName(getApplicationContext(), intent.getData());
                    attachFile.localPath = MediaUtils.getPath(this, intent.getData());
                    if (MediaUtils.isMediaFile(attachFile.localPath)) {
                        attachFile.thumbnail = MediaUtils.getThumbnail(attachFile.localPath);
                    }
                    // A resolved path that names an existing file is attached directly; otherwise
                    // the content is copied into EmailClient/ChooseFile under its display name.
                    if (!TextUtils.isEmpty(attachFile.localPath) && new File(attachFile.localPath).exists()) {
                        addAttachmentIfAbsent(attachFile);
                        refreshAttachments();
                    } else {
                        isCopyFile = true;
                    }

                    if (isCopyFile) {
                        // The picked content has no readable file path, so it is copied to app storage first
                        Uri uri = intent.getData();
                        String name = MediaUtils.getFileName(getApplicationContext(), uri);
                        // The copy target lives in shared external storage under
                        // EmailClient/ChooseFile, and the folder is created on first use.
                        String folderPath = Environment.getExternalStorageDirectory() + "/EmailClient/ChooseFile";
                        File folder=new File(folderPath);
                        if (!folder.exists())
                        {
                            folder.mkdirs();
                        }
                        String filePathStr = folderPath+"/"+name;
                        File file=new File(filePathStr);
                        try {
                            // The name is rejected if its canonical path leaves the folder: for
                            // example, folder /s/EmailClient/ChooseFile and name ../a.txt resolve
                            // to /s/EmailClient/a.txt, which fails the prefix test and shows the
                            // error toast.
                            if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                                ToastUtils.show(getString(R.string.msg_get_file_not_success));
                                return;
                            }
                            // When a file with this name already exists, it is attached as it is
                            // and nothing is copied again.
                            if (!file.exists()) {
                                file.createNewFile();
                                try {
                                    InputStream inputStream = getContentResolver().openInputStream(uri);

                                    // The stream is copied in 1 KB chunks until read returns -1;
                                    // both streams are closed only after a complete copy.
                                    byte[] buffer    = new byte[1024];
                                    FileOutputStream fos = new FileOutputStream(file);
                                    int i;
                                    while ((i = inputStream.read(buffer))!= -1) {
                                        fos.write(buffer, 0, i);
                                    }

                                    inputStream.close();
                                    fos.flush();
                                    fos.close();

                                    Attachment attachCopyFile = new Attachment();
                                    attachCopyFile.name = name;
                                    attachCopyFile.localPath = file.getPath();
                                    // Here the media check uses the display name, because the
                                    // copied file's name is that same display name.
                                    if (MediaUtils.isMediaFile(attachCopyFile.name)) {
                                        attachCopyFile.thumbnail = MediaUtils.getThumbnail(attachCopyFile.localPath);
                                    }
                                    addAttachmentIfAbsent(attachCopyFile);
                                    refreshAttachments();
                                } catch (Exception e) {
                                    ToastUtils.show(getString(R.string.msg_get_file_not_success));
                                }

                            } else {
                                Attachment attachCopyFile = new Attachment();
                                attachCopyFile.name = name;
                                attachCopyFile.localPath = file.getPath();
                                if (MediaUtils.isMediaFile(attachCopyFile.name)) {
                                    attachCopyFile.thumbnail = MediaUtils.getThumbnail(attachCopyFile.localPath);
                                }
                                addAttachmentIfAbsent(attachCopyFile);
                                refreshAttachments();
                            }
                        } catch (Exception e) {
                            ToastUtils.show(getString(R.string.msg_get_file_not_success));
                        }
                    }
                }
                break;

            case requestCodeMedia:
                if (resultCode == Activity.RESULT_OK) {
                    // Each selected item becomes its own attachment and the view refreshes after
                    // each one; entries of type 1 get a thumbnail rebuilt from their path instead
                    // of the one supplied.
                    Bundle bundle = intent.getExtras();
                    ArrayList<SelectedMedia> selectList = (ArrayList<SelectedMedia>) bundle
                            .getSerializable("media_select");
                    for (SelectedMedia media : selectList) {
                        Attachment atc = new Attachment();
                        atc.name = media.getName();
                        atc.localPath = media.getPath();
                        atc.thumbnail = media.getThumbnail();
                        if (media.getType() == 1) {
                            atc.thumbnail = MediaUtils.getThumbnail(media.getPath());
                        }
                        addAttachmentIfAbsent(atc);
                        refreshAttachments();
                    }
                }
                break;
            case requestCodeToContacts:
                if (resultCode == Activity.RESULT_OK) {

                    // The contact picker returns a full name and an address as extras; the header
                    // is built from the address and named with the full name.
                    String toName = intent.getExtras().getString("to_address_full_name");
                    String toAddress = intent.getExtras().getString("to_address");

                    final EmailHeader toContact = new EmailHeader(toAddress);
                    toContact.name = toName;

                    inputToMailsView.addContact(toContact);
                }
                break;

            case requestCodeCcContacts:
                // The Cc and Bcc branches also need the extras bundle to be present before they
                // read from it.
                if (resultCode == Activity.RESULT_OK && intent.getExtras() != null) {
                    String toName = intent.getExtras().getString("to_address_full_name");
                    String toAdress = intent.getExtras().getString("to_address");
                    final EmailHeader toContact = new EmailHeader(toAdress);
                    toContact.name = toName;
                    inputCcMailsView.addContact(toContact);
                }
                break;

            case requestCodeBccContacts:
                if (resultCode == Activity.RESULT_OK && intent.getExtras() != null) {
                    String toName = intent.getExtras().getString("to_address_full_name");
                    String toAdress = intent.getExtras().getString("to_address");
                    final EmailHeader toContact = new EmailHeader(toAdress);
                    toContact.name = toName;
                    inputBccMailsView.addContact(toContact);
                }
                break;

            case requestCodeFiles:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    // Files are attached under their own name and absolute path; their size is
                    // filled in later from the file length by getTotalAttachmentSize.
                    ArrayList<File> listFiles = (ArrayList<File>) bundle.getSerializable("files_select");
                    for (File file : listFiles) {
                        Attachment atc = new Attachment();
                        atc.name = file.getName();
                        atc.localPath = file.getAbsolutePath();
                        addAttachmentIfAbsent(atc);
                        refreshAttachments();
                    }
                }
                break;
        }
    }

    @Override
    public void onAttachmentClick(Attachment file) {
        PreferenceUtils.put(ComposeMailActivity.this, "KEY_APP_IS_UNLOCKED", true);
        Intent intent = new Intent(ComposeMailActivity.this, DownloadAttachmentActivity.class);
        // The viewer receives the draft when one exists and otherwise the unsent newMail, so it
        // always has a mail to go with the file.
        intent.putExtra("SELECTED_EMAIL", currentMail != null ? currentMail : newMail);
        intent.putExtra("CURR_ATTACH_FILE", file);
        startActivity(intent);
    }

    @Override
    public void onAttachmentRemove(Attachment file) {
        // Removal uses the list's equals-based remove, and the strip and total size are redrawn
        // straight after.
        attachFiles.remove(file);
        refreshAttachments();
    }

    @Override
    public void onBackPressed() {

        PreferenceUtils.put(this, "KEY_APP_IS_UNLOCKED", true);

        // The timer is stopped first, so no auto-save can write while the back-press save or the
        // exit is under way.
        if (autoSaveSubscription != null) {
            autoSaveSubscription.dispose();
        }

        // State 1 saves the draft and closes, state 3 asks the user, and state 2 (nothing to save)
        // falls through to the default back behaviour.
        switch (getBackPressState()) {
            case 1: {
                saveDraftAndFinish();
                break;
            }

            case 3: {
                showSaveDraftDialog();
                break;
            }

            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The try block absorbs any failure here, including the null adapter left when onCreate
        // returned early for a missing account; pending attachment downloads are cancelled as
        // well.
        try {
            attachFilesAdapter.setListener(null);
            if (autoSaveSubscription != null) {
                autoSaveSubscription.dispose();
            }

            EmailActions.cancelDownload();
        } catch (Exception e) {

        }
    }

    /**
     * collectFormData must run first, because saveDraft reads only the snapshot fields it fills.
     */
    private void saveDraftAndFinish() {
        collectFormData();
        saveDraft();
        ToastUtils.show(R.string.msg_save_draft);
        finish();
    }

    public boolean isOverSizeLimit() {
        // Sums every attachment through getTotalAttachmentSize and returns true when
        // AttachmentLimit rejects that total.
        return !AttachmentLimit.isAllowed(getTotalAttachmentSize());
    }

    // 1: draft should be saved, 2: nothing to save
    public int getAutoSaveState() {

        try {
            if (isReplyMode || isDraftMode) {
                return 2;
            }

            if (!hasUnsavedChanges()) {
                return 2;
            }

            if (isOverSizeLimit()) {
                return 2;
            }

        } catch (Exception e) {
            LogUtils.logError("KI", "Error");
        }

        return 1;
    }

    // 1: draft should be saved, 2: nothing to save, 3: ask the user before saving
    public int getBackPressState() {

        try {
            if (isReplyMode || isDraftMode) {
                return 3;
            }

            if (!hasUnsavedChanges()) {
                return 2;
            }

            if (isOverSizeLimit()) {
                return 2;
            }

        } catch (Exception e) {
            LogUtils.logError("KI", "Error");
        }

        return 1;
    }

    public void startSignIn() {
        PreferenceUtils.put(this, "KEY_APP_IS_UNLOCKED", true);

        Intent i = new Intent(this, SignInHomeActivity.class);
        // These flags start sign-in in a new task and clear the old one, so this screen is not
        // left beneath it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    public void setupViews() {

        edtMySignature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the signature hides its field for the rest of the session, and the
                // cursor moves to the end of the body so typing continues there.
                if (s.toString().isEmpty()) {
                    edtMySignature.setVisibility(View.GONE);
                    edtComposeMail.requestFocus();
                    edtComposeMail.setSelection(edtComposeMail.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        toContacts = new ArrayList<>();
        ccContacts = new ArrayList<>();

        inputToMailsView.setTitle(getString(R.string.title_to));
        if (contactMail != null) inputToMailsView.addContact(contactMail);
        // Bcc starts hidden and Cc carries a combined Cc/Bcc title; onMailsViewFocusChanged splits
        // and rejoins them as focus moves.
        inputCcMailsView.setTitle(getString(R.string.title_cc_bcc));
        inputBccMailsView.setTitle(getString(R.string.title_bcc));
        inputCcMailsView.setItfInputMoreMailsViewListener(this);
        inputToMailsView.setItfInputMoreMailsViewListener(this);
        inputBccMailsView.setItfInputMoreMailsViewListener(this);
        inputBccMailsView.setVisibility(View.GONE);

        loadSignature();

        attachLayoutManager = new LinearLayoutManager(ComposeMailActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rvAttachFiles.setLayoutManager(attachLayoutManager);
        attachFiles = new ArrayList<>();
        // The adapter holds this exact list, so adding to or removing from attachFiles shows on
        // screen after notifyDataSetChanged, which refreshAttachments calls.
        attachFilesAdapter = new AttachFilesAdapter(this, attachFiles);
        attachFilesAdapter.setListener(this);
        rvAttachFiles.setAdapter(attachFilesAdapter);
        refreshAttachments();
    }

    public void handleIncomingIntent(Intent intent) {
        String action = intent.getAction();
        // Share, sendto and view intents prefill the form; any other intent fills it only when it
        // carries DRAFT_MAIL_PARAMS, and a plain compose intent leaves it empty.
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)
                || Intent.ACTION_SENDTO.equals(action) || Intent.ACTION_VIEW.equals(action)) {

            applyMailToForm(buildMailFromIntent(intent));

        } else {
            if (intent.hasExtra("DRAFT_MAIL_PARAMS")) {
                // A parcelled draft is used directly; otherwise the draft is looked up by id and
                // folder in the local repository, and loadDraftMail runs when that lookup delivers
                // the mail.
                Mail mail = intent.getParcelableExtra("PASS_EMAIL_ID_IN_REALM");
                if (mail == null) {
                    String mailId = intent.getStringExtra("pass_email_id");
                    String folderId = intent.getStringExtra("pass_email_folder_name");
                    LocalEmailRepository.getInstance().getMail(mailId, folderId, new Consumer<Mail>() {
                        @Override
                        public void accept(Mail mail) {
                            loadDraftMail(mail);
                        }
                    });
                } else {
                    loadDraftMail(mail);
                }
            }
        }
    }

    private Mail buildMailFromIntent(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            // Newlines become <br/> because applyMailToForm reads the body back through
            // StringUtils.fromHtml; for example "a\nb" becomes "a<br/>b" and then shows as two
            // lines.
            sharedText = sharedText.replace("\n", "<br/>");
        }
        String action = intent.getAction();
        String type = intent.getType();
        ArrayList<Uri> listSharedFile = new ArrayList<>();
        // Send carries one stream and send-multiple carries a list; sendto and view carry none, so
        // the list stays empty for them.
        if (action.equals(Intent.ACTION_SEND)) {
            listSharedFile.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            listSharedFile = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }

        Mail forwardMail = new Mail(String.valueOf(System.currentTimeMillis()));
        forwardMail.body = sharedText;
        try {
            forwardMail.subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            forwardMail.ccList = toHeaders(intent.getStringArrayExtra(Intent.EXTRA_CC));
            forwardMail.bccList = toHeaders(intent.getStringArrayExtra(Intent.EXTRA_BCC));
            if (action.equals(Intent.ACTION_VIEW)) {
                // The data string starts with the "mailto:" prefix
                String dataString = intent.getDataString();
                if (dataString != null && dataString.length() > mailtoPrefixLength) {
                    List<String> toList = Collections.singletonList(dataString.substring(mailtoPrefixLength));

                    for (String to : toList) {
                        forwardMail.toList.add(new EmailHeader(to));
                    }
                }
            } else {
                // With no EXTRA_EMAIL, Arrays.asList receives null and throws; the catch below
                // absorbs it, leaving To empty while the subject and Cc/Bcc already read stay set.
                for (String to : Arrays.asList(intent.getStringArrayExtra(Intent.EXTRA_EMAIL))) {
                    forwardMail.toList.add(new EmailHeader(to));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<Attachment> listSharedFileAttachment = new ArrayList<>();
        for (int i = 0; i < listSharedFile.size(); i++) {
            try {
                Attachment at;
                // Contact cards shared as text/x-vcard whose URI path lacks ".vcf" are first
                // copied to a file by copyVcfAttachment; every other stream is resolved to a file
                // path, and id "0" marks both kinds.
                if (type.equals("text/x-vcard")&&!(listSharedFile.get(i)).getPath().contains(".vcf")) {
                    String filePath = copyVcfAttachment(listSharedFile.get(i));
                    at = new Attachment();
                    at.localPath=filePath;
                    at.id="0";
                    listSharedFileAttachment.add(at);
                } else {
                    String uri=MediaUtils.getPathFromUri(getApplicationContext(), listSharedFile.get(i));
                    at = new Attachment();
                    at.localPath=uri;
                    at.id="0";
                    listSharedFileAttachment.add(at);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        forwardMail.attachments = listSharedFileAttachment;

        return forwardMail;
    }

    /**
     * A null array gives an empty list, so the ccList and bccList built here are never null, which
     * applyMailToForm relies on when it reads them.
     */
    private static ArrayList<EmailHeader> toHeaders(String[] addresses) {
        ArrayList<EmailHeader> headers = new ArrayList<>();
        if (addresses != null) {
            for (String address : addresses) {
                headers.add(new EmailHeader(address));
            }
        }
        return headers;
    }

    public void setupBannerAds() {
        bannerVisible = true;
        // Without a network the banner is not requested at all; the load is posted so it runs
        // after the current main-thread work finishes.
        if (NetworkUtils.isNetworkAvailable(ComposeMailActivity.this)) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    AdManager.loadBanner(ComposeMailActivity.this, viewBannerAds);
                }
            });
        }
    }

    public void setupActionBar() {
        if (AccountLocalStore.getCurrentAccount() != null) {
            // The action bar title shows the signed-in account's address; with no account the
            // title is left unchanged.
            getSupportActionBar().setTitle(AccountLocalStore.getCurrentAccount().getAddress());
        }
    }

    public void openContactPicker(int requestCode) {
        PreferenceUtils.put(this, "KEY_APP_IS_UNLOCKED", true);
        Intent intent = new Intent(this, ContactActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The result is rebuilt from two localized strings around a fixed link on every call;
     * buildBodyHtml, hasUnsavedChanges and loadDraftMail all match text against it, so it must
     * come out the same each time.
     */
    public String getSignatureHtml() {
        String signDes = getString(R.string.msg_sent_from_email_client_app_0) + " ";
        String signLink = "<a href=https://play.google.com/store/apps/details?id=com.obralix.mail.email.emailclient>Obralix.Mail</a>";
        String signAddition = " " + getString(R.string.msg_sent_from_email_client_app_2);
        return signDes + signLink + signAddition;
    }

    public void buildBodyHtml() {
        // Typed text is linkified before conversion, so addresses and URLs become anchors in the
        // HTML; hasUnsavedChanges repeats the same two steps to compare against bodyHtml.
        bodyHtml = edtComposeMail.getEditableText().toString();
        SpannableString spannableString = new SpannableString(bodyHtml);
        Linkify.addLinks(spannableString, Linkify.ALL);
        bodyHtml = Html.toHtml(spannableString);
        String signature = edtMySignature.getText().toString();
        // The default signature text is swapped for its HTML form, which holds a link.
        if (signature.contains(Email.getDefaultSignature(this))) {
            signature = signature.replace(Email.getDefaultSignature(this), getSignatureHtml());
        }
        // The signature link is swapped for a placeholder so Linkify and Html.toHtml leave it untouched
        String tmpSignature = signature;
        // Html.toHtml would escape the link markup, so it is replaced with a placeholder first and
        // put back after the conversion.
        if (tmpSignature.contains(getSignatureHtml()))
            tmpSignature = tmpSignature.replace(getSignatureHtml(), ":SignatureLinkKey:");
        SpannableString ss = new SpannableString(tmpSignature);
        Linkify.addLinks(ss, Linkify.ALL);
        signature = Html.toHtml(ss);
        if (signature.contains(":SignatureLinkKey:")) {
            signature = signature.replace(":SignatureLinkKey:", getSignatureHtml());
        }
        // Body and signature are converted separately and joined, so the signature's links never
        // merge with text in the body.
        fullBodyHtml = bodyHtml + signature;
    }

    public void collectFormData() {
        // Everything the send and save paths read is copied here in one pass, and this copy is the
        // baseline that hasUnsavedChanges compares against.
        toContacts = inputToMailsView.getListContact();
        ccContacts = inputCcMailsView.getListContact();
        bccContacts = inputBccMailsView.getListContact();
        subject = edtSubject.getText().toString();
        buildBodyHtml();
        // The attachments are copied into a separate list rather than shared, so later changes to
        // attachFiles show up as differences.
        if (originalAttachFiles == null) {
            originalAttachFiles = new ArrayList<>();
        }
        originalAttachFiles.clear();
        originalAttachFiles.addAll(attachFiles);
    }

    public long getTotalAttachmentSize() {
        long totalSize = 0;
        for (Attachment attachmentFile : attachFiles) {
            // A missing size is filled from the file length and stored on the attachment; for
            // example, an attachment with size 0 whose file holds 2048 bytes, plus one of 1000,
            // totals 3048, and the first keeps 2048 for later calls.
            if (attachmentFile.getSize() <= 0) {
                File file = new File(attachmentFile.localPath);
                attachmentFile.size = file.length();
            }
            totalSize += attachmentFile.getSize();
        }
        return totalSize;
    }

    public void refreshAttachments() {
        attachFilesAdapter.notifyDataSetChanged();
        tvAllSize.setText(attachFilesAdapter.getTotalSizeText());
        // The attachment strip and its total size text are hidden whenever the list is empty.
        lnlAttachFiles.setVisibility(attachFiles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void loadSignature() {
        String sig = AccountLocalStore.getSignature();
        // An empty signature hides the field and leaves signatureText as "", which loadDraftMail
        // checks before removing the signature from a body.
        if (!sig.isEmpty()) {
            signatureText = "--\n" + sig;
            try {
                // Only the app-name part of the signature becomes a clickable span; below Android
                // N the custom movement method is set so the field handles those clicks.
                if (signatureText.contains("Obralix.Mail")) {
                    int index = signatureText.indexOf("Obralix.Mail");
                    SpannableString signatureSpannable = createSignatureSpan(signatureText, index, index + "Obralix.Mail".length());
                    edtMySignature.setText(signatureSpannable);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        edtMySignature.setMovementMethod(SignatureMovementMethod.getInstance());
                    }
                } else {
                    edtMySignature.setText(signatureText);
                }
            } catch (Exception e) {
                edtMySignature.setText(signatureText);
            }
        } else {
            signatureText = "";
            edtMySignature.setVisibility(View.GONE);
        }

    }

    public SpannableString createSignatureSpan(String signature, int from, int to) {
        SpannableString ss = new SpannableString(signature);
        // A click hides the keyboard at once and again after posting to the field, so the keyboard
        // also goes away if the field takes focus during the same click.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                edtMySignature.post(new Runnable() {
                    @Override
                    public void run() {
                        ClickGuard.hideKeyboard(ComposeMailActivity.this, edtMySignature);
                    }
                });
                ClickGuard.hideKeyboard((Context) ComposeMailActivity.this);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is typed right next to either
        // end of it.
        ss.setSpan(clickableSpan, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    public String createCameraImagePath() {
        // File names follow JPEG_ plus yyyyMMdd_HHmmss plus _1.jpg, so two photos taken within the
        // same second get the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/EmailClient/Temp";
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folderPath + "/" + imageFileName + "1.jpg";
    }

    public void addAttachmentIfAbsent(Attachment attachmentFile) {

        boolean isExistAtc = false;
        for (Attachment atcFile : attachFiles) {
            // Two attachments count as duplicates only when both URIs are non-empty and equal;
            // attachments without a URI are never treated as duplicates.
            if (!TextUtils.isEmpty(attachmentFile.getUri()) && !TextUtils.isEmpty(atcFile.getUri())
                    && atcFile.getUri().equals(attachmentFile.getUri())) {
                isExistAtc = true;
                break;
            }
        }
        if (!isExistAtc) {
            addAttachmentIfFits(attachmentFile);
        }
    }

    public void addAttachmentIfFits(Attachment attachmentFile) {
        try {
            // The limit is checked against the current total plus the new file; a file over the
            // limit is dropped with a toast naming the limit, and any error while sizing shows the
            // file error toast.
            long totalSize = getTotalAttachmentSize() + attachmentFile.getSize();

            if (AttachmentLimit.isAllowed(totalSize)) {
                attachFiles.add(attachmentFile);
            } else {
                ToastUtils.show(StringUtils.join(new String[]{getString(R.string.msg_over_size_attach_files), AttachmentLimit.getLimitText()}));
            }
        } catch (Exception ex) {
            ToastUtils.show(getString(R.string.msg_get_file_not_success));
        }
    }

    public void sendMail() {
        try {
            // Typed addresses are validated first, and each field shows its own message; the form
            // is collected only after they pass, and the adapter's size total goes into
            // validateAndSend.
            if (!validateRecipients()) {
                return;
            }
            collectFormData();
            validateAndSend(subject, fullBodyHtml, attachFilesAdapter.getTotalSize());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showEmptyRecipientError() {
        showErrorDialog(getString(R.string.msg_empty_to_address_recipient));
    }

    public void showErrorDialog(String errorMsg) {
        // Any dialog already open is closed first; this one cannot be cancelled by tapping
        // outside, so only OK closes it.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMsg)
                .setCancelable(false)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    public void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    public void showSizeLimitError(String sizeLimit) {
        ToastUtils.show(StringUtils.join(new String[]{getString(R.string.msg_over_size_attach_files), sizeLimit}));
    }

    public void showEmptySubjectDialog() {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.msg_empty_subject_mail))
                .setPositiveButton(R.string.action_send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        fillDraftAndSend();
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    public void fillDraftAndSend() {
        // Reads the snapshots from the last collectFormData; the attachment list is shared with
        // the form rather than copied.
        newMail.fromAddress = AccountLocalStore.getCurrentAccount().getAddress();
        newMail.toList = toContacts;
        newMail.ccList = ccContacts;
        newMail.bccList = bccContacts;
        newMail.subject = subject;
        newMail.body = fullBodyHtml;
        newMail.attachments = attachFiles;
        newMail.folderName = getFolderId();
        // messageId receives the draft's uid when a draft is open and an empty string otherwise.
        newMail.messageId = getInReplyToId();
        sendMailToServer();
    }

    protected String getInReplyToId() {
        if (currentMail != null) {
            return currentMail.uid;
        }
        return "";
    }

    protected String getFolderId() {
        if (currentMail != null) {
            return currentMail.folderName;
        }
        return "";
    }

    public void sendMailToServer() {
        // Recipients go into the suggestion store before sending, whether or not the send later
        // succeeds.
        addRecipientsToSuggestions(newMail);

        // The send time is recorded separately for the detail screen and for the list, chosen by
        // typeFrom.
        if (typeFrom == TypeFrom.MAIL_DETAIL.getValue()) {
            SendTimeUtils.lastSendFromDetail = System.currentTimeMillis();
        } else {
            SendTimeUtils.lastSendFromList = System.currentTimeMillis();
        }

        // The send runs asynchronously and its callbacks only log; the screen finishes with
        // RESULT_OK straight after, without waiting for the outcome.
        EmailRepository.getInstance().sendEmail(newMail, currentMail, typeFrom, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                LogUtils.log("ComposeMailActivity sendEmail onSuccess");
            }

            @Override
            public void onFailure(String errorMessage) {
                LogUtils.log("ComposeMailActivity sendEmail onFailure", errorMessage);
            }
        }, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        });

        PreferenceUtils.put(this, "KEY_APP_IS_UNLOCKED", true);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void addRecipientsToSuggestions(Mail mail) {
        // To, Cc and Bcc are merged in that order, skipping empty lists, and saved as headers to
        // offer as suggestions later.
        ArrayList<EmailHeader> recipients = new ArrayList<>();
        if (!ListUtils.isEmpty(mail.toList)) {
            recipients.addAll(mail.toList);
        }
        if (!ListUtils.isEmpty(mail.ccList)) {
            recipients.addAll(mail.ccList);
        }
        if (!ListUtils.isEmpty(mail.bccList)) {
            recipients.addAll(mail.bccList);
        }
        EmailSyncHelper.saveEmailHeaders(recipients);
    }

    public void showEmptyBodyDialog() {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.msg_empty_body_mail))
                .setPositiveButton(R.string.action_send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        fillDraftAndSend();
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    public void sendWithoutCheck() {
        fillDraftAndSend();
    }

    public boolean isListEmpty(List<EmailHeader> list) {
        // Returns true for both null and empty lists, so a recipient list that was never assigned
        // counts as empty.
        if (list == null)
            return true;
        if (list.isEmpty())
            return true;
        return false;
    }

    public void validateAndSend(String subject, String bodyHtml, long totalAttachmentSize) {

        // The checks run in a fixed order: recipients, then size limit, then subject, then body;
        // the first failure shows its message or prompt and stops, and only a mail passing all
        // four is sent without a prompt.
        if (isListEmpty(toContacts) && isListEmpty(ccContacts) && isListEmpty(bccContacts)) {
            showEmptyRecipientError();
            return;
        }

        if (!AttachmentLimit.isAllowed(totalAttachmentSize)) {
            showSizeLimitError(AttachmentLimit.getLimitText());
            return;
        }

        if (StringUtils.isEmpty(subject)) {
            showEmptySubjectDialog();
            return;
        }

        if (StringUtils.isEmpty(bodyHtml)) {
            showEmptyBodyDialog();
            return;
        }

        sendWithoutCheck();
    }

    public boolean validateRecipients() {
        try {
            // Stops at the first field that fails, so only one error appears; an exception while
            // validating counts as invalid.
            boolean isValidInput = inputToMailsView.validateMails(getString(R.string.msg_incorrect_mail_to));
            if (isValidInput) {
                isValidInput = inputCcMailsView.validateMails(getString(R.string.msg_incorrect_mail_cc));
                if (isValidInput) {
                    isValidInput = inputBccMailsView.validateMails(getString(R.string.msg_incorrect_mail_bcc));
                }
            }
            return isValidInput;
        } catch (Exception e) {
            return false;
        }
    }

    public void loadDraftMail(Mail mail) {
        // Keeping the mail in currentMail makes later saves update this draft instead of creating
        // a new one.
        currentMail = mail;
        currentMail.autoSave = false;
        if (currentMail.toList != null && !currentMail.toList.isEmpty()) {
            inputToMailsView.addContacts(mail.toList);
        }
        if (currentMail.ccList != null && !currentMail.ccList.isEmpty()) {
            inputCcMailsView.addContacts(currentMail.ccList);
            inputCcMailsView.requestFocus();
        }
        if (currentMail.bccList != null && !currentMail.bccList.isEmpty()) {
            inputBccMailsView.addContacts(currentMail.bccList);
            inputBccMailsView.requestFocus();
        }
        if (!StringUtils.isEmpty(currentMail.body)) {
            // The HTML body becomes plain text, and both the displayed signature and the signature
            // HTML are replaced by a space, so the signature field adds the only copy.
            String body = StringUtils.fromHtml(currentMail.body).toString().trim();
            if (!TextUtils.isEmpty(signatureText)) {
                body = body.replace(signatureText, " ");
            }
            body = body.replace(getSignatureHtml(), " ");
            edtComposeMail.getText().insert(0, body);
            edtSubject.requestFocus();
        }
        if (!StringUtils.isEmpty(mail.subject)) {
            edtSubject.setText(mail.subject);
            edtSubject.requestFocus();
            edtSubject.setSelection(mail.subject.length());
        }
        // Stored attachments go through the same duplicate and size checks as new ones, so a
        // stored file over the limit is dropped with a toast.
        if (mail.attachments != null && mail.attachments.size() > 0) {
            for (Attachment atcFile : mail.attachments) {
                addAttachmentIfAbsent(atcFile);
            }
            refreshAttachments();
        }
        if (inputToMailsView.isContactEmpty())
            inputToMailsView.requestFocus();
        // Taking the snapshot last makes a freshly loaded draft count as unchanged until the user
        // edits it.
        collectFormData();
    }

    public void saveDraft() {
        if (currentMail == null) {
            // A new draft goes to the first folder of type 4; with no folder list it uses the
            // account's default folder.
            List<MailFolder> folderList = AccountLocalStore.getCurrentAccount().folders;
            currentMail = new Mail(String.valueOf(System.currentTimeMillis()));
            if (folderList != null && folderList.size() > 0) {
                for (MailFolder folderObj : folderList) {
                    if (folderObj.type == 4) {
                        currentMail.folderName = folderObj.fullName;
                        break;
                    }
                }
            } else {
                currentMail.folderName = AccountLocalStore.getCurrentAccount().getDefaultFolder();
            }
            currentMail.autoSave = false;
            currentMail.fromAddress = AccountLocalStore.getCurrentAccount().getAddress();
            currentMail.accountEmail = AccountLocalStore.getCurrentAccount().getAddress();
            currentMail.fromName = AccountLocalStore.getCurrentAccount().getDisplayName();
        }

        // If folders exist but none has type 4, folderName stays empty and the method returns
        // without saving anything.
        if (TextUtils.isEmpty(currentMail.folderName))
            return;


        currentMail.toList = toContacts;
        currentMail.ccList = ccContacts;
        currentMail.bccList = bccContacts;
        currentMail.subject = subject;
        currentMail.body = fullBodyHtml;
        // The preview is the visible text of the HTML body, cut to its first 100 characters.
        Document jsoup = Jsoup.parse(currentMail.body);
        String jsoupString = jsoup.text();
        if (jsoupString.length() > 100) {
            jsoupString = jsoupString.substring(0, 100);
        }
        currentMail.preview = jsoupString;

        currentMail.attachments = attachFiles;
        currentMail.hasAttachments = currentMail.attachments != null && currentMail.attachments.size() > 0;
        currentMail.status = 1;
        currentMail.timestamp = System.currentTimeMillis();
        currentMail.dateText = AppSettings.formatDate(BaseApplication.getInstance(), currentMail.timestamp);

        // A draft without a uid is saved as new; one with a uid updates the stored copy, and both
        // calls pass null callbacks.
        if (StringUtils.isEmpty(currentMail.uid)) {
            EmailRepository.getInstance().saveDraft(currentMail, null, null);
        } else {
            EmailRepository.getInstance().updateDraft(currentMail, null, null);
        }
    }

    public boolean hasUnsavedChanges() {

        // Reads the live views and compares them with the snapshot from the last collectFormData.
        List<EmailHeader> listTos = inputToMailsView.getListContact();
        List<EmailHeader> listCcs = inputCcMailsView.getListContact();
        List<EmailHeader> listBccs = inputBccMailsView.getListContact();
        String subject = edtSubject.getText().toString();
        String body = edtComposeMail.getEditableText().toString();
        String signature = "\n" + edtMySignature.getText().toString();

        if (signature.contains(Email.getDefaultSignature(this))) {
            signature = signature.replace(Email.getDefaultSignature(this), getSignatureHtml());
        }

        String fullBody = body + signature.replace("\n", "<br/>");

        // A form with no recipients, body, subject or attachments reports no changes, whatever the
        // snapshot holds.
        if (listTos.isEmpty()
                && listCcs.isEmpty()
                && listBccs.isEmpty()
                && StringUtils.isEmpty(body)
                && StringUtils.isEmpty(subject)
                && attachFiles.isEmpty()) {
            return false;
        }

        // The body goes through the same linkify and HTML conversion as buildBodyHtml, so
        // unchanged text produces exactly the stored bodyHtml.
        SpannableString spannableString = new SpannableString(body);
        Linkify.addLinks(spannableString, Linkify.ALL);
        if (!Html.toHtml(spannableString).equals(bodyHtml)) {
            return true;
        }
        if (!subject.equals(this.subject)) {
            return true;
        }
        if (attachFiles.size() != originalAttachFiles.size()) {
            return true;
        }
        for (Attachment atcFile : attachFiles) {
            // Each attachment is identified by its local path, or by its URI when the path is
            // empty, and must match an original identified the same way.
            String atcPath = atcFile.localPath;
            if (TextUtils.isEmpty(atcPath)) {
                atcPath = atcFile.getUri();
            }
            boolean isAbsentAtc = true;
            boolean isEmptyUri = true;
            for (Attachment originalAtcFile : originalAttachFiles) {
                String originalAtcPath = originalAtcFile.localPath;
                if (TextUtils.isEmpty(originalAtcPath)) {
                    originalAtcPath = originalAtcFile.getUri();
                }
                if (!TextUtils.isEmpty(originalAtcPath)) {
                    isEmptyUri = false;
                }
                if (!TextUtils.isEmpty(atcPath) && !TextUtils.isEmpty(originalAtcPath)) {
                    if (atcPath.equals(originalAtcPath)) {
                        isAbsentAtc = false;
                        break;
                    }
                }
            }

            // An attachment with neither a path nor a URI still counts as present when no original
            // has one either.
            if (TextUtils.isEmpty(atcPath) && isEmptyUri) {
                isAbsentAtc = false;
            }

            if (isAbsentAtc) {
                return true;
            }
        }
        // Recipients are compared by address: for example, a snapshot To of a@x against a current
        // To of b@x has equal counts, but a@x is not found, so the method returns true.
        if (toContacts.size() != listTos.size()) {
            return true;
        }
        for (EmailHeader toContact : toContacts) {
            boolean isNotContains = true;
            for (EmailHeader newContact : listTos) {
                if (toContact.address.equals(newContact.address)) {
                    isNotContains = false;
                    break;
                }
            }
            if (isNotContains) {
                return true;
            }
        }
        if (ccContacts.size() != listCcs.size()) {
            return true;
        }
        for (EmailHeader toContact : ccContacts) {
            boolean isNotContains = true;
            for (EmailHeader newContact : listCcs) {
                if (toContact.address.equals(newContact.address)) {
                    isNotContains = false;
                    break;
                }
            }
            if (isNotContains) {
                return true;
            }
        }
        if (bccContacts.size() != listBccs.size()) {
            return true;
        }
        for (EmailHeader toContact : bccContacts) {
            boolean isNotContains = true;
            for (EmailHeader newContact : listBccs) {
                if (toContact.address.equals(newContact.address)) {
                    isNotContains = false;
                    break;
                }
            }
            if (isNotContains) {
                return true;
            }
        }

        return false;
    }

    public void autoSaveDraft() {
        collectFormData();

        // Unlike saveDraft, this writes only to the local repository: a draft created here is
        // inserted, and an existing one is updated.
        boolean isNewMail = false;
        if (currentMail == null) {
            isNewMail = true;

            List<MailFolder> folderList = AccountLocalStore.getCurrentAccount().folders;
            currentMail = new Mail(String.valueOf(System.currentTimeMillis()));
            if (folderList != null && folderList.size() > 0) {
                for (MailFolder folderObj : folderList) {
                    if (folderObj.type == 4) {
                        currentMail.folderName = folderObj.fullName;
                        break;
                    }
                }
            } else {
                currentMail.folderName = AccountLocalStore.getCurrentAccount().getDefaultFolder();
            }
            // autoSave true marks this as a timer-made draft, unlike the false set by
            // loadDraftMail and saveDraft.
            currentMail.autoSave = true;
            currentMail.fromAddress = AccountLocalStore.getCurrentAccount().getAddress();
            currentMail.accountEmail = AccountLocalStore.getCurrentAccount().getAddress();
            currentMail.fromName = AccountLocalStore.getCurrentAccount().getDisplayName();
        }

        // As in saveDraft, an account whose folders include none of type 4 leaves folderName empty
        // and nothing is stored.
        if (TextUtils.isEmpty(currentMail.folderName))
            return;

        currentMail.toList = toContacts;
        currentMail.ccList = ccContacts;
        currentMail.bccList = bccContacts;
        currentMail.subject = subject;
        currentMail.body = fullBodyHtml;
        Document jsoup = Jsoup.parse(currentMail.body);
        String jsoupString = jsoup.text();
        if (jsoupString.length() > 100) {
            jsoupString = jsoupString.substring(0, 100);
        }
        currentMail.preview = jsoupString;

        currentMail.attachments = attachFiles;
        currentMail.hasAttachments = currentMail.attachments != null && currentMail.attachments.size() > 0;
        currentMail.status = 1;
        currentMail.timestamp = System.currentTimeMillis();
        currentMail.dateText = AppSettings.formatDate(BaseApplication.getInstance(), currentMail.timestamp);
        // syncState 3 is set only on this path, together with the local insert or update below.
        currentMail.syncState = 3;
        if (isNewMail) {
            // Both repository callbacks ignore their result, so a failed local write goes
            // unreported.
            LocalEmailRepository.getInstance().insertMail(currentMail, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                }
            });
        } else {
            LocalEmailRepository.getInstance().updateMail(currentMail, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                }
            });
        }
    }

    public void startAutoSaveTimer() {
        // The first tick comes 30 seconds after start and then every 30 seconds; ticks are
        // produced on the io scheduler but delivered on the main thread, because the save reads
        // the views.
        autoSaveSubscription = Flowable.interval(30000L, 30000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(final Long aLong) {
                        // Only state 1 triggers a save, so reply mode, draft mode, an unchanged
                        // form or an over-limit set of attachments skips the tick.
                        if (getAutoSaveState() == 1) {
                            autoSaveDraft();
                        }
                    }
                });
    }

    public void applyMailToForm(Mail forwardMail) {
        if (!StringUtils.isEmpty(forwardMail.body)) {
            // The shared HTML body is turned back into plain text and inserted at the start of the
            // body field, ahead of any text already there.
            String body = StringUtils.fromHtml(forwardMail.body).toString().trim();
            edtComposeMail.getText().insert(0, body);
            edtSubject.requestFocus();
        }

        // The subject is set even when the intent had none.
        edtSubject.setText(forwardMail.subject);

        for (int i = 0; i < forwardMail.toList.size(); i++) {
            inputToMailsView.addContact(forwardMail.toList.get(i));
        }
        // ccList and bccList come from toHeaders, so they are never null here, and Bcc is shown
        // only when it has entries.
        inputCcMailsView.addContacts(forwardMail.ccList);
        inputBccMailsView.addContacts(forwardMail.bccList);
        if (!forwardMail.bccList.isEmpty()) inputBccMailsView.setVisibility(View.VISIBLE);

        ArrayList<Attachment> listSharedFile = forwardMail.attachments;
        for (int i = 0; i < listSharedFile.size(); i++) {
            Attachment at = new Attachment();
            at.localPath = listSharedFile.get(i).localPath;
            // The path falls back to the URI, and an empty URI is set to the path, so the
            // duplicate check in addAttachmentIfAbsent has a value to compare.
            if (TextUtils.isEmpty(at.localPath)) {
                at.localPath = listSharedFile.get(i).getUri();
            }
            if (TextUtils.isEmpty(at.getUri())) {
                at.setUri(at.localPath);
            }
            if (TextUtils.isEmpty(at.localPath)) {
                ToastUtils.show(getString(R.string.msg_get_file_not_success));
                continue;
            }
            // The name is the last path segment; for example "/s/Download/a.pdf" gives "a.pdf",
            // and a value without a slash is used whole.
            if (at.localPath.contains("/")) {
                String[] parts = at.localPath.split("/");
                at.name = parts[parts.length - 1];
            } else {
                at.name = at.localPath;
            }

            if (MediaUtils.isMediaFile(at.localPath)) {
                at.thumbnail = MediaUtils.getThumbnail(at.localPath);
            }

            // Entries whose path is not an existing file are skipped with a toast; the remaining
            // entries are still added.
            if (!new File(at.localPath).exists()) {
                ToastUtils.show(getString(R.string.msg_get_file_not_success));
                continue;
            }
            addAttachmentIfAbsent(at);
            refreshAttachments();
        }
    }


    private String copyVcfAttachment(Uri vcfUri) {
        String content = null;
        String filePath="";
        try {
            // The card's content is opened read-only through the content resolver, because the URI
            // has no usable file path.
            AssetFileDescriptor vcard = getApplicationContext().getContentResolver()
                    .openAssetFileDescriptor(vcfUri, "r");

            FileInputStream fis = vcard.createInputStream();
            // The declared length may be unknown and one read may return part of the card.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = fis.read(buf)) > 0; ) bytes.write(buf, 0, n);
            // The bytes are decoded with the platform default charset and encoded again on write.
            content = bytes.toString();
            // Always writes to ContactsRestore.vcf at the root of external storage, replacing any
            // earlier card, so the last card copied is the one on disk.
            filePath=Environment.getExternalStorageDirectory().toString() + File.separator + "ContactsRestore.vcf";
            FileOutputStream fop=new FileOutputStream(filePath,false);
            fop.write(content.toString().getBytes());
            fop.close();
            fis.close();
            vcard.close();


        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns an empty path, and the shared-stream loop still adds an
            // attachment with that empty path.
            return "";
        }

        return filePath;
    }

    private void showSaveDraftDialog() {
        // Network state is read once, when the dialog opens; that value decides both the message
        // and which save runs on OK.
        final boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();

        String titleText = getString(isNetworkAvailable ? R.string.mgs_confirm_save_draft : R.string.msg_confirm_save_draft_offline);
        // OK saves and closes, Cancel closes without saving, and because the dialog can be
        // dismissed, tapping outside keeps the compose screen open.
        currentDialog = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogDanger))
                .setMessage(titleText)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (isNetworkAvailable) {
                            saveOnlineDraft();
                        } else {
                            saveOfflineDraft();
                        }
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setCancelable(true).show();
    }

    private void saveOnlineDraft() {
        // In draft mode, attachments that have neither a local path nor a URI are downloaded
        // before saving; outside draft mode the form is simply saved and the screen closed.
        if (isDraftMode) {
            collectFormData();

            //Downloads attachments for draft
            ArrayList<Attachment> listAttachDownload = new ArrayList<>();
            final ArrayList<Attachment> listAtc = new ArrayList<>();
            if (attachFiles != null && attachFiles.size() > 0) {
                for (Attachment atcFile : attachFiles) {
                    if (TextUtils.isEmpty(atcFile.localPath) && TextUtils.isEmpty(atcFile.getUri()))
                        listAttachDownload.add(atcFile);
                    else {
                        listAtc.add(atcFile);
                    }
                }
            }

            if (listAttachDownload.size() > 0) {

                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.status_please_waiting));
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EmailActions.cancelDownload();
                        finish();
                    }
                });

                // The download uses detailMail's folder and id; onStart shows the progress dialog,
                // so it appears only when the download actually begins.
                EmailActions.downloadAttachments(detailMail.folderName,
                        detailMail.id,
                        listAttachDownload, new AttachmentCallback<List<Attachment>>() {
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess(List<Attachment> listAttachFile) {
                                boolean isAttachFilesSuccess = true;
                                // The save counts as complete only when every returned attachment
                                // has a path or a URI; one without either stops the loop with
                                // failure.
                                for (Attachment atcFile : listAttachFile) {
                                    if (!(TextUtils.isEmpty(atcFile.localPath) && TextUtils.isEmpty(atcFile.getUri()))) {
                                        isAttachFilesSuccess = true;
                                    } else {
                                        isAttachFilesSuccess = false;
                                        break;
                                    }
                                }

                                if (isAttachFilesSuccess) {
                                    // The downloaded files join the attachments that already had a
                                    // source, and the combined list replaces attachFiles before
                                    // the draft is saved.
                                    listAtc.addAll(listAttachFile);
                                    attachFiles = listAtc;
                                    saveDraft();
                                }

                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } catch (Exception e) {

                                }

                                // A file that did not download leaves the draft unsaved and the screen open.
                                ToastUtils.show(isAttachFilesSuccess ? R.string.msg_save_draft : R.string.msg_get_file_not_success);
                                if (isAttachFilesSuccess) finish();
                            }

                            @Override
                            public void onFailure(Integer statusCode) {
                                // A failed download closes the progress dialog and shows a toast,
                                // leaving the screen open without saving.
                                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                                ToastUtils.show(R.string.msg_get_file_not_success);
                            }
                        });
            } else {
                saveDraft();
                ToastUtils.show(R.string.msg_save_draft);
                finish();
            }
        } else {
            saveDraftAndFinish();
        }
    }

    private void saveOfflineDraft() {
        // Collects the form, stores the draft through the same repository calls as saveDraft, and
        // closes the screen.
        collectFormData();
        saveDraftLocally();
        finish();
    }

    public void saveDraftLocally() {
        if (currentMail == null) {
            // A new draft gets its folder the same way as in saveDraft, type 4 first and the
            // default folder when no list exists, and the same empty-folder return applies.
            List<MailFolder> folderList = AccountLocalStore.getCurrentAccount().folders;
            currentMail = new Mail(String.valueOf(System.currentTimeMillis()));
            if (folderList != null && folderList.size() > 0) {
                for (MailFolder folderObj : folderList) {
                    if (folderObj.type == 4) {
                        currentMail.folderName = folderObj.fullName;
                        break;
                    }
                }
            } else {
                currentMail.folderName = AccountLocalStore.getCurrentAccount().getDefaultFolder();
            }
            currentMail.autoSave = false;
            currentMail.fromAddress = AccountLocalStore.getCurrentAccount().getAddress();
            currentMail.accountEmail = AccountLocalStore.getCurrentAccount().getAddress();
            currentMail.fromName = AccountLocalStore.getCurrentAccount().getDisplayName();

            attachFiles = new ArrayList<>();
        }

        if (TextUtils.isEmpty(currentMail.folderName))
            return;


        currentMail.toList = toContacts;
        currentMail.ccList = ccContacts;
        currentMail.bccList = bccContacts;
        currentMail.subject = subject;
        currentMail.body = fullBodyHtml;
        Document jsoup = Jsoup.parse(currentMail.body);
        String jsoupString = jsoup.text();
        if (jsoupString.length() > 100) {
            jsoupString = jsoupString.substring(0, 100);
        }
        currentMail.preview = jsoupString;

        currentMail.attachments = attachFiles;
        currentMail.hasAttachments = currentMail.attachments != null && currentMail.attachments.size() > 0;
        currentMail.status = 1;
        currentMail.timestamp = System.currentTimeMillis();
        currentMail.dateText = AppSettings.formatDate(BaseApplication.getInstance(), currentMail.timestamp);

        // New drafts are saved and existing ones updated, as in saveDraft, with no callbacks to
        // report the outcome.
        if (StringUtils.isEmpty(currentMail.uid)) {

            EmailRepository.getInstance().saveDraft(currentMail, null, null);

        } else {

            EmailRepository.getInstance().updateDraft(currentMail, null, null);
        }
    }

    @AfterPermissionGranted(125)
    public void requestPermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            AttachFileDialog attachFileDialog = AttachFileDialog.newInstance();
            attachFileDialog.setListener(this);
            // The attach dialog reports the user's choice through the onGalleryClick,
            // onCameraClick, onFilesClick and onFilePickClick callbacks above.
            ClickGuard.showDialog(this, attachFileDialog, "AttachFileDialog");
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.request_permission_to_save_file) + "\n",
                    125, perms);
        }
    }

    @Override
    public void onDialogCancel() {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the system settings prompt; an ordinary denial does
        // nothing, so the next clip tap asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }
}
