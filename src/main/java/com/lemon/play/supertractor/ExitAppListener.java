/*
 * On a click, finishes the activity and then ends the whole process with System.exit(0).
 */
package com.lemon.play.supertractor;

import android.content.DialogInterface;

class ExitAppListener implements DialogInterface.OnClickListener {
    final MainUI mainUI;
    ExitAppListener(MainUI mainUI) { this.mainUI = mainUI; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mainUI.finish();
        System.exit(0);
    }
}
