/*
 * A category that is always expanded and whose header is an empty View, so its children are listed
 * without visible header content.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("unused")
public class FakePreferenceCategory extends ExPreferenceCategory {

  public FakePreferenceCategory(Context ctx, AttributeSet attrs) {
    super(ctx, attrs);
    this.exHelper.expanded = true;
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    return new View(parent.getContext());
  }
}
