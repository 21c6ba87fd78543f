/*
 * Finds the launcher activity as the platform would, from the package manager's launch intent,
 * builds it and reads the engine menu off its scene. Each item's y must grow, so the order is top
 * to bottom, and the texts are joined with " | " and compared with the expected list.
 */
package com.lanlelin.cardgames.spinesolitaire;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanlelin.cardgames.engine.Touches;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.scene.menu.item.decorator.ColorMenuItemDecorator;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the host creates the application and the manifest's launcher activity,
 * and this prints the main menu that the program drew, its items in order from the top.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherActivityShowsTheMainMenu() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The app's own Application class must have been created from the manifest.
		assertTrue(app instanceof SpineSolitaireApp);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(getMainLooper()).idle();

		Scene menu = Touches.scene(activity).getChildScene();
		StringBuilder shown = new StringBuilder();
		// -1 lets an item at y 0 pass the first increasing-y check.
		float y = -1;
		for (int i = 0; i < ((MenuScene) menu).getMenuItemCount(); i++) {
			IMenuItem item = ((MenuScene) menu).getMenuItem(i);
			assertTrue(item.getY() > y);
			y = item.getY();
			// Each item is a ColorMenuItemDecorator around a Text, so the label is read from the
			// decorated item.
			shown.append(i == 0 ? "" : " | ").append(((Text) ((ColorMenuItemDecorator) item).getDecoratedMenuItem()).getText());
		}
		// Prints the menu, so the run's output shows what was drawn.
		System.out.println(activity.getClass().getSimpleName() + " main menu: " + shown);
		assertEquals("New game | Options | Other games | Privacy policy | Quit", shown.toString());
	}
}
