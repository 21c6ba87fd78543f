/*
 * Base activity for the card games' AndEngine screens: it puts the game surface and a banner ad
 * into one relative layout and keeps the banner in step with purchases. onCreate registers a
 * billing observer, records the first-run flag and reads the ad refresh settings. onSetContentView
 * then picks the banner size and placement from the tablet flag and the orientation, creates the
 * AdView and asks for the first ad. The ad-free purchase check, the isShowAds hook and the
 * isAdsOff flag set by the observer together gate each banner and interstitial request. Banner
 * changes made through showAdvertisement and hideAdvertisement are posted to adsHandler.
 */
package com.lanlelin.cardgames.engine;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanlelin.cardgames.engine.ads.Ads;
import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.engine.utils.Config;
import com.lanlelin.cardgames.engine.view.CustomSceneView;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;

import tiny.lib.billing.BillingHelper;
import tiny.lib.billing.IBillingObserver;
import tiny.lib.billing.helper.AbstractBillingObserver;
import tiny.lib.log.L;
import tiny.lib.misc.utils.ResourceUtils;

/**
 * Subclasses supply the four AndEngine loading callbacks and may override isShowAds, showAdTop and
 * the ad unit getters; CAMERA_WIDTH and CAMERA_HEIGHT are only defaults, which a subclass can
 * replace before it builds its camera.
 */
public abstract class ExEngineActivity extends BaseGameActivity {
	protected int CAMERA_WIDTH = 720;
	protected int CAMERA_HEIGHT = 480;


	/**
	 * Point size that a subclass passes when it creates fontMenu.
	 */
	protected float FONT_SIZE_MENU = 48f;

	private AdView adView;

	// ===========================================================
	// Fields
	// ===========================================================
	protected Camera camera;

	protected Font fontMenu;

	protected CustomSceneView scene;

	/**
	 * Filled from the display metrics in onSetContentView; it stays 0 until then.
	 */
	protected float screenDensity;

	protected EngineOptions.ScreenOrientation orientation;

	/**
	 * Read in onCreate: the packaged default first, then replaced by an app integer resource of
	 * the same name when the lookup returns a positive id.
	 */
	protected float ads_refresh;

	protected float ads_interstial_refresh;

	/**
	 * Created during field initialisation, so it posts to the Looper of the thread that constructs
	 * the activity.
	 */
	final Handler adsHandler = new Handler();
	
	/**
	 * Starts from the isTablet resource, but onSetContentView clears it when no banner size fits a
	 * landscape tablet.
	 */
	protected boolean isTablet;
	/**
	 * Holds the stored first-run preference as it was before this launch; onCreate then stores
	 * false, so later launches read false.
	 */
	protected boolean isFirstRun;
	protected DisplayMetrics displayMetrics;
	
	
	private Ads ads;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; its callbacks may arrive before
		// onSetContentView creates adView, which is why invalidateBillingState checks adView for
		// null.
		BillingHelper.registerObserver(billingObserver);
		BillingHelper.isAnyPurchased(null);
		
		Config config = Config.get();
		isFirstRun  = config.getBoolean(R.string.pref_firstrun_key, R.bool.pref_firstrun_def);
		config.putBoolean(R.string.pref_firstrun_key, false);
		
		// A lookup result of 0 or less keeps the default, so an app needs to define ads_refresh
		// only when it wants a different value.
		ads_refresh = getResources().getInteger(R.integer.def_ads_refresh);
		int resid = ResourceUtils.getNamedResourceId(this, "integer", "ads_refresh"); 
		if (resid>0){
			ads_refresh = getResources().getInteger(resid);
		}
		ads_interstial_refresh = getResources().getInteger(R.integer.def_ads_interstial_refresh);
		resid = ResourceUtils.getNamedResourceId(this, "integer", "ads_interstial_refresh"); 
		if (resid>0){
			ads_interstial_refresh = getResources().getInteger(resid);
		}
		
		// All interstitial calls go through this instance, so loadInterstitialAd and
		// showInterstitialAd must not run before onCreate finishes.
		ads = new Ads();
	}

	/**
	 * Loads only when "adsfree" is not purchased, isShowAds is true and isAdsOff is false; a null
	 * isAdsOff also blocks the load.
	 */
	protected void loadInterstitialAd() {
		if (BillingHelper.isPurchased("adsfree")) {
			return;
		}
		if (isShowAds() && isAdsOff!=null && !isAdsOff){
			ads.loadInterstitialAd(getInterstiateUid(),this);
		} 
	}
	
	/**
	 * Uses the same three gates as loadInterstitialAd and passes refresh_show on to the Ads helper
	 * unchanged.
	 */
	protected void showInterstitialAd(boolean refresh_show) {
		if (BillingHelper.isPurchased("adsfree")) {
			return;
		}
		if (isShowAds() && isAdsOff!=null && !isAdsOff){
			ads.showInterstitialAd(refresh_show);
		}
	}
	
	@Override
	public abstract Engine onLoadEngine();

	@Override
	public abstract void onLoadResources();

	@Override
	public abstract Scene onLoadScene();

	@Override
	public abstract void onLoadComplete();

	/**
	 * Checks the banner each time the activity returns: the ad-free purchase, or an isAdsOff set
	 * by billing while the banner is visible, hides it; otherwise the paused AdView resumes.
	 * adView is used unchecked, so this relies on onSetContentView having run.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (BillingHelper.isPurchased("adsfree")) {
			unshowAds();
		} else {
			if ((isAdsOff!=null && isAdsOff) && adView.getVisibility() == View.VISIBLE) {
				unshowAds();
			} else {
				adView.resume();
			}
		}
	}

	@Override
	protected void onPause() {
		// The ad is paused before the superclass pauses the engine.
		this.adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (billingObserver != null) {
			BillingHelper.unregisterObserver(billingObserver);
		}
		super.onDestroy();
	}

	/**
	 * When an ad finishes loading the banner is resumed and made visible, so a successful load
	 * started by showAds is what finally shows it.
	 */
	private final AdListener adListener = new AdListener() {
		public void onAdLoaded() {
			super.onAdLoaded();
			adView.resume();
			adView.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Set true by the billing observer once a purchase or subscription is reported; the ad gates
	 * block ads when it is true or null.
	 */
	private Boolean isAdsOff = false;
	
	private final IBillingObserver billingObserver = new AbstractBillingObserver(this) {
		
		// Three states: null for unknown, FALSE for nothing bought, TRUE for something bought or
		// subscribed.
		private Boolean isAnyPurchasedOrSubscribed = Boolean.FALSE;
		
		@Override
		public void onPurchasesChanged() {
			invalidateBillingState();
		}
		
		@Override
		public void onSubscriptionChecked(final boolean supported) {
			invalidateBillingState();
		}
		
		@Override
		public void onBillingChecked(final boolean supported) {
			invalidateBillingState();
		}
		
		@Override
		public void onPurchaseStateChanged(final String sku, final BillingHelper.PurchaseState state, final boolean applied) {
			
		}
		
		// Example: old state FALSE and a TRUE result mark a change, the field becomes TRUE,
		// isAdsOff becomes true and a visible banner is hidden. A FALSE result leaves isAdsOff as
		// it was.
		private void invalidateBillingState() {
			final Boolean test = BillingHelper.isAnyPurchasedOrSubscribed();
			
			// an unknown state after a known one counts as not purchased
			final Boolean newState = (test == null && isAnyPurchasedOrSubscribed != null) ? Boolean.FALSE : test;
			
			final Boolean oldState = isAnyPurchasedOrSubscribed;
			
			final boolean stateChanged = (newState != oldState);
			
			if (stateChanged) {
				isAnyPurchasedOrSubscribed = newState;
				L.i("state changed to '%s'", isAnyPurchasedOrSubscribed);
			}
			if (isAnyPurchasedOrSubscribed != null && isAnyPurchasedOrSubscribed) {
				isAdsOff = true;
			} else if (isAnyPurchasedOrSubscribed == null) {
				isAdsOff = false;
			}
			if ((isAdsOff!=null && isAdsOff) && adView != null && adView.getVisibility() == View.VISIBLE) {
				// Goes through the handler instead of calling unshowAds directly, so the view
				// change runs on the handler's thread.
				hideAdvertisement();
			}
		}
	};

	/**
	 * Both runnables are reused for every post instead of being made per call.
	 */
	final Runnable unshowAdsRunnable = new Runnable() {
		public void run() {
			unshowAds();
		}
	};

	final Runnable showAdsRunnable = new Runnable() {
		public void run() {
			showAds();
		}
	};

	/** Shows the banner and requests a new ad, unless ads are
	 * disabled or purchased away.
	 */
	private void showAds() {
		// The purchase check comes first and actively hides the banner, while the gates below only
		// skip the request.
		if (BillingHelper.isPurchased("adsfree")) {
			unshowAds();
			return;
		}
		if (isShowAds() && isAdsOff!=null && !isAdsOff){
			if (null != adView) {
				L.d("showAds ads call below");
				adView.setVisibility(View.VISIBLE);
				adView.setEnabled(true);
	
				// A fresh default request is built on every call, so each showAds starts a new
				// load; the banner is made visible at once, and the listener resumes it again when
				// the load completes.
				AdRequest.Builder builder = new AdRequest.Builder();
				AdRequest request = builder.build();
				adView.loadAd(request);
	
				adView.resume();
			}
		}
	}

	/**
	 * Not gated by any flag, so hiding always works. INVISIBLE keeps the banner's space in the
	 * layout, and pause stops it while it is hidden.
	 */
	private void unshowAds() {
		if (null != adView) {
			adView.setVisibility(View.INVISIBLE);
			adView.setEnabled(false);
			adView.pause();
		}
	}
	

	

	/**
	 * Show the ad
	 */
	protected void showAdvertisement() {
		// Posting lets callers outside the handler's thread change the banner safely ordered with
		// other posted changes.
		adsHandler.post(showAdsRunnable);
	}

	/**
	 * Hide the ad
	 */
	protected void hideAdvertisement() {
		adsHandler.post(unshowAdsRunnable);
	}
	
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	protected void onSetContentView() {
		// The metrics are read first because the tablet sizing below compares ad sizes against the
		// screen's pixel width and height.
		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenDensity = displayMetrics.density;

		RelativeLayout relativeLayout = new RelativeLayout(this);

		RelativeLayout.LayoutParams relativeLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		AdSize adsize = AdSize.BANNER;
		
		isTablet = getResources().getBoolean(R.bool.isTablet);
		L.d("TabletTest: "+getResources().getString(R.string.TabletTest));

		L.d("isTablet: "+isTablet);

		// Portrait tablets always get SMART_BANNER; only landscape tablets go through the size
		// check.
		if (isTablet) {
			if (Holders.GlobalFactoryResourcesInstance.getOrientation()==EngineOptions.ScreenOrientation.PORTRAIT){
				adsize = AdSize.SMART_BANNER;
			} else {

				L.d("LEADERBOARD w=%d h=%d", AdSize.LEADERBOARD.getWidth(),
					AdSize.LEADERBOARD.getHeight());
				L.d("BANNER w=%d h=%d", AdSize.BANNER.getWidth(), AdSize.BANNER.getHeight());
				L.d("density " + screenDensity);
				// The banner may take at most 60% of the screen width. At 1280 pixels the limit is
				// 768, so a LEADERBOARD whose getWidth() is 728 is chosen; at 1024 the limit is
				// 614.4, so it falls back to BANNER (320). If neither fits, isTablet is cleared
				// and the phone placement below is used with the BANNER size already set.
				float max_width_ads = displayMetrics.widthPixels*0.6f;
				float max_height_ads=displayMetrics.heightPixels;
				if (AdSize.LEADERBOARD.getWidth() < max_width_ads && AdSize.LEADERBOARD.getHeight() < max_height_ads) {
					adsize = AdSize.LEADERBOARD;
					L.d("Selected ads LEADERBOARD");
				} else if (AdSize.BANNER.getWidth() < max_width_ads && AdSize.BANNER.getHeight() < max_height_ads) {
					adsize = AdSize.BANNER;
					L.d("Selected ads BANNER");
				} else {
					isTablet = false;
				}
			}
		}
		adView = new AdView(this);
		// The ad unit id comes from getUid, which subclasses can override.
		adView.setAdUnitId(getUid());
		
		adView.setAdSize(adsize);
		adView.setAdListener(adListener);
		adView.setId(R.id.game_ad);
		adView.refreshDrawableState();
		// The banner is made visible before any request unless "adsfree" has been purchased.
		if (!BillingHelper.isPurchased("adsfree")) {
			adView.setVisibility(View.VISIBLE);
		}
		RelativeLayout.LayoutParams adsLayoutParams;
		// Phones, and tablets that failed the size check, get a full-width banner: in landscape it
		// is pinned to the right, at the top or bottom depending on showAdTop; in portrait it is
		// pinned to the top.
		if (!isTablet) {
			adsLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			if (Holders.GlobalFactoryResourcesInstance.getOrientation()==EngineOptions.ScreenOrientation.LANDSCAPE){
				if (showAdTop()){
					adsLayoutParams.setMargins(22, 0, 0, 0);
					adsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					adsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else {
					adsLayoutParams.setMargins(22, -51, 0, 0);
					adsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					adsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
			} else {
				adsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
		} else {
			// A landscape tablet banner keeps its own size and is pinned to the right edge, at the
			// top or bottom depending on showAdTop.
			if (Holders.GlobalFactoryResourcesInstance.getOrientation() == EngineOptions.ScreenOrientation.LANDSCAPE) {
				adsLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
				if (showAdTop()){
					adsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					adsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else {
					adsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					adsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				adView.setPadding(0, 0, 0, 0);
			} else {
				adsLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				adsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
		}
		

		// This override does not call super, so it must create the render surface and attach the
		// engine's renderer itself.
		this.mRenderSurfaceView = new RenderSurfaceView(this);
		mRenderSurfaceView.setRenderer(mEngine);

		RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
		adView.setBackgroundColor(Color.TRANSPARENT);
		relativeLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
		// The ad is added after the surface, so RelativeLayout draws it above the game.
		relativeLayout.addView(adView, adsLayoutParams);
		this.setContentView(relativeLayout, relativeLayoutLayoutParams);
		// The first ad request is made only after the layout is set as content.
		showAds();
	}
	
	/**
	 * Only affects landscape placement; the default false puts the banner at the bottom.
	 */
	protected boolean showAdTop(){
		return false;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	protected String getUid() {
		// Both ad unit ids come from the global resource holder.
		return Holders.GlobalFactoryResourcesInstance.getUid();
	}

	protected String getInterstiateUid() {
		return Holders.GlobalFactoryResourcesInstance.getInterstialUid();
	}
	
	/**
	 * Same override pattern as the refresh settings: a string resource named font_name, when
	 * found, replaces def_font_name; the colour, background and button getters below work the same
	 * way.
	 */
	protected String getFontname() {
		int resid = ResourceUtils.getNamedResourceId(this, "string", "font_name");
		if (resid > 0) {
			return getResources().getString(resid);
		} else {
			return getResources().getString(R.string.def_font_name);
		}

	}

	protected int getSelectedMenuColor() {
		int resid = ResourceUtils.getNamedResourceId(this, "color", "color_menu_selected");
		if (resid > 0) {
			return getResources().getColor(resid);
		} else {
			return getResources().getColor(R.color.def_color_menu_selected);
		}
	}

	protected int getUnselectedMenuColor() {
		int resid = ResourceUtils.getNamedResourceId(this, "color", "color_menu_unselected");
		if (resid > 0) {
			return getResources().getColor(resid);
		} else {
			return getResources().getColor(R.color.def_color_menu_unselected);
		}
	}

	protected String getBackground() {
		int resid = ResourceUtils.getNamedResourceId(this, "string", "bg_name");
		if (resid > 0) {
			return getResources().getString(resid);
		} else {
			return getResources().getString(R.string.def_bg_name);
		}

	}
	
	protected String getOtherButtons() {
		String res = getResources().getString(R.string.def_otherbuttons);
		int resid = ResourceUtils.getNamedResourceId(this, "string", "otherbuttons");
		if (resid > 0) {
			res = getResources().getString(resid);
		}
		return res;
	}

	private String getBannerSize() {
		String res = getResources().getString(R.string.def_bannersize);
		int resid = ResourceUtils.getNamedResourceId(this, "string", "bannersize");
		if (resid > 0) {
			res = getResources().getString(resid);
		}
		return res;
	}

	/**
	 * Default true; a subclass returns false to stop ad requests while the banner view still stays
	 * in the layout.
	 */
	protected boolean isShowAds() {
		return true;
	}
	

}
