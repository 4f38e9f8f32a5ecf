/*
 * Keyed values: test checks a key, getKeys lists the keys, and setNodeValue writes a value onto a
 * DataDirNode.
 */
package jp.or.solnonia.common.ui.interfaces;

import jp.or.solnonia.common.util.treemodel.DataDirNode;

public interface TWMUITreeDataIntf
{
	public boolean test(final String key);
	public void setNodeValue(final DataDirNode target,final Object value);
	public String[] getKeys();
}
