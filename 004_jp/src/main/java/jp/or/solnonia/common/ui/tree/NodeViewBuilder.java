/*
 * Builds the view tree for a data tree during a NodeWalker traversal by attaching a view element
 * to each node. visitBranch creates or reuses a TreeViewElement for a directory node, copies node
 * attributes into view flags, and moves legacy child nodes into attributes. visitLeaf wraps a leaf
 * in a TreeNodeView and appends it to its parent's view element. Both look up the parent's view
 * element, so each parent must be visited as a branch before its children. Links held by a branch
 * are bound to the walker's visited map.
 */
package jp.or.solnonia.common.ui.tree;

import java.util.HashMap;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeWalker;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.StringNode;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeType;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeVisitor;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ノードを表示用ツリーノードとしてロードするためのBuilderクラス
 * 
 */
public final class NodeViewBuilder implements NodeVisitor {

	/**
	 * The visitor carries no data: setData ignores its argument and getData returns null.
	 */
	@Override
	public final void setData(Object obj) {
		// nop
	}

	@Override
	public final Object getData() {
		return null;
	}

	@Override
	public final void reset() {
		// nop
	}

	@Override
	public final void visitLeaf(TWMNode node, NodeWalker rootNode) {
		// The TreeNodeView is registered on the node before it is attached, so the node and its
		// view refer to each other.
		final TreeNodeView nodeViewElem = new TreeNodeView(node);
		node.setViewElement(nodeViewElem);

		nodeViewElem.setEditable(true);

		// 親ノードとリンクを張ります。
		final DataDirNode dirNode = node.getParent();
		// The parent must already have a view element from visitBranch, and the cast assumes it is
		// a TreeViewElement.
		final TreeViewElement dirViewElem = (TreeViewElement) dirNode.getViewElement();

		// 親ノードのView Elemにノードを追加します。
		dirViewElem.addChildElement(nodeViewElem);

		nodeViewElem.setParentElem(dirViewElem);
	}

	@Override
	public final void visit(TWMNode node) {
		// nop
	}

	@Override
	public final void visitBranch(TWMNode node, NodeWalker walkerObj) {

		// Only a node with links is cast to DataDirNode here. Each link is given the walker's
		// visited map even when that map is null; a null map is only logged.
		if (node != null && node.hasLinks()) {
			// リンクをたどります。
			final DataDirNode linkedNode = (DataDirNode) node;
			final NodeLink[] linkList = linkedNode.getLinks();
			if (linkList != null) {
				// ノードが保持しているリンクにID-ノード表を関連付けます。
				final HashMap map = walkerObj.getVisited();
				if (map == null) {
					AppEnvironment.logDebug(
							"binding id-node map to innerLink obj failed.", 1);
				} else {
					AppEnvironment.logDebug(
							"binding id-node map to innerLink obj succeeded.",
							1);
				}
				for (final NodeLink element : linkList) {
					final NodeLink link = element;
					link.setIdNodeMap(map);
				}
			}
		}

		// A node with a parent is a nested directory, and a node without one is treated as the
		// root.
		if (node.getParent() != null) {
			convertLegacyLinks(node);

			final DataDirNode dirNode = (DataDirNode) node;

			boolean exists = true;
			// An element made earlier for this node is reused and only refreshed, so a second
			// visit does not add the node to its parent twice.
			TreeViewElement dirViewElem = (TreeViewElement) dirNode.getViewElement();
			if (dirViewElem == null) {
				exists = false;
				dirViewElem = new TreeViewElement(dirNode);
			}
			applyNodeFlags(dirViewElem, node);

			node.setViewElement(dirViewElem);
			dirViewElem.setEditable(true);

			// 既に作成されていない場合新規に関連付けを行います。
			if (!exists) {
				// Attaching to the parent needs the parent's view element, which exists only if
				// the parent branch was visited first.
				final DataDirNode parentNode = dirNode.getParent();
				final TreeViewElement parentView = (TreeViewElement) parentNode.getViewElement();
				parentView.addChildElement(dirViewElem);
				dirViewElem.setParentElem(parentView);
			}
		} else {
			// 親を持たないノードはルートとして新しくViewElementを作成します。
			final TWMUIViewTreeElemIntf rootViewElem = new TreeViewElement((DataDirNode) node);
			node.setViewElement(rootViewElem);
			rootViewElem.setEditable(true);

			final DataDirNode dirNode = (DataDirNode) node;

			applyNodeFlags(rootViewElem, node);
			convertLegacyLinks(node);

			// A root with a TWMAttr child is marked as an attribute node, and one with a TWMCtnr
			// child as a container node; either mark makes it undeletable. Both checks run, so a
			// root can get both marks.
			if (dirNode.getChildByName("TWMAttr") != null) {
				((TreeViewElement) rootViewElem).setAttributeNode(true);
				((TreeViewElement) rootViewElem).setDeletable(false);
			}
			if (dirNode.getChildByName("TWMCtnr") != null) {
				((TreeViewElement) rootViewElem).setContainerNode(true);
				((TreeViewElement) rootViewElem).setDeletable(false);
			}
			// A TWMExp child is folded into the System.UI Expression attribute and then removed.
			// If the child is not a string node, the attribute is set to null. A failed removal is
			// only printed, and by then the attribute has already been set.
			if (dirNode.getChildByName("TWMExp") != null) {
				String expression = null;
				final TWMNode expNode = dirNode.getChildByName("TWMExp");
				if (expNode.getNodeType() == NodeType.TWMString) {
					expression = ((StringNode) expNode).getValue();
				}
				dirNode.setAttribute("System.UI", "Expression", expression);
				try {
					dirNode.removeChildByName("TWMExp");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * ノードの属性をビュー要素に設定します。
	 */
	private static void applyNodeFlags(TWMUIViewTreeElemIntf elem, TWMNode node) {
		// Four boolean attributes map to flags: System.Link.UpdateCheck Enable to drop target,
		// System.Comment Show to checked, System.Comment Enable to read-only, and System.UI
		// VirtualNode to locked.
		elem.setDropTarget(node.getBoolAttribute("System.Link.UpdateCheck",
				"Enable"));
		elem.setChecked(node.getBoolAttribute("System.Comment",
				"Show"));
		elem.setReadOnly(node.getBoolAttribute("System.Comment",
				"Enable"));
		elem.setLocked(node.getBoolAttribute("System.UI",
				"VirtualNode"));

		AppEnvironment.logDebug("", 3);
	}

	/**
	 * 旧形式で記録されているURL/FileLinkを、 新しい System.Link::URLLink, FileLink
	 * 属性に変換します。
	 */
	private static void convertLegacyLinks(TWMNode node) {
		// Leaves are skipped, so only directory nodes are converted.
		if (node.isLeaf())
			return;

		final DataDirNode dirNode = (DataDirNode) node;
		StringNode urlAttr = StringNode.getStringChild(dirNode,
				"__TWMEXT_URLLink");
		StringNode fileAttr = StringNode.getStringChild(dirNode,
				"__TWMEXT_FileLink");

		if (urlAttr != null) {
			AppEnvironment.logDebug(
					"URLLink convert to new format:" + urlAttr.getValue(), 1);
			// The attribute is written before the old child is removed, so if removal throws, the
			// value exists in both places.
			dirNode.setAttribute("System.Link", "URLLink",
					urlAttr.getValue());
			try {
				dirNode.removeChildByName("__TWMEXT_URLLink");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (fileAttr != null) {
			AppEnvironment.logDebug(
					"FileLink convert to new format:" + fileAttr.getValue(), 1);
			dirNode.setAttribute("System.Link", "FileLink",
					fileAttr.getValue());
			try {
				dirNode.removeChildByName("__TWMEXT_FileLink");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
