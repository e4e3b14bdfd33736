/*
 * Keeps the GameSettings it is given and, on a click, only asks it for sound 1, which JobsTest
 * maps to the button sample.
 */
package com.lemon.settings;

import android.content.DialogInterface;

/**
 * Negative button of the first-run prompt in GameSettings.loadSettings.
 */
class LaterDialogListener implements DialogInterface.OnClickListener {
    final GameSettings settings;

    LaterDialogListener(GameSettings gs) {
        settings = gs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the click sound; the dialog closes itself.
        settings.playSound(1);
    }
}
