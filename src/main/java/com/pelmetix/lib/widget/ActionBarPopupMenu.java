/*
 * Shows a dropdown list of a Menu's visible items under an anchor view. The constructors register
 * the anchor for a context menu, and show() either dismisses an open popup or asks the anchor to
 * open its context menu. show(Menu) takes a Menu from the caller, refreshes a MenuAdapter from it
 * and displays a ListPopupWindow that is built once and reused. A row click goes to the listener,
 * whose result decides whether the popup closes or its rows are redrawn.
 */
package com.pelmetix.lib.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetix.lib.utils.DisplayUtils;
import com.pelmetix.lib.utils.StyledUtils;

import java.util.ArrayList;

import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.ui.LPH;

/**
 * Popup menu using by overflow menu
 */
public class ActionBarPopupMenu {

	/**
	 * Returning false keeps the popup open and makes the adapter re-bind its rows, so a changed
	 * check state shows up.
	 */
	public interface OnMenuItemClickListener {
		/**
		 * Check if event was handled and popup dialog need to be dismissed
		 * @param id menu item id
		 * @param item menu item. last time object is valid to get some properties from like it's state
		 * @return true is event was handled
		 */
		boolean onMenuItemClick(int id, MenuItem item);
	}

	/**
	 * Holds a snapshot of the menu's visible items and builds each row in code.
	 */
	public static class MenuAdapter extends BaseAdapter {


		/**
		 * Caches the row's text, icon and checkbox, found by the Android ids that createView
		 * assigns.
		 */
		private static class Holder extends ExViewHolder {
			public TextView text;
			public ImageView icon;
			public CheckBox cb;

			public Holder(View v) {
				super(v);
				text = (TextView) findViewByIdEx(android.R.id.text1);
				icon = (ImageView) findViewByIdEx(android.R.id.icon);
				cb = (CheckBox) findViewByIdEx(android.R.id.checkbox);
			}
		}

		/**
		 * Id, title, icon and checkable are copied at invalidate time; the checked state is read
		 * from the live MenuItem on each bind.
		 */
		private static class Item {
			MenuItem menuItem;
			int id;
			CharSequence title;
			Drawable icon;
			final boolean checkable;

			Item(MenuItem item) {
				this.menuItem = item;
				this.id = item.getItemId();
				this.title = item.getTitle();
				this.icon = item.getIcon();
				this.checkable = item.isCheckable();
			}

		}

		private Context context;
		private ArrayList<Item> items;
		/**
		 * Widest intrinsic icon width among visible items; 0 means no visible item has an icon, so
		 * the icon column is hidden.
		 */
		private int iconWidth;
		/**
		 * Resolved from the theme on the first createView and kept; 0 means not yet resolved.
		 */
		private int textAppResId = 0;

		public MenuAdapter(Context ctx, Menu menu) {
			this.context = ctx;
			items = new ArrayList<Item>();
			invalidate(menu, false);
		}

		/**
		 * Hidden items are skipped, so adapter positions can differ from menu indices: with three
		 * items and the middle one hidden, position 1 is menu item 2. The constructor passes false
		 * because no list observes the adapter yet.
		 */
		private void invalidate(Menu menu, boolean notify) {
			int sz = menu.size();
			items.clear();
			iconWidth = 0;
			for (int i = 0; i < sz; i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible()) {
					items.add(new Item(item));
					Drawable dr = item.getIcon();
					if (dr != null) {
						// Icons 24 and 32 pixels wide give an iconWidth of 32.
						iconWidth = Math.max(iconWidth, dr.getIntrinsicWidth());
					}
				}
			}
			if (notify) {
				notifyDataSetChanged();
			}
		}

		public void invalidate(Menu menu) {
			invalidate(menu, true);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Item getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).id;
		}

		/**
		 * Sizes scale with display density: at density 2 the row gets 8 px left padding, 16 px
		 * right padding and a 90 px minimum height.
		 */
		private View createView(ViewGroup par) {
			Context context = par.getContext();
			DisplayMetrics metrics = DisplayUtils.getDisplayMetrics();
			float dpScale = metrics.density;
			int dpPadding = (int) (4f * dpScale);

			LinearLayout ll = new LinearLayout(context);
			ll.setMinimumHeight((int) (45f * dpScale));
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setPadding(dpPadding, 0, (int) (8f * dpScale), 0);

			// One builder serves both the icon and the checkbox, each getting wrap-content size
			// and vertical centering.
			LPH.LPHLinear lbuilder = LPH.linear(LPH.WC, LPH.WC)
				.setGravity(Gravity.CENTER_VERTICAL);

			ImageView ivIcon = new ImageView(context);
			ivIcon.setId(android.R.id.icon);
			ivIcon.setVisibility(View.GONE);
			ll.addView(ivIcon, lbuilder.get());

			TextView tv = new TextView(context);
			tv.setId(android.R.id.text1);
			if (textAppResId == 0)
				textAppResId = StyledUtils.getReferenceResId(context, android.R.attr.textAppearanceMedium);
			tv.setTextAppearance(context, textAppResId);
			tv.setMaxLines(1);
			tv.setPadding(dpPadding, 0, 0, 0);

			// Weight 1 lets the text take all remaining width, which pushes the checkbox to the
			// row's right end.
			ll.addView(tv, LPH.linear(LPH.MP, LPH.WC)
				.setGravity(Gravity.CENTER_VERTICAL)
				.setWeight(1f)
				.get());

			CheckBox cb = new CheckBox(context);
			cb.setId(android.R.id.checkbox);
			// The checkbox only displays state; without these two calls it would take the touch
			// and the list's item click would not fire.
			cb.setFocusable(false);
			cb.setClickable(false);
			cb.setVisibility(View.GONE);
			ll.addView(cb, lbuilder.get());

			// The row goes straight into a ListView, so it needs AbsListView layout params.
			ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

			return ll;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = createView(parent);
				convertView.setTag(new Holder(convertView));
			}
			Holder hcv = (Holder) Holder.obtain(convertView);
			Item item = getItem(position);
			hcv.setText(hcv.text, item.title);
			// When any item has an icon, every row shows the icon view at iconWidth so titles line
			// up, even rows whose drawable is null.
			if (iconWidth > 0) {
				hcv.icon.setImageDrawable(item.icon);
				hcv.icon.setMinimumWidth(iconWidth);
				hcv.icon.setVisibility(View.VISIBLE);
			} else {
				hcv.icon.setVisibility(View.GONE);
			}
			// The state comes from the MenuItem, so re-binding after a click shows its current
			// checked value.
			if (item.checkable) {
				hcv.cb.setChecked(item.menuItem.isChecked());
				hcv.cb.setVisibility(View.VISIBLE);
			} else {
				hcv.cb.setVisibility(View.GONE);
			}

			return hcv.root;
		}
	}

	private View anchor;
	private ListPopupWindow menuWindow;
	private MenuAdapter adapter;
	private OnMenuItemClickListener menuItemListener;
	/**
	 * Applied to the window on every show(Menu), so changing it takes effect at the next show.
	 */
	private int menuWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

	public ActionBarPopupMenu(Activity activity, View anchorBtn) {
		this.anchor = anchorBtn;
		// Registering makes the anchor's showContextMenu in show() build a context menu.
		activity.registerForContextMenu(anchorBtn);
	}

	public ActionBarPopupMenu(Fragment fragment, View anchorBtn) {
		this.anchor = anchorBtn;
		fragment.registerForContextMenu(anchorBtn);
	}

	public ActionBarPopupMenu(android.support.v4.app.Fragment fragment, View anchorBtn) {
		this.anchor = anchorBtn;
		fragment.registerForContextMenu(anchorBtn);
	}

	public void setMenuItemListener(OnMenuItemClickListener listener) {
		menuItemListener = listener;
	}

	/**
	 * @param w menu width, {@link ViewGroup.LayoutParams#WRAP_CONTENT} or size
	 */
	public void setMenuWidth(int w) {
		menuWidth = w;
	}

	public void show(Menu menu) {
		// The adapter is made first because the click listener below reads the adapter field.
		if (adapter == null) {
			adapter = new MenuAdapter(anchor.getContext(), menu);
		} else {
			adapter.invalidate(menu);
		}
		// Window, click listener and adapter are set up once; later calls reuse them, and
		// invalidate notifies the list of the new items.
		if (menuWindow == null) {
			menuWindow = new ListPopupWindow(anchor.getContext());
			menuWindow.setAnchorView(anchor);
			menuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			menuWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes visible items, matching the adapter's own list.
					onPopupMenuItemClick(adapter.getItem(position));
				}
			});
			menuWindow.setAdapter(adapter);
		}
		menuWindow.setWidth(menuWidth);
		menuWindow.show();
	}

	/**
	 * Show created context menu
	 */
	public void show() {
		// Acts as a toggle: a second press while the popup is open closes it.
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();// cancel current menu
		} else {
			anchor.showContextMenu();
		}
	}

	/**
	 * @return true if popup menu dismissed on back press
	 */
	public boolean onActivityBackPressed() {
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
			return true;
		}
		return false;
	}

	private void onPopupMenuItemClick(final MenuAdapter.Item item) {
		// Without a listener every click closes the popup.
		boolean dismiss = menuItemListener == null;
		if (!dismiss) {
			dismiss = menuItemListener.onMenuItemClick(item.id, item.menuItem);
		}
		if (dismiss) {
			menuWindow.dismiss();
		} else {
			// Re-binding refreshes rows, for example checkboxes whose items changed state in the
			// listener.
			adapter.notifyDataSetChanged();
		}
	}
}
