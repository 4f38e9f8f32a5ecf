/*
 * Commits the update-check dialog's controls to the edited node when OK is pressed. It first
 * registers an "editNode" entry with the tree view's undo manager, so that entry comes before any
 * attribute changes. It then writes the enable flag, the inverted manual-sync box, the
 * folder-content flag and the depth index, marks the tree modified and hides the dialog.
 * updateFromElement must have set the element beforehand.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class ApplyListener implements ActionListener {
    private UpdateCheckDialog owner;

    ApplyListener(UpdateCheckDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.owner.treeView.getUndoManager().execute("editNode", this.owner.element, null, false, "ファイル更新チェックプロパティの編集", true);

        boolean updateCheck = this.owner.updateCheckBox.isSelected();

        // The update check flag goes to the element's watch state and to the node, where
        // updateFromElement and the map file read it.
        this.owner.element.setDropTarget(updateCheck);

        TWMNode node = (TWMNode) this.owner.element.getUserObject();
        node.setBoolAttribute("System.Link.UpdateCheck", "Enable", updateCheck);

        node.setBoolAttribute("System.Link.UpdateCheck", "AutoSync",
                !this.owner.syncManuallyBox.isSelected());

        node.setBoolAttribute("System.Link.UpdateCheck", "IncludeFolderContent", this.owner.searchDescendantsBox.isSelected());

        // Stores the combo index, not its label: choosing "2" stores "1", which updateFromElement
        // later passes back to setSelectedIndex.
        node.setAttribute("System.Link.UpdateCheck", "FolderScanDepth",
                CharTypes.intToString(this.owner.depthCombo.getSelectedIndex()));

        this.owner.treeView.setModified(true);

        this.owner.self.setVisible(false);
    }
}
