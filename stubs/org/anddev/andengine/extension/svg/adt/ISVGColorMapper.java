// Stand-in for AndEngine's SVG extension ISVGColorMapper: maps an SVG's colours as it is parsed (the
// project passes none).
package org.anddev.andengine.extension.svg.adt;

public interface ISVGColorMapper {
}
