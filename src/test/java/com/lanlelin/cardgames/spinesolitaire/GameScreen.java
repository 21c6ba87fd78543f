package com.lanlelin.cardgames.spinesolitaire;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelin.cardgames.engine.Touches;
import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.HolderInterface;
import com.lanlelin.cardgames.engine.utils.Config;
import com.lanlelin.cardgames.engine.view.Card;
import com.lanlelin.cardgames.engine.view.CustomSprite;
import com.lanlelin.cardgames.engine.view.HolderOrientationType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.scene.menu.item.decorator.ColorMenuItemDecorator;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the game screen as a user does: touches on the render view (in camera coordinates, 720x480),
 * keys, and waits for the card moves that run on the game's own threads. Cards are written "6C",
 * "10H", "AD", "KS".
 */
final class GameScreen {
	static final int BUTTON_UNDO = 0, BUTTON_REDO = 1, BUTTON_MENU = 2, BUTTON_HINT = 3, BUTTON_RULES = 4;

	final ActivityController<GameActivity> controller;
	final GameActivity activity;

	private GameScreen(Intent intent) {
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = controller.get();
		current = activity;
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the game screen as the loading screen does, with the "persistent" extra when state is given. */
	static GameScreen start(String persistent) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.lanlelin.cardgames.spinesolitaire", GameActivity.class.getName());
		if (persistent != null) {
			intent.putExtra("persistent", persistent);
		}
		return new GameScreen(intent);
	}

	/** Starts on a saved game (animation off) and answers Yes to "continue?". */
	static GameScreen continueWith(boolean backAsUndo, String[][] holders, int[][] undo, int moves) {
		prefs(false, backAsUndo, "0");
		Config.get().putString(R.string.savedstate, state(null, holders, undo, moves, 0));
		GameScreen g = start(null);
		g.tapMenu(11);
		return g;
	}

	static String saved() {
		return Config.get().getString(R.string.savedstate, R.string.empty);
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Settings as the settings screen stores them, and no saved game. */
	static void prefs(boolean animation, boolean backAsUndo, String complexity) {
		Config.get().putString(R.string.savedstate, "");
		Config.get().putBoolean(R.string.pref_animation_key, animation);
		Config.get().putBoolean(R.string.pref_back_key, backAsUndo);
		Config.get().putString(R.string.pref_complexity_key, complexity);
	}

	// ---- touches and keys ----

	void tap(float x, float y) {
		Touches.tap(activity, x, y);
	}

	float[] topCentre(int holder) {
		HolderInterface h = holder(holder);
		CardSlotInterface top = h.getTop();
		float y = h.getY();
		if (h.getOrientation() == HolderOrientationType.PORTRAIT) {
			y += h.getOffsetOrientation()[1] * Math.max(top.getIndex() - 1, 0);
		}
		return new float[] { h.getX() + top.getWidth() / 2, y + top.getHeight() / 2 };
	}

	void tapCard(int holder) {
		float[] c = topCentre(holder);
		tap(c[0], c[1]);
		settle();
	}

	void doubleTapCard(int holder) {
		float[] c = topCentre(holder);
		tap(c[0], c[1]);
		tap(c[0], c[1]);
		settle();
	}

	void drag(int from, int to) {
		float[] a = topCentre(from), b = topCentre(to);
		Touches.touch(activity, MotionEvent.ACTION_DOWN, a[0], a[1]);
		Touches.touch(activity, MotionEvent.ACTION_MOVE, b[0], b[1]);
		Touches.touch(activity, MotionEvent.ACTION_UP, b[0], b[1]);
		settle();
	}

	void tapButton(int index) {
		tap(48, 96 * index + 48);
		settle();
	}

	/** Taps the item with this id on the open menu (the innermost one). */
	void tapMenu(int id) {
		Scene menu = activity.getScene().getChildScene();
		while (menu.getChildScene() != null) {
			menu = menu.getChildScene();
		}
		IMenuItem item = item((MenuScene) menu, id);
		tap(item.getX() + item.getWidth() / 2, item.getY() + item.getHeight() / 2);
		settle();
	}

	static IMenuItem item(MenuScene menu, int id) {
		for (int i = 0; i < menu.getMenuItemCount(); i++) {
			if (menu.getMenuItem(i).getID() == id) {
				return menu.getMenuItem(i);
			}
		}
		throw new AssertionError("no menu item " + id);
	}

	static String title(MenuScene menu, int id) {
		return ((Text) ((ColorMenuItemDecorator) item(menu, id)).getDecoratedMenuItem()).getText();
	}

	MenuScene menu() {
		return (MenuScene) activity.getScene().getChildScene();
	}

	void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle();
	}

	// ---- what the screen shows ----

	HolderInterface holder(int key) {
		return Holders.GameController.getHolders().get(key);
	}

	/** The cards of a holder, bottom first, face-down ones in lower case. */
	String cards(int key) {
		List<String> out = new ArrayList<String>();
		for (CardSlotInterface s : holder(key).getCardSlots()) {
			if (s.getCard() != null) {
				String c = name(s.getCard());
				out.add(s.isHideCard() ? c.toLowerCase() : c);
			}
		}
		return String.join(" ", out);
	}

	/** Every holder's cards, as cards(key) gives them. */
	String all() {
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < 21; k++) {
			b.append(k).append(':').append(cards(k)).append('|');
		}
		return b.toString();
	}

	int size(int key) {
		return holder(key).getCardSlots().size() - 1;
	}

	String top(int key) {
		Card c = holder(key).getTop().getCard();
		return c == null ? null : name(c);
	}

	/** Sprites on the game scene, with tag (buttons) or without (cards). */
	List<CustomSprite> sprites() {
		List<CustomSprite> out = new ArrayList<CustomSprite>();
		Scene scene = activity.getScene();
		for (int i = 0; i < scene.getChildCount(); i++) {
			IEntity e = scene.getChild(i);
			if (e instanceof CustomSprite) {
				out.add((CustomSprite) e);
			}
		}
		return out;
	}

	CustomSprite button(String tag) {
		for (CustomSprite s : sprites()) {
			if (tag.equals(s.getTag())) {
				return s;
			}
		}
		throw new AssertionError(tag);
	}

	/** The undo/redo sheet has the enabled look in its left column and the disabled one in its right. */
	boolean looksEnabled(String tag) {
		return button(tag).getTextureRegion().getX() == 0;
	}

	String text(String prefix) {
		Scene scene = activity.getScene();
		for (int i = 0; i < scene.getChildCount(); i++) {
			IEntity e = scene.getChild(i);
			if (e instanceof ChangeableText && ((ChangeableText) e).getText().startsWith(prefix)) {
				return ((ChangeableText) e).getText();
			}
		}
		return null;
	}

	// ---- waiting for the game's threads ----

	/** The game screen started last: it turns input off from a move's start until its thread ends. */
	private static GameActivity current;

	static boolean moving() {
		if (current != null && !current.isEnableActions()) {
			return true;
		}
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement f : stack) {
				if (f.getClassName().endsWith("CardSlotAutoHomeAnimation")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the main looper until no card move is left running. */
	static void settle() {
		long end = System.currentTimeMillis() + 30000;
		for (int quiet = 0; quiet < 3; ) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = moving() ? 0 : quiet + 1;
			sleep(5);
			if (System.currentTimeMillis() > end) {
				fail("card moves did not end");
			}
		}
	}

	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(5);
			if (System.currentTimeMillis() > end) {
				fail(what);
			}
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	// ---- cards and saved games ----

	private static final List<String> RANKS = Arrays.asList("A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K");
	private static final String SUITS = "CDHS";

	static String name(Card c) {
		return RANKS.get(c.mValue.ordinal()) + SUITS.charAt(c.mColor.ordinal());
	}

	/** {colour, value} as the game stores them. */
	static int[] code(String card) {
		return new int[] { SUITS.indexOf(card.charAt(card.length() - 1)), RANKS.indexOf(card.substring(0, card.length() - 1)) };
	}

	/**
	 * A full double deck for a dealt game: the given cards are dealt first, in order, then the other
	 * non-aces, then the other aces. Returned bottom first, as the deck holds them.
	 */
	static String[] deck(String... dealtFirst) {
		List<String> all = new ArrayList<String>();
		for (int copy = 0; copy < 2; copy++) {
			for (char s : SUITS.toCharArray()) {
				for (String r : RANKS) {
					all.add(r + s);
				}
			}
		}
		List<String> order = new ArrayList<String>(Arrays.asList(dealtFirst));
		for (String c : dealtFirst) {
			all.remove(c);
		}
		for (String c : all) {
			if (!c.startsWith("A")) {
				order.add(c);
			}
		}
		for (String c : all) {
			if (c.startsWith("A")) {
				order.add(c);
			}
		}
		Collections.reverse(order);
		return order.toArray(new String[0]);
	}

	/**
	 * A game state in the layout Game.save writes. With a deck, the state is one whose opening is that
	 * deck (as a restart hands on); holders[k] are the cards of holder k, bottom first.
	 */
	static String state(String[] deck, String[][] holders, int[][] undo, int moves, int seconds) {
		try {
			ByteArrayOutputStream init = new ByteArrayOutputStream();
			String[][] opening = new String[21][];
			opening[0] = deck;
			writeHolders(new DataOutputStream(init), deck == null ? new String[21][] : opening);

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(1);
			out.writeInt(init.size());
			out.write(init.toByteArray());
			writeHolders(out, holders == null ? new String[21][] : holders);
			out.writeInt(undo == null ? 0 : undo.length);
			for (int i = 0; undo != null && i < undo.length; i++) {
				for (int v : undo[i]) {
					out.writeInt(v);
				}
			}
			out.writeInt(0);
			out.writeInt(52);
			for (char s : SUITS.toCharArray()) {
				for (String r : RANKS) {
					int onFoundations = 0;
					for (int k = 13; holders != null && k < 21; k++) {
						onFoundations += holders[k] == null ? 0 : Collections.frequency(Arrays.asList(holders[k]), r + s);
					}
					int[] c = code(r + s);
					out.writeInt(c[0] + (c[1] << 8));
					out.writeInt(2 - onFoundations);
				}
			}
			out.writeInt(0);
			out.writeInt(moves);
			out.writeInt(seconds);
			return Base64.getEncoder().encodeToString(bytes.toByteArray());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static void writeHolders(DataOutputStream out, String[][] holders) throws IOException {
		for (int k = 0; k < 21; k++) {
			out.writeInt(k);
			String[] cards = holders[k] == null ? new String[0] : holders[k];
			out.writeInt(cards.length);
			for (String c : cards) {
				for (int v : code(c)) {
					out.writeInt(v);
				}
			}
		}
	}

	/** Holders given as "key:cards", e.g. "10:QS AS" (bottom first); the others are empty. */
	static String[][] holders(String... keyCards) {
		String[][] holders = new String[21][];
		for (String h : keyCards) {
			String[] kv = h.split(":");
			holders[Integer.parseInt(kv[0])] = kv[1].split(" ");
		}
		return holders;
	}

	/** A foundation holding ace to the given rank of one suit. */
	static String[] foundation(char suit, String upTo) {
		List<String> out = new ArrayList<String>();
		for (String r : RANKS.subList(0, RANKS.indexOf(upTo) + 1)) {
			out.add(r + suit);
		}
		return out.toArray(new String[0]);
	}
}
