/*
 * Loading screen that runs an AndEngine scene with a background and a timed text popup, then opens
 * the game activity. onLoadEngine takes the camera size and orientation from the global holder.
 * onLoadResources uses that orientation to choose the background texture shape and builds the menu
 * font, and onLoadScene puts the background on a new scene. onLoadComplete passes this activity as
 * the popup's Runnable; run() then hands off to the handler, which starts the class given by the
 * activity holder, passes on any persistent string and finishes this screen.
 */
package com.lanlelin.cardgames.engine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.engine.view.CustomSceneView;
import com.lanlelin.cardgames.engine.view.CustomSprite;
import com.lanlelin.cardgames.engine.view.TransparentBitmapTextureAtlasSource;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.scene.popup.TextPopupScene;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;

/**
 * Implements Runnable so that it can be handed to the popup as its callback.
 */
public class GlobalLoadActivity extends ExEngineActivity implements Runnable {
	public static String PERSISTENT_NAME = "persistent";

	private static final int START_GAME = 1;

	private CustomSprite background;
	private BitmapTextureAtlas backgroundTexture;
	private TextureRegion backgroundTextureRegion;

	/**
	 * Placeholder until onCreate replaces it with the load_title resource.
	 */
	private String load_title = "Loading...";

	/**
	 * run() may be called off the UI thread, so starting the next activity goes through a message
	 * to this handler.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == START_GAME) {
				Intent intent = new Intent(GlobalLoadActivity.this, Holders.ActivityFactoryResourcesInstance.getNewActivityClass());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (persistent != null) {
					intent.putExtra(PERSISTENT_NAME, persistent);
				}
				startActivity(intent);
				GlobalLoadActivity.this.finish();
			}
		}
	};
	
	/**
	 * Only a non-null intent extra replaces null, so null means nothing is passed on to the next
	 * activity.
	 */
	private String persistent = null;

	@Override
	public void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		load_title = getResources().getString(R.string.load_title);
		String tmpPersistent = getIntent().getStringExtra(PERSISTENT_NAME);
		if (tmpPersistent != null) {
			persistent = tmpPersistent;
		}
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public Engine onLoadEngine() {
		// Replaces the base class's 720×480 defaults before the camera is built, and onLoadScene
		// sizes the background from these values.
		CAMERA_WIDTH = Holders.GlobalFactoryResourcesInstance.getCameraWidth();
		CAMERA_HEIGHT = Holders.GlobalFactoryResourcesInstance.getCameraHeight();
		camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		FillResolutionPolicy rpolicy = new FillResolutionPolicy();
		// Stored here and read by onLoadResources to choose the texture shape, so this method must
		// run first.
		orientation = Holders.GlobalFactoryResourcesInstance.getOrientation();
		EngineOptions eo = new EngineOptions(true, orientation, rpolicy, camera);
		return new Engine(eo);
	}

	@Override
	public void onLoadResources() {

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		final String font_name = getFontname();
		// Font
		final BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(fontTexture, new TransparentBitmapTextureAtlasSource(512, 512), 0, 0);
		FontFactory.setAssetBasePath("font/");
		// The font is created in the unselected menu colour.
		int fmc = getUnselectedMenuColor();

		fontMenu = FontFactory.createFromAsset(fontTexture, this, font_name, FONT_SIZE_MENU, true, fmc);

		// The atlas sides are powers of two: a portrait image of 512×768 sits in a 512×1024 atlas,
		// and the region is cut to 512×768 so the unused rows are left out; landscape swaps the
		// sides.
		if (orientation == EngineOptions.ScreenOrientation.PORTRAIT) {
			backgroundTexture = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTexture, this, super.getBackground(), 0, 0);
			backgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture, 0, 0, 512, 768, true);
		} else {
			backgroundTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTexture, this, super.getBackground(), 0, 0);
			backgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture, 0, 0, 768, 512, true);
		}

		// The textures and the font must be loaded into the engine's managers before the scene can
		// draw them.
		mEngine.getTextureManager().loadTexture(fontTexture);
		mEngine.getTextureManager().loadTexture(backgroundTexture);
		mEngine.getFontManager().loadFont(fontMenu);
	}

	@Override
	public Scene onLoadScene() {
		this.mEngine.registerUpdateHandler(new FPSLogger());
		scene = new CustomSceneView();
		scene.setOnAreaTouchTraversalFrontToBack();
		// Only the first slot is filled; the other two stay null.
		TextureRegion[] regions = new TextureRegion[3];
		regions[0] = backgroundTextureRegion;
		// The sprite is given the camera's size.
		background = new CustomSprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, regions);
		
		scene.setBackground(new SpriteBackground(background));
		scene.setTouchAreaBindingEnabled(true);

		return this.scene;
	}

	@Override
	public void onLoadComplete() {
		// The popup shows load_title for 1.5 seconds and gets this activity as its callback, which
		// leads on to run().
		new TextPopupScene(camera, scene, fontMenu, load_title, 1.5f, this);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public void run() {
		handler.obtainMessage(GlobalLoadActivity.START_GAME).sendToTarget();

	}

	@Override
	protected boolean isShowAds() {
		// No ad requests are made on the loading screen, although the base class still adds the
		// banner view.
		return false;
	}
}
