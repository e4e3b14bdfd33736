// Stand-in for the Subutil ad SDK (not the real SDK): the ad view is a plain FrameLayout that
// shows no ad, fetches nothing and calls none of its listener's methods.
package com.lemon.subutil.av;

import android.app.Activity;
import android.widget.FrameLayout;

import com.lemon.subutil.controller.listener.SubutilListener;

public class SubutilLayout extends FrameLayout {
	public SubutilLayout(Activity activity, String appKey, int adStyle) {
		super(activity);
	}

	public void setSubutilListener(SubutilListener listener) {
	}

	public static void clear() {
	}

	public void clearThread() {
	}
}
