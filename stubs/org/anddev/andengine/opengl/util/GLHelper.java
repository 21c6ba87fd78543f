// Stand-in for AndEngine GLES1's GLHelper: GL state switches (nothing here draws, so it is reached only
// if a GL is at hand).
package org.anddev.andengine.opengl.util;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {
	public static void enableDither(final GL10 pGL) {
		if (pGL != null) {
			pGL.glEnable(GL10.GL_DITHER);
		}
	}
}
