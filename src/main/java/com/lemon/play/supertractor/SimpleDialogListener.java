/*
 * Only plays sound 1 through mainUI.settings on a dialog click; nothing else changes.
 */
package com.lemon.play.supertractor;

import android.content.DialogInterface;

class SimpleDialogListener implements DialogInterface.OnClickListener {
    final MainUI mainUI;
    SimpleDialogListener(MainUI mainUI) { this.mainUI = mainUI; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mainUI.settings.playSound(1);
    }
}
