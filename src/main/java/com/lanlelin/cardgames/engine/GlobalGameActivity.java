/*
 * Runs the shared game screen for card games on top of an AndEngine scene and links the on-screen
 * card views to the shared game controller. The engine calls onLoadEngine, then onLoadResources,
 * then onLoadScene. These size the camera, load textures, fonts and sounds chosen by preferences
 * and named resources, and build the background, button bar, menus and timers. The controller then
 * calls back into the activity. It calls initHolders to create one sprite per drawable card slot,
 * and calls the move, update and statistics callbacks as play goes on. The grid map of holder
 * rectangles is shared by drop hit tests and move animations. The game is kept between sessions as
 * a Base64 string in Config: it is written on every pause and cleared when the game is closed.
 */
package com.lanlelin.cardgames.engine;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pelmetix.widgets.preference.ColorPickerPreference;
import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.engine.itf.ActionPerformedInterface;
import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.GameCallbacksInterface;
import com.lanlelin.cardgames.engine.itf.HolderInterface;
import com.lanlelin.cardgames.engine.itf.SceneParametersInterface;
import com.lanlelin.cardgames.engine.utils.Config;
import com.lanlelin.cardgames.engine.utils.Constants;
import com.lanlelin.cardgames.engine.utils.Converters;
import io.undertow.util.FlexBase64;
import com.lanlelin.cardgames.engine.view.Button;
import com.lanlelin.cardgames.engine.view.Card;
import com.lanlelin.cardgames.engine.view.CardSlotAutoHomeAnimation;
import com.lanlelin.cardgames.engine.view.CardSlotAvailableMoveAnimation;
import com.lanlelin.cardgames.engine.view.CardSlotType;
import com.lanlelin.cardgames.engine.view.CardSlotView;
import com.lanlelin.cardgames.engine.view.Cards;
import com.lanlelin.cardgames.engine.view.Color;
import com.lanlelin.cardgames.engine.view.CustomSceneView;
import com.lanlelin.cardgames.engine.view.CustomSprite;
import com.lanlelin.cardgames.engine.view.HolderOrientationType;
import com.lanlelin.cardgames.engine.view.TransparentBitmapTextureAtlasSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.scene.menu.animator.SlideMenuAnimator;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.scene.menu.item.TextMenuItem;
import org.anddev.andengine.entity.scene.menu.item.decorator.ColorMenuItemDecorator;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.extension.svg.opengl.texture.atlas.bitmap.source.SVGAssetBitmapTextureAtlasSource;
import org.anddev.andengine.extension.svg.opengl.texture.atlas.bitmap.source.SVGBaseBitmapTextureAtlasSource;
import org.anddev.andengine.extension.svg.opengl.texture.atlas.bitmap.source.SVGStringBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.font.StrokeFont;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.util.GLHelper;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.utils.ResourceUtils;

/**
 * Abstract base activity. The concrete game supplies the engine base class values and resources,
 * and the controller reached through Holders calls back into this class through the two
 * implemented interfaces.
 */
public abstract class GlobalGameActivity extends ExEngineActivity implements GameCallbacksInterface, SceneParametersInterface {

	// ===========================================================
	// Constants
	// ===========================================================
	private static final int BUTTON_SIZE = 96;

	// ===========================================================
	// Fields
	// ===========================================================
	//
	// buttons
	//
	private TextureRegion menuTexture;
	private TextureRegion helpTexture;
	private TextureRegion rulesTexture;
	/**
	 * Each array holds two frames cut from one row of the undo/redo atlas, and the whole array is
	 * handed to the Button.
	 */
	private TextureRegion[] redoTextures;
	private TextureRegion[] undoTextures;
	private BitmapTextureAtlas iconOtherTexture;
	private BitmapTextureAtlas iconUndoRedoTexture;
	//
	// background
	//
	private TextureRegion backgroundTextureRegion;
	/**
	 * Holds either a 1024x1024 rendered SVG gradient or an orientation-dependent background
	 * bitmap, depending on the gradient preference.
	 */
	private BitmapTextureAtlas backgroundTexture;
	private CustomSprite background;

	//
	// cards
	//
	private BitmapTextureAtlas cardHoldersTexture;
	/**
	 * Maps each model card slot to the view drawn for it. initHolders fills it, and callbacks use
	 * it to find the view for a holder's top slot; slots that are not drawn have no entry and give
	 * null.
	 */
	private HashMap<CardSlotInterface, CardSlotView> hsCardSlots;
	private TextureRegion cardEmptyHolderTextureRegion;
	private TextureRegion cardEmptyDeckHolderTextureRegion;
	private BitmapTextureAtlas cardDeckTexture;
	private TextureRegion cardAllHolderTextureRegion;
	private BitmapTextureAtlas cardBackgroundTexture;
	private TextureRegion cardIconHelpTextureRegion;
	private TextureRegion cardBackgroundTextureRegion;
	/**
	 * Face region for every Card, filled in onLoadResources using the layout that matches the
	 * front-style preference.
	 */
	private HashMap<Card, TextureRegion> cardTextureRegionMap;
	/**
	 * Placeholder tiles for the SLOT_A_CARDS to SLOT_K_CARDS slot types, keyed by
	 * CardSlotType.getValue().
	 */
	private HashMap<Integer, TextureRegion> cardSlotHoldersTextureRegionMap;
	//
	// others
	//
	private LinkedHashMap<String, Button> main_buttons;

	//
	// card sound
	//
	private Sound removeSound;
	private Sound putcardSound;
	private Sound undoSound;
	//
	// fonts
	//
	private float FONT_SIZE = 28;
	private Font font;
	//
	// colors
	//
	private int color_statistics;
	private int color_menu_selected;
	private int color_menu_unselected;
	private int color_availablemove_card;
	private int color_selected_card;
	//
	// statistics
	//
	private ChangeableText textStrokeTotalMoves;
	private ChangeableText textStrokeTotalTime;
	//
	// preferences
	//
	private boolean isSound;
	private boolean isAnimation;
	private boolean useBackAsUndo;
	
	/**
	 * Card chosen by the first tap of a tap-to-move pair. tryToMoveByClick uses it as the move
	 * source and clears it after a move or a second tap on the same card.
	 */
	private CardSlotView lastCardSlotView;

	private MenuScene menuMain;
	private MenuScene menuSceneMain;
	private MenuScene menuSceneGameOver;
	private MenuScene menuSceneBackPressed;
	private MenuScene menuSceneContinue;
	private MenuScene menuSceneWinGame;

    /**
     * Both are off unless the game provides show_time / show_moves bool resources set to true.
     */
    private boolean isShowTime = false;
    private boolean isShowMoves = false;

    /**
     * The default "%1$s" shows the bare value. A show_*_format string resource can wrap the value
     * in other text.
     */
    private String showMovesFormat = "%1$s";
    private String showTimeFormat = "%1$s";
    /**
     * Two-element {x, y} scene positions read from int array resources. They are read only when
     * the matching show flag is on.
     */
    private int[] showTimePosition;
    private int[] showMovesPosition;
	
	/**
	 * Serialized game bytes, taken from the saved preference or from the intent extra. onPause
	 * overwrites them with a fresh controller save.
	 */
	private ByteBuffer persistentState = null;
	/**
	 * True only when a non-blank saved string decodes without error. onLoadScene then shows the
	 * continue question instead of starting a game.
	 */
	private boolean canContinue;
	
	/**
	 * Set by closeGame so that the onPause caused by finish() does not write the game back after
	 * the saved string was cleared.
	 */
	private boolean isClosed = false;
	
	/**
	 * Holder key to {x, y, width, height}. It is rebuilt by initHolders and edited in place by
	 * updateHolderRectangle, and it serves both as the drop-target map and as the animation
	 * destinations.
	 */
	private HashMap<Integer, int[]> grid = new HashMap<Integer, int[]>();
	
	/**
	 * False while a card animation runs; resetActions sets it back to true. While it is false,
	 * setLastCardSlotView ignores taps.
	 */
	private boolean isEnableActions = true;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Registers this activity as the controller's callback target and passes the card size,
		// before the engine lifecycle builds any scene objects.
		Holders.GameController.setCallbacks(this);
		Holders.GameController.setCardInitSize(Card.CARD_WIDTH, Card.CARD_HEIGHT);
		/*
		 * Loading state
		 */
		String savedstate = Config.get().getString(R.string.savedstate, R.string.empty);
		canContinue = false;
		if (!savedstate.equals("")) {
			try {
				persistentState = FlexBase64.decode(savedstate);
				canContinue = true;
			} catch (Throwable e) {
			}
		}
		// newGame(true) puts the encoded game under this key. A decoded extra replaces
		// persistentState but leaves canContinue unchanged. If decoding fails, the value decoded
		// from the preference is kept.
		String from_other = getIntent().getStringExtra(GlobalLoadActivity.PERSISTENT_NAME);
		if (from_other != null) {
			try {
				persistentState = FlexBase64.decode(from_other);
			} catch (IOException e) {
			}
		}
		/*
		 *  ads
		 */
		loadInterstitialAd();
	}
	
    @Override
	protected void onResume() {
		super.onResume();
	}

    @Override
	protected void onPause() {
		super.onPause();
		// Every pause saves the controller state, encoded without line wrapping, unless closeGame
		// already ran. Any failure is ignored, so the previously stored string stays.
		if (!isClosed) {
			try {
				persistentState = Holders.GameController.save();
				String s = FlexBase64.encodeString(persistentState, false);
				Config.get().putString(R.string.savedstate, s);
			} catch (Throwable e) {
			}
		}
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// When a menu is open: the continue question starts a fresh game, clearing the saved
		// state, and is then dismissed; the win menu closes the activity; any other menu is
		// dismissed and reset. With no menu open, Back either sends undo or opens the quit
		// confirmation.
		if (scene != null && scene.hasChildScene()) {
			Scene s = scene.getChildScene();
			if (s instanceof MenuScene) {
				MenuScene ms  = (MenuScene) s;
				if (ms == menuSceneContinue) {
					newGameInit(true);
				}
				if (ms == menuSceneWinGame) {
					closeGame();
					return;
				}
				scene.clearChildScene();
				ms.reset();
			}
		} else {
			if (useBackAsUndo) {
				Holders.GameController.buttonClicked("undo");
			} else {
				if (scene != null) {
					scene.setChildScene(menuSceneBackPressed, false, true, true);
				}
			}
		}
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the main menu. It dismisses an open MenuScene or attaches
		// menuSceneMain, and it consumes the event by returning true.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (scene.hasChildScene()) {
				/* Remove the menu and reset it. */
				Scene s = scene.getChildScene();
				if (s instanceof MenuScene) {
					MenuScene ms  = (MenuScene) s;
					scene.clearChildScene();
					ms.reset();
				}
			} else {
				/* Attach the menu. */
				scene.setChildScene(menuSceneMain, false, true, true);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	//
	// android stuff
	//
	@Override
	public Engine onLoadEngine() {
		
		// The camera size comes from the game's resource factory. The same size is handed to the
		// controller as the playing field, so layout and drawing share one coordinate space.
		CAMERA_WIDTH = Holders.GlobalFactoryResourcesInstance.getCameraWidth();
		CAMERA_HEIGHT = Holders.GlobalFactoryResourcesInstance.getCameraHeight();
		
		Holders.GameController.setGameFieldSize(CAMERA_WIDTH, CAMERA_HEIGHT);
		
		camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		// FillResolutionPolicy stretches the camera view over the whole surface without keeping
		// the aspect ratio.
		FillResolutionPolicy resolutionPolicy = new FillResolutionPolicy();

		this.orientation = Holders.GlobalFactoryResourcesInstance.getOrientation();
		
		// The first argument requests full screen. setNeedsSound(true) makes the engine create the
		// sound manager that SoundFactory uses later in onLoadResources.
		EngineOptions options = new EngineOptions(true, orientation, resolutionPolicy, camera)
			.setNeedsSound(true);
		
		return new Engine(options);
	}
	
	@Override 
	public void onLoadResources() {
		
		// Steps run in this order: preferences and optional resources, fonts, background, card
		// backs, holder tiles, card faces, button icons and sounds. Only at the end are the
		// atlases handed to the texture manager.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		Config config = Config.get();
                
		useBackAsUndo = config.getBoolean(R.string.pref_back_key, R.bool.pref_back_def);
		String backstyle = config.getString(R.string.pref_backstyle_key, R.string.pref_backstyle_def);
		String frontstyle = config.getString(R.string.pref_frontstyle_key, R.string.pref_frontstyle_def);

		// Asset names are built from the style preferences. For example, back style "3" and front
		// style "0" give bg3.png and carddeck_tiled0.png under gfx/.
		String fileBackgroundCards = "bg" + backstyle + ".png";
		String fileCards = "carddeck_tiled" + frontstyle + ".png";

		isAnimation = config.getBoolean(R.string.pref_animation_key, R.bool.pref_animation_def);
		isSound = config.getBoolean(R.string.pref_sound_key, R.bool.pref_sound_def);

		// ------------------------------------------------------
		String fontname = super.getFontname();
		// ======================================================
		int color_id = ResourceUtils.getNamedResourceId(this, "color", "color_availablemove_card");
		if (color_id > 0) {
			color_availablemove_card = getResources().getColor(color_id);
		}
		color_id = ResourceUtils.getNamedResourceId(this, "color", "color_selected_card");
		if (color_id > 0) {
			color_selected_card = getResources().getColor(color_id);
		}
		color_menu_selected = super.getSelectedMenuColor();
		color_menu_unselected = super.getUnselectedMenuColor();
		
		color_id = ResourceUtils.getNamedResourceId(this, "color", "statistics_color");
		if (color_id > 0) {
			color_statistics = getResources().getColor(color_id);
		}
        int bool_id;
        bool_id = ResourceUtils.getNamedResourceId(this, "bool", "show_time");
        if (bool_id > 0) {
            isShowTime = getResources().getBoolean(bool_id);
        }
        bool_id = ResourceUtils.getNamedResourceId(this, "bool", "show_moves");
        if (bool_id > 0) {
            isShowMoves = getResources().getBoolean(bool_id);
        }
        int string_id = ResourceUtils.getNamedResourceId(this, "string", "show_moves_format");
        if (string_id > 0) {
            showMovesFormat = getResources().getString(string_id);
        }
        string_id = ResourceUtils.getNamedResourceId(this, "string", "show_time_format");
        if (string_id > 0) {
            showTimeFormat = getResources().getString(string_id);
        }
        int array_id = ResourceUtils.getNamedResourceId(this, "array", "show_time_position");
        if (array_id > 0) {
            showTimePosition = getResources().getIntArray(array_id);
        }
        array_id = ResourceUtils.getNamedResourceId(this, "array", "show_moves_position");
        if (array_id > 0) {
            showMovesPosition = getResources().getIntArray(array_id);
        }
		// ======================================================
		TransparentBitmapTextureAtlasSource transparentSource = new TransparentBitmapTextureAtlasSource(512, 512);
		//
		// FONT :: Menu
		//
		BitmapTextureAtlas menuFontTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(menuFontTexture, transparentSource, 0, 0);
		FontFactory.setAssetBasePath("font/");
		fontMenu = FontFactory.createFromAsset(menuFontTexture, this, fontname, FONT_SIZE_MENU, true, android.graphics.Color.WHITE);
		//
		// FONT :: statistics
		//
		BitmapTextureAtlas statisticsFontTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(statisticsFontTexture, transparentSource, 0, 0);
		// Bold default typeface, filled with color_statistics and outlined by a 1-pixel black
		// stroke.
		font = new StrokeFont(statisticsFontTexture, Typeface.create(Typeface.DEFAULT,  Typeface.BOLD), FONT_SIZE, true, color_statistics, 1, android.graphics.Color.BLACK);
		//
		// background
		//
		if (config.getBoolean(R.string.pref_backgradient_key, R.bool.pref_backgradient_def)) {
			String fileGradient;
			if (config.getIntFromString(R.string.pref_backgradienttype_key, R.integer.pref_backgradienttype_def) == 0) {
				fileGradient = "gfx/gradient-radial.svg";
			} else {
				fileGradient = "gfx/gradient-linear.svg";
			}
			AssetManager assetManager = getAssets();
			SVGBaseBitmapTextureAtlasSource backgroundSVGTextureAtlasSource;
			try {
				InputStream stream = null;
				stream = assetManager.open(fileGradient);
				String svg = Converters.slurp(stream, 1024);
				int color_start = config.getColor(R.string.pref_start_color_key, R.color.pref_start_color_def);
				int color_end = config.getColor(R.string.pref_end_color_key, R.color.pref_end_color_def);

				// Colours are turned into the text form that is put into the SVG markup.
				String s_color_start = ColorPickerPreference.convertToARGB(false, color_start);
				String s_color_end = ColorPickerPreference.convertToARGB(false, color_end);

				svg = svg.replaceAll("START_COLOR", s_color_start);
				svg = svg.replaceAll("END_COLOR", s_color_end);
				stream.close();
				backgroundSVGTextureAtlasSource = new SVGStringBitmapTextureAtlasSource(this, svg, 0, 0, 1024, 1024);
			} catch (IOException e) {
				L.e("Failed load from string: " + fileGradient, e);
				backgroundSVGTextureAtlasSource = new SVGAssetBitmapTextureAtlasSource(this, fileGradient, 0, 0, 1024, 1024);
			}
			
			this.backgroundTexture = new BitmapTextureAtlas(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			BitmapTextureAtlasTextureRegionFactory.createFromSource(this.backgroundTexture, backgroundSVGTextureAtlasSource, 0, 0);
			backgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture, 0, 0, 1024, 1024, true);
						
		} else {
			// Bitmap mode: the atlas is the power-of-two size that contains the image. Portrait
			// uses a 512x1024 atlas and takes a 512x768 region; landscape uses 1024x512 and takes
			// 768x512.
			if (orientation == EngineOptions.ScreenOrientation.PORTRAIT) {
				this.backgroundTexture = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.backgroundTexture, this, super.getBackground(), 0, 0);
				backgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture, 0, 0, 512, 768, true);
			    
			} else {
				this.backgroundTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.backgroundTexture, this, super.getBackground(), 0, 0);
				backgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture, 0, 0, 768, 512, true);
			}
		}
		//
		// load card background
		//
		this.cardBackgroundTexture = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardBackgroundTexture, this, fileBackgroundCards, 0, 0);
		// The card back fills a 91x128 region at the top-left of its 128x128 atlas.
		cardBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(cardBackgroundTexture, 0, 0, 91, 128, true);
		//
		// load holders
		//
		this.cardHoldersTexture = new BitmapTextureAtlas(1024, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardHoldersTexture, this, "holders.png", 0, 0);
		// The holder sheet has 102x128 tiles. Row 0 starts with the all-cards, empty-deck and
		// empty-slot tiles at x = 0, 102 and 204.
		cardAllHolderTextureRegion = TextureRegionFactory.extractFromTexture(cardHoldersTexture, 0, 0, 102, 128, true);
		cardEmptyDeckHolderTextureRegion = TextureRegionFactory.extractFromTexture(cardHoldersTexture, 102, 0, 102, 128, true);
		cardEmptyHolderTextureRegion = TextureRegionFactory.extractFromTexture(cardHoldersTexture, 204, 0, 102, 128, true);
		
		cardSlotHoldersTextureRegionMap = new HashMap<Integer, TextureRegion>();
		int index = 3;
		int x = 3;
		int y = 0;
		// holder tiles for A..2 slots: first row continues after the three base holders, then wraps to the second row
		while (index < 16) {
			// The loop runs 13 times, for index 3 to 15, and picks
			// CardSlotType.values()[SLOT_A_CARDS.getValue() + offset]. The slot types from A to K
			// must therefore follow one another in declaration order, with getValue() matching the
			// ordinal.
			int i = CardSlotType.SLOT_A_CARDS.getValue() + index - 3;
			CardSlotType cst = CardSlotType.values()[i];
			TextureRegion tr = TextureRegionFactory.extractFromTexture(cardHoldersTexture, 102 * x, 128 * y, 102, 128, true);
			cardSlotHoldersTextureRegionMap.put(cst.getValue(), tr);
			// Worked layout: index 3 to 8 use columns 3 to 8 of row 0, the last at x=816. After
			// index 8, x is set to -1 and the x++ below makes it 0, so index 9 to 15 use columns 0
			// to 6 of row 1, for example index 9 at (0,128).
			if (index == 8) {
				x = -1;
				y = 1;
			}
			index++;
			x++;
		}
		
		
		// load cards
		
		
        cardTextureRegionMap = new HashMap<Card, TextureRegion>();
        // Front style "0" uses 142x192 cells in a 2048x1024 atlas, placed by the card value
        // ordinal and the suit ordinal.
        if (frontstyle.equals("0")) {
        	this.cardDeckTexture = new BitmapTextureAtlas(2048, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardDeckTexture, this, fileCards, 0, 0);        	
			for (Card card : Card.values()) {
				TextureRegion tr = TextureRegionFactory.extractFromTexture(
						cardDeckTexture, 
						card.getTexturePositionX(card.mValue.ordinal(), 142), 
						card.getTexturePositionY(card.mColor.ordinal(), 192), 
						142, 
						192, 
						true
				);
        		cardTextureRegionMap.put(card, tr);
			}
        } else if(frontstyle.equals("2")) {
        	this.cardDeckTexture = new BitmapTextureAtlas(2048, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardDeckTexture, this, fileCards, 0, 0);        	
            
            for (Card card : Cards.getCards(Color.CLUB)) {
				TextureRegion tr = TextureRegionFactory.extractFromTexture(
						cardDeckTexture, 
						card.getTexturePositionX(card.mValue.ordinal(), 142), 
						card.getTexturePositionY(0, 206),
						142, 206, true);
        		cardTextureRegionMap.put(card, tr);
			}
            for (Card card : Cards.getCards(Color.DIAMOND)) {
				TextureRegion tr = TextureRegionFactory.extractFromTexture(
						cardDeckTexture, 
						card.getTexturePositionX(card.mValue.ordinal(), 142), 
						card.getTexturePositionY(1, 206),
						142, 206, true);
        		cardTextureRegionMap.put(card, tr);
			}
            for (Card card : Cards.getCards(Color.HEART)) {
				TextureRegion tr = TextureRegionFactory.extractFromTexture(
						cardDeckTexture, 
						card.getTexturePositionX(card.mValue.ordinal(), 142), 
						card.getTexturePositionY(2, 206),
						142, 206, true);
        		cardTextureRegionMap.put(card, tr);
			}
            for (Card card : Cards.getCards(Color.SPADE)) {
				TextureRegion tr = TextureRegionFactory.extractFromTexture(
						cardDeckTexture, 
						card.getTexturePositionX(card.mValue.ordinal(), 142), 
						card.getTexturePositionY(3, 206),
						142, 206, true);
        		cardTextureRegionMap.put(card, tr);
			}
        } else { //default cards
            // Any other front style uses a 1024x512 atlas, each Card's own texture position and
            // the CARD_WIDTH x CARD_HEIGHT size.
            this.cardDeckTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardDeckTexture, this, fileCards, 0, 0);
			for (Card card : Card.values()) {
				TextureRegion tr = TextureRegionFactory.extractFromTexture(
						cardDeckTexture, 
						card.getTexturePositionX(), 
						card.getTexturePositionY(), 
						Card.CARD_WIDTH, 
						Card.CARD_HEIGHT, 
						true
				);
        		cardTextureRegionMap.put(card, tr);
			}
        }
        // ==============================================================
        // load other
        // ==============================================================
        String defaultIconOtherFileName = getResources().getString(R.string.def_otherbuttons);
		String iconOtherFileName = defaultIconOtherFileName;
		int string_ottherbuttons_id = ResourceUtils.getNamedResourceId(this, "string", "otherbuttons");
		if (string_ottherbuttons_id > 0) {
			iconOtherFileName = getResources().getString(string_ottherbuttons_id);
		}
        // ======================================================
		{
	        this.iconOtherTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	        BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.iconOtherTexture, this, iconOtherFileName, 0, 0);
	        // The 512x512 sheet is split into 256-pixel quadrants: help at the top left, menu at
	        // the top right, rules at the bottom left.
	        helpTexture = TextureRegionFactory.extractFromTexture(iconOtherTexture, 0, 0, 256, 256, true);
	        menuTexture = TextureRegionFactory.extractFromTexture(iconOtherTexture, 256, 0, 256, 256, true);
	        rulesTexture = TextureRegionFactory.extractFromTexture(iconOtherTexture, 0, 256, 256, 256, true);
		}
        // ======================================================
		// load undo/redo
		// ======================================================
		{
	        // Same override scheme as the other icons, using the optional "undo_redo" string
	        // resource.
	        String defaultIconUndoRedoFileName = getResources().getString(R.string.def_undo_redo);
			String iconUndoRedoFileName = defaultIconUndoRedoFileName;
			int string_undoredo_id = ResourceUtils.getNamedResourceId(this, "string", "undo_redo");
			if (string_undoredo_id > 0) {
				iconUndoRedoFileName = getResources().getString(string_undoredo_id);
			}

			this.iconUndoRedoTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.iconUndoRedoTexture, this, iconUndoRedoFileName, 0, 0);
			{
				undoTextures = new TextureRegion[2];
				// The undo frames come from the top row and the redo frames from the bottom row,
				// two 256x256 frames each.
				undoTextures[0] = TextureRegionFactory.extractFromTexture(this.iconUndoRedoTexture, 0, 0, 256, 256, true);
		        undoTextures[1] = TextureRegionFactory.extractFromTexture(this.iconUndoRedoTexture, 256, 0, 256, 256, true);
			}
			{
				redoTextures = new TextureRegion[2];
		        redoTextures[0] = TextureRegionFactory.extractFromTexture(iconUndoRedoTexture, 0, 256, 256, 256, true);
		        redoTextures[1] = TextureRegionFactory.extractFromTexture(iconUndoRedoTexture, 256, 256, 256, 256, true);
			}
		}
        // ============================
		// load sfx
		// ============================
        SoundFactory.setAssetBasePath("mfx/");
        // Each failed sound load is ignored and leaves that Sound field null.
        try {
			putcardSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "putcard.ogg");
		} catch (IOException e) {
		}
        try {
			removeSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "remove.ogg");
		} catch (IOException e) {
		}
        try {
			undoSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "undo.ogg");
		} catch (IOException e) {
		}
        // ======================================================
        // scene objects needs it
        // ======================================================
        mEngine.getTextureManager().loadTexture(this.iconOtherTexture);
        mEngine.getTextureManager().loadTexture(this.iconUndoRedoTexture);
        mEngine.getTextureManager().loadTexture(this.cardDeckTexture);
        mEngine.getTextureManager().loadTexture(menuFontTexture);
        mEngine.getTextureManager().loadTexture(statisticsFontTexture);
        mEngine.getTextureManager().loadTexture(backgroundTexture);
        mEngine.getTextureManager().loadTexture(this.cardBackgroundTexture);
        mEngine.getTextureManager().loadTexture(this.cardHoldersTexture);

        mEngine.getFontManager().loadFont(this.fontMenu);
        mEngine.getFontManager().loadFont(this.font);
	}
	
	@Override
	public Scene onLoadScene() {
		// New slot and grid maps for this scene; initHolders fills both.
		hsCardSlots = new HashMap<CardSlotInterface, CardSlotView>();
		grid = new HashMap<Integer, int[]>();
		this.mEngine.registerUpdateHandler(new FPSLogger());
		
		this.scene = new CustomSceneView();
		// Touches are checked from the topmost sprite down. Binding keeps a touched area receiving
		// the later move and up events of the same gesture, which dragging depends on.
		this.scene.setOnAreaTouchTraversalFrontToBack();
		this.scene.setTouchAreaBindingEnabled(true);

		// Full-screen background sprite. It turns on GL dithering before its first draw and is
		// reused as the background of every menu.
		background = new CustomSprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, new TextureRegion[]{this.backgroundTextureRegion}) {
			@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
		};
		scene.setBackground(new SpriteBackground(background));

		Rectangle aRect = null;
		// Landscape puts the bar as a BUTTON_SIZE-wide strip along the left edge. Portrait puts it
		// as a BUTTON_SIZE-high strip along the bottom. Its colour is light grey at an alpha of
		// 55/255.
		if (orientation == EngineOptions.ScreenOrientation.LANDSCAPE) {
			aRect = new Rectangle(0, 0, BUTTON_SIZE, CAMERA_HEIGHT);
		} else {
			aRect = new Rectangle(0, CAMERA_HEIGHT - BUTTON_SIZE, CAMERA_WIDTH, BUTTON_SIZE);
		}
		aRect.setColor(220.0f/255.0f, 220.0f/255.0f, 220.0f/255.0f, 55.0f/255.0f);
		scene.attachChild(aRect);
		
		main_buttons = new LinkedHashMap<String, Button>();
		
		{
			// Buttons are added in the order undo, redo, menu, help, rules. That order is their
			// position along the bar.
			Button actionButton = new Button(this, "undo", undoTextures);
			main_buttons.put(actionButton.getTag(), actionButton);
		}
		{
			Button actionButton = new Button(this, "redo", redoTextures);
			main_buttons.put(actionButton.getTag(), actionButton);
		}
		{
			Button actionButton = new Button(this, "menu", new TextureRegion[]{this.menuTexture});
			main_buttons.put(actionButton.getTag(), actionButton);
		}
		{
			Button actionButton = new Button(this, "help", new TextureRegion[]{this.helpTexture});
			main_buttons.put(actionButton.getTag(), actionButton);
		}
		{
			Button actionButton = new Button(this, "rules", new TextureRegion[]{this.rulesTexture});
			main_buttons.put(actionButton.getTag(), actionButton);
		}

		// Layout starts at the bar's corner and steps by BUTTON_SIZE. Example in portrait with
		// CAMERA_HEIGHT 800: y=704 and x = 0, 96, 192, 288, 384.
		float x = aRect.getX();
		float y = aRect.getY();
		
		for (Entry<String, Button> entry : main_buttons.entrySet()) {			
			String key = entry.getKey();
			Button actionButton = entry.getValue();
			
			actionButton.initSprite(x, y, BUTTON_SIZE, BUTTON_SIZE, actionButton.getTextures(), actionButton.getTag());
			if (orientation == EngineOptions.ScreenOrientation.LANDSCAPE) {
				y += BUTTON_SIZE;
			} else {
				x += BUTTON_SIZE;
			}
			
			CustomSprite btnSprite = actionButton.getSprite();
			scene.registerTouchArea(btnSprite);
			
			scene.attachChild(btnSprite);
		}
		
		// Must run after the background sprite and fontMenu exist, because every menu uses them.
		createMenuScenes();
		//
		// Ad
		//
		if (ads_refresh == 0) {
			ads_refresh = 60;
		}
		scene.registerUpdateHandler(new TimerHandler(ads_refresh, true, new ITimerCallback() {
			
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				showAdvertisement();
			}
		}));
		
		scene.registerUpdateHandler(new TimerHandler(ads_interstial_refresh, true, new ITimerCallback() {
			
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				// The timer fires on the engine update thread, so the interstitial is posted to
				// the UI thread after a 300 ms delay.
				ExFactory.runOnUiThreadDelayed(new Runnable() {

					@Override
					public void run() {
						showInterstitialAd(true);
					}
				}, 300);
				
			}
		}));
		
        // Repeating one-second timer that advances the controller's game clock while the scene
        // updates.
        scene.registerUpdateHandler(new TimerHandler(1.0f, true, new ITimerCallback() {
            
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
            	Holders.GameController.increaseTime();
            }
        })); 
		//
		// init game
		//
        if (canContinue) {
        	scene.setChildScene(menuSceneContinue, false, true, true);
        } else {
    		if (persistentState != null) {
    			try {
        			Holders.GameController.load(persistentState);
        			newGameInit(false);
    			} catch (IOException e) {
    				newGameInit(true);
    			}
    		} else {
    			newGameInit(true);
    		}
        }
		
		return scene;
	}

	@Override
	public void clickButton(String tag) {
		if (tag.equals("undo") || tag.equals("redo") || tag.equals("help")) {
			Holders.GameController.buttonClicked(tag);
		} else if (tag.equals("menu")) {
			scene.setChildScene(menuSceneMain, false, true, true);
		} else if (tag.equals("rules")) {
			Intent intent = new Intent(this, Holders.ActivityFactoryResourcesInstance.getHelpGameActivityClass());
			startActivity(intent);			
		}
	}
	
	/**
	 * Builds every menu. All menus share one id space and one click listener. Ids: 1 New, 4
	 * Restart, 7 Other games, 8 Back in the main menu; 2/3, 5/6 and 9/10 are the yes/no of their
	 * confirmations. The back-key menu reuses 9/10, the continue menu uses 11/12, the win menu
	 * 13/14, and game over reuses 5 (restart) and 9 (quit).
	 */
	private void createMenuScenes() {
		final String menuItem_NewGame = getResources().getString(R.string.game_main_menu_new);
		final String menuItem_RestartGame = getResources().getString(R.string.game_main_menu_restart);
		final String menuItem_OtherGames = getResources().getString(R.string.game_main_menu_othergames);
		final String menuItem_Back = getResources().getString(R.string.game_main_menu_back);
		
		final String menuItem_BackQuestion = getResources().getString(R.string.game_main_menu_backbutton);
		final String menuItem_ContinueQuestion = getResources().getString(R.string.game_main_menu_continue);
		
		final String wingame_TitleText = getResources().getString(R.string.win_game_title);
		final String wingame_NewGame = getResources().getString(R.string.win_game_new);
		final String wingame_BackToMenu = getResources().getString(R.string.win_game_backtomain);

		final String gameover_TitleText = getResources().getString(R.string.game_over_title);
		final String gameover_RestartGame = getResources().getString(R.string.game_over_restart);
		final String gameover_QuitGame = getResources().getString(R.string.game_over_quit);
		
		final String menuItem_Yes = getResources().getString(R.string.game_menu_yes);
		final String menuItem_No = getResources().getString(R.string.game_menu_no);
		
		menuSceneMain = new MenuScene(camera);
		// Packed colour ints are turned into 0..1 channel floats, so a red of 255 becomes 1.0f.
		// Alpha is not used.
		float rd = android.graphics.Color.red(color_menu_selected) / 255.0f;
		float gr = android.graphics.Color.green(color_menu_selected) / 255.0f;
		float bl = android.graphics.Color.blue(color_menu_selected) / 255.0f;
		float r_unselected = android.graphics.Color.red(color_menu_unselected) / 255.0f;
		float g_unselected = android.graphics.Color.green(color_menu_unselected) / 255.0f;
		float b_unselected = android.graphics.Color.blue(color_menu_unselected) / 255.0f;
		// One SpriteBackground around the shared background sprite is reused by all menus.
		SpriteBackground bckGround = new SpriteBackground(background);
		
		final MenuScene subMenuSceneBack;
		final MenuScene subMenuSceneNew;
		final MenuScene subMenuSceneRestart;
		
		// items listed here are drawn with the unselected color only (titles/questions)
		HashMap<Integer, Integer> fillConstMenuItemPositionColor;

		// The LinkedHashMap keeps insertion order, which is the top-to-bottom order of the items.
		// Keys become the item ids tested in the listener.
		LinkedHashMap<Integer, String> fillMenuMain = new LinkedHashMap<Integer, String>();
		fillMenuMain.put(1, menuItem_NewGame);
		fillMenuMain.put(4, menuItem_RestartGame);
		fillMenuMain.put(7, menuItem_OtherGames);
		fillMenuMain.put(8, menuItem_Back);
		
		fillMenu(menuSceneMain, fillMenuMain, fontMenu, rd, gr, bl, r_unselected, g_unselected, b_unselected);
		menuSceneMain.setBackgroundEnabled(true);
		menuSceneMain.setBackground(bckGround);
		menuSceneMain.buildAnimations();
		{
			MenuScene newSubMenu = new MenuScene(camera);
			
			LinkedHashMap<Integer, String> fillMenuSubCommon = new LinkedHashMap<Integer, String>();
			fillMenuSubCommon.put(2, menuItem_Yes);
			fillMenuSubCommon.put(3, menuItem_No);
			fillMenu(newSubMenu, fillMenuSubCommon, fontMenu, rd, gr, bl, r_unselected, g_unselected, b_unselected);
			// The confirmation submenus slide in with SlideMenuAnimator and are shown modally over
			// menuSceneMain by the listener.
			newSubMenu.setMenuAnimator(new SlideMenuAnimator());
			newSubMenu.setBackground(bckGround);
			newSubMenu.buildAnimations();
			
			subMenuSceneNew = newSubMenu;
		}
		{
			MenuScene newSubMenu = new MenuScene(camera);
			
			LinkedHashMap<Integer, String> fillMenuSubCommon = new LinkedHashMap<Integer, String>();
			fillMenuSubCommon.put(5, menuItem_Yes);
			fillMenuSubCommon.put(6, menuItem_No);
			fillMenu(newSubMenu, fillMenuSubCommon, fontMenu, rd, gr, bl, r_unselected, g_unselected, b_unselected);
			newSubMenu.setMenuAnimator(new SlideMenuAnimator());
			newSubMenu.setBackground(bckGround);
			newSubMenu.buildAnimations();

			subMenuSceneRestart = newSubMenu;
		}
		{
			MenuScene newSubMenu = new MenuScene(camera);
			
			LinkedHashMap<Integer, String> fillMenuSubCommon = new LinkedHashMap<Integer, String>();
			fillMenuSubCommon.put(9, menuItem_Yes);
			fillMenuSubCommon.put(10, menuItem_No);

			fillMenu(newSubMenu, fillMenuSubCommon, fontMenu, rd, gr, bl, r_unselected, g_unselected, b_unselected);
			newSubMenu.setMenuAnimator(new SlideMenuAnimator());
			newSubMenu.setBackground(bckGround);
			newSubMenu.buildAnimations();

			subMenuSceneBack = newSubMenu;
		}
		{
			menuSceneBackPressed = new MenuScene(camera);

			LinkedHashMap<Integer, String> fillMenuJustOk = new LinkedHashMap<Integer, String>();
			// Key -1 adds the question as a text item. Because it is listed in
			// fillConstMenuItemPositionColor, it never changes colour on selection, and tapping it
			// falls to the default case and returns false.
			fillMenuJustOk.put(-1, menuItem_BackQuestion);
			fillMenuJustOk.put(9, menuItem_Yes);
			fillMenuJustOk.put(10, menuItem_No);
			fillConstMenuItemPositionColor = new HashMap<Integer, Integer>();
			fillConstMenuItemPositionColor.put(-1, android.graphics.Color.WHITE);
			fillMenu(menuSceneBackPressed, fillMenuJustOk, fillConstMenuItemPositionColor, fontMenu, rd, gr, bl, r_unselected, g_unselected, b_unselected);
			menuSceneBackPressed.setBackgroundEnabled(true);
			menuSceneBackPressed.setBackground(bckGround);
			menuSceneBackPressed.buildAnimations();
		}
		{
			menuSceneContinue = new MenuScene(camera);

			LinkedHashMap<Integer, String> fillMenuContinueQuestion = new LinkedHashMap<Integer, String>();
			fillMenuContinueQuestion.put(-1, menuItem_ContinueQuestion);
			fillMenuContinueQuestion.put(11, menuItem_Yes);
			fillMenuContinueQuestion.put(12, menuItem_No);
			fillConstMenuItemPositionColor = new HashMap<Integer, Integer>();
			fillConstMenuItemPositionColor.put(-1, android.graphics.Color.WHITE);
			fillMenu(menuSceneContinue, fillMenuContinueQuestion, fillConstMenuItemPositionColor, fontMenu, rd, gr, bl, r_unselected, g_unselected, b_unselected);
			menuSceneContinue.setBackgroundEnabled(true);
			menuSceneContinue.setBackground(bckGround);
			menuSceneContinue.buildAnimations();
		}
		{
			menuSceneWinGame = new MenuScene(camera);
			LinkedHashMap<Integer, String> fillMenuWinGame = new LinkedHashMap<Integer, String>();
			fillMenuWinGame.put(-1, wingame_TitleText);
			fillMenuWinGame.put(13, wingame_NewGame);
			fillMenuWinGame.put(14, wingame_BackToMenu);
			fillConstMenuItemPositionColor = new HashMap<Integer, Integer>();
			fillConstMenuItemPositionColor.put(-1, android.graphics.Color.WHITE);
			fillMenu(menuSceneWinGame, fillMenuWinGame, fillConstMenuItemPositionColor, fontMenu, rd, gr, bl, r_unselected, g_unselected, b_unselected);
			menuSceneWinGame.setBackgroundEnabled(true);
			menuSceneWinGame.setBackground(bckGround);
			menuSceneWinGame.buildAnimations();
		}
		{
			menuSceneGameOver = new MenuScene(camera);
			
			LinkedHashMap<Integer, String> fillMenuGameOver = new LinkedHashMap<Integer, String>();
			fillMenuGameOver.put(-1, gameover_TitleText);
			fillMenuGameOver.put(5, gameover_RestartGame);
			fillMenuGameOver.put(9, gameover_QuitGame);
			fillConstMenuItemPositionColor = new HashMap<Integer, Integer>();
			fillConstMenuItemPositionColor.put(-1, android.graphics.Color.WHITE);
			fillMenu(menuSceneGameOver, fillMenuGameOver, fillConstMenuItemPositionColor, fontMenu, rd, gr, bl, r_unselected, g_unselected, b_unselected);
			menuSceneGameOver.setBackgroundEnabled(true);
			menuSceneGameOver.setBackground(bckGround);
			menuSceneGameOver.buildAnimations();
		}
		
		MenuScene.IOnMenuItemClickListener menuItemClickListener = new MenuScene.IOnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClicked(final MenuScene pMenuScene, final IMenuItem pMenuItem, final float pMenuItemLocalX, final float pMenuItemLocalY) {
				// Dispatches on the item id alone, so the same id behaves the same in every menu
				// that uses it.
				switch (pMenuItem.getID()) {
					case 1:

						menuSceneMain.setChildSceneModal(subMenuSceneNew);
						return true;
					case 2:
					// Id 12 is "No" on the continue question, so declining to continue starts a
					// new game. newGame(false) opens the load activity without state and closes
					// this one.
					case 13:
					case 12:
						newGame(false);
						scene.clearChildScene();
						menuSceneMain.clearChildScene();
						pMenuScene.reset();
						return true;
					case 3:
					// The No answers, ids 3, 6 and 10, only dismiss the whole menu chain and reset
					// the menu that was tapped.
					case 10:
					case 6:
						scene.clearChildScene();
						menuSceneMain.clearChildScene();
						pMenuScene.reset();
						return true;
					case 4:
						menuSceneMain.setChildSceneModal(subMenuSceneRestart);
						return true;
					case 5:
						// Restart: newGame(true) passes the current save to the load activity
						// under the key that onCreate reads. Because closeGame has cleared the
						// preference, the next onLoadScene loads that state and calls
						// newGameInit(false).
						newGame(true);
						scene.clearChildScene();
						menuSceneMain.clearChildScene();
						pMenuScene.reset();
						return true;
					case 7:
		                Intent intent = new Intent(GlobalGameActivity.this, Holders.ActivityFactoryResourcesInstance.getOtherGamesActivityClass());
		                startActivity(intent);
		                return true;
					case 8:
						menuSceneMain.setChildSceneModal(subMenuSceneBack);
						return true;
					case 9:
					// Quit from the back confirmation or game over (id 9) and back-to-menu from
					// the win screen (id 14) both close the game.
					case 14:
						closeGame();
						return true;
					case 11:
						// Menus are dismissed before the saved game is loaded and resumed.
						scene.clearChildScene();
						menuSceneMain.clearChildScene();
						pMenuScene.reset();
						continueGame();
						return true;
					default:
						return false;
				}
			}

		};
		
		menuSceneMain.setOnMenuItemClickListener(menuItemClickListener);
		this.menuSceneBackPressed.setOnMenuItemClickListener(menuItemClickListener);
		this.menuSceneContinue.setOnMenuItemClickListener(menuItemClickListener);
		menuSceneWinGame.setOnMenuItemClickListener(menuItemClickListener);
		menuSceneGameOver.setOnMenuItemClickListener(menuItemClickListener);
		subMenuSceneRestart.setOnMenuItemClickListener(menuItemClickListener);
		subMenuSceneNew.setOnMenuItemClickListener(menuItemClickListener);
		subMenuSceneBack.setOnMenuItemClickListener(menuItemClickListener);
	}
	
	private void fillMenu(MenuScene menu, LinkedHashMap<Integer, String> fillmenu, Font font, float rd, float gr, float bl,  float r_unselected, float g_unselected, float b_unselected) {
		// Overload with no fixed-colour items, so every entry highlights on selection.
		fillMenu(menu, fillmenu, null, font, rd, gr, bl,  r_unselected, g_unselected, b_unselected);
	}
	
	/**
	 * Each entry becomes a TextMenuItem whose id is the map key, wrapped in a
	 * ColorMenuItemDecorator that switches between the selected and unselected colours. Only the
	 * keys of itemColor are checked; matching items get the unselected colour in both states.
	 */
	private void fillMenu(MenuScene menu, LinkedHashMap<Integer, String> fillmenu, HashMap<Integer, Integer> itemColor, Font font, float rd, float gr, float bl,  float r_unselected, float g_unselected, float b_unselected) {
		IMenuItem menuItem;
		Iterator<? extends Entry<Integer, String>> iterator = fillmenu.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Integer, String> entry = iterator.next();
			if (itemColor == null || !itemColor.containsKey(entry.getKey())) {
				menuItem = new ColorMenuItemDecorator(new TextMenuItem(entry.getKey(), font, entry.getValue()), rd, gr, bl, r_unselected, g_unselected, b_unselected);
			} else {
				menuItem = new ColorMenuItemDecorator(new TextMenuItem(entry.getKey(), font, entry.getValue()), r_unselected, g_unselected, b_unselected, r_unselected, g_unselected, b_unselected);
			}
			// Standard alpha blending, so antialiased glyph edges blend with the background.
			menuItem.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			menu.addMenuItem(menuItem);
		}		
	}
	
	private void closeGame() {
		// The flag is set first so the onPause caused by finish() skips saving. The stored game is
		// then cleared and the controller is told before the activity finishes.
		isClosed = true;
		Config.get().putString(R.string.savedstate, "");
		Holders.GameController.closeGame();
		finish();
	}
	
	private void newGameInit(boolean clearState) {
		// true wipes the stored game before the controller starts a new deal. false keeps it, for
		// the case where state from the intent has just been loaded.
		if (clearState) {
			Config.get().putString(R.string.savedstate, "");
		}
		Holders.GameController.newGame(clearState);
	}
	
	
	private void continueGame() {
		// Does nothing when no state was decoded. A failed load starts a fresh game in the
		// controller instead.
		if (persistentState != null) {
			try {
    			Holders.GameController.load(persistentState);
    			Holders.GameController.continueGame();
			} catch (IOException e) {
				Holders.GameController.newGame(true);
			}
		}
	}
	
	//
	// SceneParameters
	//
	@Override
	public void initHolders() {
		// Rebuilds all views from the controller's holders. Each holder's rectangle goes into grid
		// under its key, and each drawable slot whose type is not SLOT_NONE gets a sprite attached
		// to the scene and an entry in hsCardSlots.
		hsCardSlots.clear();
		grid.clear();
		for (HolderInterface holder : Holders.GameController.getHolders()) {
			
			int[] rect = new int[4];
			rect[0] = holder.getX();
			rect[1] = holder.getY();
			// Width and height are floats and are truncated to whole units here.
			rect[2] = (int) holder.getWidth();
			rect[3] = (int) holder.getHeight();
			
			grid.put(holder.getKey(), rect);
			
			for (CardSlotInterface cardSlot : holder.getCardSlots()) {
				// Slots that are not drawn, and SLOT_NONE slots, get no view, so hsCardSlots.get
				// returns null for them.
				if (!cardSlot.isDraw() || CardSlotType.SLOT_NONE == cardSlot.getType()) {
					continue;
				}
				TextureRegion[] textures = null;
				int currentTextureIndex = 0;
				
				switch (cardSlot.getType()) {
					case SLOT_A_CARDS:
					case SLOT_2_CARDS:
					case SLOT_3_CARDS:
					case SLOT_4_CARDS:
					case SLOT_5_CARDS:
					case SLOT_6_CARDS:
					case SLOT_7_CARDS:
					case SLOT_8_CARDS:
					case SLOT_9_CARDS:
					case SLOT_10_CARDS:
					case SLOT_J_CARDS:
					case SLOT_Q_CARDS:
					case SLOT_K_CARDS:
						textures = new TextureRegion[1];
						textures[0] = cardSlotHoldersTextureRegionMap.get(cardSlot.getType().getValue());
						currentTextureIndex = 0;
						break;					
					case SLOT_EMPTY:
						textures = new TextureRegion[1];
						textures[0] = this.cardEmptyHolderTextureRegion;
						currentTextureIndex = 0;						
						break;
					case SLOT_DECK_EMPTY:
						textures = new TextureRegion[1];
						textures[0] = this.cardEmptyDeckHolderTextureRegion;
						currentTextureIndex = 0;
						break;
					case SLOT_ALLCARDS:
						textures = new TextureRegion[1];
						textures[0] = this.cardAllHolderTextureRegion;
						currentTextureIndex = 0;
						break;
					case SLOT_CARD:
						// Card slots get two frames: the face at index 0 and the shared back at
						// index 1. A hidden card starts on the back.
						textures = new TextureRegion[2];
						textures[0] = cardTextureRegionMap.get(cardSlot.getCard());
						textures[1] = this.cardBackgroundTextureRegion;
						if (cardSlot.isHideCard()) {
							currentTextureIndex = 1;
						} else {
							currentTextureIndex = 0;
						}
						break;
					// Other types reach CardSlotView with null textures and index 0.
					default:
						break;
				}

				CardSlotView view = new CardSlotView(this, holder, cardSlot, textures, currentTextureIndex);
				
				CustomSprite sprite = view.getSprite();
				scene.attachChild(sprite);
				hsCardSlots.put(view.getCardSlot(), view);
			}
			
		}
		// Registers touch areas for the top card of each holder, which makes those cards
		// touchable.
		updateTopCards();
	}
	
	@Override
	public void updateHolderRectangle(int index, int x, int y, int width, int height) {
		int[] aRect;
		// index must be a key that initHolders added. A missing key gives null, and the first
		// write throws NullPointerException. The array is changed in place, so grid shows the new
		// values at once.
		aRect = grid.get(index);
		aRect[0] = x;
		aRect[1] = y;
		aRect[2] = width;
		aRect[3] = height;
	}
	
	@Override
	public void updateHolderRectangle(int index, int x, int y) {
		int[] aRect;
		// Moves only the origin; the width and height stay as they were.
		aRect = grid.get(index);
		aRect[0] = x;
		aRect[1] = y;
	}
	
	@Override
	public void resetActions(CardSlotView notReleased) {
		// Turns input back on, optionally deselects a view, and re-registers the top cards as
		// touch areas.
		isEnableActions = true;
		if (notReleased != null) {
			notReleased.release();
		}
		updateTopCards();
	}
	
	@Override
	public int getColorSelectedCard() {
		return color_selected_card;
	}
	
	@Override
	public int getColorAvailableMoveCard() {
		return color_availablemove_card;
	}
	
	@Override
	public CustomSceneView getScene() {
		return scene;
	}
	
	@Override
	public boolean isEnableActions() {
		return isEnableActions;
	}

	@Override
	public boolean tryToMove(CardSlotView view, int x, int y) {
		CardSlotInterface cardSlot = view.getCardSlot();

		int currentWidth	= (int) cardSlot.getWidth();
		int currentheight	= (int) cardSlot.getHeight();
		
		int x2 = currentWidth + x;
		int y2 = currentheight + y;

		// pick the holder whose rectangle overlaps the dropped card the most
		int maxArea = Integer.MIN_VALUE;
		int currentGrid = -1;
		Iterator<Entry<Integer, int[]>> iterator = grid.entrySet().iterator();
		int rx1, rx2, ry1, ry2, areaInter;
		while (iterator.hasNext()) {
			Entry<Integer, int[]> entry = iterator.next();
			Integer holderKey = entry.getKey();
			int[] rect = entry.getValue();
			rx1 = rect[0];
			ry1 = rect[1];
			rx2 = rect[2] + rx1;
			ry2 = rect[3] + ry1;
			// Overlap area of the dropped card with one holder rectangle; each axis is clamped at
			// 0 so rectangles that do not touch give 0. Example: card at (10,10) sized 100x140
			// gives x2=110, y2=150; a holder at (50,0) sized 102x128 gives rx2=152, ry2=128; the
			// overlap is (110-50)*(128-10) = 60*118 = 7080.
			areaInter = Math.max(Math.min(x2,rx2) - Math.max(x,rx1), 0) * Math.max(Math.min(y2,ry2) - Math.max(y,ry1), 0);
			if (areaInter == 0) {
				continue;
			}
			// maxArea starts at Integer.MIN_VALUE, so the first positive overlap always wins. On
			// equal overlaps the first holder met in HashMap iteration order is kept.
			if (areaInter > maxArea) {
				maxArea = areaInter;
				currentGrid = holderKey;
			}
		}
		
		L.d("tryToMove from : " + cardSlot.getParentHolder() + " to : " + currentGrid);
		
		int from = cardSlot.getParentHolder();
		// The target's current top view is looked up before the move, because afterwards the
		// holder's top is the moved card. Holder keys are used as indexes into the controller's
		// holder list.
		CardSlotView aTop = null;
		if (-1 != currentGrid) {
			HolderInterface aHolderTo = Holders.GameController.getHolders().get(currentGrid);
			if (aHolderTo != null) {
				aTop = hsCardSlots.get(aHolderTo.getTop());
			}
		}
		
		if (Holders.GameController.tryToMove(from, currentGrid)) {
			if (aTop != null) {
				// The card that is now covered stops being a touch area.
				CustomSprite aSprite = aTop.getSprite();
				if (aSprite != null) {
					scene.unregisterTouchArea(aSprite);
				}
			}
			// Both rectangles are recomputed so that the snap position below follows each holder's
			// new top card.
			updateRectangle(from);
			updateRectangle(currentGrid);
			int[] aRect = grid.get(cardSlot.getParentHolder());
			view.getSprite().setPosition(aRect[0], aRect[1]);
			// A drop back onto the same holder only re-snaps the card. It does not count as a
			// move, play a sound or notify the controller.
			if (from != currentGrid) {
				if (isSound) {
					putcardSound.play();
				}
				view.actionPerformed();
				view.release();
				lastCardSlotView = null;
				Holders.GameController.actionPerformed();
			}
			view.update();
			resetActions(null);
		} else {
			int[] aRect = grid.get(cardSlot.getParentHolder());
			// The return-home animation runs on its own thread with input disabled, and the
			// selection is cleared.
			CardSlotAutoHomeAnimation animation = new CardSlotAutoHomeAnimation(this, view, aRect, isAnimation);
			isEnableActions = false;
			new Thread(animation).start();
			lastCardSlotView = null;
		}
		return true;
	}
	
	@Override
	public boolean tryToMoveByClick(CardSlotView newCardSlotView, int x, int y) {
		L.d("tryToMoveByClick");
		if (lastCardSlotView!= null) {
			if (newCardSlotView.equals(lastCardSlotView)) {
				releaseLastCardSlotView();
				lastCardSlotView = null;
				return true;
			} else {
				CardSlotInterface prevCardSlot = lastCardSlotView.getCardSlot();
				
				int toHolder = newCardSlotView.getCardSlot().getParentHolder();
				int[] aRect = grid.get(toHolder);
				
				int from = lastCardSlotView.getCardSlot().getParentHolder();
				// do move animation.
				if (toHolder != -1) {
					boolean mayBeMoved = Holders.GameController.tryToMove(lastCardSlotView.getCardSlot().getParentHolder(), toHolder);
					if (mayBeMoved) {
						if (toHolder != from) {
							updateRectangle(from);
							updateRectangle(toHolder);
							// The target rectangle is read again after updateRectangle has moved
							// it to where the next card will sit.
							aRect = grid.get(toHolder);
							// Raised to the top so the card is drawn above the others while it
							// travels.
							lastCardSlotView.setHighest();
							CardSlotAutoHomeAnimation animation = new CardSlotAutoHomeAnimation(GlobalGameActivity.this, lastCardSlotView, aRect, isAnimation);
							// The sound and the controller notification wait for the animation's
							// callback instead of firing when the move starts.
							animation.addActionPerformedListener(new ActionPerformedInterface() {
								
								@Override
								public void doAction(CardSlotView cardSlotView, boolean end) {
									if (isSound) {
										putcardSound.play();
									}
									Holders.GameController.actionPerformed();
								}
							});
							isEnableActions = false;
							new Thread(animation).start();
							// The tapped card is now covered and stops receiving touches.
							CustomSprite aSprite = newCardSlotView.getSprite();
							if (aSprite != null) {
								scene.unregisterTouchArea(aSprite);
							}
							updateTopCards();
							lastCardSlotView = null;
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	private void updateRectangle(int from) {
		// The grid rectangle of a fanned holder follows its top card: the base position plus the
		// orientation offset times (top index - 1), with a minimum of 0. Example, landscape:
		// x=100, offset {20,0}, top index 4 gives curOffset 3 and newX 160. HORZ_CROSS alternates
		// between base x (even curOffset) and x + offset[0] (odd). Orientation NONE leaves the
		// rectangle unchanged.
		HolderInterface aHolder = Holders.GameController.getHolders().get(from);
		if (aHolder.getOrientation() != HolderOrientationType.NONE) {
			int[] aOffset = aHolder.getOffsetOrientation();
			int curOffset = aHolder.getTop().getIndex();
			curOffset = curOffset > 0 ? curOffset - 1 : 0;
			int newX = aHolder.getX();
			int newY = aHolder.getY();
			L.d("updateRectangle index %d curOffset %d", from, curOffset);
			if (aHolder.getOrientation() == HolderOrientationType.LANDSCAPE) {
				newX += aOffset[0] * curOffset;
			} else if (aHolder.getOrientation() == HolderOrientationType.PORTRAIT) {
				newY += aOffset[1] * curOffset;
			} else if (aHolder.getOrientation() == HolderOrientationType.HORZ_CROSS) {
				newX += aOffset[0] * (curOffset % 2);
			}
			
			updateHolderRectangle(from, newX, newY);
		}
	}
	
	@Override
	public void moveCardBegin(int from, int to) {
		// Controller-driven move, first half. Input is turned off, both top views are refreshed,
		// and the target's top card stops receiving touches before it gets covered.
		isEnableActions = false;
		ArrayList<HolderInterface> holders = Holders.GameController.getHolders();
		CardSlotInterface cardSlot1 = holders.get(from).getTop();
		CardSlotView cardSlotView1 = hsCardSlots.get(cardSlot1);

		CardSlotInterface cardSlot2 = holders.get(to).getTop();
		CardSlotView cardSlotView2 = hsCardSlots.get(cardSlot2);

		if (cardSlotView1 != null) {
			cardSlotView1.update();
		}
		if (cardSlotView2 != null) {
			CustomSprite aSprite = cardSlotView2.getSprite();
			if (aSprite != null) {
				scene.unregisterTouchArea(aSprite);
			}
			cardSlotView2.update();
		}
	}
	
	@Override
	public void moveCardEnd(int from, int to, boolean isAnimated, float duration) {
		
		// false falls back to the animation preference, while true forces an animated move
		// whatever the preference.
		if (!isAnimated) {
			isAnimated = isAnimation;
		}
		// Rectangles are recomputed before the new tops are looked up, so the animation goes to
		// the position that follows the holder's current top card.
		updateRectangle(from);
		updateRectangle(to);
		
		ArrayList<HolderInterface> holders = Holders.GameController.getHolders();
		CardSlotInterface cardSlot1 = holders.get(from).getTop();
		CardSlotView cardSlotView1 = hsCardSlots.get(cardSlot1);
		
		CardSlotInterface cardSlot2 = holders.get(to).getTop();
		CardSlotView cardSlotView2 = hsCardSlots.get(cardSlot2);
		
		if (cardSlotView1 != null) {
			cardSlotView1.update();
		}
		if (cardSlotView2 != null) {
			cardSlotView2.update();
		}
		int[] aRect = grid.get(to);

		if (to != -1) {
			cardSlotView2.setHighest();
			// The target holder's top, which is now the moved card, is raised and animated into
			// the target rectangle over the given duration. On completion it plays the put sound
			// if sound is on and notifies the controller.
			CardSlotAutoHomeAnimation animation = new CardSlotAutoHomeAnimation(GlobalGameActivity.this, cardSlotView2, aRect, duration, isAnimated);
			animation.addActionPerformedListener(new ActionPerformedInterface() {
				
				@Override
				public void doAction(CardSlotView cardSlotView, boolean end) {
					if (isSound) {
						putcardSound.play();
					}
					Holders.GameController.actionPerformed();
				}
			});
			isEnableActions = false;
			new Thread(animation).start();
			updateTopCards();
		}
	}
	
	@Override
	public void moveCardEnd(int from, int to) {
		// Uses the default move duration and lets the animation preference decide whether the move
		// is animated.
		moveCardEnd(from, to, false, Constants.ANIMATION_AUTOHOMEMOVE);
	}

	public void updateTopCards() {
		// Registers touch areas only, without refreshing the views.
		updateTopCards(false);
	}
	
	@Override
	public void anyAction() {
	}
	
	@Override
	public void updateTopCards(boolean update) {
		// For each holder whose top slot is not SLOT_NONE and has a view, it refreshes the view
		// when update is true and registers the sprite as a touch area.
		for (HolderInterface hi : Holders.GameController.getHolders()) {
			CardSlotInterface activeCardSlot = hi.getTop();
			if (activeCardSlot.getType() != CardSlotType.SLOT_NONE) {
				CardSlotView cardSlotView = hsCardSlots.get(activeCardSlot);
				if (cardSlotView != null) {
					if (update) {
						cardSlotView.update();
					}
					CustomSprite aSprite = cardSlotView.getSprite();
					if (aSprite != null) {
						scene.registerTouchArea(aSprite);
					}
				}
			}
		}		
	}
	
	@Override
	public void updateCards(AbstractList<CardSlotInterface> selection) {
		// Calls globalupdate on the view of each listed slot; slots without a view are skipped.
		for (CardSlotInterface cardSlotInterface : selection) {
			CardSlotView cardSlotView = hsCardSlots.get(cardSlotInterface);
			if (cardSlotView != null) {
				cardSlotView.globalupdate();
			}
		}
	}
	
	@Override
	public void setLastCardSlotView(CardSlotView lastCardSlotView) {
		// Selection is ignored while an animation has input disabled. The previous selection is
		// released before the new one is marked.
		if (!isEnableActions) {
			return;
		}
		releaseLastCardSlotView();
		this.lastCardSlotView = lastCardSlotView;
		this.lastCardSlotView.setLast();
	}
	
	public void releaseLastCardSlotView() {
		if (lastCardSlotView != null) {
			lastCardSlotView.release();
		}
	}
	
	@Override
	public void updateButtonEnabled(String tag, boolean isEnabled) {
		// Calls made before onLoadScene, or with an unknown tag, are ignored.
		if (main_buttons != null) {
			Button aButton = main_buttons.get(tag);
			if (aButton != null) {
				aButton.setEnabled(isEnabled);
			}
		}
	}

	@Override
	public void setTotalMoves(int totalMoves) {
        if (isShowMoves) {
            if (textStrokeTotalMoves == null) {
                // Built on first use. Its character capacity is fixed to the length of the format
                // applied to 10000, which is 5 characters with the default "%1$s".
                textStrokeTotalMoves = new ChangeableText(showMovesPosition[0], showMovesPosition[1], font, String.format(showMovesFormat, totalMoves), String.format(showMovesFormat, 10000).length());
                scene.attachChild(textStrokeTotalMoves);
            }
            textStrokeTotalMoves.setText(String.format(showMovesFormat, totalMoves));
        }
	}
	
	@Override
	public void setTotalTime(int seconds) {
        if (isShowTime) {
            // Splits seconds into hours, minutes and seconds, and zero-pads any part below 10.
            // Example: 3725 gives h=1, m=(3725-3600)/60=2, s=5, so "01:02:05". Hours above 99
            // print more digits.
            int h = seconds / 3600;
            int m = (seconds - h * 3600) / 60;
            int s =  seconds - h * 3600 - m * 60;

            StringBuilder stringBuilder = new StringBuilder();

            if (h < 10) {
                stringBuilder.append(0);
            }
            stringBuilder.append(h);
            stringBuilder.append(":");

            if (m < 10) {
                stringBuilder.append(0);
            }
            stringBuilder.append(m);
            stringBuilder.append(":");

            if (s < 10) {
                stringBuilder.append(0);
            }
            stringBuilder.append(s);

            if (textStrokeTotalTime == null) {
                // Capacity is fixed to the format applied to "999:999:999", which is 11 characters
                // with the default format.
                textStrokeTotalTime = new ChangeableText(showTimePosition[0], showTimePosition[1], font, String.format(showTimeFormat, stringBuilder.toString()), String.format(showTimeFormat, "999:999:999").length());
                scene.attachChild(textStrokeTotalTime);
            }

            textStrokeTotalTime.setText(String.format(showTimeFormat, stringBuilder.toString()));
        }
	}

	@Override
	public void gameOver() {
		// Any open menu is dropped before the game-over menu is shown.
		scene.clearChildScene();
		scene.setChildScene(menuSceneGameOver, false, true, true);
	}
	
	/**
	 * True while a move-hint animation runs. backlightCards skips new hints until
	 * showBacklightInProcess(false) clears the flag.
	 */
	private boolean showBacklightInProcess = false;

	@Override
	public void winGame() {
		// Any open menu is dropped before the win menu is shown.
		scene.clearChildScene();
		scene.setChildScene(menuSceneWinGame, false, true, true);
	}

	@Override
	public void backlightCards(int from, int to) {
		if (showBacklightInProcess) {
			return;
		}
		ArrayList<HolderInterface> holders = Holders.GameController.getHolders();
		CardSlotInterface cardSlot1 = holders.get(from).getTop();
		CardSlotView cardSlotView = hsCardSlots.get(cardSlot1);
		CardSlotInterface cardSlot2 = holders.get(to).getTop();
		CardSlotView cardSlotView2 = hsCardSlots.get(cardSlot2);
		
		if (cardSlotView != null && cardSlotView2 != null) {
			CardSlotAvailableMoveAnimation animation = new CardSlotAvailableMoveAnimation(this, cardSlotView, cardSlotView2);
			showBacklightInProcess = true;
			new Thread(animation).start();
		}
		
	}

	private void newGame(boolean saveState) {
        // Starts the load activity as a new task. With saveState it also carries the current game
        // as Base64 under the key that onCreate reads. closeGame then clears the stored game and
        // finishes this activity; an encoding failure just omits the extra.
        Intent intent = new Intent(GlobalGameActivity.this, Holders.ActivityFactoryResourcesInstance.getLoadActivityClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (saveState) {
			try {
				String s = FlexBase64.encodeString(Holders.GameController.save(), false);
				intent.putExtra(GlobalLoadActivity.PERSISTENT_NAME, s);
			} catch (IOException e) {
			}
		}
		startActivity(intent);
		closeGame();
	}

	@Override
	public void onLoadComplete() {
	}
	
    @Override
    public void showBacklightInProcess(boolean showBacklightInProcess) {
    	// Set from outside, typically to false, to allow the next backlightCards hint.
    	this.showBacklightInProcess = showBacklightInProcess;
    }

	@Override
	public void undoredo() {
        // Undo and redo only play the undo sound here; the board itself is redrawn through the
        // other callbacks.
        if (isSound) {
			undoSound.play();
		}
	}


}
