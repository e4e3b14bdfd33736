/*
 * Exit button of the dialog shown after a winning play: finishes MainUI.instance, then stops the
 * process with System.exit(0).
 */
package com.lemon.play.supertractor;

import android.content.DialogInterface;

class ExitGameListener implements DialogInterface.OnClickListener {
    final PanelView panel;
    ExitGameListener(PanelView panel) { this.panel = panel; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainUI.instance.finish();
        System.exit(0);
    }
}
