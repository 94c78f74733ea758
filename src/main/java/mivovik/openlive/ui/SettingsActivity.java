/*
 * Shows the profile choices as a radio group and stores the checked button's position in the
 * default shared preferences, so the stored value is a child position, not a view id.
 */
package mivovik.openlive.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.pelvavik.phone.R;

/**
 * The live room's settings: picks the video profile (an index into ConstantApp.VIDEO_PROFILES,
 * stored as "pref_profile_index", 2 when never set).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final RadioGroup profiles = findViewById(R.id.rg_profiles);
        // Buttons are matched by position only, so the group's children must follow the order of
        // the profile array.
        profiles.check(profiles.getChildAt(pref.getInt("pref_profile_index", 2)).getId());
        profiles.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is turned back into the button's position before it is saved;
                // apply writes in the background.
                pref.edit().putInt("pref_profile_index", group.indexOfChild(group.findViewById(checkedId))).apply();
            }
        });
    }
}
