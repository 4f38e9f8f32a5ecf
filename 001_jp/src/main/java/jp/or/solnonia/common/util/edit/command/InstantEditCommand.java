/*
 * Starts inline title editing of the selected node by loading its label into the view's edit field
 * host, and remembers the original label for undo. execute refuses when the view is read-only, no
 * node is selected, the node is hidden, the view has no edit field host, or it is an unlicensed
 * comment node. The new text is typed into the host after execute returns. undo only writes
 * originalTitle back to the node's label, so it needs a prior successful execute.
 */
package jp.or.solnonia.common.util.edit.command;

import java.awt.Rectangle;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.EditFieldHost;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.view.NodeView;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.base.AbstractCommand;
import jp.or.solnonia.common.util.search.data.MapNode;

/**
 * ノードをインライン編集するためのコマンドを実装します。
 * 本クラスのインスタンスはタイトル編集に対してインライン編集を提供します。
 * 編集は新規にユーザの入力待ち状態に遷移します。
 *
 * @see jp.or.solnonia.common.ui.model.GraphNode
 */
public final
class InstantEditCommand extends AbstractCommand implements Command {
  /**
   * インライン編集コマンド．
   */
  public InstantEditCommand() {
    super();
    // A null originalTitle makes undo return false until execute has captured a label.
    this.originalTitle = null;
  }

  /**
   * ノードをインライン編集します．
   * ノードが選択された状態で本コマンドを実行した場合，即座にノード
   * のテキストがエディットモードへと遷移します．
   * <br>
   * @param flag 本コマンドでは使用しません
   * @return trueであれば正常終了．<br>
   */
  @Override
  public final boolean execute(boolean flag) {
    boolean ret = false;
    GraphNode target = this.selectedNode;

    if(!this.view.canEdit()) {
      return ret;
    }

    if(target == null) {
      return ret;
    }
    if(!TreeEditor.isVisible(target)) {
      return ret;
    }
    //EditHost取得
    EditFieldHost efHost = this.view.getEditFieldHost();
    // Without an edit field host, inline editing is impossible and nothing is changed.
    if(efHost == null) {
      return ret;
    }

    String str = null;
  	//ライセンス制限
  	if(target.isComment()) {
  		// Comment nodes can be edited inline only when this license check passes.
  		if(!Logger.checkLicense((byte)70)) {
	  		Logger.log("*** Can't edit the comment node: No License",
	  						   1);
	  		return ret;
  		}
  	}
    efHost.setTarget(target);
    efHost.setView(this.view);
    Rectangle r = NodeView.getNodeBounds(target);
    int x = r.x;
    int y = r.y;
    str = ((MapNode)target.getUserObject()).getLabel();
    // The label is saved before null is replaced with an empty string, so a node with no label
    // leaves originalTitle null and undo does nothing.
    this.originalTitle = str;
    str = str == null ? "" : str;
    // The text is cleared before the host becomes visible and set again afterwards, so the field
    // shows the current label once it appears.
    efHost.setText("");
    this.view.repaint();
    efHost.setVisible(true);
    efHost.setText(str);
    efHost.applyEditing();
    // The caret starts at the beginning of the label.
    efHost.setCaretPosition(0);
    efHost.requestFocusInWindow();
    ret = true;

    this.view.repaint();
    Logger.log("instant-edit invoke succeeded.", 1);
    this.statusText = "タイトル編集" + "[" + this.originalTitle + "]";

    // The node is marked modified and swapped into the view as soon as editing starts, before any
    // text is entered.
    target.setModified(true); //mark the node as modified.
    this.view.replaceNode(target);
    target.prepareEdit();

    if(ret) {
      this.changed = true;
    }
    return ret;
  }

  /**
   * コマンドをアンドゥするための処理を行います。
   * 編集前のタイトルをノードへ書き戻します。
   * @return boolean - returns true when the operation was performed successfully.
   */
  @Override
  public final boolean undo() {
    boolean ret = false;
    MapNode topic = null;
    // undo needs both the captured title and the node that execute worked on.
    if(this.originalTitle == null || this.selectedNode == null) {
      return ret;
    }
    // Writing the label back and marking the node modified restores the title shown before
    // editing.
    if((topic = (MapNode)selectedNode.getUserObject()) != null && topic instanceof MapNode) {
      topic.setLabel(this.originalTitle);
      this.selectedNode.setModified(true);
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
    return "タイトル編集";
  }

  /**
   * コマンド名を返却します。
   * @return コマンド名 - 本コマンドを特定する為のキー．
   */
  @Override
  public final String getCommandName() {
    return "instantEdit";
  }

  /**
   * Holds the label as it was when execute started editing.
   */
  private String originalTitle = null;

}
// end of InstantEditCommand.java
