/*
 * Shows a scrollable settings panel; init reads the current values from the given preferences into
 * the controls and then registers this view as the listener for all of them. The bankruptcy and
 * online-state check boxes and the round count are written straight back with apply, and the round
 * count is stored as an index into ROUND_COUNTS under "roc". The sound switch goes through
 * StartActivity.setSound instead. Choosing a language saves it, switches the app locale with
 * Lingver and has the activity dismiss the dialog and recreate itself. init looks up child views
 * by id, so it must run after they exist.
 */
package miridex.szerencsekerek.start.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.os.ConfigurationCompat;

import com.yariksoffice.lingver.Lingver;

import java.util.Arrays;
import java.util.List;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.settings.GameConstants;
import miridex.szerencsekerek.start.StartActivity;

public class SettingsDialog extends ScrollView implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * The preferences store an index into this array, not the count itself, so index 2 means 10
     * rounds.
     */
    public static final int[] ROUND_COUNTS = {3, 5, 10, 15, 20};
    /**
     * An index into ROUND_COUNTS, so the default is 10 rounds.
     */
    public static final int ROUND_COUNT_DEFAULT = 2;
    /**
     * Radio button ids in the same order as ROUND_COUNTS; the two arrays must keep the same length
     * and order.
     */
    static final int[] ROUND_COUNT_IDS = {R.id.roundCount0, R.id.roundCount1, R.id.roundCount2,
            R.id.roundCount3, R.id.roundCount4};
    SwitchCompat soundSwitch;
    CheckBox noBankruptCb, showOnlineStateCb;
    Spinner languageSpinner;
    SharedPreferences prefs;
    StartActivity activity;
    /**
     * The spinner position last saved; position 0 means following the system language and is never
     * stored.
     */
    int languageIndex;

    public SettingsDialog(Context context) {
        super(context);
    }

    public SettingsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingsDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(StartActivity activity, SharedPreferences prefs, boolean sound) {
        this.prefs = prefs;
        this.activity = activity;
        // A missing key reads as 0, which matches setLanguage removing the key for position 0.
        languageIndex = prefs.getInt("language_chosen", 0);
        soundSwitch = findViewById(R.id.soundSwitch);
        soundSwitch.setChecked(sound);
        soundSwitch.setOnCheckedChangeListener(this);
        noBankruptCb = findViewById(R.id.noBankruptCheckBox);
        showOnlineStateCb = findViewById(R.id.showOnlineStateCheckBox);
        noBankruptCb.setChecked(prefs.getBoolean("no_bankrupt", false));
        noBankruptCb.setOnCheckedChangeListener(this);
        showOnlineStateCb.setChecked(prefs.getBoolean("show_online", false));
        showOnlineStateCb.setOnCheckedChangeListener(this);
        languageSpinner = findViewById(R.id.languageSpinner);
        List<String> list = Arrays.asList(activity.getResources().getStringArray(R.array.languagesArray));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(adapter);
        // The selection is set before the listener is attached; any callback that still arrives
        // for it is filtered by the equality check in setLanguage.
        languageSpinner.setSelection(languageIndex, false);
        languageSpinner.setOnItemSelectedListener(this);
        ((RadioGroup) findViewById(R.id.roundCountGroup)).check(ROUND_COUNT_IDS[prefs.getInt("roc", ROUND_COUNT_DEFAULT)]);
        ((RadioGroup) findViewById(R.id.roundCountGroup)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked radio id back to its index; an id that is not in the array saves
        // nothing.
        for (int i = 0; i < ROUND_COUNT_IDS.length; i++) {
            if (ROUND_COUNT_IDS[i] == checkedId) {
                setRoundCount(i);
                break;
            }
        }
    }

    private void setRoundCount(int rocIndex) {
        prefs.edit().putInt("roc", rocIndex).apply();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One listener serves three controls, so it dispatches on the view id.
        if (buttonView.getId() == R.id.noBankruptCheckBox) {
            prefs.edit().putBoolean("no_bankrupt", isChecked).apply();
        } else if (buttonView.getId() == R.id.showOnlineStateCheckBox) {
            prefs.edit().putBoolean("show_online", isChecked).apply();
        } else if (buttonView.getId() == R.id.soundSwitch) {
            // Sound goes through the activity so that it can also create or release its sound
            // manager.
            activity.setSound(isChecked);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setLanguage(position);
    }

    private void setLanguage(int pos) {
        // Returns early for the current choice, so the selection restored after init or after
        // recreate does not trigger another recreate.
        if (pos == languageIndex) return;
        String langString;
        SharedPreferences.Editor editor = prefs.edit();
        if (pos == 0) {
            // Position 0 takes the language of the device's first system locale and removes the
            // saved key, so it reads back as 0.
            langString = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
            editor.remove("language_chosen");
        } else {
            // Other positions index GameConstants.LANGUAGE_TYPES, so that array must line up with
            // languagesArray.
            langString = GameConstants.LANGUAGE_TYPES[pos];
            editor.putInt("language_chosen", pos);
        }
        // Saved before the locale switch and recreate, so that the new activity reads the new
        // index.
        editor.apply();
        Lingver.getInstance().setLocale(activity.getApplicationContext(), langString);
        // languageIndex is not updated here, because the dialog is dismissed and rebuilt from the
        // saved preferences.
        activity.dismissDialogAndRecreate();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
