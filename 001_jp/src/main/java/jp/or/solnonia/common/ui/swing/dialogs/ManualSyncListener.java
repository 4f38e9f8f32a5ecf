/*
 * Handles the dialog's sync button. When the selected node's link status reports the link as
 * available, it sets the ManualSyncReq flag under System.Link.UpdateCheck in the node's data and
 * disables the button.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.util.DisplayOptions;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * 反映ボタンのリスナ. 手動同期を要求する.
 */
final class ManualSyncListener implements ActionListener {

  private UpdateCheckPropertyDialog dialog = null;

  ManualSyncListener(UpdateCheckPropertyDialog d) {
    this.dialog = d;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    MapNode data = (MapNode) this.dialog.selectedNode.getData();
    DataModelTree tree = (DataModelTree) data;

    DisplayOptions displayOptions = this.dialog.selectedNode.getLinkStatus();

    if (displayOptions != null && displayOptions.isLinkAvailable()) {
      tree.setBoolean("System.Link.UpdateCheck", "ManualSyncReq", true);
      // The button stays disabled until loadNode enables it again, so each load allows one
      // request.
      this.dialog.syncButton.setEnabled(false);
    }

  }
}
