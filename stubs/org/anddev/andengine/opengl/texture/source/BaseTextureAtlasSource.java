// Stand-in for AndEngine GLES1's BaseTextureAtlasSource: a source's place on its atlas.
package org.anddev.andengine.opengl.texture.source;

public abstract class BaseTextureAtlasSource {
	protected int mTexturePositionX, mTexturePositionY;

	public BaseTextureAtlasSource(final int pTexturePositionX, final int pTexturePositionY) {
		this.mTexturePositionX = pTexturePositionX;
		this.mTexturePositionY = pTexturePositionY;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "(" + this.mTexturePositionX + "/" + this.mTexturePositionY + ")";
	}
}
