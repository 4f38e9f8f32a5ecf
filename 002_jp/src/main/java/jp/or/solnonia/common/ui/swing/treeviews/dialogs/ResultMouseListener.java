package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.swing.results.SearchResultItem;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

final class ResultMouseListener extends MouseAdapter {
	private SearchDialog dialog;

	/**
	 * The constructor for ResultMouseListener
	 * @param dialog
	 */
	ResultMouseListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		AppEnvironment.logDebugAt("Mouse clicked", 1);

		// Any click count qualifies, so a single click already jumps. Clicking below the last row
		// resolves to the last row, since locationToIndex picks the nearest cell.
		if (e.getClickCount() > 0) {
			int index = dialog.resultList.locationToIndex(e.getPoint());
			SearchResultItem elem = dialog.resultList.getItem(index);
			
			// Get search result following to selected index
			NodeLinkApi node = elem.node;
			dialog.treeView.selectNodeById(node.getId(), true);
		}
	}
}
