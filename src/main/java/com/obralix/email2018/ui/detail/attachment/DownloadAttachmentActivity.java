/*
 * Builds its layout in code and reads the mail and the attachment from the intent extras
 * SELECTED_EMAIL and CURR_ATTACH_FILE. When the attachment has no local path and the mail has a
 * uid, EmailActions.downloadAttachment fetches it and reports back through AttachmentCallback;
 * otherwise the given attachment is shown at once. show writes the name and size, and decodes a
 * picture only when the path is a media file.
 */
package com.obralix.email2018.ui.detail.attachment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obralix.email2018.data.model.Attachment;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.ui.base.BaseActivity;
import com.obralix.email2018.ui.detail.attachment.callback.AttachmentCallback;
import com.obralix.email2018.ui.main.EmailActions;
import com.obralix.email2018.utils.MediaUtils;
import com.obralix.email2018.utils.ToastUtils;
import com.obralix.mail.email.emailclient.R;

/**
 * Shows an attachment of a mail: its name, its size and, for an image, the picture. One that is
 * only on the server is downloaded first.
 */
public class DownloadAttachmentActivity extends BaseActivity {
    private TextView tvName;
    private ImageView imgPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        tvName = new TextView(this);
        imgPreview = new ImageView(this);
        layout.addView(tvName);
        layout.addView(imgPreview);
        setContentView(layout);

        Mail mail = getIntent().getParcelableExtra("SELECTED_EMAIL");
        Attachment attachment = (Attachment) getIntent().getSerializableExtra("CURR_ATTACH_FILE");
        // A download is tried only when the mail and its uid are both present. In every other case
        // the attachment is shown as it was passed in.
        if (TextUtils.isEmpty(attachment.localPath) && mail != null && !TextUtils.isEmpty(mail.uid)) {
            EmailActions.downloadAttachment(mail, attachment, new AttachmentCallback<Attachment>() {
                @Override
                public void onStart() {
                    // The name line doubles as the status line until the result arrives.
                    tvName.setText(R.string.status_please_waiting);
                }

                @Override
                public void onSuccess(Attachment result) {
                    show(result);
                }

                @Override
                public void onFailure(Integer statusCode) {
                    // On failure the waiting text stays in place, a toast tells the user, and
                    // statusCode is not read.
                    ToastUtils.show(R.string.msg_get_file_not_success);
                }
            });
        } else {
            show(attachment);
        }
    }

    private void show(Attachment attachment) {
        // Formatter.formatShortFileSize turns the byte count into a rounded size with its unit,
        // formatted for the device locale.
        tvName.setText(attachment.name + "\n" + Formatter.formatShortFileSize(this, attachment.getSize()));
        if (MediaUtils.isMediaFile(attachment.localPath)) {
            // decodeFile returns null when the file can't be decoded, which leaves the image view
            // blank.
            imgPreview.setImageBitmap(BitmapFactory.decodeFile(attachment.localPath));
        }
    }
}
