/*
 * Whichever button is pressed, finishes the main activity through the static MainUI.instance and
 * then ends the whole process with System.exit, so nothing runs after the click.
 */
package com.lemon.settings;

import android.content.DialogInterface;

import com.lemon.play.supertractor.MainUI;

/**
 * Button of the piracy warning built in GameSettings.showPiracyWarning: ends the app.
 */
class PiracyWarningListener implements DialogInterface.OnClickListener {
    final GameSettings settings;

    PiracyWarningListener(GameSettings gs) {
        settings = gs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainUI.instance.finish();
        System.exit(0);
    }
}
