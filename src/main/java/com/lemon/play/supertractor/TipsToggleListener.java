package com.lemon.play.supertractor;

import android.preference.Preference;

class TipsToggleListener implements Preference.OnPreferenceChangeListener {
    final Settings settings;
    TipsToggleListener(Settings settings) { this.settings = settings; }

    /**
     * Copies the checkbox into showHint, which state 17 reads before asking for hints. Always
     * accepts the change; without MainUI.instance, onActivityResult reads it from the saved value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isChecked = (Boolean) newValue;
        if (MainUI.instance == null)
            return true;
        MainUI.instance.settings.showHint = isChecked;
        return true;
    }
}
