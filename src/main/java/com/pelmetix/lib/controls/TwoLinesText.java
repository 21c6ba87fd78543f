/*
 * Wraps a RelativeLayout and finds its children with the platform ids text1, text2 and
 * widget_frame once inflation finishes, then exposes them through getters and styles the two lines
 * through applyTextAppearanceStrict. The three references stay null until onFinishInflate has run.
 * Before then, the getters return null and styling does nothing.
 */
package com.pelmetix.lib.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetix.lib.utils.StyledUtils;

/**
 * Utility widget for showing two text lines
 */
public class TwoLinesText extends RelativeLayout {
	private TextView mText1;
	private TextView mText2;
	private View mWidget;
	
	public TwoLinesText(Context context) {
		super(context);
	}
	
	public TwoLinesText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TwoLinesText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A layout that lacks one of these ids leaves that field null. The null checks in
		// applyTextAppearanceStrict then skip that line.
		mText1 = (TextView)findViewById(android.R.id.text1);
		mText2 = (TextView)findViewById(android.R.id.text2);
		mWidget = findViewById(android.R.id.widget_frame);
	}
	
	/**
	 * First text line object
	 */
	public TextView getText1() {
		return mText1;
	}
	
	/**
	 * Second text line object
	 */
	public TextView getText2() {
		return mText2;
	}
	
	/**
	 * Return additional widget frame object in this layout
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getWidget() {
		// The caller picks T, and the cast is not checked here. A mismatched type fails with
		// ClassCastException where the result is assigned.
		return (T) mWidget;
	}
	
	/**
	 * Apply given text appearance without its colors
	 */
	public void applyTextAppearanceStrict(int appearance1, int appearance2) {
		Context context = getContext();
		// A zero appearance, or one that getReferenceResId turns into zero, leaves that line
		// unstyled. Each line is handled on its own.
		if (mText1!=null && appearance1!= 0) {
			appearance1 = StyledUtils.getReferenceResId(context, appearance1);
			if (appearance1!=0) StyledUtils.setTextAppearanceWithoutColors(context, mText1, appearance1);
		}
		if (mText2!=null && appearance2!=0) {
			appearance2 = StyledUtils.getReferenceResId(context, appearance2);
			if (appearance2!=0) StyledUtils.setTextAppearanceWithoutColors(context, mText2, appearance2);
		}
	}
}
