/*
 * Only plays sound 1 on the wrong-count notice. The selection was already cleared, so cards must
 * be chosen again.
 */
package com.lemon.play.supertractor;

import android.content.DialogInterface;

class WrongCountDialogListener implements DialogInterface.OnClickListener {
    final PanelView panel;
    WrongCountDialogListener(PanelView panel) { this.panel = panel; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainUI.instance.settings.playSound(1);
    }
}
