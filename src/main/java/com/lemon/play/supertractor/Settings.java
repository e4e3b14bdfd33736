/*
 * Preference screen for sound, depth, play hints and background. onCreate loads the layout from a
 * resource, copies the live values from MainUI.instance.settings into the widgets when a game is
 * running, and wires listeners. Summary and hint updates go to the small listener classes. The
 * activity's own change and click handlers only log and accept the two keys they know.
 */
package com.lemon.play.supertractor;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.lemon.play.pokerup.R;

public class Settings extends PreferenceActivity
    implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    
    /**
     * Sound toggle, checked when soundOn equals 1.
     */
    CheckBoxPreference voiceCheckBox; 
    /**
     * Holds cardViewIndex as a string value.
     */
    ListPreference depthList;
    CheckBoxPreference tipsCheckBox;
    /**
     * Background choice, stored as the string form of bgIndex.
     */
    ListPreference bgList;

    /**
     * These keys serve both findPreference and the key checks in the two log handlers.
     */
    String voiceKey;
    String depthKey;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.options);
        
        voiceKey = "key_options_voice";
        depthKey = "key_options_depth_frequency";
        
        // get the relative preference
        voiceCheckBox = (CheckBoxPreference) findPreference(voiceKey);
        depthList = (ListPreference) findPreference(depthKey);
        
        // init default the value of the preferecne.
        if(MainUI.instance != null){
            // Checked only when soundOn is exactly 1; any other value shows as unchecked.
            voiceCheckBox.setChecked(
                    MainUI.instance.settings.soundOn == 1);
            // List values are strings, so the int index is converted. The summary then shows that
            // entry's label.
            depthList.setValue(
                    Integer.toString(MainUI.instance.settings.cardViewIndex));
            depthList.setSummary(depthList.getEntry());
        }
        
        //set the listener
        voiceCheckBox.setOnPreferenceClickListener(this);
        depthList.setOnPreferenceClickListener(this);
        voiceCheckBox.setOnPreferenceChangeListener(this);
        depthList.setOnPreferenceChangeListener(this);

        // play hint toggle
        tipsCheckBox=(CheckBoxPreference)findPreference("chupaitishi");

        // Background pattern selection
        bgList = (ListPreference) findPreference("iBgIndex");

        // Without a running game, the background list keeps its stored value and its summary from
        // the resource.
        if(MainUI.instance != null){
            bgList.setValue(Integer.toString(MainUI.instance.settings.bgIndex));
            bgList.setSummary(bgList.getEntry());
        }

        // Hint changes are written straight into MainUI.instance.settings.showHint.
        tipsCheckBox.setOnPreferenceChangeListener(new TipsToggleListener(this));
        // A preference holds a single change listener, so this replaces the one set above. From
        // here on, this activity's onPreferenceChange only receives changes to the voice checkbox.
        depthList.setOnPreferenceChangeListener(new DepthFrequencyChangeListener(this));
        bgList.setOnPreferenceChangeListener(new BgIndexChangeListener(this));
    }
     
    /**
     * Accepts changes for the voice and depth keys and refuses any other key by returning false,
     * which keeps the old value. Apart from that, it only writes to the log.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.v("SystemSetting", "preference is changed");
        Log.v("Key_SystemSetting", preference.getKey());
        if (preference.getKey().equals(voiceKey))
            Log.v("SystemSetting", "checkbox preference is changed");
        else if (preference.getKey().equals(depthKey))
            Log.v("SystemSetting", "list preference is changed");
        else return false;
        return true;
    }
    /**
     * Logs each click and returns true for the voice and depth keys, false for any other key.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        Log.v("SystemSetting", "preference is clicked");
        Log.v("Key_SystemSetting", preference.getKey());
        if (preference.getKey().equals(voiceKey))
            Log.v("SystemSetting", "checkbox preference is clicked");
        else if (preference.getKey().equals(depthKey))
            Log.v("SystemSetting", "list preference is clicked");
        else return false;
        return true;
    }
}
