/*
 * A slider preference that shows its value as a duration formatted by DurationHelper. In the
 * constructor, an optional points attribute is parsed into StepsSeekBar.Points. When points are
 * present, the slider's ranges come from them; otherwise the base class sets them.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.pelmetix.lib.controls.StepsSeekBar;
import com.pelmetix.lib.utils.Attrs;

@SuppressWarnings("unused")
public class InlineDurationPreference extends InlineSliderPreference {
  private DurationHelper durationHelper;

  public InlineDurationPreference(Context ctx, AttributeSet attrs) {
    super(ctx, attrs);
    init(ctx, attrs);
  }

  /**
   * Stays null when attrs is null or has no points string, which selects the base ranges.
   */
  private StepsSeekBar.Points points;

  private void init(Context ctx, AttributeSet attrs) {
    durationHelper = new DurationHelper();

    if (attrs != null) {
      String s = Attrs.getExi(ctx, attrs).getString("points");
      if (s != null) {
        points = StepsSeekBar.Points.parse(s);
      }
    }
  }

  @Override
  protected void onInitSliderRanges(StepsSeekBar slider) {
    if (points == null) {
      super.onInitSliderRanges(slider);
    } else {
      slider.initRanges(points);
    }
  }

  @Override
  protected String getFormattedValue(int value) {
    return durationHelper.getFormattedValue(value, false);
  }
}
