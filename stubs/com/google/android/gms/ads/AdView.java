// Stand-in for Google Mobile Ads' AdView: a banner view that asks no ad network, so no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private int mRequestCount;

	public AdView(final Context context) {
		super(context);
	}

	public void setAdUnitId(final String adUnitId) {
	}

	public void setAdSize(final AdSize adSize) {
	}

	public void setAdListener(final AdListener adListener) {
	}

	public void loadAd(final AdRequest adRequest) {
		this.mRequestCount++;
	}

	public void pause() {
	}

	public void resume() {
	}

	/** How many ads were asked for (none is served). */
	public int getRequestCount() {
		return this.mRequestCount;
	}
}
