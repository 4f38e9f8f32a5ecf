/*
 * For each node it is handed through visit, sets two System.UI.VirtualNode attributes that tie a
 * copied node back to its source, but only where that attribute is still absent. LinkToOrgNode
 * becomes the prefix, then "#", then the node ID, and OrgNodeId becomes the node ID. No walk
 * result is kept: reset and setData do nothing and getData returns null.
 * VirtualMapImporter.linkToOrgNode runs it over an imported branch.
 */
package jp.or.solnonia.common.ui.swing.treeviews.handlers;

import jp.or.solnonia.common.util.treemodel.NodeWalker;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class OrgNodeLinker implements NodeVisitor {
	private String linkPrefix;

	OrgNodeLinker(String linkPrefix)
	{
		this.linkPrefix = linkPrefix;
	}

	@Override
	public final void reset() {}
	@Override
	public final void setData(Object visitResult) {}
	@Override
	public final Object getData() { return null; }

	////////////////////////////////////////////////////////////

	@Override
	public final void visitBranch(TWMNode node, NodeWalker walker) {
		// 節点適用前
	}
	@Override
	public final void visitLeaf(TWMNode node, NodeWalker walker) {
		// 節点適用後
	}
	@Override
	public final void visit(TWMNode node) {
		// Values that are already present are kept. With prefix "sub/a.xml" and node ID "n5", the
		// link written is "sub/a.xml#n5".
		if (node.getAttribute("System.UI.VirtualNode", "LinkToOrgNode") == null) {
			// 元ノードへのリンクは取込元マップのパスとノードIDから作る
			node.setAttribute("System.UI.VirtualNode", "LinkToOrgNode",
					 linkPrefix + "#" + node.getId());
		}
		if (node.getAttribute("System.UI.VirtualNode", "OrgNodeId") == null) {
			// 元ノードのIDを保持
			node.setAttribute("System.UI.VirtualNode", "OrgNodeId", node.getId());
		}
	}
}
