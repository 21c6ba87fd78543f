/*
 * An ImageView that dims itself while pressed: it builds one color filter in init and applies it
 * whenever the drawable state includes pressed, clearing it otherwise.
 */
package com.pelmetix.lib.preference.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.ImageView;

import com.pelmetix.lib.utils.ColorMatrixUtils;


public class SelectableImageView extends ImageView {

    public SelectableImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SelectableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SelectableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private ColorFilter mSelectedColorFilter;

    /**
     * The filter is built once per view from a color matrix set through setAlpha with 0.5.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        ColorMatrix alphaMatrix=new ColorMatrix();
        ColorMatrixUtils.setAlpha(alphaMatrix, 0.5f);
        mSelectedColorFilter=new ColorMatrixColorFilter(alphaMatrix);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setColorFilter(StateSet.stateSetMatches(new int[]{android.R.attr.state_pressed}, getDrawableState())?mSelectedColorFilter : null);
    }
}
