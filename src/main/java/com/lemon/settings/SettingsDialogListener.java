/*
 * Handles the first-run prompt's positive button by opening the settings screen through the
 * running MainUI instance.
 */
package com.lemon.settings;

import android.content.DialogInterface;

import com.lemon.play.supertractor.MainUI;

class SettingsDialogListener implements DialogInterface.OnClickListener {
    final GameSettings settings;

    SettingsDialogListener(GameSettings gs) {
        settings = gs;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainUI.instance.openSettings();                         //进入设置界面
    }
}
