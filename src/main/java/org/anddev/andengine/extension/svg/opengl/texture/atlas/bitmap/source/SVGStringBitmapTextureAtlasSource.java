/*
 * Builds a bitmap texture atlas source from SVG markup held in a string rather than a file or
 * asset. Each constructor parses the string through SVGParser, optionally recoloring it with a
 * color mapper, and hands the parsed SVG to the base class with a texture position and either its
 * natural size, a scale factor or an explicit width and height. The context, markup and mapper are
 * kept so that deepCopy can parse the same string again into a new source. Parsing sits in a
 * static helper because it has to run inside the super call, before any field of this object is
 * assigned.
 */
package org.anddev.andengine.extension.svg.opengl.texture.atlas.bitmap.source;

import android.content.Context;

import org.anddev.andengine.extension.svg.SVGParser;
import org.anddev.andengine.extension.svg.adt.ISVGColorMapper;
import org.anddev.andengine.extension.svg.adt.SVG;
import org.anddev.andengine.util.Debug;

public class SVGStringBitmapTextureAtlasSource extends SVGBaseBitmapTextureAtlasSource {
	// ===========================================================
	// Fields
	// ===========================================================

	private final Context mContext;
	/**
	 * Only the raw markup is kept, not the parsed SVG, so every copy starts from the string again.
	 */
	private final String svgContent;
	private final ISVGColorMapper mSVGColorMapper;

	// ===========================================================
	// Constructors
	// ===========================================================
	public SVGStringBitmapTextureAtlasSource(final Context pContext , final String svgContent, final int pTexturePositionX, final int pTexturePositionY) {
		// Passes no color mapper, so the SVG is parsed without recoloring.
		this(pContext, svgContent, pTexturePositionX, pTexturePositionY, (ISVGColorMapper)null);
	}

	public SVGStringBitmapTextureAtlasSource(final Context pContext, final String svgContent, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
		this(pContext, svgContent, pTexturePositionX, pTexturePositionY, pWidth, pHeight, (ISVGColorMapper)null);
	}

	public SVGStringBitmapTextureAtlasSource(final Context pContext, final String svgContent, final int pTexturePositionX, final int pTexturePositionY, final float pScale) {
		this(pContext, svgContent, pTexturePositionX, pTexturePositionY, pScale, (ISVGColorMapper)null);
	}

	public SVGStringBitmapTextureAtlasSource(final Context pContext, final String svgContent, final int pTexturePositionX, final int pTexturePositionY, final ISVGColorMapper pSVGColorMapper) {
		// getSVG is static because it runs as an argument to super, before this instance's fields
		// exist; on a parse error it hands null to the base class.
		super(getSVG(pContext, svgContent, pSVGColorMapper), pTexturePositionX, pTexturePositionY);
		this.mContext = pContext;
		this.svgContent = svgContent;
		this.mSVGColorMapper = pSVGColorMapper;
	}

	public SVGStringBitmapTextureAtlasSource(final Context pContext, final String svgContent, final int pTexturePositionX, final int pTexturePositionY, final float pScale, final ISVGColorMapper pSVGColorMapper) {
		super(getSVG(pContext, svgContent, pSVGColorMapper), pTexturePositionX, pTexturePositionY, pScale);
		this.mContext = pContext;
		this.svgContent = svgContent;
		this.mSVGColorMapper = pSVGColorMapper;
	}

	public SVGStringBitmapTextureAtlasSource(final Context pContext, final String svgContent, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight, final ISVGColorMapper pSVGColorMapper) {
		super(getSVG(pContext, svgContent, pSVGColorMapper), pTexturePositionX, pTexturePositionY, pWidth, pHeight);
		this.mContext = pContext;
		this.svgContent = svgContent;
		this.mSVGColorMapper = pSVGColorMapper;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public SVGStringBitmapTextureAtlasSource deepCopy() {
		// The copy always uses the width-and-height constructor with the current mWidth and
		// mHeight, so a source built with a scale factor is copied by its resulting size, not by
		// that factor; the string is parsed again for the copy.
		return new SVGStringBitmapTextureAtlasSource(mContext, svgContent, this.mTexturePositionX, this.mTexturePositionY, this.mWidth, this.mHeight, this.mSVGColorMapper);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	// Parse failures are logged and yield null instead of propagating.
	private static SVG getSVG(final Context pContext, final String svgContent, final ISVGColorMapper pSVGColorMapper) {
		try {
			// Any Throwable from parsing, including errors as well as exceptions, is caught below,
			// so a constructor never fails because of bad markup.
			return SVGParser.parseSVGFromString(svgContent, pSVGColorMapper);
		} catch (final Throwable t) {
			Debug.e("Failed loading SVG in SVGStringBitmapTextureAtlasSource from String ", t);
			return null;
		}
	}
}
