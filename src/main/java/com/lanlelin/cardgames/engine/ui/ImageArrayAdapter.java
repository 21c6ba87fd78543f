/*
 * Renders each row of a single-choice list as an image plus a checked text label. Row i takes its
 * image from resourceIds[i] unless that is -1, and otherwise from bitmaps[i]. Every getView call
 * inflates a fresh listitem row instead of reusing convertView. Only the row whose position equals
 * index is checked.
 */
package com.lanlelin.cardgames.engine.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.lanlelin.cardgames.engine.R;

public class ImageArrayAdapter extends ArrayAdapter<CharSequence> {
	/**
	 * Position of the checked row. An index of -1, which findIndexOfValue gives when no value
	 * matches, leaves every row unchecked.
	 */
	private int index = 0;
	private int[] resourceIds = null;
	private Bitmap[] bitmaps = null;

	public ImageArrayAdapter(Context context, int textViewResourceId,
			CharSequence[] objects, int[] resourceIds, Bitmap[] bitmaps,
			int index) {
		super(context, textViewResourceId, objects);
		this.index = index;
		this.resourceIds = resourceIds;
		this.bitmaps = bitmaps;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires the adapter's context to be an Activity.
		LayoutInflater inflater = ((Activity) this.getContext())
				.getLayoutInflater();
		View row = inflater.inflate(R.layout.listitem, parent, false);

		ImageView image = (ImageView) row.findViewById(R.id.image);
		// Both arrays need an entry for every position. When the id is -1 and the bitmap is null,
		// the image keeps whatever the layout gives it.
		if (-1 != resourceIds[position]) {
			image.setImageResource(resourceIds[position]);
		} else if (null != bitmaps[position]) {
			image.setImageBitmap(bitmaps[position]);
		}

		CheckedTextView text = (CheckedTextView) row.findViewById(R.id.check);
		text.setText(getItem(position));
		if (position == index) {
			text.setChecked(true);
		}

		return row;
	}
}
