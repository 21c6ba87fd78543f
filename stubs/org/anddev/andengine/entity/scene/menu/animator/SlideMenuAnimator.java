// Stand-in for AndEngine GLES1's SlideMenuAnimator (no drawing, so no slide): the items are placed at
// once in a column centred on the camera, in the order added, each centred on the widest.
package org.anddev.andengine.entity.scene.menu.animator;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.menu.item.IMenuItem;

public class SlideMenuAnimator implements IMenuAnimator {
	private static final float SPACING = 1;

	@Override
	public void buildAnimations(final ArrayList<IMenuItem> pMenuItems, final float pCameraWidth, final float pCameraHeight) {
		float maxWidth = 0, totalHeight = 0;
		for (final IMenuItem item : pMenuItems) {
			maxWidth = Math.max(maxWidth, item.getWidth());
			totalHeight += item.getHeight();
		}
		totalHeight += SPACING * Math.max(0, pMenuItems.size() - 1);
		final float baseX = (pCameraWidth - maxWidth) / 2;
		float y = (pCameraHeight - totalHeight) / 2;
		for (final IMenuItem item : pMenuItems) {
			item.setPosition(baseX + (maxWidth - item.getWidth()) / 2, y);
			y += item.getHeight() + SPACING;
		}
	}
}
