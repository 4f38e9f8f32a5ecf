/*
 * Inserts a new parent node above a target node, moving the target under it in both the data model
 * and the view nodes. The new parent is the pending node when one is set; otherwise it is built
 * from a fresh DataModelTree wrapped in a ContentNode. When the target is the root of the tree
 * context, the new node becomes the context's root and the view's root tree. After relinking,
 * execute records state through store and storeParent, updates editor and view state, and adds a
 * history entry. undo reads that state back as backup.node and backup.parent and calls
 * TreeEditor.removeParent on the inserted node.
 */
package jp.or.solnonia.common.util.edit.command;

import java.util.Map;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.base.AbstractCommand;
import jp.or.solnonia.common.util.edit.state.CommandState;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.data.MapNode;

/**
 * 親ノードを挿入する挙動を実現します．<br>
 * 本クラスのノード挿入処理は，マークされたノード及び選択状態のノードの両方を対象とし，<br>
 * 予め選択状態にあるノードの(新しい)親を生成します．<br>
 * @see jp.or.solnonia.common.ui.model.GraphNode
 */
public final
class InsertParentCommand extends AbstractCommand implements Command {
  /** Modification backup resource for undo-execution. */
  private CommandState backup = new CommandState();

  /**
   * ノード挿入コマンド．
   */
  public InsertParentCommand() {
    super();
  }

  /**
   * ノードを挿入します．<br>
   * 挿入はマークされたノードを対象として行います．<br>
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
    // A command-level selectedNode overrides the view's current selection.
    GraphNode target = this.view.getSelectedNode();
    if(selected != null) {
      target = selected;
    }
    if(target == null) {
      return ret;
    }
    if(!TreeEditor.isVisible(target)) {
      return ret;
    }
    MapNode topic = (MapNode)target.getUserObject();
    GraphNode insert = target;

    ContentNode cont = null;
    DataModelTree tree = null;
    // A pending node is reused as the new parent, with its user object as the tree; otherwise a
    // new tree is built and wrapped.
    if((cont = (ContentNode)this.pendingNode) == null) {
      tree = new DataModelTree();
      tree.setName("");
      tree.build();
      cont = new ContentNode(tree);
    }
    else {
      tree = (DataModelTree)cont.getUserObject();
    }
    boolean rootMode = false;
    ComponentModel ctx = this.editor.getTreeContext("Main");
    // rootMode decides later whether the view's root tree is replaced.
    if(ctx != null && ctx.getRootNode().equals(insert)) {
      Logger.log("Root insert mode.", 1);
      rootMode = true;
    }
    ComponentModel treeCtx = ctx;
    ContentNode insertNode = cont;
    GraphNode insertAt = insert;
    boolean canContain = false;
    if(insertAt == null || insertNode == null) {
      canContain = false;
    }
    else {
      // Without a tree context nothing can be relinked, so the insert is refused with a logged
      // error.
      if(treeCtx == null) {
        Logger.log("Fatal Error occurred: using insertParent-API with no TreeCtx.", "Fatal Error");
        canContain = false;
      }
      else {
        Map dataTree = treeCtx.getTree();
        boolean handleInRoot = false;
        MapNode parentNode = null;
        ContentNode parent = null;
        // The root has no parent to splice into, so only non-root targets look up their parent and
        // its data node.
        if(treeCtx.getRootNode().equals(insertAt)) {
          handleInRoot = true;
        }
        else {
          parent = (ContentNode)insertAt.getParent();
          parentNode = (MapNode)parent.getUserObject();
        }
        MapNode targetNode = (MapNode)insertAt.getUserObject();
        MapNode sourceNode = (MapNode)insertNode.getUserObject();
        // A bound source node, or a bound parent data node, blocks the insert.
        if(targetNode == null || sourceNode == null ||
        		sourceNode.isBound() || (!handleInRoot && parentNode.isBound())) {
		    	canContain = false;
        }
	    	else {
		    	//case of root-insertion
					if(handleInRoot) {
		    		// At the root, the new node gets no data parent and becomes the context's root
		    		// node and content.
		    		sourceNode.setParent((DataModelTree)null);
		    		treeCtx.setRootNode(insertNode);
		    		treeCtx.setContent(sourceNode);
		    	}
					//case of general insertion
		    	else {
		    		sourceNode.setParent((DataModelTree)parentNode);
		    	}
	        sourceNode.apply();
	        // The target's index is read before relinking so that the new parent can take over the
	        // same slot under the old parent. For example, a target at index 2 is replaced at
	        // index 2 by the new node, which then holds the target as its child.
	        int index2 = targetNode.getIndex();
	        if(!handleInRoot) {
	          ((DataModelTree)parentNode).setChildAt(index2, sourceNode);
	        }
	        ((DataModelTree)sourceNode).insertChild(targetNode);
					// The view nodes are relinked in the same shape as the data nodes above. The
					// old parent drops the target only at the end, after the new node is attached.
					if(!handleInRoot) {
		        parent.setOffset(insertAt.getChildren(), insertNode);
		        insertNode.insertChild(parent);
	        }
	        insertNode.setChildNode(insertAt);
	        insertAt.insertChild(insertNode);
					if(!handleInRoot) {
		        parent.removeChild(insertAt);
	        }
	        // The new data node is registered in the context's tree map when one exists.
	        if(dataTree != null) {
		        DataModelTree.putNode(dataTree, sourceNode);
	        }
	        canContain = true;
	    	}
      }
    }
    if(canContain) {
      if(rootMode) {
        this.view.setRootTree(tree);
      }
      // These two calls supply the state that undo reads as backup.node and backup.parent.
      this.backup.store(cont);
      this.backup.storeParent(insert);

      this.editor.currentInserted = cont;
      this.editor.pendingInserted = cont;

      this.editor.reset(this.view.getActiveNode());

      GraphNode current = this.view.getCurrentNode();
      // The new node is selected when nothing is current or the current node can contain it.
      if(current == null || current.canContain(cont)) {
        this.view.selectNode(cont);
      }
      this.view.initialize();
      this.view.setLastNode(cont);
      this.view.initialize();
      this.view.repaint();

      // Only non-inline inserts add a history entry for a follow-up inline edit of the new node.
      if(!this.inline) {
        this.view.getHistory().record("instantEditNode", cont, null, false);
      }

      this.view.setModified(true);

      ret = true;
      Logger.log("/ 親挿入." + "(" + topic.getLabel() + ")", 3);
      this.statusText = "親ノード挿入" + "[" + ((MapNode)insertAt.getUserObject()).getLabel() + "]->[" + tree.getName() + "]";
      this.postExecute();

      // The view scrolls to the new node and focuses it, with the numeric argument passed to
      // scrollTo as given.
      this.view.scrollTo(cont, 4000);
      this.view.focus(cont);
    }

    if(ret) {
      this.changed = true;
    }
    return ret;
  }

  /**
   * コマンドをアンドゥするための処理を行います。
   * 挿入した親ノードを取り除きます。
   * @return boolean - returns true when the operation was performed successfully.
   */
  @Override
  public final boolean undo() {
    // Reverses execute by removing the inserted parent and restoring the selection.
    boolean ret = false;
    GraphNode current = this.backup.node;
    ContentNode insert = (ContentNode)this.backup.parent;

    //null is not aimed.
    if(current == null) {
      return ret;
    }
    GraphNode originalRootNode = null;
    boolean isRoot = false;
    ComponentModel ctx = this.view.getTreeContext("Main");
    // If the inserted node is now the root, undo must restore the root tree and choose a node to
    // select afterwards.
    if(ctx.getRootNode().equals(current)) {
      isRoot = true;
      originalRootNode = this.view.getCurrentNode();
      // When the inserted root is itself current, selection falls back to the stored node.
      if(current.equals(originalRootNode)) {
        originalRootNode = insert;
      }
    }
    try {
      // removeParent does the structural undo; the branches below only restore the root tree and
      // selection.
      ret = TreeEditor.removeParent(current, this.editor.getTreeContext("Main"));
      if(ret && isRoot) {
        MapNode data = (MapNode)insert.getUserObject();
        this.view.setRootTree(data);
        this.view.selectNode(originalRootNode);
      }
      else {
        GraphNode node = this.view.getCurrentNode();
        // The stored node is selected again when nothing is current or the current node is the
        // removed parent or contains it.
        if(node == null || current.equals(node) || node.canContain(current)) {
          this.view.selectNode(insert);
        }
      }
      return ret;
    }
    catch(Exception e) {
      ret = false;
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * コマンドの表示名を返却します。
   * @return String
   */
  @Override
  public final String getDisplayName() {
    return "親の挿入";
  }

  /**
   * コマンド名を返却します。
   * @return コマンド名 - 本コマンドを特定する為のキー．
   */
  @Override
  public final String getCommandName() {
    return "insertParentNode";
  }

}
// end of InsertParentCommand.java
