/*
 * Only plays sound 1 on the empty-selection notice. The game keeps waiting for the player's next
 * play.
 */
package com.lemon.play.supertractor;

import android.content.DialogInterface;

class NoSelectionDialogListener implements DialogInterface.OnClickListener {
    final PanelView panel;
    NoSelectionDialogListener(PanelView panel) { this.panel = panel; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainUI.instance.settings.playSound(1);
    }
}
