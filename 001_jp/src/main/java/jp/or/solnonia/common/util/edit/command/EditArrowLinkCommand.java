/*
 * Snapshots the selected node's reference link so that a link edit made outside this command can
 * be undone; the command shows no dialog itself. execute checks that the view is editable and that
 * the selected node is visible and has a link, then copies the link into a separate NodeLink and
 * stores the node in a CommandState. undo writes that copy back into the node's live link. undo
 * depends on a successful execute having set both the node backup and the link copy, so calling it
 * first returns false.
 */
package jp.or.solnonia.common.util.edit.command;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.EditHandle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.base.AbstractCommand;
import jp.or.solnonia.common.util.edit.state.CommandState;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.search.data.MapNode;

/**
 * ノードに関連づけられた参照リンクを編集するためのコマンドを実装します。<br>
 * 予め選択されたノードに対して編集を行います．<br>
 * 
 * @see jp.or.solnonia.common.ui.model.GraphNode
 * @see jp.or.solnonia.common.util.search.NodeLink
 */
public final class EditArrowLinkCommand
                               extends AbstractCommand
                               implements EditHandle, Command {
	/**
	 * 参照リンク編集コマンド．<br>
	 * ただし，本クラスのインスタンスはダイアログ表示は行いません．<br>
	 */
	public EditArrowLinkCommand() {
		super();
		this.linkBackup = null;
		this.backup = new CommandState();
	}

	/**
	 * 選択されたノードの参照リンクをアンドゥ用にバックアップします．<br>
	 * @param flag 本コマンドでは使用しません
	 * @return trueであれば正常終了．<br>
	 */
  @Override
  public final boolean execute(boolean flag) {
    boolean ret = false;
    GraphNode selected = this.selectedNode;
    if(!this.view.canEdit()) {
      return ret;
    }
    // The view selection is cleared before the node checks below, so it stays cleared even when
    // execute returns false.
    this.view.clearSelection();

    if(selected == null || !TreeEditor.isVisible(selected)) {
      return ret;
    }
    MapNode topic = (MapNode)selected.getUserObject();
    NodeLink link = selected.getLink();

    Logger.log("/ リンク編集." + "(" + topic.getLabel() + ")", 1);
    //use previous-link-value for undoing.

    if(topic == null || !(topic instanceof MapNode) || link == null) {
      return ret;
    }
    // The snapshot is a separate NodeLink filled through copyContextTo, so the live link can be
    // edited while the pre-edit state stays in linkBackup.
    NodeLink previous = new NodeLink();
    link.copyContextTo(previous);
    this.backup.store(selected);
    this.linkBackup = previous;
    ret = true;

    this.view.setModified(true);
    Logger.log("arrow-link backup for edit succeeded.", 1);
    this.statusText = "参照リンク編集[" + ((MapNode)selected.getUserObject()).getLabel() + "]";

    if(ret) {
      this.changed = true;
    }
    return ret;
  }

  /**
   * コマンドをアンドゥするための処理を行います．<br>
   * バックアップしたリンク情報をノードのリンクへ書き戻します．<br>
   * バックアップがない場合は false を返却します．<br>
   * @return boolean
   */
  @Override
  public final boolean undo() {
    boolean ret = false;
    // All three must be present; they are set together only at the end of a successful execute.
    if(this.backup != null && this.backup.node != null && this.linkBackup != null) {
      GraphNode node = this.backup.node;
      //feedback using previous value.
      NodeLink nl = node.getLink();
      // adoptContext pulls the saved values back into the node's existing link object rather than
      // replacing the link.
      nl.adoptContext(this.linkBackup);
      this.selectedNode.setModified(true);
      ret = true;
    }
    return ret;
  }

  /**
   * コマンドの表示名を返却します．<br>
   * @return String
   */
  @Override
  public final String getDisplayName() {
    return "参照リンクの編集";
  }

  /**
   * コマンド名を返却します。<br>
   * @return コマンド名 - 本コマンドを特定する為のキー．
   */
  @Override
  public final String getCommandName() {
    return "editArrowLink";
  }

  /**
   * Overridden with an empty body, so this command triggers no view refresh of its own.
   */
  @Override
  public final void refresh() {
  }

  /**
   * Holds the link state captured by the last successful execute; it stays null until then.
   */
  private NodeLink linkBackup = null;
  private CommandState backup = new CommandState();
}
// end of EditArrowLinkCommand.java
