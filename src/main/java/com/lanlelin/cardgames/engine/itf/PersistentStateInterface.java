/*
 * Writes state to a DataOutputStream and reads it from a DataInputStream; neither method declares
 * IOException, so implementations must catch it themselves.
 */
package com.lanlelin.cardgames.engine.itf;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface PersistentStateInterface {
	void save(DataOutputStream out);
	
	void load(DataInputStream in);
}
