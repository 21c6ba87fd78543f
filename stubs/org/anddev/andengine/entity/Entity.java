// Stand-in for AndEngine GLES1's Entity (no drawing): position, z-index, colour, children, update handlers.
package org.anddev.andengine.entity;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;

/**
 * Children and update handlers are copy-on-write lists, as the project's animation threads move
 * sprites and change lists while the engine updates and dispatches on the main thread.
 * Positions are the top-left corner in scene coordinates.
 */
public class Entity implements IEntity {
	private static final Comparator<IEntity> Z_INDEX_ORDER = new Comparator<IEntity>() {
		@Override
		public int compare(final IEntity pA, final IEntity pB) {
			return Integer.compare(pA.getZIndex(), pB.getZIndex());
		}
	};

	protected volatile float mX, mY;
	protected float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	private volatile int mZIndex;
	protected List<IEntity> mChildren;
	private final List<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	@Override
	public float getX() {
		return this.mX;
	}

	@Override
	public float getY() {
		return this.mY;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	@Override
	public int getZIndex() {
		return this.mZIndex;
	}

	@Override
	public void setZIndex(final int pZIndex) {
		this.mZIndex = pZIndex;
	}

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
		this.mAlpha = pAlpha;
	}

	public float getRed() {
		return this.mRed;
	}

	public float getGreen() {
		return this.mGreen;
	}

	public float getBlue() {
		return this.mBlue;
	}

	@Override
	public void attachChild(final IEntity pEntity) {
		if (this.mChildren == null) {
			this.mChildren = new CopyOnWriteArrayList<IEntity>();
		}
		this.mChildren.add(pEntity);
	}

	public int getChildCount() {
		return this.mChildren == null ? 0 : this.mChildren.size();
	}

	public IEntity getChild(final int pIndex) {
		return this.mChildren.get(pIndex);
	}

	/** Stable: children with the same z-index keep their order. */
	public void sortChildren() {
		if (this.mChildren != null) {
			this.mChildren.sort(Z_INDEX_ORDER);
		}
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		for (final IUpdateHandler handler : this.mUpdateHandlers) {
			handler.onUpdate(pSecondsElapsed);
		}
		if (this.mChildren != null) {
			for (final IEntity child : this.mChildren) {
				child.onUpdate(pSecondsElapsed);
			}
		}
	}

	/** Back to white; handlers and children are reset too. */
	@Override
	public void reset() {
		this.setColor(1, 1, 1, 1);
		for (final IUpdateHandler handler : this.mUpdateHandlers) {
			handler.reset();
		}
		if (this.mChildren != null) {
			for (final IEntity child : this.mChildren) {
				child.reset();
			}
		}
	}
}
