/*
 * List entry wrapping one tree node; base of every item kind the renderer draws.
 */
package jp.or.solnonia.common.ui.swing.filelist;

import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ノードの表示
 */
public class NodeItem {

	public TWMNode node;

	public NodeItem(TWMNode node) {
		this.node = node;
	}

}
