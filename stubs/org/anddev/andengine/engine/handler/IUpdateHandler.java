// Stand-in for AndEngine GLES1's IUpdateHandler: something the engine or an entity updates each tick.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
