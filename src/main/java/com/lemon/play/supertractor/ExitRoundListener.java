/*
 * Exit button of the state-17 round-over dialog: finishes MainUI.instance, then ends the process
 * with System.exit(0).
 */
package com.lemon.play.supertractor;

import android.content.DialogInterface;

class ExitRoundListener implements DialogInterface.OnClickListener {
    final PanelView panel;
    ExitRoundListener(PanelView panel) { this.panel = panel; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainUI.instance.finish();
        System.exit(0);
    }
}
