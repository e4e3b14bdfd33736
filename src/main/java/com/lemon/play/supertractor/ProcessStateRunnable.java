/*
 * Runs one step of the panel's state machine; scheduleTurn posts it with a delay.
 */
package com.lemon.play.supertractor;

class ProcessStateRunnable implements Runnable {
    final PanelView panel;
    ProcessStateRunnable(PanelView panel) { this.panel = panel; }

    @Override
    public void run() {
        panel.processGameState();
    }
}
