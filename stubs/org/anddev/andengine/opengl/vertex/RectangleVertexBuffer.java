// Stand-in for AndEngine GLES1's RectangleVertexBuffer: nothing is drawn, so it holds nothing.
package org.anddev.andengine.opengl.vertex;

public class RectangleVertexBuffer {
}
