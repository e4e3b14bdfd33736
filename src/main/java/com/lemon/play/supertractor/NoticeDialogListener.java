/*
 * Only plays sound 1 through mainUI.settings when its dialog button is clicked, and changes no
 * game state.
 */
package com.lemon.play.supertractor;

import android.content.DialogInterface;

class NoticeDialogListener implements DialogInterface.OnClickListener {
    final MainUI mainUI;
    NoticeDialogListener(MainUI mainUI) { this.mainUI = mainUI; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mainUI.settings.playSound(1);
    }
}
