/*
 * A list preference whose dialog shows a picture beside each entry. The constructor loads one
 * image per string of an array resource into two parallel arrays: an entry is either a drawable id
 * looked up by name or a bitmap decoded from the app's assets. onPrepareDialogBuilder hands both
 * arrays, the entries and the stored choice to an ImageArrayAdapter. The array order therefore has
 * to match the order of the entries.
 */
package com.lanlelin.cardgames.engine.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.lanlelin.cardgames.engine.R;

import java.io.IOException;
import java.io.InputStream;

public class ImageListPreference extends ListPreference {

	private int[] resourceIds = null;
	private Bitmap[] bitmaps = null;

	/**
	 * The stream is closed in finally even when decoding throws. decodeStream can return null,
	 * which leaves that row with neither a bitmap nor a resource id.
	 */
	private Bitmap getBitmapFromAsset(Context context, String strName)
			throws IOException {
		AssetManager assetManager = context.getAssets();

		InputStream istr = assetManager.open(strName);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(istr);
		} finally {
			istr.close();
		}

		return bitmap;
	}

	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				com.lanlelin.cardgames.engine.R.styleable.ImageListPreference);
		Resources res = context.getResources();
		// The array's resource id is read from the styled attribute at position getIndexCount() -
		// 1.
		String[] values = res.getStringArray(a.getResourceId(
				a.getIndexCount() - 1, -1));

		this.resourceIds = new int[values.length];
		this.bitmaps = new Bitmap[values.length];
		for (int i = 0; i < values.length; i++)
		{
			String value = null;
			boolean isResource = false;
			if (values[i].startsWith("res/")) {
				// Keeps the text between the first slash and the last dot. For
				// "res/drawable/back.png" that is "drawable/back", the type/name form that
				// getIdentifier resolves when its type argument is null.
				value = values[i].substring(values[i].indexOf('/') + 1, values[i].lastIndexOf('.'));
				isResource = true;
			} else {
				value = values[i];
			}
			
			// -1 marks "no resource" for ImageArrayAdapter, which then falls back to the bitmap.
			this.resourceIds[i] = -1;
			this.bitmaps[i] = null;
			if (isResource) {
				this.resourceIds[i] = res.getIdentifier(value, null, context.getPackageName());
			} else {
				try {
					this.bitmaps[i] = getBitmapFromAsset(context, value);
				} catch (IOException e) {
					// A missing or unreadable asset falls back to the transparent drawable, so the
					// row still gets an image.
					this.resourceIds[i] = R.drawable.transparent;
				}
			}
		}
		a.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		SharedPreferences pref = this.getSharedPreferences();
		// With nothing stored, the value "1" is looked up instead.
		String value = pref.getString(this.getKey(), "1");

		int currentIndex = this.findIndexOfValue(value);

		ImageArrayAdapter adapter = new ImageArrayAdapter(getContext(),
				R.layout.listitem, this.getEntries(), this.resourceIds,
				this.bitmaps, currentIndex);
		// This preference is the click listener, so tapping a row goes through ListPreference's
		// own dialog handling.
		builder.setAdapter(adapter, this);

		super.onPrepareDialogBuilder(builder);
	}
}
