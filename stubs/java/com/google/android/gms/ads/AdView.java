// Stand-in for the Google Mobile Ads SDK: a banner view that never shows an ad; every load tells
// its listener that loading failed.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		// Fails before returning, where the real SDK reports load results later, asynchronously.
		if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	}

	public void destroy() {
	}
}
