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
    public final void a()
    {
    	// An exception from the ad view is ignored, so super.a() is still reached.
    	try
    	{
    		appManager.adView.b();
    	}
    	catch(Exception met)
    	{}
    	
    	super.a();
    }
}
