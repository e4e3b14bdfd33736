/*
 * Shows the redeal notice only while the activity is not finishing. It then sets state 10 and runs
 * processGameState at once, so the new deal starts while the notice is still open.
 */
package com.lemon.play.supertractor;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class RedealHandler extends Handler {
    final PanelView panel;
    RedealHandler(PanelView panel) { this.panel = panel; }

    @Override
    public void handleMessage(Message msg) {
        if (!MainUI.instance.isFinishing()) {
            new AlertDialog.Builder(MainUI.instance)
                .setTitle("友情提示").setMessage("无人亮主，重新发牌！")
                .setPositiveButton("确定", new RedealDialogListener(this))
                .show();
            MainUI.instance.SetState(10);
            panel.processGameState();
        }
    }
}
