/*
 * Runs a search and replace over node texts with a TWMDataNodeFinder taken from extra, and can
 * undo it. The command hands itself to the finder as its edit callback. preEdit stores a duplicate
 * of a node in backups, keyed by its view node, and undo writes each duplicate back with
 * moveUnder. postEdit marks the node editable.
 */
package jp.or.solnonia.common.util.edit.action;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMEditCallBackIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.edit.command.EditCommand;
import jp.or.solnonia.common.util.edit.state.CommandTarget;
import jp.or.solnonia.common.util.treemodel.TWMDataNodeFinder;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ノードテキストの置換を行うコマンドです.<br>
 */
public final class SearchReplaceAction extends EditCommand implements TWMEditCallBackIntf
{
  /** 編集前ツリーバックアップ */
  private Map backups;

  /**
   * コンストラクタ
   */
  public SearchReplaceAction()
  {
    super();
    @SuppressWarnings("unused")
    CommandTarget t = new CommandTarget();
    this.backups = new LinkedHashMap();
  }
  
  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#execute(boolean)
   */
  @Override
  public final boolean execute(boolean executeMode)
  {
    boolean result = false;
    Object userObject = this.extra;
    // Nothing happens unless navigation is enabled and extra is a finder; the instanceof test also
    // rules out null.
    if (this.view.isNavigationEnabled() && userObject != null && userObject instanceof TWMDataNodeFinder) {
      this.view.clearHighlight();
      AppEnvironment.debugLog("/ ノードテキストの検索と置換.");
      TWMDataNodeFinder finder = (TWMDataNodeFinder)userObject;
      finder.setEditCallBack(this);
      // Once search returns, the view is repainted and marked modified whether or not anything was
      // replaced.
      finder.search();
      this.repaintView();
      this.view.setModified(true);
      AppEnvironment.logDebug("search & substitution succeeded.", 1);
      this.label = "ノードテキストの検索と置換";
      result = true;
    }
    return result;
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#undo()
   */
  @Override
  public final boolean undo()
  {
    if (this.backups == null) {
      return false;
    } 
    // With no backups nothing was changed, so undo counts as a success.
    if (this.backups.isEmpty()) {
      return true;
    }
    // Backups are restored in the order nodes were first saved, and the map is not cleared
    // afterwards.
    for (Iterator it = this.backups.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      TWMUIViewTreeElemIntf viewNode = (TWMUIViewTreeElemIntf)entry.getKey();
      CommandTarget t = (CommandTarget)entry.getValue();
      
      // 置換前のデータで上書き
      if (t != null) {
        t.moveUnder(viewNode);
      }
    }
    return true;
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#getName()
   */
  @Override
  public final String getName()
  {
    return "ノードテキストの検索置換"; 
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#getId()
   */
  @Override
  public final String getId()
  {
    return "searchAndSubstituteNodeText";
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.ui.interfaces.TWMEditCallBackIntf#preEdit(jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf)
   */
  @Override
  public final void preEdit(TWMUIViewTreeElemIntf viewNode)
  {
    // A null node is ignored and gets no backup.
    if (viewNode == null || !(viewNode instanceof TWMUIViewTreeElemIntf)) {
      return;
    }
    // 編集されたノードと配下を保存
    CommandTarget t = new CommandTarget();
    // The duplicate is taken before the edit, which is what undo restores.
    t.duplicateNode(viewNode);
    // put replaces the value for a node already in the map, so the kept backup is the one taken
    // before its latest edit, while the entry keeps its first place in the order.
    this.backups.put(viewNode, t);
    TWMNode node = (TWMNode)viewNode.getUserObject();
    AppEnvironment.logDebug("### Backup before replacement: node=" + node.getName(), 1);
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#repaintView()
   */
  @Override
  public final void repaintView()
  {
    this.view.paintMap(null);
    this.view.repaint();
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.ui.interfaces.TWMEditCallBackIntf#postEdit(jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf)
   */
  @Override
  public final void postEdit(TWMUIViewTreeElemIntf viewNode)
  {
    // Called after a node has been changed; the node is set editable.
    viewNode.setEditable(true);
  }
  
}
