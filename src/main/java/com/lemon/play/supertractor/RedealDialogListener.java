/*
 * Only plays sound 1 on the no-declaration notice, because RedealHandler has already started the
 * new deal.
 */
package com.lemon.play.supertractor;

import android.content.DialogInterface;

class RedealDialogListener implements DialogInterface.OnClickListener {
    final RedealHandler handler;
    RedealDialogListener(RedealHandler handler) { this.handler = handler; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainUI.instance.settings.playSound(1);
    }
}
