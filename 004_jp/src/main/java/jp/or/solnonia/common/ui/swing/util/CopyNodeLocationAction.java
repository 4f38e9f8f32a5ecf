/*
 * Copies a location for the tree view's top element to the system clipboard. The text is the bound
 * file path, a '#', then the node's path. For a virtual node, the path comes from its
 * LinkToOrgNode attribute instead. Nothing is copied when the tree lacks active focus, has no top
 * element, or has no bound file path.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * CopyNodeLocationAction.
 * <br /><br />
 *
 */
final class CopyNodeLocationAction extends AbstractAction {

	private static final long serialVersionUID = 6308109700443082558L;

	private TreeViewMenuBar owner;

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	CopyNodeLocationAction(TreeViewMenuBar owner, String name) {
		super(name);
		this.owner = owner;
	}


	/**
	 * @{inherit}
	 *
	 * @param e ActionEvent
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {

		if (!owner.component.isActiveFocus()) {
			return;
		}

		TWMUIViewTreeElemIntf elem = owner.component.getTopElem();
		if (elem == null) {
			return;
		}
		TWMNode node = ((TWMNode) elem.getUserObject());
		String virtualSuffix = "";

		// ノードのパスを取得
		String relPath = DataDirNode.getNodePath(node);
		// A virtual node's own path is replaced by the one it links to, and the "(V)" marker
		// appears only in the debug log, never in the copied text.
		if (DataDirNode.isVirtualNode(node)) {
			relPath = node.getAttribute("System.UI.VirtualNode", "LinkToOrgNode");
			virtualSuffix = "(V)";
		}
		// For example, a bound path of data/tree.xml and a node path of /A/B give
		// data/tree.xml#/A/B on the clipboard.
		String path = owner.component.bindedFilePath;
		if (path == null) {
			return;
		}

		// パス名結合
		path += ("#" + relPath);

		// クリップボードへのコピーを実行
		Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection selection = new StringSelection(path);
		// The same StringSelection serves as both the transferred contents and the clipboard
		// owner.
		systemClipboard.setContents(selection, selection);

		AppEnvironment.logDebug("Copied node location: " + path + virtualSuffix, 1);
	}

}
