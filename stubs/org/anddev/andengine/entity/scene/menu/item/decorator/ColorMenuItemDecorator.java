// Stand-in for AndEngine GLES1's ColorMenuItemDecorator (no drawing): colours the wrapped item by
// whether it is selected.
package org.anddev.andengine.entity.scene.menu.item.decorator;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;

/** Takes the wrapped item's id and size; moving it moves the wrapped item. */
public class ColorMenuItemDecorator extends Shape implements IMenuItem {
	private final IMenuItem mMenuItem;
	private final float mSelectedRed, mSelectedGreen, mSelectedBlue;
	private final float mUnselectedRed, mUnselectedGreen, mUnselectedBlue;

	public ColorMenuItemDecorator(final IMenuItem pMenuItem, final float pSelectedRed, final float pSelectedGreen, final float pSelectedBlue,
			final float pUnselectedRed, final float pUnselectedGreen, final float pUnselectedBlue) {
		// Unlike AndEngine's decorator, which asks the wrapped item for its position, size and hit
		// test on every call, this stub copies them once here, so later changes to the wrapped
		// item's size are not seen.
		super(pMenuItem.getX(), pMenuItem.getY(), pMenuItem.getWidth(), pMenuItem.getHeight());
		this.mMenuItem = pMenuItem;
		this.mSelectedRed = pSelectedRed;
		this.mSelectedGreen = pSelectedGreen;
		this.mSelectedBlue = pSelectedBlue;
		this.mUnselectedRed = pUnselectedRed;
		this.mUnselectedGreen = pUnselectedGreen;
		this.mUnselectedBlue = pUnselectedBlue;
		this.onUnselected();
	}

	public IMenuItem getDecoratedMenuItem() {
		return this.mMenuItem;
	}

	@Override
	public int getID() {
		return this.mMenuItem.getID();
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		super.setPosition(pX, pY);
		this.mMenuItem.setPosition(pX, pY);
	}

	@Override
	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
		this.mMenuItem.setBlendFunction(pSourceBlendFunction, pDestinationBlendFunction);
	}

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		super.setColor(pRed, pGreen, pBlue, pAlpha);
		this.mMenuItem.setColor(pRed, pGreen, pBlue, pAlpha);
	}

	@Override
	public void onSelected() {
		this.setColor(this.mSelectedRed, this.mSelectedGreen, this.mSelectedBlue, 1);
		this.mMenuItem.onSelected();
	}

	@Override
	public void onUnselected() {
		this.setColor(this.mUnselectedRed, this.mUnselectedGreen, this.mUnselectedBlue, 1);
		this.mMenuItem.onUnselected();
	}

	@Override
	public void reset() {
		super.reset();
		this.onUnselected();
	}
}
