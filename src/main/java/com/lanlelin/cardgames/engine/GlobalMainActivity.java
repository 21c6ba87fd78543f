/*
 * Runs the game's start screen on AndEngine: it takes camera size and orientation from the global
 * resource holder, loads the font, background and help-icon textures, then builds a scene whose
 * child is a text menu plus a help icon. The steps depend on each other in order: onLoadEngine
 * sets orientation and camera size, onLoadResources reads the orientation and fills the texture
 * and font fields, onLoadScene builds sprites and the menu from them, and onLoadComplete shows the
 * menu. Menu items, the help icon and the hardware menu key each open another screen, with
 * activity classes taken from the activity resource holder; quitting finishes this one.
 */
package com.lanlelin.cardgames.engine;

import static javax.microedition.khronos.opengles.GL10.GL_ONE_MINUS_SRC_ALPHA;
import static javax.microedition.khronos.opengles.GL10.GL_SRC_ALPHA;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.engine.view.CustomSceneView;
import com.lanlelin.cardgames.engine.view.CustomSprite;
import com.lanlelin.cardgames.engine.view.TransparentBitmapTextureAtlasSource;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.engine.options.resolutionpolicy.IResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.scene.menu.item.TextMenuItem;
import org.anddev.andengine.entity.scene.menu.item.decorator.ColorMenuItemDecorator;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;

public abstract class GlobalMainActivity extends ExEngineActivity
{
	/**
	 * Background atlas and help-icon atlas, created in onLoadResources and handed to the engine's
	 * texture manager there.
	 */
	private BitmapTextureAtlas backgroundTexture, iconHelpTexture;
	/**
	 * Regions cut from those atlases in onLoadResources and drawn by sprites built in onLoadScene.
	 */
	private TextureRegion     backgroundTextureRegion, cardIconHelpTextureRegion, bgtr;
	/**
	 * Menu scene built once in onLoadScene and set as the scene's child in onLoadComplete; it also
	 * holds the help icon and the ad timer.
	 */
	private MenuScene menuMain;
	private CustomSprite background;
	@Override
	protected abstract String getUid();

	@Override
	protected void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
	    // Interstitial loading starts only after the base activity has been created.
	    loadInterstitialAd();
	}
	
	@Override
	public Engine onLoadEngine() 
	{
		// Camera size comes from the resource holder, not the device; CAMERA_WIDTH and
		// CAMERA_HEIGHT are reused later to size the background sprite and place the help icon.
		CAMERA_WIDTH = Holders.GlobalFactoryResourcesInstance.getCameraWidth();
		CAMERA_HEIGHT = Holders.GlobalFactoryResourcesInstance.getCameraHeight();
		camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		// Stretch the scene to fill the whole screen
		final IResolutionPolicy resolutionPolicy = new FillResolutionPolicy(); 

		// orientation must be set here because onLoadResources picks the background atlas shape
		// from it.
		orientation = Holders.GlobalFactoryResourcesInstance.getOrientation();

		// The first EngineOptions argument requests full screen.
		return new Engine(new EngineOptions(true, orientation, resolutionPolicy, camera));
		
	}

	@Override
	public void onLoadResources()
	{
// texture of font
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// The font file name is resolved under the font/ asset path set below.
		String fontname = super.getFontname();
	    // This 512x512 atlas holds the menu font's glyphs; a 512x512 transparent source covering
	    // the whole atlas is placed at (0,0) before the font is created on it.
	    BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(
	            	512,
	            	512,
	            	TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			
	    BitmapTextureAtlasTextureRegionFactory.createFromSource(
	            fontTexture, 
	            new TransparentBitmapTextureAtlasSource(512, 512),
	            0, 0);
	        
		// Asset base paths are global prefixes, so each must be set before the createFromAsset
		// call that uses it: gfx/ for bitmaps, font/ for fonts.
		FontFactory.setAssetBasePath("font/");

	    fontMenu = FontFactory.createFromAsset(
	        fontTexture, 
	        this, 
	        fontname, 
	        this.FONT_SIZE_MENU,
	        true,
	        android.graphics.Color.WHITE);
		
		
// background texture
 		if (orientation == EngineOptions.ScreenOrientation.PORTRAIT)
		{
				// Atlas sides are powers of two, so a 512x768 portrait image sits in a 512x1024
				// atlas and only its top 768 rows become the region; landscape swaps the sides.
				backgroundTexture = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTexture, this, super.getBackground(), 0, 0);	
				backgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture, 0, 0, 512, 768, true);
		} else {
				backgroundTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundTexture, this, super.getBackground(), 0, 0);	
				backgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture, 0, 0, 768, 512, true);
		}
		
// help icon texture
		iconHelpTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The buttons image supplies the help icon from its lower-left 256x256 square starting at
		// y=256; the sprite later draws it at 96x96.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(iconHelpTexture, this, super.getOtherButtons(), 0, 0);
		
		cardIconHelpTextureRegion = TextureRegionFactory.extractFromTexture(iconHelpTexture, 0, 256, 256, 256, true);

		// Textures and the font can be drawn only once handed to the engine's managers here.
		this.mEngine.getTextureManager().loadTexture(this.iconHelpTexture);
		this.mEngine.getTextureManager().loadTexture(fontTexture);
		this.mEngine.getTextureManager().loadTexture(backgroundTexture);
		this.mEngine.getFontManager().loadFont(fontMenu);
	}
	
	@Override
	public Scene onLoadScene() {
		// FPSLogger logs the frame rate while the engine runs.
		this.mEngine.registerUpdateHandler(new FPSLogger());

		scene = new CustomSceneView();
		// Front-to-back traversal gives the topmost touch area the touch first.
		scene.setOnAreaTouchTraversalFrontToBack();

		this.scene.setTouchAreaBindingEnabled(true);

//      Create main menu
		menuMain = this.createMenuMain();

		TextureRegion[] backgroundTextureRegions = {backgroundTextureRegion};
		// The background sprite is stretched to the full camera size, for example 480x800,
		// whatever the region's 512x768 source size.
		this.background = new CustomSprite(0,0,CAMERA_WIDTH,CAMERA_HEIGHT,backgroundTextureRegions);
		this.scene.setBackground(new SpriteBackground(this.background));

		final float x = 4;
		// The 96x96 help icon sits 4 px from the left and 2 px above the bottom edge; with a
		// camera height of 800, y is 800-96-2 = 702.
		float y = CAMERA_HEIGHT - 96 - 2;

		TextureRegion[] textureRegionsCardHelp = {this.cardIconHelpTextureRegion};
		CustomSprite iconHelp = new CustomSprite(x,y,96,96,textureRegionsCardHelp) {
			// mGrabbed makes help open only when a touch that went down on the icon is released on
			// it; an up without a prior down does nothing and moves are ignored, while every touch
			// on the icon is consumed by returning true.
			boolean mGrabbed = false;
	        @Override
			public boolean onAreaTouched(final TouchEvent touchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
	        {
	        	switch(touchEvent.getAction()) {
		         	case TouchEvent.ACTION_DOWN:
		         		mGrabbed = true;
		         		break;
		         	case TouchEvent.ACTION_UP:
		         		if (mGrabbed) {
		         			mGrabbed = false;
		         			showHelp();
		         		}
		         		break;
		         }
	        	 return true;
	        }
			
		};
		
		iconHelp.setWidth(96);
		iconHelp.setHeight(96);

		// The icon is registered and attached on the menu scene, which receives touches once it is
		// shown as a modal child in onLoadComplete.
		this.menuMain.registerTouchArea(iconHelp);
		this.menuMain.attachChild(iconHelp);
		
	    // Repeating timer: showAdvertisement runs every ads_refresh seconds, ticking with the menu
	    // scene's updates.
	    menuMain.registerUpdateHandler(new TimerHandler(ads_refresh, true, new ITimerCallback()
		{
		           @Override
		           public void onTimePassed(final TimerHandler pTimerHandler)
		           {
		 				showAdvertisement();
		 		   }
		}));		

		return scene;
	}

	@Override
	public void onLoadComplete() {
		// Any earlier child scene is cleared first; the flags (draw false, update true, touch
		// true) keep the main scene's background drawn beneath while updates and touches go only
		// to the menu.
		this.scene.clearChildScene();
		this.scene.setChildScene(this.menuMain, false, true, true);
		
		
	}

	/**
	 * Builds the five-item text menu with labels from string resources, and maps each item id to
	 * its action in one click listener.
	 */
	private MenuScene createMenuMain() {
		final String mainMenuNew = this.getResources().getString(R.string.main_menu_new);
		final String mainMenuOptions = this.getResources().getString(R.string.main_menu_options);
		final String mainMenuOther = this.getResources().getString(R.string.main_menu_other);
		final String mainMenuPolicy = this.getResources().getString(R.string.main_menu_policy);
		final String mainMenuQuit = this.getResources().getString(R.string.main_menu_quit);

		MenuScene menuMain = new MenuScene(this.camera);

		Font font = this.fontMenu;

		final int selectedMenuColor = super.getSelectedMenuColor();
		final int unselectedMenuColor = super.getUnselectedMenuColor();
	
		// Colour channels 0..255 become 0..1 floats for the decorator; for example a red of 255
		// gives 1.0 and a green of 128 gives about 0.502.
		float r1 = Color.red(selectedMenuColor) / 255.0f;
		float g1 = Color.green(selectedMenuColor) / 255.0f;
		float b1 = Color.blue(selectedMenuColor) / 255.0f;

		float r2 = Color.red(unselectedMenuColor) / 255.0f;
		float g2 = Color.green(unselectedMenuColor) / 255.0f;
		float b2 = Color.blue(unselectedMenuColor) / 255.0f;

		// Item ids: 0 new game, 1 options, 2 other games, 4 policy, 3 quit
		IMenuItem buttonNewGame = new ColorMenuItemDecorator(new TextMenuItem(0, font, mainMenuNew), r1,g1,b1,r2,g2,b2);
		// Standard alpha blending so the text's transparent pixels blend over the background.
		buttonNewGame.setBlendFunction(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		menuMain.addMenuItem(buttonNewGame);

		IMenuItem buttonOptions = new ColorMenuItemDecorator(new TextMenuItem(1, font, mainMenuOptions), r1,g1,b1,r2,g2,b2);
		buttonOptions.setBlendFunction(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		menuMain.addMenuItem(buttonOptions);

		IMenuItem buttonOther = new ColorMenuItemDecorator(new TextMenuItem(2, font, mainMenuOther), r1,g1,b1,r2,g2,b2);
		buttonOther.setBlendFunction(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		menuMain.addMenuItem(buttonOther);
		
 		IMenuItem buttonPolicy = new ColorMenuItemDecorator(new TextMenuItem(4, font, mainMenuPolicy), r1,g1,b1,r2,g2,b2);
  		buttonPolicy.setBlendFunction(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
  		menuMain.addMenuItem(buttonPolicy);

 		IMenuItem buttonQuit = new ColorMenuItemDecorator(new TextMenuItem(3, font, mainMenuQuit), r1,g1,b1,r2,g2,b2);
 		buttonQuit.setBlendFunction(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
 		menuMain.addMenuItem(buttonQuit);

		// Positions the items added above, so it follows the last addMenuItem.
		menuMain.buildAnimations();
		// The menu draws no background of its own, so the main scene's background sprite shows
		// through.
		menuMain.setBackgroundEnabled(false);
		menuMain.setOnMenuItemClickListener(new MenuScene.IOnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClicked(MenuScene menuScene, IMenuItem menuItem, float pMenuItemLocalX, float pMenuItemLocalY) {
				// An unknown id returns false and leaves the click unhandled.
				switch (menuItem.getID()) {
					case 0:
						GlobalMainActivity.this.newGame();
						return true;
					case 1:
						GlobalMainActivity.this.showOptions();
						return true;
					case 2:
						GlobalMainActivity.this.showOther();
						return true;
					case 4:
			            // The policy item opens the holder's policy address with ACTION_VIEW.
			            Uri myWebLink = Uri.parse(Holders.GlobalFactoryResourcesInstance.getPolicyUrl());
						Intent myIntent = new Intent(Intent.ACTION_VIEW, myWebLink); 
						GlobalMainActivity.this.startActivity(myIntent); 
						return true;
					case 3:
						GlobalMainActivity.this.quitGame();
						return true;
					default:
						return false;
				}
			}
		});
		return menuMain;
	}
	
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
		      // Only the menu key's down event opens settings; every other key and action falls
		      // through to the base handler.
		      if( (keyCode == KeyEvent.KEYCODE_MENU) &&
		           (event.getAction() == KeyEvent.ACTION_DOWN) ) {
		    	  		
		    	  showOptions();
		    	  return true;		    	  
		      }
	         return super.onKeyDown(keyCode, event);
	}
	
	protected void newGame() {
		Intent in = new Intent(this, Holders.ActivityFactoryResourcesInstance.getLoadActivityClass());
		// NEW_TASK starts the load activity in a new task.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(in);
	}

	protected void showOptions() {
		Intent in = new Intent(this, Holders.ActivityFactoryResourcesInstance.getSettingsActivityClass());
		startActivity(in);
	}

	protected void showOther() {
		Intent in = new Intent(this, Holders.ActivityFactoryResourcesInstance.getOtherGamesActivityClass());
		startActivity(in);
	}

	protected void quitGame() {
		// Quitting only finishes this activity.
		this.finish();
	}

	protected void showHelp() {
		Intent in = new Intent(this, Holders.ActivityFactoryResourcesInstance.getHelpGameActivityClass());
		startActivity(in);
	}

}
