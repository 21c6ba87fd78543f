package tiny.lib.misc.ui;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The <code>LPH</code> is used to build layout parameters
 * {@link android.view.ViewGroup.LayoutParams} for views. Each subclass
 * builds params of one exact type. It is convenient for easy creating of
 * layout params for views.
 *
 * @param <C> Type of builder class.
 * @param <T> Type of generated instance of {@link android.view.ViewGroup.LayoutParams} or subclass.
 */
public abstract class LPH<C extends LPH, T extends ViewGroup.LayoutParams> {

    /**
     * FP and MP carry the same Android value (-1) and WC is -2. They are passed straight into the
     * params constructors as width and height.
     */
    public static int FP = ViewGroup.LayoutParams.FILL_PARENT;
    public static int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    public static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Each factory returns a new builder that wraps a new params object. The FP, MP and WC
     * variants set both dimensions to that constant.
     */
    @NotNull
    public static LPHFrame frame(int width, int height) {
        return new LPHFrame(width, height);
    }

    @NotNull
    public static LPHFrame frameFP() {
        return new LPHFrame(FP, FP);
    }

    @NotNull
    public static LPHFrame frameMP() {
        return new LPHFrame(MP, MP);
    }

    @NotNull
    public static LPHFrame frameWC() {
        return new LPHFrame(WC, WC);
    }

    @NotNull
    public static LPHLinear linear(int width, int height) {
        return new LPHLinear(width, height);
    }

    @NotNull
    public static LPHLinear linearFP() {
        return new LPHLinear(FP, FP);
    }

    @NotNull
    public static LPHLinear linearMP() {
        return new LPHLinear(MP, MP);
    }

    @NotNull
    public static LPHLinear linearWC() {
        return new LPHLinear(WC, WC);
    }

    @NotNull
    public static LPHRelative relative(int width, int height) {
        return new LPHRelative(width, height);
    }

    @NotNull
    public static LPHRelative relativeFP() {
        return new LPHRelative(FP, FP);
    }

    @NotNull
    public static LPHRelative relativeMP() {
        return new LPHRelative(MP, MP);
    }

    @NotNull
    public static LPHRelative relativeWC() {
        return new LPHRelative(WC, WC);
    }

    /**
     * The builder changes this one instance in place. get() returns the same object, so setters
     * called after handing it to a view still change that view's params.
     */
    private T mParams;

    /**
     * The params are used as given, without copying, so the caller and the builder share them.
     */
    public LPH(T params) {
        this.mParams = params;
    }

    @NotNull
    public T get() {
        return mParams;
    }

    /**
     * Specifies the height this view is supposed to have.
     *
     * @param height of view to set
     * @return reference to this builder
     */
    @NotNull
    public C setHeight(int height) {
        this.mParams.height = height;
        // An unchecked cast that is correct only when C is the concrete builder type. The
        // subclasses here declare themselves as C, for example LPHFrame extends
        // LPHMargin<LPHFrame, ...>.
        return (C) this;
    }

    /**
     * Specifies the width this view is supposed to have.
     *
     * @param width of parentView to set
     * @return reference to this builder
     */
    @NotNull
    public C setWidth(int width) {
        this.mParams.width = width;
        return (C) this;
    }

    /**
     * Builds FrameLayout.LayoutParams. Margins come from LPHMargin, and gravity is added here.
     */
    public static class LPHFrame extends LPHMargin<LPHFrame, FrameLayout.LayoutParams> {
        public LPHFrame(int width, int height) {
            super(new FrameLayout.LayoutParams(width, height));
        }

        /**
         * Specifies how a child object should be positioned in its frame container.
         * @param gravity specifying Gravity
         * @return reference to this builder
         */
        @NotNull
        public LPHFrame setGravity(int gravity) {
            get().gravity = gravity;
            // Inside this nested class, LPHFrame.this is the current builder, the same object as
            // this.
            return LPHFrame.this;
        }
    }

    /**
     * Builds LinearLayout.LayoutParams, adding gravity and weight to the margin setters.
     */
    public static class LPHLinear extends LPHMargin<LPHLinear, LinearLayout.LayoutParams> {
        public LPHLinear(int width, int height) {
            super(new LinearLayout.LayoutParams(width, height));
        }

        /**
         * Specifies how a child object should be positioned in its linear container.
         * @param gravity specifying Gravity
         * @return reference to this builder
         */
        @NotNull
        public LPHLinear setGravity(int gravity) {
            get().gravity = gravity;
            return LPHLinear.this;
        }

        /**
         * Set the weight.
         *
         * @param weight the weight value
         */
        @NotNull
        public LPHLinear setWeight(float weight) {
            get().weight = weight;
            return LPHLinear.this;
        }
    }

    /**
     * Builds RelativeLayout.LayoutParams. Rules are added to the same params object, so repeated
     * calls accumulate.
     */
    public static class LPHRelative extends LPHMargin<LPHRelative, RelativeLayout.LayoutParams> {
        public LPHRelative(int width, int height) {
            super(new RelativeLayout.LayoutParams(width, height));
        }

        /**
         * Adds the given layout rule and each further rule, all without an anchor.
         *
         * @param verb   a layout rule, such as {@link android.widget.RelativeLayout#CENTER_IN_PARENT}.
         * @param moreRules further layout rules to add
         */
        @NotNull
        public LPHRelative addRules(int verb, @Nullable int... moreRules) {
            get().addRule(verb);
            // The verb is always added, and each extra value is added as a rule without an anchor.
            // Null or an empty array adds only the verb. For example, addRules(CENTER_VERTICAL,
            // ALIGN_PARENT_LEFT) adds both rules.
            if (moreRules != null && moreRules.length > 0) for (int rule : moreRules) {
                get().addRule(rule);
            }
            return LPHRelative.this;
        }

        /**
         * Adds a layout rule to be interpreted by the RelativeLayout. Use one
         * of the public constants to specify a layout rule and the id of another
         * sibling view in the hierarchy.
         * For example,
         * <pre>
         * LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
         * LayoutParams.WRAP_CONTENT);
         * myLayoutParams.addRule(RelativeLayout.ABOVE, R.id.myOtherView);
         * </pre>
         * <p/>
         * To specify a rule that does not require a rule value (such as
         * {@link android.widget.RelativeLayout#CENTER_IN_PARENT}, use the
         * {@link #addRule(int)} signature.
         *
         * @param verb   a layout rule, such as {@link android.widget.RelativeLayout#LEFT_OF}.
         * @param anchor the id of another view to use as an anchor,
         *               or a boolean value (represented as {@link android.widget.RelativeLayout#TRUE}
         *               for rules that don't require a subject; if the value
         *               is something other than 0 or {@link android.widget.RelativeLayout#TRUE}, the rule will be ignored
         */
        @NotNull
        public LPHRelative addRule(int verb, int anchor) {
            get().addRule(verb, anchor);
            return LPHRelative.this;
        }

        /**
         * Adds a layout rule to be interpreted by the RelativeLayout.
         * For example,
         * <pre>
         * LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
         * LayoutParams.WRAP_CONTENT);
         * params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
         * params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         * </pre>
         * <p/>
         * To specify the rule relative to another view, use {@link #addRule(int, int)}.
         *
         * @param verb a layout rule, such as {@link android.widget.RelativeLayout#CENTER_IN_PARENT}.
         */
        @NotNull
        public LPHRelative addRule(int verb) {
            get().addRule(verb);
            return LPHRelative.this;
        }

        /**
         * Sets the alignWithParent flag of the layout params.
         *
         * @param alignWithParent value of the flag
         */
        @NotNull
        public LPHRelative alignWithParent(boolean alignWithParent) {
            get().alignWithParent = alignWithParent;
            return LPHRelative.this;
        }

    }

    /**
     * Restricting T to MarginLayoutParams is what lets the margin fields below be written
     * directly. Values are pixels.
     */
    public static abstract class LPHMargin<C extends LPH, T extends ViewGroup.MarginLayoutParams> extends LPH<C, T> {
        public LPHMargin(T params) {
            super(params);
        }

        /**
         * Sets the margins.
         *
         * @param left   the left margin in pixels
         * @param top    the top margin in pixels
         * @param right  the right margin in pixels
         * @param bottom the bottom margin in pixels
         * @return reference to this builder
         */
        @NotNull
        public C setMargins(int left, int top, int right, int bottom) {
            get().leftMargin = left;
            get().topMargin = top;
            get().rightMargin = right;
            get().bottomMargin = bottom;
            // Same self-type cast as in LPH. All four margins are overwritten, including any that
            // are 0.
            return (C) this;
        }

        /**
         * Sets the bottom margin.
         *
         * @param bottom the bottom margin in pixels
         * @return reference to this builder
         */
        @NotNull
        public C setBottomMargin(int bottom) {
            get().bottomMargin = bottom;
            return (C) this;
        }

        /**
         * Sets the left margin.
         *
         * @param left the left margin in pixels
         * @return reference to this builder
         */
        @NotNull
        public C setLeftMargin(int left) {
            get().leftMargin = left;
            return (C) this;
        }

        /**
         * Sets the right margin.
         *
         * @param right the right margin in pixels
         * @return reference to this builder
         */
        @NotNull
        public C setRightMargin(int right) {
            get().rightMargin = right;
            return (C) this;
        }

        /**
         * Sets the top margin.
         *
         * @param top the top margin in pixels
         * @return reference to this builder
         */
        @NotNull
        public C setTopMargin(int top) {
            get().topMargin = top;
            return (C) this;
        }
    }

    /**
     * There is no static factory for this builder, so the caller supplies the params.
     * WindowManager.LayoutParams has no margins, so only width and height setters apply.
     */
    public static class LPHWManager extends LPH<LPH.LPHWManager, WindowManager.LayoutParams> {
        public LPHWManager(WindowManager.LayoutParams params) {
            super(params);
        }

    }
}
