/*
 * Helpers that walk or adjust Android view hierarchies. setTreeEnabled recurses through a tree,
 * while watchViewTree walks it with an explicit stack and a ViewWatcher callback that can stop the
 * walk, and findViewByTag is built on that walk. The background and padding helpers pick older or
 * newer View APIs by SDK level, and getPadding and setPadding use the same Rect layout so one can
 * feed the other.
 */
package tiny.lib.misc.utils;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ViewUtils {

    /**
     * Returning false ends the whole walk at once; true continues it.
     */
    public interface ViewWatcher {
        public boolean onViewWatch(View view);
    }

    /**
     * Post-order: every child or subtree is set before rootView itself.
     */
    public static void setTreeEnabled(@Nullable ViewGroup rootView, boolean isEnabled) {
        if (rootView == null) { return; }

        final int cc = rootView.getChildCount();
        for (int i = 0; i < cc; i++) {
            View child = rootView.getChildAt(i);
            if (child == null) { continue; }

            if (child instanceof ViewGroup) {
                setTreeEnabled((ViewGroup) child, isEnabled);
            } else {
                child.setEnabled(isEnabled);
            }
        }

        rootView.setEnabled(isEnabled);
    }

    /**
     * The root is visited first, then each group's children in index order; groups are expanded
     * last-pushed first, so the order is neither strictly breadth- nor depth-first. The walk stops
     * everywhere as soon as the watcher returns false.
     */
    public static void watchViewTree(@Nullable View rootView, @NotNull ViewWatcher watcher) {
        if (rootView == null) { return; }

        Stack<ViewGroup> views = new Stack<ViewGroup>();
        if (!watcher.onViewWatch(rootView)) { return; }

        if (rootView instanceof ViewGroup) {
            views.push((ViewGroup) rootView);
        }

        while (!views.empty()) {
            final ViewGroup root = views.pop();

            final int cc = root.getChildCount();

            for (int i = 0; i < cc; i++) {
                View child = root.getChildAt(i);
                if (!watcher.onViewWatch(child)) { return; }
                if (child instanceof ViewGroup) { views.add((ViewGroup) child); }
            }
        }
    }

    @NotNull
    public static <T extends View> T findViewByTag(View rootView, final String tag) {
        final View[] retv = { null };
        watchViewTree(rootView, new ViewWatcher() {
            @Override
            public boolean onViewWatch(@NotNull View view) {
                Object viewTag = view.getTag();
                if (viewTag instanceof String && StrUtils.equals((String) viewTag, tag)) {
                    retv[0] = view;
                    return false;
                }
                return true;
            }
        });
        return (T) retv[0];
    }


    public static void setBackground(@Nullable View view, Drawable bgDrawable) {
        if (view == null) { return; }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(bgDrawable);
        } else {
            //noinspection deprecation
            view.setBackgroundDrawable(bgDrawable);
        }
    }

    /**
     * Fills and returns padding, allocating a Rect when it is null; on API 17 and later left and
     * right hold start and end.
     */
    public static Rect getPadding(@Nullable View view, @Nullable Rect padding) {
        if (padding == null) { padding = new Rect(); }
        if (view == null) { return padding; }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            padding.set(view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
        } else {
            padding.set(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        }
        return padding;
    }

    public static void setPadding(@Nullable View view, @Nullable Rect padding) {
        if (view == null) { return; }

        // A null Rect clears all padding; on API 17 and later left and right are applied as start
        // and end, matching what getPadding stores.
        if (padding == null) {
            view.setPadding(0, 0, 0, 0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setPaddingRelative(padding.left, padding.top, padding.right, padding.bottom);
        } else {
            view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
    }
}
