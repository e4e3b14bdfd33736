/*
 * Start button: sets mode 7, hides the new-game button, runs processGameState for whatever the
 * current state is, then plays sound 1.
 */
package com.lemon.play.supertractor;

import android.view.View;

class StartGameClickListener implements View.OnClickListener {
    final MainUI mainUI;
    StartGameClickListener(MainUI mainUI) { this.mainUI = mainUI; }

    @Override
    public void onClick(View v) {
        mainUI.settings.setMode(7);
        mainUI.newGameButton.setVisibility(View.GONE);
        mainUI.panelView.processGameState();
        mainUI.settings.playSound(1);
    }
}
