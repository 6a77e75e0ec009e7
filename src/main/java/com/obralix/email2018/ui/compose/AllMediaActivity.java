package com.obralix.email2018.ui.compose;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obralix.email2018.data.model.SelectedMedia;
import com.obralix.email2018.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The gallery picker: the device's images (type 1) and videos (type 2), newest first; a tap returns one. */
public class AllMediaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        ArrayList<SelectedMedia> media = new ArrayList<>();
        List<String> names = new ArrayList<>();
        Uri[] sources = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
        for (int type = 1; type <= sources.length; type++) {
            try (Cursor cursor = getContentResolver().query(sources[type - 1],
                    new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME}, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    SelectedMedia item = new SelectedMedia();
                    item.path = cursor.getString(0);
                    item.thumbnail = item.path;
                    item.name = cursor.getString(1);
                    item.type = type;
                    media.add(item);
                    names.add(item.name);
                }
            } catch (RuntimeException ignored) {
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("media_select", new ArrayList<>(Collections.singletonList(media.get(position)))));
            finish();
        });
    }
}
