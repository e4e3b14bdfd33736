/*
 * Sets the background list's summary to a fixed label for the chosen value, "0" through "6",
 * whenever the background preference changes. Any other value leaves the summary as it was. The
 * method always returns true, so the new value is kept either way.
 */
package com.lemon.play.supertractor;

import android.preference.Preference;

class BgIndexChangeListener implements Preference.OnPreferenceChangeListener {
    final Settings settings;
    BgIndexChangeListener(Settings settings) { this.settings = settings; }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String val = (String) newValue;
        if (val == "0" || val.equals("0"))
            settings.bgList.setSummary("经典草地绿");
        else if (val == "1" || val.equals("1"))
            settings.bgList.setSummary("科技蓝");
        else if (val == "2" || val.equals("2"))
            settings.bgList.setSummary("木纹");
        else if (val == "3" || val.equals("3"))
            settings.bgList.setSummary("黑布");
        else if (val == "4" || val.equals("4"))
            settings.bgList.setSummary("蓝石纹");
        else if (val == "5" || val.equals("5"))
            settings.bgList.setSummary("唯美绿");
        else if (val == "6" || val.equals("6"))
            settings.bgList.setSummary("炫彩");
        return true;
    }
}
