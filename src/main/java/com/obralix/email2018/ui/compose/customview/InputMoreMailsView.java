/*
 * Builds a recipient field in code: a row holding the title and an address input, above a vertical
 * list of chips with one chip for each EmailHeader in contacts. Every chip is made by addContact,
 * and each chip removes its own header when tapped, so the chips and the list change together.
 * commitInput turns typed text into chips. The listener hears title taps and input focus changes,
 * and validateMails commits pending text before it checks, so nothing typed is missed.
 */
package com.obralix.email2018.ui.compose.customview;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obralix.email2018.data.model.EmailHeader;
import com.obralix.email2018.utils.EmailValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * A recipient field: its title (a tap opens the contact picker), a line to type addresses and the
 * addresses taken so far, one a line (a tap removes one). Typed text becomes addresses on the
 * keyboard's action, when the line loses focus, and before validation.
 */
public class InputMoreMailsView extends LinearLayout {
    private final TextView tvTitle;
    private final EditText edtInput;
    private final LinearLayout contactsLayout;
    /**
     * Matches the chips one to one. Nothing here checks for duplicates, so typing the same address
     * twice gives two chips and two entries.
     */
    private final ArrayList<EmailHeader> contacts = new ArrayList<>();
    private InputMailsListener listener;

    public interface InputMailsListener {
        void onMailsViewClick(InputMoreMailsView inputMailsView);

        void onMailsViewFocusChanged(InputMoreMailsView inputMailsView, boolean hasFocus);
    }

    public InputMoreMailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tvTitle = new TextView(context);
        tvTitle.setPadding(0, 0, 16, 0);
        tvTitle.setOnClickListener(v -> {
            if (listener != null) listener.onMailsViewClick(this);
        });
        edtInput = new EditText(context);
        edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The line's text is not saved with the view state. The chips are never saved either, so
        // after recreation both start empty.
        edtInput.setSaveEnabled(false);
        // Any editor action commits and is consumed. Because the action is consumed, the keyboard
        // key does not also move focus by itself.
        edtInput.setOnEditorActionListener((v, actionId, event) -> {
            commitInput();
            return true;
        });
        // The commit runs before the listener hears about the focus loss, so a listener that reads
        // getListContact already sees the typed addresses.
        edtInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) commitInput();
            if (listener != null) listener.onMailsViewFocusChanged(this, hasFocus);
        });
        LinearLayout row = new LinearLayout(context);
        row.addView(tvTitle);
        // Zero width with weight 1 lets the input fill whatever width the title leaves.
        row.addView(edtInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row);
        contactsLayout = new LinearLayout(context);
        contactsLayout.setOrientation(VERTICAL);
        addView(contactsLayout);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setItfInputMoreMailsViewListener(InputMailsListener listener) {
        this.listener = listener;
    }

    public void addContact(EmailHeader contact) {
        contacts.add(contact);
        TextView chip = new TextView(getContext());
        // With no name the chip shows the bare address. Otherwise it shows the name with the
        // address in angle brackets. Both forms end in two spaces and a ✕ mark.
        chip.setText(TextUtils.isEmpty(contact.name) ? contact.address + "  ✕" : contact.name + " <" + contact.address + ">  ✕");
        chip.setOnClickListener(v -> {
            // Removes the header this chip was created with from the list, and the chip itself
            // from contactsLayout.
            contacts.remove(contact);
            contactsLayout.removeView(v);
        });
        contactsLayout.addView(chip);
    }

    public void addContacts(List<EmailHeader> contacts) {
        for (EmailHeader contact : contacts) {
            addContact(contact);
        }
    }

    public ArrayList<EmailHeader> getListContact() {
        // Returns a copy, so a caller can change it without touching the chips.
        return new ArrayList<>(contacts);
    }

    public boolean isContactEmpty() {
        return contacts.isEmpty();
    }

    public String getInputText() {
        return edtInput.getText().toString().trim();
    }

    /** Takes the typed addresses, then shows the error and answers false if any address is wrong. */
    public boolean validateMails(String error) {
        // Commits first so that typed addresses not yet committed are checked too. This also
        // empties the line.
        commitInput();
        // Stops at the first bad address, so the error appears once even when several addresses
        // fail.
        for (EmailHeader contact : contacts) {
            if (!EmailValidator.isValid(contact.address)) {
                EmailValidator.showError(getContext(), error);
                return false;
            }
        }
        return true;
    }

    private void commitInput() {
        // Splits on any run of commas, semicolons or whitespace, so "a, b;c" gives a, b and c.
        // Text that starts with a separator, such as ",a", yields a leading empty string, and
        // empty text yields one empty string. The check below skips both.
        for (String address : getInputText().split("[,;\\s]+")) {
            if (!address.isEmpty()) addContact(new EmailHeader(address));
        }
        // Cleared after the loop, so every commit empties the line even when it added nothing.
        edtInput.setText("");
    }
}
