// Stand-in for AndEngine GLES1's IEntity (no drawing): a node of the scene tree.
package org.anddev.andengine.entity;

public interface IEntity {
	float getX();

	float getY();

	void setPosition(float pX, float pY);

	int getZIndex();

	void setZIndex(int pZIndex);

	void setColor(float pRed, float pGreen, float pBlue, float pAlpha);

	void attachChild(IEntity pEntity);

	void onUpdate(float pSecondsElapsed);

	void reset();
}
