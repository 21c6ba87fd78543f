/*
 * Loads image previews or full-size bitmaps off the UI thread through a single shared instance.
 * Requests become messages on a low-priority HandlerThread, which handles them one at a time in
 * order, calling ImageUtils with a preview size computed at construction. Each result, or null on
 * failure, is passed to the request's listener on the UI thread together with the caller's
 * userData.
 */
package com.pelmetix.lib.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;

public class ImageAsyncLoader implements Handler.Callback {

	public static interface LoadListener {
		void onImageLoaded(String fileName, Bitmap data, Object userData);
	}

	private static final int	MSG_LOAD = 512;
	private final Handler		handler;
	/**
	 * Target preview size, from StyledUtils.fromDp(90), passed to ImageUtils.loadPreview for every
	 * preview request.
	 */
	private final int			previewSize;
	/**
	 * Created when the class loads, which starts the background thread.
	 */
	private static ImageAsyncLoader inst = new ImageAsyncLoader();

	public static ImageAsyncLoader get() {
		return inst;
	}

	private ImageAsyncLoader() {
		previewSize = StyledUtils.fromDp(90);
		HandlerThread bgThread = new HandlerThread("imgPreviewLoader");
		bgThread.setPriority(Thread.MIN_PRIORITY);
		bgThread.start();
		handler = new Handler(bgThread.getLooper(), this);
	}

	public int getPreviewSize() {
		return previewSize;
	}

	public void loadImagePreview(String fileName, LoadListener callback, Object userData) {
		handler.sendMessage(handler.obtainMessage(MSG_LOAD, new LoadTask(fileName, false, callback, userData)));
	}

	public void loadFullImage(String fileName, LoadListener callback, Object userData) {
		handler.sendMessage(handler.obtainMessage(MSG_LOAD, new LoadTask(fileName, true, callback, userData)));
	}

	private static class LoadTask {

		public final String uri;
		/**
		 * True for a full-size load, false for a scaled preview.
		 */
		public final boolean loadAsIs;
		public final LoadListener listener;
		public final Object userData;

		private LoadTask(String uri, boolean loadAsIs, LoadListener listener, Object userData) {
			this.uri = uri;
			this.loadAsIs = loadAsIs;
			this.listener = listener;
			this.userData = userData;
		}

		@Override
		public String toString() {
			return "LoadTask(" + loadAsIs + "; " + uri + ")";
		}
	}

	private void invokeObservers(final LoadTask task, final Bitmap data) {
		// Reposts itself to the UI thread, so listeners never run on the loader thread.
		if (!ExFactory.isOnUiThread()) {
			ExFactory.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					invokeObservers(task, data);
				}
			});
			return;
		}

		task.listener.onImageLoaded(task.uri, data, task.userData);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// The only message type used; other codes return false and stay unhandled.
			case MSG_LOAD:
				doLoadImageAsync((LoadTask) msg.obj);
				return true;
		}
		return false;
	}

	private void doLoadImageAsync(LoadTask task) {
		Bitmap data = null;
		// Errors are logged and the listener is still called, with a null bitmap.
		try {
			if (task.loadAsIs)
				data = ImageUtils.loadFullSize(task.uri);
			else
				data = ImageUtils.loadPreview(task.uri, previewSize);
			if (null == data) {
				L.e("Error generating preview for %s", task);
			}
		} catch (Throwable err) {
			L.e("Error loading image: %s", err, task);
		}
		invokeObservers(task, data);
	}
}
