/*
 * Continue button of the round-over dialog from state 17: plays sound 1, clears roundEnded and
 * runs the next game step after 1000 ms.
 */
package com.lemon.play.supertractor;

import android.content.DialogInterface;

class ContinueDialogListener implements DialogInterface.OnClickListener {
    final PanelView panel;
    ContinueDialogListener(PanelView panel) { this.panel = panel; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainUI.instance.settings.playSound(1);
        panel.roundEnded = false;
        panel.scheduleTurn(1000);
    }
}
