/*
 * Extends the color picker dialog with a grid of preset swatches on one ViewPager page and the
 * custom picker on another, with a tab header. Swatches come from the android entries attribute
 * and are forced opaque. Tapping one commits it through setColor and closes the dialog. When the
 * dialog is bound and the current color is not a swatch, it is appended to the grid.
 */
package com.pelmetix.widgets.preference;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelmetix.app.SwatchesAdapter;
import com.pelmetix.lib.utils.Attrs;
import com.pelmetix.lib.utils.DisplayUtils;
import com.pelmetix.lib.widget.SimplePagerAdapter;
import com.pelmetix.lib.widget.ViewPagerHeader;
import com.pelmetix.widgets.R;

import tiny.lib.misc.utils.ResourceUtils;

public class ColorPickerSwatchesPreference extends ColorPickerPreference implements AdapterView.OnItemClickListener {
	public final static String STR_TAB_SWATCHES = "tab_swatches";
	public final static String STR_TAB_CUSTOM = "tab_custom";
	static {
		ResourceUtils.putDefaultStringValue(STR_TAB_SWATCHES, "Swatches");
		ResourceUtils.putDefaultStringValue(STR_TAB_CUSTOM, "Custom");
	}

	SimplePagerAdapter pagerAdapter;
	LayoutInflater inflater;
	View customPage, swatchesPage;
	GridView swatchesGrid;
	int[] swatches;

	SwatchesAdapter swatchesAdapter;

	public ColorPickerSwatchesPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		swatches = Attrs.getAndroid(context, attrs).getIntArray("entries");
		for (int i = 0; i < swatches.length; i++) {
			// Forces alpha to 0xFF so swatches can equal opaque colors; for example, 0x336699
			// becomes 0xFF336699.
			swatches[i] |= 0xFF000000;
		}
	}

	@Override
	public int getDialogLayoutResource() {
		return R.layout.preference_color_picker_swatches_dialog;
	}

	@Override
	protected View onCreateDialogView() {
		View dialog = super.onCreateDialogView();
		Context ctx = dialog.getContext();
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.pager);
		ViewPagerHeader header = (ViewPagerHeader) dialog.findViewById(R.id.header);

		pagerAdapter = new SimplePagerAdapter(pager, header, true);

		inflater = LayoutInflater.from(ctx);

		// Uses the parent's picker layout, and onBindDialogView binds the parent's views to this
		// page.
		customPage = inflater.inflate(R.layout.preference_color_picker_dialog, null);
		swatchesPage = inflater.inflate(R.layout.preference_color_picker_swatches, null);
		swatchesGrid = (GridView) swatchesPage.findViewById(R.id.grid);
		// Six columns in landscape, four in portrait.
		swatchesGrid.setNumColumns(DisplayUtils.isLandscape() ? 6 : 4);
		swatchesAdapter = new SwatchesAdapter(ctx, swatches);
		swatchesGrid.setAdapter(swatchesAdapter);
		swatchesGrid.setOnItemClickListener(this);

		pagerAdapter.addPage(swatchesPage, ResourceUtils.getCachedResString(STR_TAB_SWATCHES));
		pagerAdapter.addPage(customPage, ResourceUtils.getCachedResString(STR_TAB_CUSTOM));
		pager.setAdapter(pagerAdapter);
		return dialog;
	}

	@Override
	protected void onBindDialogView(View v) {
		// Binds the parent's pickers to the custom page, not to the outer pager view.
		super.onBindDialogView(customPage);

		final int color = getColor();
		int i = 0;
		for (; i < swatches.length; i++) {
			if (color == swatches[i])
				break;
		}
		// No match means the color is appended after the last swatch, so 12 swatches grow to 13.
		// The field keeps the grown array, so the color stays for later openings.
		if (i == swatches.length) {
			int[] grownSwatches = new int[swatches.length + 1];
			grownSwatches[swatches.length] = color;
			System.arraycopy(swatches, 0, grownSwatches, 0, swatches.length);
			swatches = grownSwatches;
			swatchesAdapter.setSwatches(swatches);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items are color Integers; setColor commits at once, and dismiss closes the dialog.
		setColor((Integer) parent.getItemAtPosition(position));
		dismiss();
	}

}
