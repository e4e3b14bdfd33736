/*
 * When the view is clicked, plays sound 1 and then opens the activity's options menu.
 */
package com.lemon.play.supertractor;

import android.view.View;

class OptionsClickListener implements View.OnClickListener {
    final MainUI mainUI;
    OptionsClickListener(MainUI mainUI) { this.mainUI = mainUI; }
    
    @Override
    public void onClick(View v) {
        mainUI.settings.playSound(1);
        mainUI.openOptionsMenu();
    }
}
