// Stand-in for AndEngine GLES1's TextPopupScene (no drawing): a text shown over a scene for a time.
package org.anddev.andengine.entity.scene.popup;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;

/**
 * Becomes the parent's child scene (update- and touch-modal) with its text centred on the camera; after
 * its duration of its own update time it clears itself from the parent and runs the Runnable.
 */
public class TextPopupScene extends Scene {
	private final Text mText;

	public TextPopupScene(final Camera pCamera, final Scene pParentScene, final Font pFont, final String pText, final float pDurationSeconds, final Runnable pRunnable) {
		this.mText = new Text(0, 0, pFont, pText);
		this.mText.setPosition((pCamera.getWidth() - this.mText.getWidth()) / 2, (pCamera.getHeight() - this.mText.getHeight()) / 2);
		this.attachChild(this.mText);
		this.setBackgroundEnabled(false);
		pParentScene.setChildScene(this, false, true, true);
		this.registerUpdateHandler(new TimerHandler(pDurationSeconds, false, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				pParentScene.clearChildScene();
				if (pRunnable != null) {
					pRunnable.run();
				}
			}
		}));
	}

	public Text getText() {
		return this.mText;
	}
}
