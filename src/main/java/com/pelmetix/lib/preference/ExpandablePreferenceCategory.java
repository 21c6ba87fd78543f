/*
 * Turns the category into a header that the user can tap to show or hide its children. The header
 * view is built in code and cached, and its arrow icon and background follow the helper's expanded
 * flag. A click flips that flag and calls notifyHierarchyChanged so the list asks for the child
 * count again. When expanding, it may scroll the settings list to bring the children into view.
 * With the expandable attribute false, the group stays expanded and its header gets no click
 * listener.
 */
package com.pelmetix.lib.preference;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetix.lib.utils.Attrs;
import com.pelmetix.lib.utils.StyledUtils;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.ui.LPH;

@SuppressWarnings("unused")
public class ExpandablePreferenceCategory extends ExPreferenceCategory implements View.OnClickListener {
  private Drawable bgExpanded;
  private Drawable bgUnexpanded;
  private View cachedView;

  private PrefManagerHelper prefHelper;
  private ListView prefsListView;
  private View prefView;

  private boolean expandable = true;
  private int prefItemHeight = 0;

  @SuppressWarnings("deprecation")
  public ExpandablePreferenceCategory(Context ctx, AttributeSet attrs) {
    super(ctx, attrs);

    if (attrs != null) {
      expandable = Attrs.getBoolean(ctx, attrs, "http://schemas.android.com/apk/lib/com.pelmetix.lib", "expandable", true);
    }

    if (!expandable) {
      // A non-expandable category must stay open, or its children could never be shown.
      exHelper.expanded = true;
    }
  }

  @Override
  protected void onClick() {
    super.onClick();

    if (!expandable) {
      return;
    }

    setExpanded(!exHelper.expanded, true);
  }

  private void setExpanded(boolean expanded, boolean force) {
    if (!force && exHelper.expanded == expanded) {
      return;
    }

    // Runs while the old flag still holds, so updateChildState copies listeners only when leaving
    // the collapsed state.
    updateChildState();
    exHelper.expanded = expanded;
    // Makes the list re-read getPreferenceCount, which is zero when collapsed.
    notifyHierarchyChanged();
    updatePrefBg();
    if (expanded) {
      scrollDownPrefsList();
    }
  }

  public void setExpanded(boolean expanded) {
    setExpanded(expanded, false);
  }

  private Object getLastVisibleItem() {
    try {
      if (prefsListView == null) {
        return null;
      }
      final ListAdapter a = prefsListView.getAdapter();
      if (a == null) {
        return null;
      }
      return a.getItem(prefsListView.getLastVisiblePosition());
    } catch (Exception e) {
      L.e("getLastVisibleItem", e);
      return null;
    }
  }

  private void scrollDownPrefsList() {
    if (prefsListView == null) {
      if (prefHelper == null) {
        prefHelper = new PrefManagerHelper(getPreferenceManager());
      }
      final Activity a = prefHelper.getActivity();
      if (a != null) {
        final View v = a.findViewById(android.R.id.list);
        if (v != null && v instanceof ListView) {
          prefsListView = (ListView) v;
        }
      }
    }

    // Scrolls only when this header is the last visible row, where its new children would land
    // below the screen edge; the 150 ms delay gives the list time to refresh after the hierarchy
    // change.
    if (prefsListView != null && getLastVisibleItem() == this) {
      ExFactory.runOnUiThreadDelayed(prefsListScroller, 150L);
    }
  }

  private Runnable prefsListScroller = new Runnable() {
    @Override
    public void run() {
      try {
        if (prefsListView == null) {
          return;
        }
        final int pos = prefsListView.getLastVisiblePosition();
        final ListAdapter a = prefsListView.getAdapter();
        // Re-checks that the header is still the last visible row, then selects the next position
        // so the row below it scrolls into view.
        if (pos < prefsListView.getCount() && a.getItem(pos) == ExpandablePreferenceCategory.this) {
          prefsListView.setSelection(pos + 1);
        }
      } catch (Exception e) {
        L.e("prefsListScroller", e);
      }
    }
  };

  @Override
  protected void onBindView(View view) {
    // The arrow points up while expanded and down while collapsed; non-expandable headers leave
    // the icon unset.
    super.onBindView(view);
    if (!expandable) {
      return;
    }
    ((ImageView) view.findViewById(android.R.id.icon1)).setImageResource(exHelper.expanded ? android.R.drawable.arrow_up_float
        : android.R.drawable.arrow_down_float);
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    // A cached header is reused only while detached, since a view can have one parent; otherwise a
    // new one is built and replaces the cache.
    if (cachedView != null && cachedView.getParent() == null) {
      return cachedView;
    }

    // The base view is inflated only to copy its title text color and size onto the new title;
    // without a TextView title, a medium text appearance is used.
    View v = super.onCreateView(parent).findViewById(android.R.id.title);
    if (!(v instanceof TextView)) {
      v = null;
    }

    final Context ctx = getContext();
    final LPH.LPHLinear lpTitle = LPH.linear(LPH.WC, LPH.WC);

    if (prefItemHeight == 0) {
      prefItemHeight = (int) StyledUtils.getReferenceDimension(ctx, android.R.attr.listPreferredItemHeight, 0.0F);
      if (prefItemHeight > 0) {
        // Compound assignment divides as a double and truncates back to int, so a 72 px item
        // height becomes 48.
        prefItemHeight /= 1.5;
      }
    }

    final RelativeLayout outerLayout = new RelativeLayout(ctx, null, android.R.attr.listSeparatorTextViewStyle);
    outerLayout.setMinimumHeight(prefItemHeight);

    final LinearLayout layout = new LinearLayout(ctx);
    layout.setOrientation(LinearLayout.VERTICAL);
    final LPH.LPHRelative lpLayout = LPH.relative(LPH.WC, LPH.WC);
    lpLayout.addRule(RelativeLayout.CENTER_VERTICAL).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    lpLayout.setMargins(0, 8, 0, 8);
    outerLayout.addView(layout, lpLayout.get());

    final TextView titleView = new TextView(ctx);
    // Using android.R.id.title lets the base onBindView put the title text here, and icon1 below
    // is the id onBindView looks up for the arrow.
    titleView.setId(android.R.id.title);
    titleView.setSingleLine();

    if (v != null) {
      final TextView tv = (TextView) v;
      titleView.setTextColor(tv.getTextColors());
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize());
    } else {
      titleView.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
    }

    layout.addView(titleView, lpTitle.get());

    final ImageView imageView = new ImageView(ctx);
    imageView.setId(android.R.id.icon1);
    imageView.setScaleType(ImageView.ScaleType.CENTER);
    final LPH.LPHRelative lpImg = LPH.relative(LPH.WC, LPH.WC);
    lpImg.addRule(RelativeLayout.CENTER_VERTICAL).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    lpImg.setRightMargin(24);
    outerLayout.addView(imageView, lpImg.get());

    // Clicks on the header reach onClick(View) through this listener, which calls the preference's
    // onClick.
    if (expandable) {
      outerLayout.setFocusable(true);
      outerLayout.setClickable(true);
      outerLayout.setOnClickListener(this);
    }

    // Background drawables are created only from Ice Cream Sandwich on, and updatePrefBg does
    // nothing on older releases. The collapsed gray has alpha 120 against 90 when expanded, so it
    // looks darker.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      ShapeDrawable sd;

      sd = new ShapeDrawable();
      sd.getPaint().setColor(Color.argb(90, 90, 90, 90));
      bgExpanded = sd;

      sd = new ShapeDrawable();
      sd.getPaint().setColor(Color.argb(120, 90, 90, 90));
      bgUnexpanded = sd;
    }

    prefView = outerLayout;
    updatePrefBg();

    cachedView = outerLayout;
    return cachedView;
  }

  @SuppressWarnings("deprecation")
  private void updatePrefBg() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      return;
    }
    if (prefView == null) {
      return;
    }
    prefView.setBackgroundDrawable(exHelper.expanded ? bgExpanded : bgUnexpanded);
  }

  @Override
  public void onClick(View v) {
    onClick();
  }
}
