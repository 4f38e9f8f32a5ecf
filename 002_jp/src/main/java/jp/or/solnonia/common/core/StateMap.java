/*
 * Wraps one insertion-ordered map that reset empties in place instead of replacing it, so a map
 * obtained from getMap stays the live instance.
 */
package jp.or.solnonia.common.core;

import java.util.LinkedHashMap;

public final class StateMap {
	private LinkedHashMap mapOfState = null;

	public StateMap() {
		reset();
	}

	public final void reset() {
		if(mapOfState==null) mapOfState = new LinkedHashMap(); else mapOfState.clear();
	}
	
	public final LinkedHashMap getMap() {
		return mapOfState;
	}
}
