/*
 * Replaces the ad view with a placeholder and tries the interstitial ad when the banner ad fails
 * to load.
 */
package com.callatix.systemappmanager;

import com.google.android.gms.ads.AdListener;

final class AppManagerAdListener extends AdListener
{
    final AppManager appManager;

    AppManagerAdListener(final AppManager appMgr)
    {
    	appManager = appMgr;
    }
    
    /**
     * napravi stvari ako se desi greška
     * 
     * @param errorCode
     */
	@Override
    public final void onAdFailedToLoad(int errorCode)
    {
    	// The three steps run in order. An exception in one skips the steps after it and is
    	// ignored, so super.onAdFailedToLoad is still reached.
    	try
    	{
    		appManager.removeAdView();
    		appManager.showAdPlaceholder();
    		appManager.interstitialAd.show();
    	}
    	catch(Exception asa)
    	{}
    	
        super.onAdFailedToLoad(errorCode);
    }
}
