/*
 * A preference row that shows a horizontal strip of tappable action icons, each with an optional
 * text label. Callers edit the icons list through the add, insert, remove and clear methods; most
 * of these call notifyChanged so the framework rebinds the row through getView. onCreateView
 * supplies a frame holding an empty horizontal LinearLayout. getView refills that layout from the
 * list, tagging each view with its ActionInfo. Taps come back through onClick and are forwarded to
 * the registered OnClickListener with the icon's id and its current list position. The row itself
 * reports disabled and stores nothing.
 */
package com.lanlelin.cardgames.engine.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelin.LPH;
import com.lanlelin.cardgames.engine.utils.StyledUtils;

import java.util.ArrayList;

public class MultiActionPreference extends Preference implements View.OnClickListener
{
   /**
    * Icons in display order; a list index is the position reported to the listener.
    */
   private ArrayList<ActionInfo> icons;
   /**
    * Row built by onCreateView, reused only while it is detached from any parent.
    */
   private View cachedView;
   /**
    * Zero means icon views get no background.
    */
   private int iconBackgroundResource;
   private OnClickListener onClickListener;

   /**
    * Receives the caller-chosen id of the tapped icon and its index in the list at the moment of
    * the click.
    */
   public static interface OnClickListener
   {
      void onActionClick(int iconId, int position);
   }

   public void setOnClickListener(OnClickListener onClickListener)
   {
      this.onClickListener = onClickListener;
   }

   public void setIconBackgroundResource(int resid)
   {
      this.iconBackgroundResource = resid;
   }

   public MultiActionPreference(Context context, AttributeSet attrs,
         int defStyle)
   {
      super(context, attrs, defStyle);
      init(context, attrs, defStyle);
   }

   public MultiActionPreference(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      init(context, attrs, 0);
   }

   public MultiActionPreference(Context context)
   {
      super(context);
      init(context, null, 0);
   }

   private void init(Context context, AttributeSet attrs, int defStyle)
   {
      this.icons = new ArrayList<ActionInfo>();
   }

   /**
    * Linear scan that returns the first match, or -1 when no icon has that id.
    */
   private int findIcon(final int iconId)
   {
      for (int i = 0, size = icons.size(); i < size; i++) {
         if (icons.get(i).iconId == iconId)
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Appends the action; duplicate ids are kept, but findIcon, removeIcon and isIconExist only
    * ever see the first. Passing false for notifyChanged lets a caller add several icons and
    * redraw once.
    */
   public void addIcon(int iconId, int iconResId, int textResId,
         boolean notifyChanged)
   {
      icons.add(new ActionInfo(iconId, iconResId, textResId));
      if (notifyChanged)
      {
         notifyChanged();
      }
   }

   public void addIcon(int iconId, int iconResId, boolean notifyChanged)
   {
      addIcon(iconId, iconResId, 0, notifyChanged);
   }

   /**
    * The drawable id doubles as the action id, and the icon has no label.
    */
   public void addIcon(int iconResId, boolean notifyChanged)
   {
      addIcon(iconResId, iconResId, notifyChanged);
   }

   /**
    * Every icon uses its drawable id as its action id, and notifyChanged runs at most once, after
    * the whole batch.
    */
   public void addIcons(boolean notifyChanged, final int... iconResIds) {
      for (int iconResId: iconResIds)
      {
         ActionInfo icon = new ActionInfo(iconResId, iconResId, 0);
         icons.add(icon);
      }

      if (notifyChanged)
      {
         notifyChanged();
      }
   }

   /**
    * Removes only the first icon with that id, and redraws only if one was found.
    */
   public void removeIcon(final int iconId)
   {
      final int index = findIcon(iconId);
      if (index >= 0)
      {
         icons.remove(index);
         notifyChanged();
      }
   }

   public boolean isIconExist(final int iconId)
   {
      return findIcon(iconId) >= 0;
   }

   /**
    * The new icon takes the found icon's index and pushes it right: inserting X before B in [A, B,
    * C] gives [A, X, B, C]. If beforeIconId is absent, atEnd chooses between appending and
    * prepending. The row always redraws.
    */
   public void insertIcon(int beforeIconId, int iconId, int iconResId,
         int textResId, boolean atEnd)
   {
      final ActionInfo icon = new ActionInfo(iconId, iconResId, textResId);

      final int beforeIconIdIndex = findIcon(beforeIconId);
      if (beforeIconIdIndex < 0) {
         if (atEnd) {
            icons.add(icon);
         }
         else
         {
            icons.add(0, icon);
         }
      } else {
         icons.add(beforeIconIdIndex, icon);
      }

      notifyChanged();
   }

   public void clearIcons()
   {
      icons.clear();
      notifyChanged();
   }

   @Override
   protected View onCreateView(ViewGroup parent)
   {
      View returnedView;
      // A cached view still attached to a parent cannot be added elsewhere, so a new frame is
      // built in that case.
      if (null != cachedView && null == cachedView.getParent())
      {
         returnedView = cachedView;
      }
      else
      {
         Context context = parent.getContext();

         FrameLayout frameLayout = new FrameLayout(context);
         // The minimum height comes from the theme's listPreferredItemHeight, so the row matches
         // ordinary list rows.
         final int height = (int)StyledUtils.getReferenceDimension(context, android.R.attr.listPreferredItemHeight, 50);
         frameLayout.setMinimumHeight(height);

         {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // getView finds the icon container by this id.
            linearLayout.setId(android.R.id.widget_frame);

            LPH.LPHFrame frameParams = LPH.frameMP();
            frameParams.setGravity(Gravity.CENTER_VERTICAL);
            frameLayout.addView(linearLayout, frameParams.get());
         }
         returnedView = frameLayout;
         cachedView = returnedView;
      }
      return returnedView;
   }

   /**
    * Builds one row of clickable action icons, each optionally with a text label.
    */
   @Override
   public View getView(View convertView, ViewGroup parent)
   {
      // super.getView creates the row through onCreateView when convertView is null. Clearing the
      // old children keeps repeated binds from stacking duplicate icons.
      convertView = super.getView(convertView, parent);
      // remove all view
      LinearLayout linearLayout =
               (LinearLayout)convertView.findViewById(android.R.id.widget_frame);
      linearLayout.removeAllViews();

      if (null == icons)
      {
         return convertView;
      }
      // The first labelled icon decides the layout mode.
      boolean withText = false;
      for (ActionInfo icon: icons)
      {
         if (icon.textResId != 0)
         {
            withText = true;
            break;
         }
      }
      final LPH.LPHLinear linearParamsWithoutWeight =
            LPH.linear(LPH.WC, LPH.MP);
      final LPH.LPHLinear linearParamsWithWeight =
            LPH.linear(LPH.WC, LPH.MP);
      (withText ? linearParamsWithWeight : linearParamsWithoutWeight).setWeight(1);
      (withText ? linearParamsWithWeight : linearParamsWithoutWeight).setWidth(0);
      // Two dp, used as horizontal padding and doubled for vertical padding on each action view.
      final int padding = StyledUtils.fromDp(getContext(), 2);
      Context context = convertView.getContext();
      for (ActionInfo icon: icons)
      {
         final ImageView imageView = new ImageView(context);
         View result = imageView;
         final LPH.LPHLinear linearParams = 0 != icon.textResId ? linearParamsWithWeight : linearParamsWithoutWeight;
         imageView.setImageResource(icon.iconResId);
         imageView.setScaleType(ImageView.ScaleType.CENTER);
         // A labelled icon is wrapped with its TextView in a LinearLayout, and that wrapper
         // becomes the clickable view.
         if (0 != icon.textResId)
         {
            LinearLayout linear = new LinearLayout(context);
            linear.setGravity(Gravity.CENTER_VERTICAL);
            linear.addView(result);
            result = linear;
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setText(icon.textResId);
            // Left gap in raw pixels between the icon and its label.
            textView.setPadding(4, 0, 0, 0);
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            linear.addView(textView);
         }

         if (0 != iconBackgroundResource)
         {
            result.setBackgroundResource(iconBackgroundResource);
         }
         result.setOnClickListener(this);
         result.setFocusable(true);
         result.setClickable(true);
         // The tag lets onClick map the tapped view back to its action.
         result.setTag(icon);
         result.setPadding(padding, padding * 2, padding, padding * 2);
         linearLayout.addView(result, linearParams.get());
      }

      return convertView;
   }

   @Override
   public void onClick(View v)
   {
      Object tag = v.getTag();
      if (null != tag && tag instanceof ActionInfo)
      {
         ActionInfo actionInfo = (ActionInfo)tag;
         OnClickListener onClickListener = this.onClickListener;
         if (null != onClickListener)
         {
            // indexOf compares by identity because ActionInfo does not override equals. The
            // position reflects the list at click time and is -1 if the icon was removed after the
            // row was drawn.
            onClickListener.onActionClick(actionInfo.iconId, icons.indexOf(actionInfo));
         }
      }
   }

   @Override
   public boolean isEnabled()
   {
      // The row itself is not a clickable preference; only the icon views inside it respond to
      // taps.
      return false;
   }

   @Override
   public boolean isPersistent()
   {
      // Nothing is written to shared preferences for this row.
      return false;
   }

   /**
    * Immutable record of one action: the caller's id, the drawable to show, and a label string id,
    * where 0 means no label.
    */
   private static class ActionInfo
   {
      private ActionInfo(int iconId, int iconResId, int textResId)
      {
         super();
         this.iconId = iconId;
         this.iconResId = iconResId;
         this.textResId = textResId;
      }

      public final int iconId;
      public final int iconResId;
      public final int textResId;
   }
}
