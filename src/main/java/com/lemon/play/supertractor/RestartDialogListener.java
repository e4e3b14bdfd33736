/*
 * Restart button: plays sound 1, sets state 10, hides the new-game button, calls Clear and
 * SetUpNum(2, 2, -1), then runs processGameState to start a new deal.
 */
package com.lemon.play.supertractor;

import android.content.DialogInterface;
import android.view.View;

class RestartDialogListener implements DialogInterface.OnClickListener {
    final MainUI mainUI;
    RestartDialogListener(MainUI mainUI) { this.mainUI = mainUI; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mainUI.settings.playSound(1);
        mainUI.SetState(10);
        mainUI.newGameButton.setVisibility(View.GONE);
        MainUI.instance.Clear();
        MainUI.instance.SetUpNum(2, 2, -1);
        mainUI.panelView.processGameState();
    }
}
