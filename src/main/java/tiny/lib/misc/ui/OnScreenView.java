package tiny.lib.misc.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.ExFactory;

/**
 * <p/>
 * A helper class that add view on the screen very easy.
 * </p>
 */
public class OnScreenView {

    private int rootX = 0;      // Pixel you want the view to stand in the screen
    private int rootY = 0;      // Pixel you want the view to stand in the screen
    private int rootW = WindowManager.LayoutParams.WRAP_CONTENT;    // Width of view, you can specify WRAP_CONTENT and MATCH_PARENT.
    private int rootH = WindowManager.LayoutParams.WRAP_CONTENT;    // Height of view, you can specify WRAP_CONTENT and MATCH_PARENT.
    private int rootGravity = Gravity.CENTER;   // The start position of view, Gravity.CENTER, Gravity.LEFT, ...
    private int rootExFlags = 0;                // LayoutParams extra flag, look at WindowManager.LayoutParams.FLAG_XXX...
    private float rootVerticalMargin = 0.0f;    // [0-1] Margin
    private float rootHorizontalMargin = 0.0f;  // [0-1] Margin
    private float rootScreenBrightness = -1;    // [0-1] The screen's brightness, -1 means use system's setting
    private float rootButtonBrightness = -1;    // [0-1] The button's brightness, -1 means use system's setting

    private Context context;
    private LinearLayout root;
    private WindowManager windowManager;
    private LayoutInflater layoutInflater;
    private boolean isAttached;
    private boolean clickable;

    public OnScreenView(Context app) {
        this.context = app.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutInflater = LayoutInflater.from(this.context);
        this.root = new LinearLayout(this.context);
        this.root.setBackgroundColor(Color.TRANSPARENT);
    }

    @NotNull
    public WindowManager.LayoutParams getRootLayoutParams() {
        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath, and FLAG_NOT_TOUCH_MODAL
        // lets touches outside the view reach other windows. rootExFlags is OR'd in, so it can add
        // flags but never clear these two.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | rootExFlags;

        // Without a click listener, touches pass through the view
        if (!clickable) {
            // With no click listener every touch passes straight through the overlay.
            // setOnClickListener re-applies the params when this state flips.
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }

        // Argument order is width, height, x, y, type, flags, format. TYPE_SYSTEM_ALERT windows
        // need the SYSTEM_ALERT_WINDOW permission.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                rootW, rootH, rootX, rootY,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                flags, PixelFormat.TRANSLUCENT);

        params.gravity = rootGravity;
        params.verticalMargin = rootVerticalMargin;
        params.horizontalMargin = rootHorizontalMargin;
        params.screenBrightness = rootScreenBrightness;

        // buttonBrightness only exists from API 8 (Froyo), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            params.buttonBrightness = rootButtonBrightness;

        return params;
    }


    /**
     * Display the view if it is not show yet.
     */
    public void show() {
        // A repeated show() does nothing, because adding the same view to the window manager twice
        // throws.
        if (isAttached) {
            return;
        }

        windowManager.addView(root, getRootLayoutParams());
        isAttached = true;
    }

    /**
     * Setters store their values even when detached, and show() picks them up later through
     * getRootLayoutParams. Calls from other threads are reposted to the UI thread and run again
     * there, so isAttached is checked a second time.
     */
    private void updateViewLayout() {
        if (!isAttached) {
            return;
        }

        if (!ExFactory.isOnUiThread()) {
            ExFactory.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateViewLayout();
                }
            });
            return;
        }

        windowManager.updateViewLayout(root, getRootLayoutParams());
    }

    public void setExFlags(int exFlags) {
        this.rootExFlags = exFlags;
        updateViewLayout();
    }

    /**
     * Move the view to the position (x, y).
     *
     * @param x Pixel you want the view to stand in the screen.
     * @param y Pixel you want the view to stand in the screen.
     */
    public void move(int x, int y) {
        this.rootX = x;
        this.rootY = y;
        updateViewLayout();
    }

    /**
     * Call this to resize the view. Use WRAP_CONTENT and MATCH_PARENT to make width or
     * height fits the content or parent.
     *
     * @param w width, WRAP_CONTENT and MATCH_PARENT are allowed
     * @param h height, WRAP_CONTENT and MATCH_PARENT are allowed
     */
    public void resize(int w, int h) {
        this.rootW = w;
        this.rootH = h;
        updateViewLayout();
    }

    public void setGravity(int gravity) {
        this.rootGravity = gravity;
        updateViewLayout();
    }

    public void setMargin(float hMargin, float vMargin) {
        this.rootHorizontalMargin = hMargin;
        this.rootVerticalMargin = vMargin;
        updateViewLayout();
    }

    public void setBrightness(float screenBrightness, float buttonBrightness) {
        // Any negative value becomes -1, which means "use the system setting". For example, -0.3
        // gives -1, while 0.5 is kept as is.
        this.rootScreenBrightness = (screenBrightness < 0.0f) ? -1.0f : screenBrightness;
        this.rootButtonBrightness = (buttonBrightness < 0.0f) ? -1.0f : buttonBrightness;
        updateViewLayout();
    }

    /**
     * Call this method to remove the view from screen.
     */
    public void hide() {
        if (!isAttached) {
            return;
        }

        // Clearing the flag lets a later show() add root again.
        isAttached = false;
        if (root != null) {
            windowManager.removeView(root);
        }
    }


    public void setContentView(@Nullable final View v) {
        // Can be called from any thread. The work is reposted to the UI thread, with v captured as
        // final.
        if (!ExFactory.isOnUiThread()) {
            ExFactory.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setContentView(v);
                }
            });
            return;
        }

        // Old content is removed first, so passing null leaves the overlay empty.
        root.removeAllViews();

        if (v == null) {
            return;
        }

        // The content always fills root in both directions, whatever its own layout params say.
        root.addView(v, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContentView(int layoutId) {
        // Inflating with a null parent drops the layout_* attributes of the XML root. The size
        // then comes from the line above.
        setContentView(layoutInflater.inflate(layoutId, null));
    }

    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        boolean changed = false;
        boolean clickable = (listener != null);

        // Only going from no listener to a listener, or back, changes the window flags. Swapping
        // one listener for another skips the layout update.
        if (clickable != this.clickable) {
            changed = true;
        }

        this.clickable = clickable;
        this.root.setClickable(this.clickable);
        this.root.setOnClickListener(listener);

        if (changed) {
            updateViewLayout();
        }
    }

    /**
     * Find view by specify it's id in the xml layout.
     *
     * @param id View's id in the layout.
     * @return The view find in layout, or null.
     */
    @Nullable
    public <T extends View> T findViewByIdEx(int id) {
        if (root == null) {
            return null;
        }

        return root.findViewById(id);
    }

    @Nullable
    public <T extends View> T getView() {
        if (root == null) {
            return null;
        }

        // setContentView keeps at most one child, so child 0 is the content. A wrong T fails with
        // ClassCastException in the caller.
        if (root.getChildCount() < 1) {
            return null;
        }

        //noinspection unchecked
        return (T) root.getChildAt(0);
    }

    /**
     * Returns the default display of this view's window manager.
     */
    public Display getDefaultDisplay() {
        return windowManager.getDefaultDisplay();
    }


}
