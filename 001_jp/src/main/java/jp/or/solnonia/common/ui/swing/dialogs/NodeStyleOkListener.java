/*
 * Applies node style edits when OK is pressed. When a tree view is set, it first records an undo
 * backup, then lets the style panel save onto the dialog's node. For a multi-selection, it also
 * copies that node's line, fill and title colours to every other visible node in the set. Without
 * a tree view, nothing is saved and the condition is only logged. The dialog is hidden in every
 * case.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.search.node.MapNode;

final class NodeStyleOkListener implements ActionListener {

	private NodeStyleEditDialog dialog;

	NodeStyleOkListener(NodeStyleEditDialog nodeStyleEditDialog) {
		this.dialog = nodeStyleEditDialog;
	}

	public final void actionPerformed(ActionEvent arg0) {
		if (dialog.treeView != null) {
			// The backup precedes saveNode, so it captures the values from before the edit.
			if (dialog.nodes == null) {
				// 編集対象node.
				dialog.treeView.getEditController().backup("editNode",
						dialog.node, null, false,
						"edit node style property.", true);
				Logger.log(
						"backuped vnode before modify.",
						1);

				// styleEditorで変更されたノード・スタイル情報をノードに保存する(node)
				dialog.styleEditor.saveNode();
			} else {
				// multi-vnodes.
				dialog.treeView.getEditController().backup("editNode",
						dialog.nodes, null, false,
						"edit multi-node style property.", true);
				Logger.log(
						"backuped multi-vnode before modify.", 1);

				// styleEditorで変更されたノード・スタイル情報をノードに保存する(masternode)
				dialog.styleEditor.saveNode();
				// The master is the map node of dialog.node, which saveNode has just updated, so
				// its colours are the ones propagated.
				MapNode masterNode = (MapNode) dialog.node
						.getMapNode();

				for (Iterator it = dialog.nodes
						.iterator(); it.hasNext();) {
					GraphNode vn = (GraphNode) it
							.next();
					MapNode mvnode = (MapNode) vn.getMapNode();

					// Note:masterNodeはスキップする.
					if (!mvnode.equals(masterNode)) {
						// 非表示でないノードを対象とする
						if (TreeEditor.isVisible(vn)) {
							// 色だけcopy
							mvnode.setProperty("System.UI.Node",
									"LineColor",
									masterNode.getProperty(
											"System.UI.Node",
											"LineColor"));
							mvnode.setProperty("System.UI.Node",
									"FillColor",
									masterNode.getProperty(
											"System.UI.Node",
											"FillColor"));
							mvnode.setProperty("System.UI.Node",
									"TitleColor",
									masterNode.getProperty(
											"System.UI.Node",
											"TitleColor"));
						}
					}
				}
			}
		} else {
			Logger.log(
					"tvc is NULL!", 1);
		}
		dialog.dialog.setVisible(false);
	}
}
