package com.welrovan.smart.android.settings.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * The launcher's settings. Opened with EXTRA_ID, it scrolls to the section with that view id.
 * R.id.lin_search holds the search engine that searches use (AppSettings.KEY_SEARCH_ENGINE; each
 * choice's tag is its query URL).
 */
public class SettingsActivity extends AppCompatActivity {

    public static final String EXTRA_ID = "extra_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        RadioGroup engines = findViewById(R.id.group_search_engine);
        String engine = AppSettings.get().getString(AppSettings.KEY_SEARCH_ENGINE, AppSettings.DEFAULT_SEARCH_ENGINE);
        for (int i = 0; i < engines.getChildCount(); i++) {
            RadioButton button = (RadioButton) engines.getChildAt(i);
            // Every child must be a RadioButton whose tag is its query URL. When the saved URL
            // matches no tag, no button is checked.
            button.setChecked(engine.equals(button.getTag()));
        }
        // Attached after the initial checks, so restoring them writes nothing back to the
        // settings.
        engines.setOnCheckedChangeListener((group, checkedId) -> AppSettings.get().setString(
                AppSettings.KEY_SEARCH_ENGINE, (String) group.findViewById(checkedId).getTag()));

        // Without the extra the id is NO_ID, which finds no view, so a plain start does not
        // scroll.
        View section = findViewById(getIntent().getIntExtra(EXTRA_ID, View.NO_ID));
        if (section != null) {
            ScrollView scroll = findViewById(R.id.settings_scroll);
            // Posted so that it runs after layout, once getTop holds the section's real position.
            scroll.post(() -> scroll.scrollTo(0, section.getTop()));
        }
    }
}
