/*
 * Shows the attachment sources as a plain list dialog and turns the tapped row's index into one
 * listener call. Backing out of the dialog calls onDialogCancel instead. The listener is set after
 * newInstance and is not kept in the arguments, so a dialog the system recreates reports nothing
 * until a listener is set again.
 */
package com.obralix.email2018.ui.compose.customview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.obralix.email2018.ui.base.BaseDialogFragment;
import com.obralix.mail.email.emailclient.R;

/** Where to take an attachment from: the gallery, the camera, the file manager or another app. */
public class AttachFileDialog extends BaseDialogFragment {
    private AttachFileDialogListener listener;

    public interface AttachFileDialogListener {
        void onGalleryClick();

        void onCameraClick();

        void onFilesClick();

        void onFilePickClick();

        void onDialogCancel();
    }

    public static AttachFileDialog newInstance() {
        return new AttachFileDialog();
    }

    public void setListener(AttachFileDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setItems(R.array.attach_file_sources, (dialog, which) -> {
                    if (listener == null) return;
                    // The index order follows R.array.attach_file_sources: 0 is the gallery, 1 the
                    // camera and 2 the files. Any later index falls through to onFilePickClick, so
                    // a row added to the array without its own branch here goes there.
                    if (which == 0) listener.onGalleryClick();
                    else if (which == 1) listener.onCameraClick();
                    else if (which == 2) listener.onFilesClick();
                    else listener.onFilePickClick();
                })
                .create();
    }

    /**
     * Runs on back or an outside tap, not after an item tap, because an item tap dismisses the
     * dialog rather than cancels it.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.onDialogCancel();
    }
}
