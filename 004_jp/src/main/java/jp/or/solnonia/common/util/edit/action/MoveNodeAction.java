/*
 * Moves tree view nodes by drag and drop and can undo those moves. execute takes the node held in
 * destination (in batch mode, the first of destinations) and drops it onto each target, or onto
 * the single target. dropNode picks a tree operation from two things: whether the moving node and
 * the drop point share a parent, and which part of the drop point was hit. Before that, dropNode
 * stores a CommandTarget in entries, keyed by the moving node, holding its parent and later the
 * move mode. undo walks entries in insertion order, puts each node back or swaps priorities again,
 * then empties the map.
 */
package jp.or.solnonia.common.util.edit.action;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIPartType;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.util.edit.command.EditCommand;
import jp.or.solnonia.common.util.edit.state.CommandTarget;
import jp.or.solnonia.common.util.edit.state.MoveMode;

/**
 * ノードを移動します.
 */
public final class MoveNodeAction extends EditCommand
{
  /** 処理済みエントリ */
  private Map entries = new LinkedHashMap();
  
  /**
   * コンストラクタ
   */
  public MoveNodeAction()
  {
  }
  
  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#execute(boolean)
   */
  @Override
  public final boolean execute(boolean executeMode)
  {
    // In batch mode the result is true when any drop succeeded; in single mode it is the result of
    // that one drop.
    boolean result = false;
    
    // Batch mode is chosen whenever targets is set, even if target is also set. destinations must
    // hold at least one element, since iterator().next() throws NoSuchElementException on an empty
    // collection.
    if (targets != null) {
      // ノードを一括移動
      this.destination = (TWMUIViewTreeElemIntf)this.destinations.iterator().next();
      for (Iterator it = this.targets.iterator(); it.hasNext();) {
        TWMUIViewTreeElemIntf elem = (TWMUIViewTreeElemIntf)it.next();
        // dropNode comes before the OR so it runs for every target; with result first, a true
        // result would short-circuit and skip the rest. For targets A and B where only A succeeds,
        // result ends true.
        result = this.dropNode(elem) || result;
      }
    } else if (this.target != null) {
      // 単一ノード移動
      result = this.dropNode(this.target);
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
    if (entries == null) {
      entries.clear();
      return false;
    }
    // With no recorded moves, undo still counts as a success.
    if (entries.isEmpty()) {
      entries.clear();
      return true;
    }
    
    // Entries are undone in the order the nodes were first moved, since the map is a LinkedHashMap
    // and putting a key again keeps its place.
    for (Iterator it = this.entries.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      
      TWMUIViewTreeElemIntf movingNode = (TWMUIViewTreeElemIntf)entry.getKey();
      CommandTarget t = (CommandTarget)entry.getValue();
      TWMUIViewTreeElemIntf origin = t.origin;
      int originIndex = t.originIndex;
      TWMUIViewTreeElemIntf anchor = t.anchor;

      // The four position modes all stored the node's old parent as anchor, so undo relocates the
      // node back under that parent at the saved index. REPLACE stored the swap partner instead,
      // and swapping priorities a second time restores the first order.
      switch (t.mode) {
      case MoveMode.CHILD:
      case MoveMode.LEFT:
      case MoveMode.RIGHT:
      case MoveMode.INSERT:
        // ノードを元に戻す
        TreeOperations.relocate(origin, anchor, originIndex);
        break;
      case MoveMode.REPLACE:
        // 優先度を元に戻す
        if (TreeOperations.replacePriority(movingNode, anchor)) {
        }
        break;
      default:
        break;
      }
    }
    // Clearing means a second undo without a new execute does nothing and returns true.
    entries.clear();
    
    return true;
  }
  
  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#getName()
   */
  @Override
  public final String getName()
  {
    return "ノードの移動";
  }
  
  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#getId()
   */
  @Override
  public final String getId()
  {
    return "moveNode";
  }
  
  /**
   * 移動元ノードを指定ノードへドロップします.<br>
   * @param target ユーザが指定したドロップ先ノード
   * @return 成功時true.
   */
  private boolean dropNode(TWMUIViewTreeElemIntf target)
  {
    // The node that moves is the command's destination field, not the parameter; the parameter is
    // only where it is dropped.
    TWMUIViewTreeElemIntf source = this.destination;
    if (source == null) {
      return false;
    }
    TWMUIViewTreeElemIntf dropPoint = target;
    CommandTarget t = new CommandTarget();
    t.setOrigin(source);
    // The anchor starts as the parent before the move, which is where undo relocates the node.
    t.setAnchor((TreeViewElement)source.getParentElem());
    // The entry is registered before any check. A later put for the same source carries over the
    // first recorded place and keeps its first position in the order.
    CommandTarget prev = (CommandTarget)this.entries.get(source);
    if (prev != null) {
      t.originIndex = prev.originIndex;
      // A REPLACE anchor is a swap partner rather than a parent, so in that case the current
      // parent set above is kept and the mode is left for this drop to set.
      if (prev.mode != MoveMode.REPLACE) {
        t.setAnchor(prev.anchor);
        t.mode = prev.mode;
      }
    }
    this.entries.put(source, t);
    
    boolean result = false;
    AppEnvironment.logDebug("1", 1);
    TWMUIViewTreeElemIntf destParent = null;
    if (dropPoint != null) {
      destParent = dropPoint.getParentElem();
    }
    // All four conditions must hold, otherwise nothing moves and result stays false; this includes
    // dropping a node on itself.
    if (this.view.isNavigationEnabled() && source != null && dropPoint != null && !source.equals(dropPoint)) {
      if (!TreeOperations.isAccessible(source) || !TreeOperations.isAccessible(dropPoint)) {
        return false;
      }
      AppEnvironment.logDebug("2", 1);
      // A node with no parent is not moved and the drop returns false.
      if (source.getParentElem() == null) {
        // nop.
        AppEnvironment.logDebug("parent is null.", 1);
      } else if (source.getParentElem().equals(destParent)) {
        // 同一の親の下での移動
        if (dropPoint.getPartType() == TWMUIPartType.Body) {
          // 移動先ノードと優先度を入れ替え
          if (TreeOperations.replacePriority(source, dropPoint)) {
            this.view.setModified(true);
            this.label = "ノード優先度入れ替え";
            result = true;
            // Storing the drop point as anchor lets undo call replacePriority on the same pair to
            // swap them back.
            t.setAnchor(dropPoint);
            t.mode = MoveMode.REPLACE;
          } else {
            // エラー
          }
        } else if (dropPoint.getPartType() == TWMUIPartType.Bottom) {
          // 仮想ノードを含む場合はD&Dをキャンセルします.
          if (TreeOperations.isRemovable(dropPoint)) {
            AppEnvironment.logDebug("D&D was canceled because the virtual nodes exist in dragged objects", 1);
            // The entry is reset so that undo does not replay a move that never happened.
            if (prev != null) {
              this.entries.put(source, prev);
            } else {
              this.entries.remove(source);
            }
            return false;
          }
          // depth stays -1 for a folded drop point; otherwise it is half the child count, using integer
          // division, so 6 or 7 children both give 3.
          int depth = -1;
          if (!dropPoint.isFolded()) {
            TreeViewElement elem = (TreeViewElement)dropPoint;
            depth = elem.getChildCount() / 2;
          }
          // Same parent with the Bottom part hit: the node becomes a child of its own sibling, the
          // drop point.
          if (TreeOperations.moveIntoChild(source, dropPoint, depth)) {
            AppEnvironment.logDebug("指定ノードの子として移動" + depth, 1);
            this.view.setModified(true);
            this.label = "指定ノードの子として移動";
            result = true;
            t.mode = MoveMode.CHILD;
          } else {
            // エラー
          }
        } else if (dropPoint.getPartType() == TWMUIPartType.Left) {
          // 指定ノードの左へ移動
          if (TreeOperations.insertLeft(source, dropPoint)) {
            this.view.setModified(true);
            this.label = "指定ノードの左へ挿入";
            result = true;
            t.mode = MoveMode.LEFT;
          } else {
            // エラー
          }
        } else if (dropPoint.getPartType() == TWMUIPartType.Right) {
          // 指定ノードの右へ移動
          if (TreeOperations.insertRight(source, dropPoint)) {
            this.view.setModified(true);
            this.label = "指定ノードの右へ挿入";
            result = true;
            t.mode = MoveMode.RIGHT;
          } else {
            // エラー
          }
        } else {
          // それ以外はエラー
        }
      } else {
        // 別の親の下への移動
        if (dropPoint.getPartType() == TWMUIPartType.Left) {
          // 指定ノードの左へ移動
          if (TreeOperations.moveBranch(source, destParent, dropPoint.getIndex())) {
            // Under a different parent the whole branch moves into destParent at the drop node's
            // index, which puts it just left of that node.
            this.view.setModified(true);
            this.label = "指定ノードの左へ挿入";
            result = true;
            // Every cross-parent move records INSERT, so undo treats it like the same-parent
            // moves, relocating under the old parent.
            t.mode = MoveMode.INSERT;
          } else {
            // エラー
          }
        } else if (dropPoint.getPartType() == TWMUIPartType.Right) {
          // Dropping on the right side uses the drop node's index plus one, for example index 5
          // for the node at 4.
          if (TreeOperations.moveBranch(source, destParent, dropPoint.getIndex() + 1)) {
            this.view.setModified(true);
            this.label = "指定ノードの右へ挿入";
            result = true;
            t.mode = MoveMode.INSERT;
          } else {
            // エラー
          }
        } else {
          // それ以外の部分へのドロップは指定ノードの下へ移動
          int depth = -1;
          // Same midpoint rule as the Bottom case above, but here the branch moves under the drop
          // point through moveBranch.
          if (!dropPoint.isFolded()) {
            TreeViewElement elem = (TreeViewElement)dropPoint;
            depth = elem.getChildCount() / 2;
          }
          if (TreeOperations.moveBranch(source, dropPoint, depth)) {
            this.view.setModified(true);
            this.label = "指定ノードへの移動";
            result = true;
            t.mode = MoveMode.INSERT;
          } else {
            // エラー
          }
        }
      }
      
      // Refresh and highlighting happen only after a successful move; a failed drop leaves the
      // view as it was.
      if (result) {
        // 移動成功、通知処理
        this.view.paintMap(null);
        this.view.selectElem(source);
        this.view.paintMap(null);
        this.view.repaint();
        this.refreshEditor();
        
        // 移動したノードの表示可否判定
        TWMUIElemMapIntf elemMap = this.view.getView("Main");
        TWMUIViewTreeElemIntf treeRoot = elemMap.getElem();
        // depth is only logged; visibility is decided by isInside against the tree root and the
        // panel's layout.
        int depth = source.compareOrder(treeRoot);
        AppEnvironment.logDebug("new node depth=" + depth, 1);
        // Only a node inside the visible layout is highlighted through moveElem with 3000;
        // otherwise the move still counts as done.
        if (source.isInside(treeRoot, panel.getLayout())) {
          AppEnvironment.logDebug("new node is visible.", 1);
          // 移動先の色付け
          this.view.moveElem(source, 3000);
        } else {
          AppEnvironment.logDebug("new node is invisible. canceled hilighten.", 1);
        }
      }
    } else {
        // 失敗
    }
    
    // True only when one of the tree operations above reported success.
    return result;
  }
}
