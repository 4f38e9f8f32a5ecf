/*
 * Centres the tree view on a search result when the user clicks the result list. The row under the
 * pointer is found, and its node's id is passed to focusIdAndCenter.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.filelist.NodeItem;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class ResultListMouseHandler extends MouseAdapter {
	private TextSearchDialog dialog;

	/**
	 * The constructor for ResultListMouseHandler
	 * @param dialog
	 */
	ResultListMouseHandler(TextSearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		AppEnvironment.logDebug("Mouse clicked", 1);

		if (e.getClickCount() > 0) {
			int index = dialog.resultList.locationToIndex(e.getPoint());
			// A negative index means the point is over no row, so the click does nothing.
			if (index < 0) {
				return;
			}
			NodeItem elem = dialog.resultList.getItem(index);
			
			// Get search result following to selected index
			TWMNode node = elem.node;
			dialog.treeView.focusIdAndCenter(node.getId(), true);
		}
	}
}
