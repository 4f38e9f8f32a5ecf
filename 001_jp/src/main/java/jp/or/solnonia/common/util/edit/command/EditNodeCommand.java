/*
 * Edits either one selected node, through a dialog or inline, or every node in a multi-selection,
 * and keeps a per-node CommandState so that undo can restore them. execute uses selectedNode when
 * it is set and falls back to selectionSet only when it is null. Each node is passed to backupNode
 * before it is changed, and the states are kept in insertion order in nodeBackups. undo walks that
 * map and calls restore on each state. Comment nodes pass only when the license check succeeds;
 * otherwise they are refused or skipped.
 */
package jp.or.solnonia.common.util.edit.command;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.DialogHost;
import jp.or.solnonia.common.ui.model.EditHandle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.base.AbstractCommand;
import jp.or.solnonia.common.util.edit.state.CommandState;
import jp.or.solnonia.common.util.search.data.MapNode;

/**
 * ノードを編集するためのコマンドを実装します。
 * 予め選択されたノード、または複数選択されたノードに対して編集を行います。
 * インライン編集または、ダイアログを使用した編集のいずれかの
 * 編集が施されます。
 *
 * @see jp.or.solnonia.common.ui.model.GraphNode
 */
public final
class EditNodeCommand extends AbstractCommand implements EditHandle, Command {
  /**
   * ノード編集コマンド．
   */
  public EditNodeCommand() {
    super();
    // A LinkedHashMap makes undo restore nodes in the order they were backed up. Under Map rules,
    // a node equal to an existing key overwrites its earlier state.
    this.nodeBackups = new LinkedHashMap();
  }

  /**
   * ノードを編集します．
   * 単一ノードはダイアログまたはインライン編集で、
   * 複数ノードはダイアログを使用せずに編集します。
   * @param flag 本コマンドでは使用しません
   * @return trueであれば正常終了．
   */
  @Override
  public final boolean execute(boolean flag) {
    boolean ret = false;
    // A single selected node takes priority, so selectionSet is ignored whenever selectedNode is
    // non-null.
    if(this.selectedNode != null) {
      GraphNode target = this.selectedNode;
      if(!this.view.canEdit()) {
        return ret;
      }
      this.view.clearSelection();

      if(target == null) {
        return ret;
      }
	  	//ライセンス制限
	  	if(target.isComment()) {
	  		// Comment nodes can be edited only when this license check passes; otherwise execute
	  		// returns false before any backup is taken.
	  		if(!Logger.checkLicense((byte)70)) {
		  		Logger.log("*** Can't edit the comment node: No License",
		  						   1);
		  		return ret;
	  		}
	  	}
      if(!TreeEditor.isVisible(target)) {
        return ret;
      }
      MapNode topic = (MapNode)target.getUserObject();
      Logger.debug("/ 編集." + "(" + topic.getLabel() + ")");
      DialogHost dhost = this.view.getDialogHost();
      if(dhost == null) {
        return ret;
      }
      // The backup is taken before the dialog opens, so it exists even when the user cancels. ret
      // may still be reset to false below.
      backupNode(target);
      ret = true;
      // The dialog opens only when dialogs are enabled and inline mode is off; in inline mode the
      // editing happens elsewhere.
      if(this.useDialog && !this.inline) {
        dhost.setView(this.view);
        dhost.show();
        dhost.setTarget(target);
        dhost.setVisible(true);
      }
      this.view.replaceNode(target);

      target.prepareEdit(); //prepare content for editing
      //	refresh
      refresh();
      // Inline editing always counts as success, while dialog editing counts only when confirmed.
      // On cancel, execute returns false and changed stays unset.
      if(this.inline || dhost.isConfirmed()) { //Cancel -> No effect.
        this.view.setModified(true);
        Logger.log("edit succeeded.", 1);
        this.statusText = "ノード編集" + "[" + ((MapNode)target.getUserObject()).getLabel() + "]";
        this.selectedNode.setModified(true);
      }
      else {
        Logger.log("edit gives no effect (content not modified).", 1);
        ret = false;
      }
    }
    else if(this.selectionSet != null) {
      Set nodes = this.selectionSet;
      if(!this.view.canEdit()) {
        return ret;
      }
      this.view.clearSelection();

      // An empty selection ends the command with false.
      if(nodes == null || nodes.size() <= 0) {
        Logger.log("multinode-edit failed. : targets are null ore size=0", 1);
        return ret;
      }
      Iterator it = nodes.iterator();
      while(it.hasNext()) {
        GraphNode node = (GraphNode)it.next();
        if(node == null) {
          continue;
        }
  	    //ライセンス制限
	  	  if(node.isComment()) {
	  		  // An unlicensed comment node is skipped here instead of aborting the whole
	  		  // multi-edit.
	  		  if(!Logger.checkLicense((byte)70)) {
		  		  Logger.log("*** Skipped edit for the comment node: No License",
		  						   1);
		  		  continue;
	  		  }
	  	  }
        if(!TreeEditor.isVisible(node)) {
          continue;
        }
        MapNode mapnode = (MapNode)node.getUserObject();
        Logger.debug("/ 非ダイアログ連続編集." + "(" + mapnode.getLabel() + ")");
        this.backupNode(node);
        this.prepareNodeForEdit(node);
      }
      // The result is true even when every node in the set was skipped.
      ret = true; //非ダイアログにおける編集実行。
      this.view.setModified(true);
      Logger.log("multinode-edit succeeded.", 1);
      this.statusText = "マルチノード編集";
    }
    if(ret) {
      this.changed = true;
    }
    return ret;
  }

  /**
   * コマンドをアンドゥするための処理を行います。
   * バックアップした各ノードの内容を復元します。
   * @return boolean - returns true when backups are available.
   */
  @Override
  public final boolean undo() {
    boolean ret = false;
    // The constructor always creates this map, so undo returns true even when no node was backed
    // up.
    if(this.nodeBackups != null) {
      GraphNode target = null;
      CommandState back;
      //feedback using previous value.
      if(!this.nodeBackups.isEmpty()) {
        Iterator it = this.nodeBackups.entrySet().iterator();
        while(it.hasNext()) {
          Map.Entry entry = (Map.Entry)it.next();
          target = (GraphNode)entry.getKey();
          back = (CommandState)entry.getValue();
          // Each stored state is applied back to its own node through restore.
          if(back != null) {
            back.restore(target);
          }
        }
      }
      ret = true;
    }
    return ret;
  }

  /**
   * コマンドの表示名を返却します。
   * @return String
   */
  @Override
  public final String getDisplayName() {
    return "ノードの編集";
  }

  /**
   * コマンド名を返却します。
   * @return コマンド名 - 本コマンドを特定する為のキー．
   */
  @Override
  public final String getCommandName() {
    return "editNode";
  }

  /**
   * Store the node into the memory.
   * @param node - the node to back up before editing.
   */
  @Override
  public final void backupNode(GraphNode node) {
    // Null nodes are ignored, so undo never sees a null key from this method.
    if(node == null || !(node instanceof GraphNode)) {
      return;
    }
    CommandState back = new CommandState();
    // capture records the node's current state into a fresh CommandState, one per call.
    back.capture(node);
    this.nodeBackups.put(node, back);
    Logger.log("### Backup before replacement: " +
    				   "node=" + ((MapNode)node.getUserObject()).getLabel(),
                   1);
  }

  /**
   * リフレッシュ(深い)を実行します。
   */
  @Override
  public final void refresh() {
    //1)コンポーネントの初期化
    this.view.initialize();
    //2)再描画
    this.view.repaint();
  }

  /**
   * コンテンツを編集する前のノードに対する前作業
   */
  @Override
  public final void prepareNodeForEdit(GraphNode node) {
    // Multi-node editing needs no dialog; the node is only marked modified and swapped into the
    // view.
    node.setModified(true); //mark the node as modified.
    this.view.replaceNode(node);
  }

  /**
   * Maps each edited GraphNode to the CommandState captured before its edit.
   */
  private Map nodeBackups = null;
}
// end of EditNodeCommand.java
