/*
 * Holds an insertion-ordered map from item name to ChunkExtractor. reset empties the map in place,
 * so the map object that getMap returned earlier stays current.
 */
package jp.or.solnonia.common.system;

import java.util.LinkedHashMap;

import jp.or.solnonia.common.system.file.ChunkExtractor;

public final class ConfirmItemMap
{
	private LinkedHashMap map;

	public ConfirmItemMap()
	{
		this.map = null;
		this.reset();
	}

	public final void reset()
	{
		if(this.map == null) {
			this.map = new LinkedHashMap<String, ChunkExtractor>();
		}
		else {
			this.map.clear();
		}
	}

	public final LinkedHashMap getMap()
	{
		return this.map;
	}
}
