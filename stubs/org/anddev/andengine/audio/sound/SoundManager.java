// Stand-in for AndEngine GLES1's SoundManager: keeps the loaded sounds.
package org.anddev.andengine.audio.sound;

import java.util.ArrayList;

public class SoundManager {
	private final ArrayList<Sound> mSounds = new ArrayList<Sound>();

	void add(final Sound pSound) {
		this.mSounds.add(pSound);
	}

	public void releaseAll() {
		this.mSounds.clear();
	}
}
