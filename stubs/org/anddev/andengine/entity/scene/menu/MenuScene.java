// Stand-in for AndEngine GLES1's MenuScene (no drawing): a scene of menu items laid out on the camera.
package org.anddev.andengine.entity.scene.menu;

import java.util.ArrayList;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.menu.animator.IMenuAnimator;
import org.anddev.andengine.entity.scene.menu.animator.SlideMenuAnimator;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Items are attached and registered as touch areas in the order added. DOWN or MOVE on an item selects
 * it, UP clicks it (the listener's answer) and unselects it; a touch that misses every item unselects.
 * Clearing the child scene resets that child.
 */
public class MenuScene extends Scene {
	public static interface IOnMenuItemClickListener {
		boolean onMenuItemClicked(MenuScene pMenuScene, IMenuItem pMenuItem, float pMenuItemLocalX, float pMenuItemLocalY);
	}

	private final Camera mCamera;
	private final ArrayList<IMenuItem> mMenuItems = new ArrayList<IMenuItem>();
	private IMenuAnimator mMenuAnimator = new SlideMenuAnimator();
	private IOnMenuItemClickListener mOnMenuItemClickListener;
	private IMenuItem mSelectedMenuItem;

	public MenuScene(final Camera pCamera) {
		this.mCamera = pCamera;
	}

	public void addMenuItem(final IMenuItem pMenuItem) {
		this.mMenuItems.add(pMenuItem);
		this.attachChild(pMenuItem);
		this.registerTouchArea(pMenuItem);
	}

	public int getMenuItemCount() {
		return this.mMenuItems.size();
	}

	public IMenuItem getMenuItem(final int pIndex) {
		return this.mMenuItems.get(pIndex);
	}

	public void setMenuAnimator(final IMenuAnimator pMenuAnimator) {
		this.mMenuAnimator = pMenuAnimator;
	}

	public void setOnMenuItemClickListener(final IOnMenuItemClickListener pOnMenuItemClickListener) {
		this.mOnMenuItemClickListener = pOnMenuItemClickListener;
	}

	public void buildAnimations() {
		// The SlideMenuAnimator this stub provides sets each item's final position at once,
		// centred in a column on the camera, while AndEngine's SlideMenuAnimator moves the items
		// into place over time.
		this.mMenuAnimator.buildAnimations(this.mMenuItems, this.mCamera.getWidth(), this.mCamera.getHeight());
	}

	@Override
	public void clearChildScene() {
		final Scene childScene = this.getChildScene();
		if (childScene != null) {
			childScene.reset();
		}
		super.clearChildScene();
	}

	@Override
	public void reset() {
		super.reset();
		this.select(null);
	}

	private void select(final IMenuItem pMenuItem) {
		if (this.mSelectedMenuItem != null) {
			this.mSelectedMenuItem.onUnselected();
		}
		this.mSelectedMenuItem = pMenuItem;
		if (pMenuItem != null) {
			pMenuItem.onSelected();
		}
	}

	@Override
	protected boolean onAreaTouchedByScene(final TouchEvent pSceneTouchEvent, final ITouchArea pTouchArea, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		final IMenuItem menuItem = (IMenuItem) pTouchArea;
		switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
			case TouchEvent.ACTION_MOVE:
				if (this.mSelectedMenuItem != menuItem) {
					this.select(menuItem);
				}
				return true;
			case TouchEvent.ACTION_UP:
				final boolean handled = this.mOnMenuItemClickListener != null
						&& this.mOnMenuItemClickListener.onMenuItemClicked(this, menuItem, pTouchAreaLocalX, pTouchAreaLocalY);
				this.select(null);
				return handled;
			default:
				this.select(null);
				return false;
		}
	}

	@Override
	protected boolean onSceneTouchedByScene(final TouchEvent pSceneTouchEvent) {
		this.select(null);
		return false;
	}
}
