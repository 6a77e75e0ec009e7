/*
 * Binds Mail rows from items and marks a row as activated when its mail id is a key in selected.
 * The fragment's observers replace both collections whole, and notifyDataSetChanged redraws every
 * row. Taps and long presses go straight back to the fragment, which owns the selection through
 * the main view model.
 */
package com.obralix.email2018.ui.main;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.email2018.data.model.Mail;
import com.obralix.mail.email.emailclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rows of a mail list: sender, date, flag, subject and snippet; unread in bold, selected ones marked. */
public class MailAdapter extends RecyclerView.Adapter<MailAdapter.MailHolder> {
    private final MailFragment fragment;
    /**
     * Held by reference: setItems keeps the caller's list, and getItems returns that same list.
     */
    private List<Mail> items = new ArrayList<>();
    /**
     * Keyed by mail id, and only the keys are used for drawing.
     */
    private Map<String, Mail> selected = new HashMap<>();

    MailAdapter(MailFragment fragment) {
        this.fragment = fragment;
    }

    public List<Mail> getItems() {
        return items;
    }

    void setItems(List<Mail> mails) {
        // Null becomes an empty list, so getItemCount and onBindViewHolder need no null checks.
        items = mails == null ? new ArrayList<>() : mails;
        notifyDataSetChanged();
    }

    void setSelection(Map<String, Mail> mails) {
        selected = mails == null ? new HashMap<>() : mails;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        if (!selected.isEmpty()) {
            // Does not change selected directly. Publishing an empty map makes the fragment's
            // observer call setSelection, which redraws the rows. Nothing is published when
            // nothing is selected.
            fragment.getMainViewModel().emailsById.setValue(new HashMap<>());
        }
    }

    @NonNull
    @Override
    public MailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MailHolder holder, int position) {
        Mail mail = items.get(position);
        // Falls back to the address when the name is null or empty.
        holder.tvFrom.setText(mail.fromName != null && !mail.fromName.isEmpty() ? mail.fromName : mail.fromAddress);
        holder.tvDate.setText(mail.dateText);
        holder.tvSubject.setText(mail.subject);
        holder.tvSnippet.setText(mail.snippet);
        holder.tvFlag.setVisibility(mail.isFlagged ? View.VISIBLE : View.GONE);
        // Both typefaces are set on every bind because holders are reused: a row that once showed
        // an unread mail would otherwise stay bold.
        Typeface typeface = mail.isRead ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD;
        holder.tvFrom.setTypeface(typeface);
        holder.tvSubject.setTypeface(typeface);
        holder.itemView.setActivated(selected.containsKey(mail.id));
        // Listeners are reset on every bind, so a recycled holder always reports the mail it now
        // shows.
        holder.itemView.setOnClickListener(v -> fragment.onMailClick(mail));
        holder.itemView.setOnLongClickListener(v -> {
            fragment.onMailLongClick(mail);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up its five views once by id, so binding needs no further lookups.
     */
    static class MailHolder extends RecyclerView.ViewHolder {
        final TextView tvFrom;
        final TextView tvDate;
        final TextView tvFlag;
        final TextView tvSubject;
        final TextView tvSnippet;

        MailHolder(View view) {
            super(view);
            tvFrom = view.findViewById(R.id.tv_from);
            tvDate = view.findViewById(R.id.tv_date);
            tvFlag = view.findViewById(R.id.tv_flag);
            tvSubject = view.findViewById(R.id.tv_subject);
            tvSnippet = view.findViewById(R.id.tv_snippet);
        }
    }
}
