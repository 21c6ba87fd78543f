/*
 * A Sprite that holds a list of texture regions and draws whichever one the current index selects,
 * by overriding getTextureRegion. The array constructors start on element 0 and store every
 * region, while the single-region constructors store just one, so setIndex can only select texture
 * 0 for those. Two constructors also record a tag string.
 */
package com.lanlelin.cardgames.engine.view;

import java.util.ArrayList;
import java.util.Arrays;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

/**
 * Sprite with several switchable texture regions
 */
public class CustomSprite extends Sprite {

    /**
     * Stays null unless a constructor taking a tag is used.
     */
    private String tag = null;
    private int index = 0;
    private ArrayList<TextureRegion> textures = new ArrayList<TextureRegion>();

    public CustomSprite(float pX, float pY, float pWidth, float pHeight, TextureRegion pTextureRegion) {
        super(pX, pY, pWidth, pHeight, pTextureRegion);

        textures.add(pTextureRegion);
    }

    public CustomSprite(float pX, float pY, float pWidth, float pHeight, TextureRegion pTextureRegion, String tag) {
        super(pX, pY, pWidth, pHeight, pTextureRegion);

        this.tag = tag;
        textures.add(pTextureRegion);
    }

    public CustomSprite(float pX, float pY, float pWidth, float pHeight, TextureRegion pTextureRegion, RectangleVertexBuffer pRectangleVertexBuffer) {
        super(pX, pY, pWidth, pHeight, pTextureRegion, pRectangleVertexBuffer);

        textures.add(pTextureRegion);
    }

    public CustomSprite(float pX, float pY, float pWidth, float pHeight, TextureRegion[] pTextureRegion) {
        // The array must have at least one element, since element 0 becomes the initial texture.
        super(pX, pY, pWidth, pHeight, pTextureRegion[0]);

        textures.addAll(Arrays.asList(pTextureRegion));
    }

    public CustomSprite(float pX, float pY, float pWidth, float pHeight, TextureRegion[] pTextureRegion, String tag) {
        super(pX, pY, pWidth, pHeight, pTextureRegion[0]);

        this.tag = tag;
        textures.addAll(Arrays.asList(pTextureRegion));
    }

    public CustomSprite(float pX, float pY, TextureRegion pTextureRegion) {
        super(pX, pY, pTextureRegion);

        textures.add(pTextureRegion);
    }

    public CustomSprite(float pX, float pY, TextureRegion pTextureRegion, RectangleVertexBuffer pRectangleVertexBuffer) {
        super(pX, pY, pTextureRegion, pRectangleVertexBuffer);

        textures.add(pTextureRegion);
    }

    public CustomSprite(float pX, float pY, TextureRegion[] pTextureRegion) {
        super(pX, pY, pTextureRegion[0]);

        textures.addAll(Arrays.asList(pTextureRegion));
    }

    @Override
    public TextureRegion getTextureRegion() {
        // Rendering picks up the region at the current index instead of the one passed to the
        // parent constructor.
        return textures.get(index);
    }

    public void setIndex(int index) {
        // An index at or beyond the list size is ignored and the current texture stays.
        if (index < textures.size()) {
            this.index = index;
        }
    }

    @Override
    protected void finalize() throws Throwable {

        super.finalize();
    }

    /**
     * @return the tag
     */
    public String getTag() {
        return tag;
    }
}
