package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ResultListMouseHandler extends MouseAdapter {
	private TextSearchDialog dialog;
	ResultListMouseHandler(TextSearchDialog dialog) { this.dialog = dialog; }
    /**
     * A click on a result row moves the tree's focus to that node.
     */
    public final void mouseClicked(MouseEvent e) {
        this.dialog.onResultClicked(e);
    }
}
