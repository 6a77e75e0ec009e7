/*
 * RecyclerView adapter over the caller's own attachment list. It never copies the list, so the
 * caller adds or removes items and then notifies the adapter. Each row shows the name with a short
 * size text, and taps on the row or its remove button go to the listener when one is set.
 */
package com.obralix.email2018.ui.compose.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.email2018.data.model.Attachment;
import com.obralix.mail.email.emailclient.R;

import java.io.File;
import java.util.ArrayList;

/** The attachments of the mail being written: a tap opens one, its cross removes it. */
public class AttachFilesAdapter extends RecyclerView.Adapter<AttachFilesAdapter.ViewHolder> {
    private final Context context;
    /**
     * This list is shared with the caller, and this adapter only reads it.
     */
    private final ArrayList<Attachment> attachments;
    private AttachFilesListener listener;

    public interface AttachFilesListener {
        void onAttachmentClick(Attachment attachment);

        void onAttachmentRemove(Attachment attachment);
    }

    public AttachFilesAdapter(Context context, ArrayList<Attachment> attachments) {
        this.context = context;
        this.attachments = attachments;
    }

    public void setListener(AttachFilesListener listener) {
        this.listener = listener;
    }

    /**
     * Sums every attachment and reads file lengths again on each call. For example, a stored size
     * of 1000 plus an unsized file of 500 bytes gives 1500.
     */
    public long getTotalSize() {
        long total = 0;
        for (Attachment attachment : attachments) {
            total += size(attachment);
        }
        return total;
    }

    public String getTotalSizeText() {
        // Formatter chooses the units and rounding for the context's locale.
        return Formatter.formatShortFileSize(context, getTotalSize());
    }

    private static long size(Attachment attachment) {
        // A positive stored size wins. With no local path, the stored value is returned as it is,
        // even when it is 0. File.length returns 0 for a missing file.
        if (attachment.getSize() > 0 || attachment.localPath == null) return attachment.getSize();
        return new File(attachment.localPath).length();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_attach_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Attachment attachment = attachments.get(position);
        // The size is worked out again on every bind, so a file that grows shows its new length
        // when the row is redrawn.
        holder.name.setText(attachment.name + " (" + Formatter.formatShortFileSize(context, size(attachment)) + ")");
        // The listeners are set on every bind, so a recycled row always reports the attachment it
        // currently shows.
        holder.itemView.setOnClickListener(v -> {
            // With no listener set, taps are ignored.
            if (listener != null) listener.onAttachmentClick(attachment);
        });
        holder.remove.setOnClickListener(v -> {
            // The attachment is passed back rather than removed here, because removing it from the
            // shared list is up to the listener.
            if (listener != null) listener.onAttachmentRemove(attachment);
        });
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View remove;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_attach_name);
            remove = itemView.findViewById(R.id.btn_remove_attach);
        }
    }
}
