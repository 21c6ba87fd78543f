// Stand-in for Google Mobile Ads' AdView: a banner view that asks no ad network, so no ad is ever served;
// each load reports "no fill" to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private String mAdUnitId;
	private AdSize mAdSize;
	private AdListener mAdListener;
	private boolean mPaused;
	private int mRequestCount;

	public AdView(final Context context) {
		super(context);
	}

	public void setAdUnitId(final String adUnitId) {
		this.mAdUnitId = adUnitId;
	}

	public void setAdSize(final AdSize adSize) {
		this.mAdSize = adSize;
	}

	public void setAdListener(final AdListener adListener) {
		this.mAdListener = adListener;
	}

	public void loadAd(final AdRequest adRequest) {
		this.mRequestCount++;
		this.post(new Runnable() {
			@Override
			public void run() {
				if (AdView.this.mAdListener != null) {
					AdView.this.mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public void pause() {
		this.mPaused = true;
	}

	public void resume() {
		this.mPaused = false;
	}

	/** How many ads were asked for (none is served). */
	public int getRequestCount() {
		return this.mRequestCount;
	}
}
