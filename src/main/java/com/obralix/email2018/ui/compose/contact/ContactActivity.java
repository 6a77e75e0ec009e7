/*
 * Lists every sender address the local store holds, sorted without regard to case, as
 * name-and-address rows in a plain ListView. A tap on a row returns that row's name and address as
 * the activity result and then closes the activity.
 */
package com.obralix.email2018.ui.compose.contact;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.email2018.data.model.EmailHeader;
import com.obralix.email2018.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/** The contact picker: the addresses the app has seen in mail; a tap returns one. */
public class ContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        // The list and its adapter are built inside the load callback, so the screen stays empty
        // until the headers arrive. The callback keeps hold of the sorted list, so a row's
        // position indexes the same list the rows were built from.
        LocalRepository.getInstance().loadHeaders(contacts -> {
            contacts.sort((a, b) -> a.address.compareToIgnoreCase(b.address));
            List<String> rows = new ArrayList<>();
            for (EmailHeader contact : contacts) {
                rows.add(contact.name + " <" + contact.address + ">");
            }
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // The caller reads the extras to_address_full_name and to_address. Leaving with
                // back sets no result, so the caller sees RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra("to_address_full_name", contacts.get(position).name)
                        .putExtra("to_address", contacts.get(position).address));
                finish();
            });
        });
    }
}
