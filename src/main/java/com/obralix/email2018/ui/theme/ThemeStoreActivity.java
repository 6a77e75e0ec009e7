/*
 * Builds one coloured button per entry of theme_colors. Tapping a button saves that entry's index
 * as the current theme and closes the screen with RESULT_OK.
 */
package com.obralix.email2018.ui.theme;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obralix.email2018.ui.base.BaseActivity;
import com.obralix.mail.email.emailclient.R;

/** Lists the themes (the colours theme_colors); the chosen one becomes current and the result is RESULT_OK. */
public class ThemeStoreActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_store);
        LinearLayout llThemes = findViewById(R.id.ll_themes);
        int[] colors = getResources().getIntArray(R.array.theme_colors);
        for (int i = 0; i < colors.length; i++) {
            // A per-iteration copy is needed because the lambda can only capture an effectively
            // final variable, and i changes. The index is the theme id, so the first colour is id
            // 0 while its title gets the number 1.
            int themeId = i;
            Button button = new Button(this);
            button.setText(getString(R.string.title_theme, i + 1));
            button.setBackgroundColor(colors[i]);
            button.setTextColor(Color.WHITE);
            button.setOnClickListener(v -> {
                ThemeManager.setCurrentThemeId(themeId);
                setResult(RESULT_OK);
                finish();
            });
            llThemes.addView(button);
        }
    }
}
