package com.lanlelin.cardgames.engine;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.view.RenderSurfaceView;

/** Test helper: an engine activity's scene, and touches on its render view given in camera (720x480) coordinates. */
public final class Touches {
	private Touches() {
	}

	public static Scene scene(final Activity activity) {
		return ((ExEngineActivity) activity).scene;
	}

	public static RenderSurfaceView renderView(final Activity activity) {
		return find((ViewGroup) activity.getWindow().getDecorView());
	}

	private static RenderSurfaceView find(final ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			final View child = group.getChildAt(i);
			if (child instanceof RenderSurfaceView) {
				return (RenderSurfaceView) child;
			}
			final RenderSurfaceView found = child instanceof ViewGroup ? find((ViewGroup) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** One touch event at camera point (x, y), then the main looper runs what it posted. */
	public static void touch(final Activity activity, final int action, final float x, final float y) {
		final RenderSurfaceView view = renderView(activity);
		final long now = SystemClock.uptimeMillis();
		final MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / 720f, y * view.getHeight() / 480f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(getMainLooper()).idle();
	}

	/** DOWN then UP at camera point (x, y). */
	public static void tap(final Activity activity, final float x, final float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}
}
