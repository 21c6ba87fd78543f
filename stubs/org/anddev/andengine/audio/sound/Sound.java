// Stand-in for AndEngine GLES1's Sound: a loaded sound; playing it makes no noise here.
package org.anddev.andengine.audio.sound;

public class Sound {
	public void play() {
	}
}
