// Stand-in for AndEngine's SVG extension SVGParser: checks the document and reads its size (nothing is
// rendered, so the picture stays blank).
package org.anddev.andengine.extension.svg;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.anddev.andengine.extension.svg.adt.ISVGColorMapper;
import org.anddev.andengine.extension.svg.adt.SVG;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Only the root element's width and height are read, units cut off, so "120px" gives 120 and an
 * absent size gives 0; the colour mapper is ignored.
 */
public class SVGParser {
	public static SVG parseSVGFromString(final String pString, final ISVGColorMapper pSVGColorMapper) throws Exception {
		return parse(new InputSource(new StringReader(pString)));
	}

	public static SVG parseSVGFromInputStream(final InputStream pInputStream, final ISVGColorMapper pSVGColorMapper) throws Exception {
		return parse(new InputSource(pInputStream));
	}

	private static SVG parse(final InputSource pInputSource) throws Exception {
		final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pInputSource).getDocumentElement();
		if (!"svg".equals(root.getNodeName())) {
			throw new IllegalArgumentException("Not an SVG document: " + root.getNodeName());
		}
		return new SVG(length(root.getAttribute("width")), length(root.getAttribute("height")));
	}

	private static float length(final String pValue) {
		final String number = pValue.replaceAll("[^0-9.].*$", "");
		return number.isEmpty() ? 0 : Float.parseFloat(number);
	}
}
