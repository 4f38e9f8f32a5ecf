/*
 * Callback that receives one NodeLink on each visit call.
 */
package jp.or.solnonia.common.ui;

import jp.or.solnonia.common.util.treemodel.NodeLink;

public interface NodeVisitor {
	public void visit(NodeLink startNode);
}
