package com.lemon.play.supertractor;

/**
 * Moves the game to the play phase (state 17).
 */
class PlayPhaseRunnable implements Runnable {
    final PanelView panel;
    PlayPhaseRunnable(PanelView panel) { this.panel = panel; }

    /**
     * Only sets the state. The state 17 logic runs on the next processGameState call.
     */
    @Override
    public void run() {
        MainUI.instance.SetState(17);
        panel.invalidate();
    }
}
