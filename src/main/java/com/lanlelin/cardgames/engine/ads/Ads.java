/*
 * Wraps one Google interstitial ad and uses isClosed as a gate, so loadInterstitialAd starts a new
 * load only when no ad is pending. A failed load, a closed ad or a shown ad each reopen the gate.
 * Showing an ad also records whether onAdClosed should load again with the same unit ID and
 * context. The pause flag is only stored and reported.
 */
package com.lanlelin.cardgames.engine.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Ads 
{
	private InterstitialAd mInterstitialAd;
	
	/**
	 * True when a new load may start; false from a load request until that ad fails, is shown or
	 * closes.
	 */
	private boolean isClosed = true;
	
	private boolean pause = false;
	
	private boolean isLoadAfterShow = false;
	
	public void loadInterstitialAd(final String adUnitId, final Context context)
	{
		if (!isClosed)
		{
			return;
		}
		
		isClosed = false;
		
		mInterstitialAd = new InterstitialAd(context);
		mInterstitialAd.setAdUnitId(adUnitId);
		AdRequest.Builder builder = new AdRequest.Builder();		
		
		mInterstitialAd.setAdListener(new AdListener() 
		{
			@Override
			public void onAdLoaded() 
			{
			}

			@Override
			public void onAdFailedToLoad(int errorCode) 
			{
				isClosed = true;
			}

			@Override
			public void onAdClosed() 
			{
				isClosed = true;
				
				if (isLoadAfterShow)
				{
					loadInterstitialAd(adUnitId, context);
				}
			}
		});
		
		mInterstitialAd.loadAd(builder.build());
	}
	
	public void onPause()
	{
		pause = true;
	}
	
	public void onResume()
	{
		pause = false;
	}
	
	public boolean isPaused()
	{
		return pause;
	}
	
	public void showInterstitialAd(boolean reloadAfterClose)
	{
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) 
		{
		   mInterstitialAd.show();
		   
		   isClosed = true;
		   
		   isLoadAfterShow = reloadAfterClose;
		}
	}
	
	public void showInterstitialAd()
	{
		showInterstitialAd(false);
	}
}
