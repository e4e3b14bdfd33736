// Stand-in for the Subutil ad SDK (not the real SDK): the callbacks the SDK makes on the app.
package com.lemon.subutil.controller.listener;

import android.view.ViewGroup;

import com.lemon.subutil.adp.SubutilCustomEventPlatformEnum;

public interface SubutilListener {
	Class getCustomEvemtPlatformAdapterClass(SubutilCustomEventPlatformEnum platform);

	void onClickAd(String platform);

	boolean onCloseAd();

	void onCloseMogoDialog();

	void onFailedReceiveAd();

	void onInitFinish();

	void onReceiveAd(ViewGroup view, String platform);

	void onRealClickAd();

	void onRequestAd(String platform);
}
