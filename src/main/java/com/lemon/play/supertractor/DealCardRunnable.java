package com.lemon.play.supertractor;

/**
 * Deals one card per tick; once no card is left to deal,
 * moves to state 12 and schedules the next turn.
 */
class DealCardRunnable implements Runnable {
    final PanelView panel;
    DealCardRunnable(PanelView panel) { this.panel = panel; }

    @Override
    public void run() {
        boolean finished = false;

        // When PutOneCard returns false, nothing is left to deal. The state becomes 12 in both
        // branches and the next step runs 3000 ms later.
        if (!MainUI.instance.PutOneCard()) {
            finished = true;

            if (MainUI.instance.HasLighted()) {
                MainUI.instance.SetState(12);
            }
            else {
                MainUI.instance.SetState(12);
            }

            panel.invalidate();
            panel.scheduleTurn(3000);
        }
        else {
            // Cards 0, 4, 8 ... play the deal sound and redraw. The other cards are dealt without
            // a redraw.
            if (panel.dealCount % 4 == 0) {
                MainUI.instance.settings.playSound(2);
                panel.invalidate();
            }

            panel.dealCount++;
        }

        // Reposts itself every 100 ms until dealing finishes.
        if (!finished)
            panel.dealHandler.postDelayed(this, 100);
    }
}
