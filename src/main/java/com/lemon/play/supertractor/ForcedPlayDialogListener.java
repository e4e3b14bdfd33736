/*
 * Only plays sound 1, because playSelected has already made the forced play and scheduled the next
 * step when it showed this dialog.
 */
package com.lemon.play.supertractor;

import android.content.DialogInterface;

class ForcedPlayDialogListener implements DialogInterface.OnClickListener {
    final PanelView panel;
    ForcedPlayDialogListener(PanelView panel) { this.panel = panel; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainUI.instance.settings.playSound(1);
    }
}
