// Stand-in for AndEngine's SVG extension SVGAssetBitmapTextureAtlasSource: an SVG read from the app's
// assets (a full asset path).
package org.anddev.andengine.extension.svg.opengl.texture.atlas.bitmap.source;

import android.content.Context;

import java.io.InputStream;

import org.anddev.andengine.extension.svg.SVGParser;
import org.anddev.andengine.extension.svg.adt.SVG;

/**
 * The asset is parsed when the source is built, so a missing or malformed file throws
 * IllegalArgumentException here, with the cause attached.
 */
public class SVGAssetBitmapTextureAtlasSource extends SVGBaseBitmapTextureAtlasSource {
	public SVGAssetBitmapTextureAtlasSource(final Context pContext, final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
		super(getSVG(pContext, pAssetPath), pTexturePositionX, pTexturePositionY, pWidth, pHeight);
	}

	private static SVG getSVG(final Context pContext, final String pAssetPath) {
		try (InputStream in = pContext.getAssets().open(pAssetPath)) {
			return SVGParser.parseSVGFromInputStream(in, null);
		} catch (final Exception e) {
			throw new IllegalArgumentException("Failed loading SVG in SVGAssetBitmapTextureAtlasSource. AssetPath: " + pAssetPath, e);
		}
	}
}
