/*
 * Browses external storage starting at its root. Each folder's entries are sorted by path and
 * shown by name, with a trailing slash for folders. Tapping a folder lists it in place. Tapping a
 * file returns it as a one-element ArrayList of File under files_select with RESULT_OK. The folder
 * field tracks the directory being shown so that back can climb one level.
 */
package com.obralix.email2018.ui.compose;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obralix.email2018.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The file picker: the folders and files of the device's storage. A tap opens a folder or returns a
 * file; back goes up to the storage's top, then leaves.
 */
public class FilesMangerActivity extends BaseActivity {
    private final File root = Environment.getExternalStorageDirectory();
    private ListView listView;
    private File folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        showFolder(root);
    }

    private void showFolder(File folder) {
        this.folder = folder;
        // listFiles returns null for a folder that cannot be read, and that folder is then shown
        // as empty.
        File[] found = folder.listFiles();
        List<File> files = found == null ? new ArrayList<>() : Arrays.asList(found);
        // File's natural order compares path names, so on a case-sensitive file system "B" sorts
        // before "a".
        Collections.sort(files);
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The listener captures this call's files list, so a tapped position always matches the
        // names being shown.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = files.get(position);
            if (file.isDirectory()) {
                showFolder(file);
            } else {
                setResult(RESULT_OK, new Intent().putExtra("files_select", new ArrayList<>(Collections.singletonList(file))));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The root comparison uses File.equals on paths, so back leaves the screen only once the
        // listing is at the storage root.
        if (folder.equals(root)) {
            super.onBackPressed();
        } else {
            showFolder(folder.getParentFile());
        }
    }
}
