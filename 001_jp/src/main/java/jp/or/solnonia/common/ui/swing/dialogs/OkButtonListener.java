/*
 * Writes the dialog's controls back to the selected node when OK is pressed. It first issues an
 * editNode undo command, then writes the update-check flag and the AutoSync, IncludeFolderContent
 * and FolderScanDepth values. Finally it marks the tree view as modified and hides the dialog.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.search.node.MapNode;
import jp.or.solnonia.common.util.e.UndoManager2;

/**
 * OKボタンのリスナ. 設定値をノードに反映する.
 */
final class OkButtonListener implements ActionListener {

  private UpdateCheckPropertyDialog dialog = null;

  OkButtonListener(UpdateCheckPropertyDialog d) {
    this.dialog = d;
  }

  @Override
  public final void actionPerformed(ActionEvent ev) {
    UndoManager2 u = this.dialog.treeView.getEditController();
    // The undo command is issued before any value is written below.
    u.executeCommand("editNode", this.dialog.selectedNode, null, false, "ファイル更新チェックプロパティの編集", true);

    boolean np = this.dialog.checkUpdate.isSelected();
    this.dialog.selectedNode.setUpdateCheck(np);
    MapNode data = (MapNode) this.dialog.selectedNode.getData();
    // AutoSync is stored inverted: a ticked manual-sync box writes AutoSync as false.
    boolean autoSync = !this.dialog.syncManuallyBox.isSelected();
    data.setBoolean("System.Link.UpdateCheck", "AutoSync", autoSync);
    boolean searchFolder = this.dialog.searchFolderBox.isSelected();
    data.setBoolean("System.Link.UpdateCheck", "IncludeFolderContent", searchFolder);

    // The index is stored, not the item text. Choosing "2" (index 1) writes "1", and loadNode
    // later selects index 1 again.
    int depth = this.dialog.depthCombo.getSelectedIndex();
    String intString = TextUtils.intToString(depth);
    data.setValue("System.Link.UpdateCheck", "FolderScanDepth", intString);

    this.dialog.treeView.setModified(true);

    // The dialog is hidden rather than disposed, so the same instance can be loaded with another
    // node.
    this.dialog.self.setVisible(false);
  }
}
