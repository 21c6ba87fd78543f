/*
 * Shows a ListView in a PopupWindow under an anchor view. The list exists from construction, so an
 * adapter and click listener can be set at any time, while the PopupWindow is built on the first
 * show. Width and height are stored and applied on each show, either resizing a visible popup in
 * place or set before it opens.
 */
package com.pelmetix.lib.widget;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import tiny.lib.log.L;

public class ListPopupWindow {

	private static class MyPopup extends PopupWindow {

		public MyPopup(Context context) {
			super(context);
		}

	}

	/**
	 * Always claims focus, window focus and touch mode so list selection and clicks act as if the
	 * list had focus inside the popup.
	 */
	private class MyListView extends ListView {
		public MyListView(Context context) {
			super(context);
		}

		@Override
		public boolean hasFocus() {
			return true;
		}

		@Override
		public boolean hasWindowFocus() {
			return true;
		}

		@Override
		public boolean isFocused() {
			return true;
		}

		@Override
		public boolean isInTouchMode() {
			// Auto-magically makes focus work properly
			return true;
		}
	}

	private MyPopup popup;
	private View anchor;
	private Context context;
	private ListView lv;
	private int wndWidth = WRAP_CONTENT;
	private int wndHeight = WRAP_CONTENT;

	public ListPopupWindow(Context ctx) {
		this.context = ctx;
		createList();
	}

	public void setAnchorView(View view) {
		this.anchor = view;
	}

	/**
	 * Adds the background's padding to explicit sizes: width 200 with 8 px left and right padding
	 * becomes 216. WRAP_CONTENT stays as it is.
	 */
	private void updateSize(int wndWidth, int wndHeight) {
		Drawable bg = popup.getBackground();
		int paddingX = 0, paddingY = 0;
		if (bg != null) {
			Rect dr = new Rect();
			if (bg.getPadding(dr)) {
				paddingX = dr.left + dr.right;
				paddingY = dr.top + dr.bottom;
			}
		}
		if (wndWidth != WRAP_CONTENT)
			wndWidth += paddingX;
		if (wndHeight != WRAP_CONTENT)
			wndHeight += paddingY;
		L.d("update size %s", wndWidth, wndHeight);
		popup.update(anchor, wndWidth, wndHeight);
	}

	public void show() {
		// Built lazily with the sizes set at that time. Later size changes are applied on each show
		// or through update.
		if (popup == null) {
			popup = build();
		}
		// A visible popup is resized in place instead of opened a second time.
		if (popup.isShowing()) {
			if (anchor != null)
				popup.update(anchor, wndWidth, wndHeight);
			else
				popup.update(wndWidth, wndHeight);
		} else {
			// The content view is set on every opening because dismiss detaches it.
			popup.setContentView(lv);
			popup.setWidth(wndWidth);
			popup.setHeight(wndHeight);
			// With no anchor set the popup is configured but not displayed.
			if (anchor != null)
				popup.showAsDropDown(anchor);
		}
	}

	private void createList() {
		lv = new MyListView(context);
		lv.setFocusable(true);
		lv.setFocusableInTouchMode(true);
	}

	private MyPopup build() {
		MyPopup popup = new MyPopup(context);
		popup.setWidth(wndWidth);
		popup.setHeight(wndHeight);
		// A focusable popup receives key events, which the list needs.
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		return popup;
	}

	public void setAdapter(ListAdapter adapter) {
		lv.setAdapter(adapter);
	}

	public void setWidth(int width) {
		this.wndWidth = width;
	}

	public void setHeight(int height) {
		this.wndHeight = height;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		lv.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Detaching the list after dismissal allows setContentView to attach it again on the next
	 * show.
	 */
	public void dismiss() {
		if (!isShowing())
			return;
		popup.dismiss();
		popup.setContentView(null);
	}

	public boolean isShowing() {
		return popup != null && popup.isShowing();
	}
}
