/*
 * Adapts an int array of colors to views: each view is a QuadImageView with the swatch color as
 * its background and the theme's background selector drawn as its image.
 */
package com.pelmetix.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelmetix.lib.utils.StyledUtils;
import com.pelmetix.widgets.preference.widgets.QuadImageView;

public class SwatchesAdapter extends BaseAdapter {
  private Context context;
  private int[] swatches;
  private int selectorResId;
  public SwatchesAdapter(Context context, int[] swatches) {
    this.context = context;
    this.selectorResId = StyledUtils.getBackgroundSelectorResId(context);
    setSwatches(swatches);
  }

  public void setSwatches(int[] swatches) {
    this.swatches = swatches;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // A null array counts as empty.
    return swatches != null ? swatches.length : 0;
  }

  @Override
  public Integer getItem(int position) {
    return swatches[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int color = getItem(position);
    // New views get the selector image once; recycled views are only recolored.
    if (convertView == null) {
      convertView = new QuadImageView(context);
      ((ImageView) convertView).setImageResource(selectorResId);
    }
    // The color int is used as an ARGB color by setBackgroundColor.
    convertView.setBackgroundColor(color);
    return convertView;
  }

}
