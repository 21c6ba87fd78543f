/*
 * Clickable square sprite button tied to a scene. initSprite builds the sprite with a touch
 * handler. A press marks the sprite grabbed, and a release after that press calls the scene's
 * clickButton with the sprite's tag, but only while the button is enabled and the scene allows
 * actions. setEnabled switches the sprite to frame 0 when enabled and to frame 1 when disabled.
 */
package com.lanlelin.cardgames.engine.view;

import com.lanlelin.cardgames.engine.itf.SceneParametersInterface;

import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Button {
  CustomSprite sprite = null;
  String tag;
  TextureRegion[] textures;
  private boolean enabled = true;
  private final SceneParametersInterface sceneParameters;

  public Button(final SceneParametersInterface sceneParameters, String _tag, TextureRegion[] texture) {
    this.sceneParameters = sceneParameters;
    tag = _tag;
    textures = texture;
  }

  public CustomSprite getSprite() {
    return sprite;
  }

  public void setSprite(CustomSprite s) {
    sprite = s;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public TextureRegion[] getTextures() {
    return textures;
  }

  public void setTextures(TextureRegion[] textures) {
    this.textures = textures;
  }
  
  /**
   * Needs a sprite already set by initSprite or setSprite, since it changes that sprite's frame.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    this.getSprite().setIndex(enabled ? 0 : 1);
  }
  
  public boolean isEnabled() {
    return this.enabled;
  }
  
  // the sprite is square: pSize is used for both width and height, pIgnored is not used
  public void initSprite(final float pX, final float pY, int pSize, int pIgnored, final TextureRegion[] pTextureRegionList, final String tag) {
    sprite = new CustomSprite(pX, pY, (float) pSize, (float) pSize, pTextureRegionList, tag) {
      boolean mGrabbed = false;
      CustomSprite self = this;

      @Override
      public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        switch (pSceneTouchEvent.getAction()) {
          case TouchEvent.ACTION_DOWN:
            mGrabbed = true;
            break;
          case TouchEvent.ACTION_UP:
            // A release without an earlier press on this sprite is ignored, and the grab is
            // cleared before the click is sent.
            if (mGrabbed) {
              mGrabbed = false;
              String tag = self.getTag();
              if (Button.this.isEnabled() && Button.this.sceneParameters.isEnableActions()) {
                Button.this.sceneParameters.clickButton(tag);
              }
            }
            break;
        }
        // Every touch is reported as handled.
        return true;
      }
    };
  }
}
