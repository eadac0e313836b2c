package com.callatix.systemappmanager;

import com.google.android.gms.ads.AdListener;

final class AdClosedListener extends AdListener
{
    final AppManager appManager;

    AdClosedListener(final AppManager appMgr)
    {
    	appManager = appMgr;
    }
    
	@Override
    public final void onAdClosed()
    {
    	// An exception from the ad view is ignored, so super.onAdClosed() is still reached.
    	try
    	{
    		appManager.adView.destroy();
    	}
    	catch(Exception met)
    	{}
    	
    	super.onAdClosed();
    }
}
