/*
 * Only plays sound 1. After a wrong bottom count the selection is kept, so the player can adjust
 * it and confirm again.
 */
package com.lemon.play.supertractor;

import android.content.DialogInterface;

class LeftoverCountDialogListener implements DialogInterface.OnClickListener {
    final PanelView panel;
    LeftoverCountDialogListener(PanelView panel) { this.panel = panel; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainUI.instance.settings.playSound(1);
    }
}
