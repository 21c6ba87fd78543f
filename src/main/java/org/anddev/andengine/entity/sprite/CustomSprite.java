/*
 * Sprite that holds a list of texture regions and reports the one at the current index, so a
 * single sprite can switch between images such as card faces. Constructors that take one region
 * store it as the only entry; array constructors pass the first region to Sprite and keep them
 * all.
 */
package org.anddev.andengine.entity.sprite;

import java.util.ArrayList;
import java.util.Arrays;

import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public class CustomSprite extends Sprite {

	/**
	 * Position in textures of the region returned by getTextureRegion; starts at the first region.
	 */
	private int index = 0;
	private ArrayList<TextureRegion> textures = new ArrayList<TextureRegion>();
	
	public CustomSprite(float pX, float pY, float pWidth, float pHeight,
			TextureRegion pTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTextureRegion);
		textures.add(pTextureRegion);
	}

	public CustomSprite(float pX, float pY, float pWidth, float pHeight,
			TextureRegion pTextureRegion,
			RectangleVertexBuffer pRectangleVertexBuffer) {
		super(pX, pY, pWidth, pHeight, pTextureRegion, pRectangleVertexBuffer);
		textures.add(pTextureRegion);
	}

	/**
	 * pTextureRegions must have at least one element, since an empty array throws
	 * ArrayIndexOutOfBoundsException at pTextureRegions[0].
	 */
	public CustomSprite(float pX, float pY, float pWidth, float pHeight,
			TextureRegion[] pTextureRegions) {
		super(pX, pY, pWidth, pHeight, pTextureRegions[0]);
		textures.addAll(Arrays.asList(pTextureRegions));
	}

	public CustomSprite(float pX, float pY, TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
		textures.add(pTextureRegion);
	}

	public CustomSprite(float pX, float pY, TextureRegion pTextureRegion,
			RectangleVertexBuffer pRectangleVertexBuffer) {
		super(pX, pY, pTextureRegion, pRectangleVertexBuffer);
		textures.add(pTextureRegion);
	}

	public CustomSprite(float pX, float pY, TextureRegion[] pTextureRegions) {
		super(pX, pY, pTextureRegions[0]);
		textures.addAll(Arrays.asList(pTextureRegions));
	}
	
	@Override
	public TextureRegion getTextureRegion() {
		return textures.get(index);
	}
	
	/**
	 * An index at or beyond the list size is ignored, so with three regions setIndex(2) selects
	 * the third and setIndex(3) keeps the current one. A negative value is stored, and
	 * getTextureRegion then throws IndexOutOfBoundsException.
	 */
	public void setIndex(int ind) {
		if (ind < textures.size()) {
			index = ind;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
