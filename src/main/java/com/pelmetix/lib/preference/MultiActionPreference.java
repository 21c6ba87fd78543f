/*
 * Shows a row of tappable action icons, some with a text label, inside one preference item.
 * Callers edit the icons list with the add, insert, remove and clear methods, most of which call
 * notifyChanged so the row is redrawn. onCreateView builds a root holding an empty horizontal
 * frame, and getView refills that frame from icons on every bind. Each item view carries its
 * ActionInfo as its tag, which lets onClick pass the action id and current index to the registered
 * OnClickListener.
 */
package com.pelmetix.lib.preference;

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

import com.pelmetix.lib.utils.StyledUtils;

import java.util.ArrayList;

import tiny.lib.misc.ui.LPH;

/**
 * 多个图标水平排列组成的Preference，类似与Action Bar的一行
 */
public class MultiActionPreference extends Preference implements View.OnClickListener {

    /**
     * One action: iconId is matched by lookups and reported on click, iconResId is the drawable
     * shown, and a textResId of 0 means no label.
     */
    private static class ActionInfo {
        public final int iconId, iconResId, textResId;

        private ActionInfo(int iconId, int iconResId, int textResId) {
            this.iconId = iconId;
            this.iconResId = iconResId;
            this.textResId = textResId;
        }
    }

    /**
     * Actions in display order; adding never checks ids for duplicates, so lookups by id find the
     * first match.
     */
    private ArrayList<ActionInfo> icons;
    private OnClickListener onClickListener;
    private int iconBackgroundResource;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    public void setIconBackgroundResource(int iconBackgroundResource) {
        this.iconBackgroundResource = iconBackgroundResource;
    }

    public MultiActionPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }


    public MultiActionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }


    public MultiActionPreference(Context context) {
        super(context);
        init(context, null, 0);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        icons = new ArrayList<ActionInfo>();
    }


    /** 返回icons中对应iconId的Index */
    private int findIcon(int iconId) {
        // Linear scan that returns the first index whose iconId matches, or -1, which removeIcon,
        // isIconExist and insertIcon treat as absent.
        final int size = icons.size();
        for (int i = 0; i < size; ++i) {
            if (icons.get(i).iconId == iconId) return i;
        }
        return -1;
    }


    public void addIcon(int iconId, int iconResId, int textResId, boolean updateNow) {
        icons.add(new ActionInfo(iconId, iconResId, textResId));
        if (updateNow) notifyChanged();
    }


    public void addIcon(int iconId, int iconResId, boolean updateNow) {
        addIcon(iconId, iconResId, 0, updateNow);
    }


    public void addIcon(int iconResId, boolean updateNow) {
        addIcon(iconResId, iconResId, updateNow);
    }


    /**
     * The varargs parameter shadows the field, hence this.icons; each value serves as both id and
     * drawable, and notifyChanged runs once after all are added.
     */
    public void addIcons(boolean updateNow, int... icons) {
        for (final int idRes : icons) {
            ActionInfo info = new ActionInfo(idRes, idRes, 0);
            this.icons.add(info);
        }
        if (updateNow) notifyChanged();
    }


    /**
     * Removes only the first action with this id, and redraws only if one was found.
     */
    public void removeIcon(int id) {
        int pos = findIcon(id);
        if (pos >= 0) {
            icons.remove(pos);
            notifyChanged();
        }
    }


    public boolean isIconExist(int id) {
        return findIcon(id) >= 0;
    }


    /**
     * Inserts before the first action with beforeId; if there is none, append picks the end of the
     * list and otherwise the front.
     */
    public void insertIcon(int beforeId, int iconId, int iconResId, int textResId, boolean append) {
        ActionInfo info = new ActionInfo(iconId, iconResId, textResId);
        int pos = findIcon(beforeId);
        if (pos < 0) {
            if (append) {
                icons.add(info);
            } else {
                icons.add(0, info);
            }
        } else {
            icons.add(pos, info);
        }
        notifyChanged();
    }


    public void clearIcons() {
        icons.clear();
        notifyChanged();
    }


    /**
     * Root view from the last onCreateView, reused while it has no parent.
     */
    private View cachedView;


    @Override
    protected View onCreateView(ViewGroup parent) {
        // A cached root that is still attached to a parent cannot be added again, so a fresh root
        // is built and replaces the cache.
        if (cachedView != null) {
            if (cachedView.getParent() == null) return cachedView;
        }
        Context c = parent.getContext();
        FrameLayout root = new FrameLayout(c);
        // Minimum height comes from the theme's listPreferredItemHeight, with 50 passed as the
        // default.
        int min = (int) StyledUtils.getReferenceDimension(c, android.R.attr.listPreferredItemHeight,
                50.0F);
        root.setMinimumHeight(min);
        LinearLayout frame = new LinearLayout(c);
        frame.setOrientation(LinearLayout.HORIZONTAL);
        frame.setId(android.R.id.widget_frame);

        LPH.LPHFrame lph = LPH.frameMP();
        lph.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(frame, lph.get());
        cachedView = root;
        return root;
    }


    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = super.getView(convertView, parent);
        LinearLayout frame = (LinearLayout) view.findViewById(android.R.id.widget_frame);
        // The root may come back from the cache with earlier icons inside, so the frame is emptied
        // before being rebuilt.
        frame.removeAllViews();

        if (icons == null) return view;

        // 检查是否有图标带Text
        boolean withText = false;
        for (ActionInfo info : icons) {
            if (info.textResId != 0) {
                withText = true;
                break;
            }
        }
        // Both parameter sets start alike, and only the one picked below gets weight 1 and width
        // 0. Example: with three actions of which one is labelled, only that labelled item takes
        // weight 1 while the two icon-only items keep their own width; with no labels, all three
        // share the row equally.
        LPH.LPHLinear labelledParams = LPH.linear(LPH.WC, LPH.MP);
        LPH.LPHLinear iconOnlyParams = LPH.linear(LPH.WC, LPH.MP);
        LPH.LPHLinear item = null;
        if (withText) {
            item = labelledParams;
        } else {
            item = iconOnlyParams;
        }
        item.setWeight(1.0F);
        item.setWidth(0);

        int pad = StyledUtils.fromDp(2);

        Context c = view.getContext();
        for (ActionInfo info : icons) {
            ImageView icon = new ImageView(c);
            View itemView = icon;

            icon.setImageResource(info.iconResId);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            // A labelled action wraps its icon and a TextView of at most two lines in a centred
            // horizontal container, which then becomes the item view.
            if (info.textResId == 0) {
                item = iconOnlyParams;
            } else {
                item = labelledParams;

                LinearLayout container = new LinearLayout(c);
                container.setGravity(Gravity.CENTER_VERTICAL);
                container.addView(itemView);

                TextView text = new TextView(c);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                text.setText(info.textResId);
                text.setPadding(4, 0, 0, 0);

                final int MAX_LINES = 2;
                text.setMaxLines(MAX_LINES);
                text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                container.addView(text);
                itemView = container;
            }
            // Background, listener, tag and padding go on the item view, which is the container
            // for labelled actions, so the whole cell takes taps; vertical padding is twice the
            // horizontal.
            if (iconBackgroundResource != 0) itemView.setBackgroundResource(iconBackgroundResource);

            itemView.setOnClickListener(this);
            itemView.setFocusable(true);
            itemView.setClickable(true);
            itemView.setTag(info);
            itemView.setPadding(pad, pad * 2, pad, pad * 2);
            frame.addView(itemView, item.get());
        }
        return view;
    }


    @Override
    public boolean isPersistent() {
        return false;
    }


    @Override
    public boolean isEnabled() {
        // Reports the preference as disabled, so taps are handled by the item views' own listeners
        // rather than by the row.
        return false;
    }


    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof ActionInfo) {
            final ActionInfo info = (ActionInfo) tag;
            if (onClickListener != null) {
                // ActionInfo does not override equals, so indexOf matches by identity and gives
                // the current position, or -1 if the action was removed after this view was built.
                onClickListener.onActionClick(info.iconId, icons.indexOf(info));
            }
        }
    }

    public interface OnClickListener {

        public void onActionClick(int actionId, int actionIndex);
    }

}
