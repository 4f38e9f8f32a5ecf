/*
 * After the user confirms, removes the stored link of the edited node, marks the tree view
 * modified and closes the dialog.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import jp.or.solnonia.common.util.treemodel.DataDirNode;

/**
 * 削除ボタンがクリックされた場合にリンク情報を削除します
 * インターナルクラスとして定義されています 
 */
final class LinkEditRemoveListener implements ActionListener {

	private LinkEditDialog self;

	/**
	 * @param ancestor リスナが導入されるダイアログ
	 */
	LinkEditRemoveListener(final LinkEditDialog ancestor) {
		super();
		this.self = ancestor;
	}
	
	public final void actionPerformed(final ActionEvent e) {
		int confirm = JOptionPane.showConfirmDialog(
			self.dialog,
			LinkEditDialog.messages.localize(
			    "本当にリンク情報を削除しますか？",
			    "BtnRemoveLinkInfo/RemoveConfirmationDialog/Message"
			)
		);
		// showConfirmDialog offers Yes, No and Cancel; OK_OPTION has the same value as YES_OPTION,
		// so only Yes proceeds and the dialog otherwise stays open.
		if (confirm == JOptionPane.OK_OPTION) {
			if (self.treeElement != null) {
				self.linkPath = LinkEditDialog.getLinkPath(self.treeElement);
				if (self.linkPath != null) {
                    DataDirNode dirNode = (DataDirNode) self.treeElement.getUserObject();
                    // Only the attribute matching the current linkType, which the radios set, is
                    // removed; a link of the other kind stays in place.
                    if (self.linkType == SyncMode.ONE) {
                        dirNode.removeAttribute("System.Link", "URLLink");
                    }
                    if (self.linkType == SyncMode.TWO) {
                        dirNode.removeAttribute("System.Link", "FileLink");
                    }
                    if (self.treeView != null) {
                        self.treeView.setModified(true);
                    }
				}
			}
            self.setVisible(false);
		}
	}
	
}
