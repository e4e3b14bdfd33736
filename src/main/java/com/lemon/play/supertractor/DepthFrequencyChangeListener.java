/*
 * Sets the depth list's summary to one of three fixed labels for the values "0", "1" and "2" when
 * that preference changes. Other values leave the summary unchanged, and the change is always
 * accepted by returning true.
 */
package com.lemon.play.supertractor;

import android.preference.Preference;

class DepthFrequencyChangeListener implements Preference.OnPreferenceChangeListener {
    final Settings settings;
    DepthFrequencyChangeListener(Settings settings) { this.settings = settings; }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String val = (String) newValue;
        if (val == "0" || val.equals("0"))
            settings.depthList.setSummary("大字(小屏用)");
        else if (val == "1" || val.equals("1"))
            settings.depthList.setSummary("厚重");
        else if (val == "2" || val.equals("2"))
            settings.depthList.setSummary("闪亮");
        return true;
    }
}
