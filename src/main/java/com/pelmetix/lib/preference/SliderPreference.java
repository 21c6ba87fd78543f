/*
 * An integer preference whose row shows the current value between an optional prefix and suffix,
 * and whose dialog offers an editable number field, a stepped slider and an optional reset button.
 * While the dialog is open, the slider and text-watcher callbacks keep the field and slider in
 * step and write the pending choice into mNewValue. Only a positive close that the change listener
 * accepts commits it through setValue, which persists it and refreshes the row. Values can be
 * shown scaled by a multiplier with fixed decimals and are parsed back by dividing by it.
 * showDialog must run before onDialogClosed, because it sets the helper the close path uses.
 */
package com.pelmetix.lib.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmetix.lib.controls.StepsSeekBar;
import com.pelmetix.lib.utils.Attrs;
import com.pelmetix.lib.utils.StyledUtils;

import java.util.Locale;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.ui.LPH;
import tiny.lib.misc.utils.ResourceUtils;

public class SliderPreference extends DialogPreference implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextWatcher, IReloadSupport {
    public final static String STR_RESET = "reset";

    static {
        // Registers the fallback label for the reset button under STR_RESET, which
        // onCreateDialogView reads by that key.
        ResourceUtils.putDefaultStringValue(STR_RESET, "Reset");
    }

    /**
     * Attribute names read in init for display scaling and the forced plus sign.
     */
    public final static String ATTR_MULTIPLIER = "displayMultiplier";
    public final static String ATTR_DECIMAL_POINTS = "decimalPoints";
    public final static String ATTR_FORCE_PLUS = "forcePlus";

    /**
     * mValue is the committed value; mNewValue is the pending value edited while the dialog is
     * open. The range defaults of 0 to 20 in steps of 1 hold whenever no attributes override them.
     */
    private int mMinValue = 0, mMaxValue = 20, mStep = 1, mValue, mNewValue;
    private String mWidgetPrefix, mWidgetSuffix;
    private float mDisplayMultiplier;
    private String mDisplayFormat;

    // settings
    private boolean mHideReset, mForcePlus, mUseDisplayMultiplier;

    // text value edit
    private boolean mTextError;
    /**
     * Normal text colors of the edit field, saved on entering the error state so they can be
     * restored when the input becomes valid again.
     */
    private ColorStateList dialogTextColor;
    /**
     * Set while onProgressChanged writes the field, so onTextChanged does not parse the text it
     * just wrote.
     */
    private boolean mIgnoreTextChange;
    /**
     * Stays null when no integer or string default is declared; the reset button is then hidden
     * and onClick does nothing.
     */
    private Integer mDefaultValue;

    // widgets
    private TextView tvWidgetPrefix, tvWidgetValue, tvWidgetSuffix;
    // dialog
    private StepsSeekBar dialogSlider;
    private EditText dialogWidgetValue;
    private TextView dialogWidgetPrefix, dialogWidgetSuffix;

    private PrefManagerHelper prefHelper;

    /**
     * Output of parseValueText: value is the clamped number, isError is true when parsing failed
     * or clamping changed it.
     */
    protected static class ParseResult {
        public Integer value;
        public boolean isError;
    }

    /**
     * Reused for every keystroke; onTextChanged resets both fields before each parse.
     */
    private ParseResult textParseResult = new ParseResult();
    /**
     * Row view returned again by onCreateView while it is detached from any parent.
     */
    private View cachedView;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        TypedValue tv = new TypedValue();
        mDefaultValue = null;
        // A string default is converted by DurationHelper.timeToInt, any integer-typed value is
        // taken from its raw data, and every other type leaves mDefaultValue null.
        if (a.getValue(index, tv) && tv.type != TypedValue.TYPE_NULL) {
            if (tv.type == TypedValue.TYPE_STRING) {
                if (tv.string != null) {
                    mDefaultValue = DurationHelper.timeToInt(tv.string.toString());
                }
            } else if (tv.type >= TypedValue.TYPE_FIRST_INT
                    && tv.type <= TypedValue.TYPE_LAST_INT) {
                mDefaultValue = tv.data;
            }
        }

        // Falls back to 0, so onSetInitialValue always receives an Integer; for example, integer
        // data 15 returns 15 and records 15 as the reset target.
        return mDefaultValue == null ? 0 : mDefaultValue.intValue();
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defValue) {
        int defaultValue = 0;
        if (defValue != null) {
            defaultValue = (Integer) defValue;
        }

        // Restoring reads the persisted int, using the declared default only when nothing is
        // stored yet.
        if (restoreValue) {
            mValue = getPersistedInt(defaultValue);
        } else {
            mValue = defaultValue;
        }
    }


    //---------------------------------------
    // Initialization

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Without attributes the multiplier is never set, so mUseDisplayMultiplier stays false and
        // values show as plain integers.
        if (attrs != null) {
            Attrs.IAttrs attr = Attrs.getExi(context, attrs);
            mMinValue = attr.getInt("minValue", mMinValue);
            mMaxValue = attr.getInt("maxValue", mMaxValue);
            mStep = attr.getInt("step", mStep);

            mWidgetPrefix = attr.getString("prefix");
            mWidgetSuffix = attr.getString("suffix");

            mHideReset = attr.getBoolean("hideReset", false);
            mForcePlus = attr.getBoolean(ATTR_FORCE_PLUS, false);

            float multiplier = attr.getFloat(ATTR_MULTIPLIER, 1.0f);
            int decimalPoints = attr.getInt(ATTR_DECIMAL_POINTS, 0);
            setDisplayMultiplier(multiplier, decimalPoints);
        }
    }

    public void setDisplayMultiplier(float multiplier, int decimalPoints) {
        mDisplayMultiplier = multiplier;
        // Compares with a tolerance instead of equality to absorb float error. For example,
        // multiplier 0.5 with 1 decimal point gives the format "%.1f", so the stored value 7 shows
        // as "3.5".
        mUseDisplayMultiplier = Math.abs(mDisplayMultiplier - 1.0f) > 0.00001;

        if (mUseDisplayMultiplier) {
            mDisplayFormat = "%." + decimalPoints + "f";
        }

        // Does nothing until onCreateView has built the row's text views.
        updateWidget();
    }

    //---------------------------------------


    public int getValue() {
        return mValue;
    }

    /**
     * Also syncs mNewValue, so a dialog reopened after an external change starts from the new
     * value; notifyChanged makes the list rebind the row.
     */
    public void setValue(int value) {
        mValue = value;
        mNewValue = mValue;

        if (shouldPersist()) {
            persistInt(mValue);
        }

        //update summary
        notifyChanged();
    }

    //----------------------------------------------
    // Properties

    public int getMinValue() {
        return mMinValue;
    }

    /**
     * Clamps only the in-memory value; nothing is persisted or redrawn until the next setValue or
     * bind.
     */
    public void setMinValue(int minValue) {
        mMinValue = minValue;
        mValue = correctValue(mValue);
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        mValue = correctValue(mValue);
    }

    public int getStep() {
        return mStep;
    }

    /**
     * Does not re-clamp; the new step reaches the slider at the next dialog bind through
     * onInitSliderRanges.
     */
    public void setStep(int stepVal) {
        mStep = stepVal;
    }

    /**
     * Sets all three values before clamping once, so a temporarily inverted range, such as a new
     * minimum above the old maximum, is never used for clamping.
     */
    public void setValueRange(int minVal, int maxVal, int stepVal) {
        mMinValue = minVal;
        mMaxValue = maxVal;
        mStep = stepVal;
        mValue = correctValue(mValue);
    }

    public void setWidgetPrefix(String value) {
        mWidgetPrefix = value;
        updateWidget();
    }

    public void setWidgetPrefix(int stringResInt) {
        setWidgetPrefix(stringResInt == 0 ? null : getContext().getString(stringResInt));
    }

    public void setWidgetSuffix(String value) {
        mWidgetSuffix = value;
        updateWidget();
    }

    public void setWidgetSuffix(int stringResInt) {
        setWidgetSuffix(stringResInt == 0 ? null : getContext().getString(stringResInt));
    }

    //----------------------------------------------
    // Widget

    protected View onCreateWidgetLayout(ViewGroup parent) {
        // Builds the prefix, value and suffix labels and keeps references to them so updateWidget
        // can refresh them later.
        Context context = getContext();

        LinearLayout result = new LinearLayout(context);
        result.setOrientation(LinearLayout.HORIZONTAL);
        result.setGravity(Gravity.CENTER);
        result.setLayoutParams(LPH.linearFP().get());
        result.setPadding(5, 5, 5, 5);
        result.setMinimumWidth(64);

        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        tvWidgetPrefix = new TextView(context);
        tvWidgetPrefix.setTextAppearance(context, android.R.style.TextAppearance_Medium);

        tvWidgetValue = new TextView(context);
        tvWidgetValue.setTextAppearance(context, android.R.style.TextAppearance_Medium);

        tvWidgetSuffix = new TextView(context);
        tvWidgetSuffix.setTextAppearance(context, android.R.style.TextAppearance_Medium);

        result.addView(tvWidgetPrefix, wrapParams);
        result.addView(tvWidgetValue, wrapParams);
        result.addView(tvWidgetSuffix, wrapParams);

        return result;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // A view that still has a parent is in use elsewhere, so a new one is built instead of
        // reusing it.
        if (cachedView != null && cachedView.getParent() == null) {
            return cachedView;
        }

        View superView = super.onCreateView(parent);

        ViewGroup widgetFrame = (ViewGroup) superView.findViewById(android.R.id.widget_frame);
        View widgetLayout = onCreateWidgetLayout(widgetFrame);
        if (widgetLayout != null) {
            // Clears whatever the base layout placed in the widget frame before inserting this
            // row.
            widgetFrame.removeAllViews();
            widgetFrame.addView(widgetLayout);

            updateWidget();
            widgetFrame.setVisibility(View.VISIBLE);
        }

        cachedView = superView;
        return superView;
    }


    //----------------------
    // Dialog view

    @Override
    protected View onCreateDialogView() {
        Context context = getContext();

        LinearLayout verticalLayout = new LinearLayout(context);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setLayoutParams(LPH.linear(LPH.FP, LPH.WC).get());
        verticalLayout.setPadding(10, 5, 10, 5);

        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
        horizontalLayout.setPadding(0, 0, 0, 5);

        Button resetBtn = new Button(context);
        resetBtn.setText(ResourceUtils.getCachedResString(STR_RESET));
        resetBtn.setOnClickListener(this);
        // Reset is useless without a declared default, so it is hidden in that case as well as
        // when hideReset is set.
        if (mHideReset || mDefaultValue == null) {
            resetBtn.setVisibility(View.GONE);
        }

        dialogWidgetPrefix = new TextView(context);
        dialogWidgetPrefix.setTextAppearance(context, android.R.style.TextAppearance_Medium);


        dialogWidgetValue = new EditText(context);
        StyledUtils.setTextAppearanceWithoutColors(context, dialogWidgetValue, android.R.style.TextAppearance_Medium);
        dialogWidgetValue.addTextChangedListener(this);
        dialogWidgetValue.setMinimumWidth(64);
        // Allows a minus sign on the keyboard only when the range can hold negative values.
        int inputType = mMinValue < 0 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER;
        dialogWidgetValue.setRawInputType(inputType);

        dialogWidgetSuffix = new TextView(context);
        dialogWidgetSuffix.setTextAppearance(context, android.R.style.TextAppearance_Medium);


        horizontalLayout.addView(resetBtn, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // An empty view with weight 1 takes up the free width, which keeps reset at the left and
        // pushes the prefix, field and suffix to the right.
        horizontalLayout.addView(new ImageView(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        horizontalLayout.addView(dialogWidgetPrefix, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        horizontalLayout.addView(dialogWidgetValue, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        horizontalLayout.addView(dialogWidgetSuffix, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LPH.LPHLinear layoutParams = LPH.linear(LPH.FP, LPH.WC);
        verticalLayout.addView(horizontalLayout, layoutParams.get());

        dialogSlider = new StepsSeekBar(context);
        dialogSlider.setOnSeekBarChangeListener(this);
        layoutParams.setMargins(0, 10, 0, 10);
        verticalLayout.addView(dialogSlider, layoutParams.get());

        return verticalLayout;
    }

    /**
     * Called when the dialog view is bound. Override it in subclass if you need to configure slider ranges
     *
     * @param dialogSlider Use to configure ranges
     */
    protected void onInitSliderRanges(StepsSeekBar dialogSlider) {
        // By default passes mMinValue paired with mStep and mMaxValue paired with 0; subclasses
        // override this to supply other points.
        dialogSlider.initRanges(new StepsSeekBar.SeekPoint[]{
                new StepsSeekBar.SeekPoint(mMinValue, mStep),
                new StepsSeekBar.SeekPoint(mMaxValue, 0)
        });
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        updateWidget();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // The ranges are set before updateDialogView, so the slider positions against the current
        // range.
        onInitSliderRanges(dialogSlider);

        updateDialogView();
    }

    private int correctValue(int value) {
        // Clamps into the range inclusively; with the range 0 to 20, -3 becomes 0, 25 becomes 20
        // and 7 stays 7.
        return value < mMinValue ? mMinValue : (value > mMaxValue ? mMaxValue : value);
    }

    private String getFormattedValue(boolean forEdit) {
        return getFormattedValue(mValue, forEdit);
    }

    /**
     * Used to format value for displaying on screen
     *
     * @param forEdit true if the value will be placed into edit field
     */
    protected String getFormattedValue(int value, boolean forEdit) {
        String result;
        if (mUseDisplayMultiplier) {
            // A null locale applies no localization, so the decimal separator is always a dot; for
            // example, 7 times 0.5 with "%.1f" gives "3.5".
            result = String.format((Locale) null, mDisplayFormat, value * mDisplayMultiplier);
        } else {
            result = Integer.toString(value);
        }
        // Zero also gets the sign, so with forcePlus 0 shows as "+0", while negatives keep their
        // own minus sign.
        if (mForcePlus && value >= 0) {
            result = "+" + result;
        }
        return result;
    }

    private void updateWidget() {
        if (tvWidgetPrefix == null) {
            return;
        }

        tvWidgetPrefix.setText(mWidgetPrefix);
        tvWidgetSuffix.setText(mWidgetSuffix);
        tvWidgetValue.setText(getFormattedValue(false));
    }

    private void updateDialogView() {
        if (dialogWidgetPrefix == null) {
            return;
        }

        dialogWidgetPrefix.setText(mWidgetPrefix);
        dialogWidgetSuffix.setText(mWidgetSuffix);

        // This write is not guarded by mIgnoreTextChange, so onTextChanged parses it and sets
        // mNewValue from the displayed text.
        dialogWidgetValue.setText(getFormattedValue(true));

        dialogSlider.setValue(mValue);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Deferred so it runs once the dialog and its window exist; it hides the soft keyboard
        // that the focused edit field would otherwise open. getDialog can still be null at that
        // point, hence the check.
        ExFactory.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                InputMethodManager imm = (InputMethodManager) ExFactory.getSystemService(Context.INPUT_METHOD_SERVICE);
                IBinder wt = dialogWidgetValue.getWindowToken();
                if (wt != null) {
                    imm.hideSoftInputFromWindow(wt, 0);
                    L.e("imm.hideSoftInput()");
                }
            }
        });
    }

    @Override
    protected void showDialog(Bundle state) {
        // Paired with the call in onDialogClosed, which reuses this helper to report that the
        // dialog was hidden.
        prefHelper = PrefManagerHelper.get(getPreferenceManager());
        prefHelper.onDialogVisibilityChanged(this, true);

        // Each dialog session starts its pending value from the committed one.
        mNewValue = mValue;
        super.showDialog(state);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // A listener returning false discards the pending value, leaving mValue and the stored
            // preference unchanged.
            if (callChangeListener(mNewValue)) {
                // saving preference
                setValue(mNewValue);
            }
        } else {
            super.onDialogClosed(positiveResult);
        }
        prefHelper.onDialogVisibilityChanged(this, false);
    }


    @Override
    public void onClick(View v) {
        // The text write is not guarded by mIgnoreTextChange, so onTextChanged parses it and sets
        // mNewValue to the default.
        if (mDefaultValue != null) {
            dialogSlider.setValue(mDefaultValue);
            dialogWidgetValue.setText(getFormattedValue(mDefaultValue, true));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic slider moves are ignored, so setValue calls from the text path do not write
        // back into the field.
        if (!fromUser) {
            return;
        }
        mNewValue = progress;
        mIgnoreTextChange = true;
        dialogWidgetValue.setText(getFormattedValue(progress, true));
        mIgnoreTextChange = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Retries with commas replaced by dots, so "2,5" parses as 2.5; if both attempts fail it
     * throws with the comma-replaced text in the message.
     */
    protected static float parseFloatUni(String v) {
        try {
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            try {
                v = v.replace(',', '.');
                return Float.parseFloat(v);
            } catch (Exception ee) {
                throw new NumberFormatException(v + " cannot be converted to float");
            }
        }
    }

    /**
     * Parses dialog input
     *
     * @param in     Input string
     * @param result Destination; its value is left unchanged when the input cannot be parsed
     */
    protected void parseValueText(String in, ParseResult result) {
        try {
            // Trims the text and drops one leading plus sign, so values shown with forcePlus parse
            // back.
            String text = in.trim();
            if (text.startsWith("+")) {
                text = text.substring(1);
            }
            int value;
            if (mUseDisplayMultiplier) {
                // Undoes the display scaling and rounds to the nearest integer; for example, "3.5"
                // with multiplier 0.5 gives 7.
                value = Math.round(parseFloatUni(text) / mDisplayMultiplier);
            } else {
                value = Integer.parseInt(text);
            }
            result.value = correctValue(value);
            // An out-of-range entry yields the clamped value plus the error flag; with the range 0
            // to 20, "25" gives value 20 and isError true.
            result.isError = result.value != value;
        } catch (Exception e) {
            // Any parse failure, including an empty field, marks an error and leaves value as the
            // caller set it.
            result.isError = true;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mIgnoreTextChange || s == null) {
            return;
        }

        // Presets the error flag and a null value, so a failed parse reads as an error with
        // nothing to apply.
        textParseResult.isError = true;
        textParseResult.value = null;
        parseValueText(s.toString(), textParseResult);

        // The clamped value moves the slider even when the text is flagged as out of range.
        if (textParseResult.value != null) {
            dialogSlider.setValue(textParseResult.value);
        }

        if (textParseResult.isError) {
            // Colors are captured only on the first switch into error; otherwise the red would be
            // saved as the normal color.
            if (!mTextError) {
                dialogTextColor = dialogWidgetValue.getTextColors();
            }
            dialogWidgetValue.setTextColor(Color.RED);
            mTextError = true;
        } else {
            // mNewValue is updated only for valid input, so an erroneous entry keeps the last
            // valid pending value for a positive close.
            mNewValue = textParseResult.value == null ? 0 : textParseResult.value;
            if (mTextError) {
                dialogWidgetValue.setTextColor(dialogTextColor);
                mTextError = false;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void reloadFromPrefs(SharedPreferences sp) {
        // A missing key reads as 0; going through setValue persists the value and refreshes the
        // row.
        setValue(sp.getInt(getKey(), 0));
    }
}
