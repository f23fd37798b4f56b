/*
 * Stand-in for the ad service's banner view (the real ad SDK is not rebuilt here). It loads
 * nothing and reaches no network: it only marks, as a plain strip, where the banner goes.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {
	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setMinHeight(adSize.getHeight());
	}

	/** Shows the banner's place; no request leaves the device. */
	public void loadAd(AdRequest request) {
		setText("Ad " + adSize.getWidth() + "x" + adSize.getHeight());
	}

	public void destroy() {
		setText("");
	}
}
