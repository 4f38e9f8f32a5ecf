/*
 * Inserts a new parent above a node: the parent takes the node's slot under its old parent and the
 * node becomes its child, both in the DataDirNode data tree and in the TreeViewElement tree.
 * execute takes the node from target or the selection, builds an empty parent unless destination
 * supplies one, and swaps the Main binding's root when the node is the root. On success it records
 * the parent and the original node in backup, adjusts focus and may start an instantEditNode
 * command for the new parent. undo applies TreeOperations.thinOut to that parent.
 */
package jp.or.solnonia.common.util.edit.action;

import java.util.Map;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.util.edit.command.EditCommand;
import jp.or.solnonia.common.util.edit.state.CommandTarget;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * コンテクストノードの親ノードを挿入するコマンド。
 * 
 */
public final class InsertParentNodeCommand extends EditCommand
{
    /**
     * origin holds the inserted parent element, and anchor holds the node it was placed over.
     */
    private CommandTarget backup = new CommandTarget();

    /**
     * コマンド固有の実行定義。<br>
     * 挿入する親ノードが指定されていなければ、空のノードを新規に作成して挿入する。<br>
     */
    @Override
    public final boolean execute(boolean comp)
    {
    	boolean rv = false;
    	if (view.isNavigationEnabled() == false)
    		return false;
        TreeViewElement destTree = null;
        DataDirNode destDataDir = null;
        TWMUIViewTreeElemIntf origin = view.getSelectedElement();
        if(this.target != null)
            origin = this.target;
    	if (origin == null || !TreeOperations.isAccessible(origin))
    		return rv;
    	TWMNode n = (TWMNode)origin.getUserObject();
        // Without a destination, the new parent is an unnamed DataDirNode with a fresh id, wrapped
        // in its own TreeViewElement.
        if (this.destination == null)
        {
            destDataDir = new DataDirNode();
            destDataDir.setName("");
            destDataDir.assignNewId();
            destTree = new TreeViewElement(destDataDir);
        } else
        {
            destTree = (TreeViewElement)this.destination;
            destDataDir = (DataDirNode)destTree.getUserObject();
        }
        boolean isroot = false;
        TWMUIElemMapIntf ctx = this.panel.getBinding("Main");
        // isroot drives the later bindNode call; a null binding leaves it false and makes the
        // insert fail below.
        if (ctx != null && ctx.getElem().equals(origin))
        {
	    	AppEnvironment.logDebug("Root insert mode.", 1);
        	isroot=true;
        }
        boolean result = false;
        final TWMUIViewTreeElemIntf dst = origin;
        TWMNode orgn_node = null;
        TWMNode dst_node = null;
        TreeViewElement destwk = destTree;
        if (dst != null && destwk != null)
        {
            if(ctx == null)
            {
                AppEnvironment.showError("Fatal Error occurred: using insertParent-API with no TreeCtx.", "Fatal Error");
                result = false;
            } else
            {
	            Map ntmap = ctx.getProps();
            	TreeViewElement dstParent = null;
	            boolean isexarootparent = false;
	            // 対象がルートの場合は、新しい親をルートにする。
	            if (ctx.getElem().equals(dst))
	            {
	            	isexarootparent = true;
	            } else
	            {
	                // Assigns dstParent and reads its node data in one step; both stay null in the
	                // root case.
	                orgn_node = (TWMNode)(dstParent =
	                    (TreeViewElement)dst.getParentElem()).getUserObject();
	            }
	            dst_node = (TWMNode)dst.getUserObject();
	            TWMNode dstpr = (TWMNode)destwk.getUserObject();
	            if(dst_node == null || dstpr == null)
	            {
	                result = false;
	            } else
	            {
			    	// A locked new parent, or a locked original parent outside the root case,
			    	// makes the insert fail with nothing changed.
			    	if (dstpr.isLocked() == true)
			    	{
			    		result = false;
			    	} else if (!isexarootparent && orgn_node.isLocked() == true)
			    	{
			    		result = false;
			    	} else
		            {
	            		// In the root case the new parent gets no data parent and becomes the
	            		// binding's element and node.
	            		if(isexarootparent)
		                {
		                    dstpr.setParent((DataDirNode)null);
		                	ctx.setElem(destwk);	// ルートノードをスワップする。
		                	ctx.setNode(dstpr);
		                } else
		                {
		                	// 中間階層への挿入の場合は、元の親の下に入れる。
		                	dstpr.setParent((DataDirNode)orgn_node);
		                }
	            		// A fresh id is assigned even when the parent came from destination.
	            		dstpr.assignNewId();
	            		// The new parent replaces the node at the node's own index, then takes the
	            		// node as a child. For children [A, B, C] with B at index 1, the old
	            		// parent ends with [A, P, C] and P gains B.
	            		int index = dst_node.getIndex();
		                if (!isexarootparent)
		                {
			                ((DataDirNode)orgn_node).setChildAt(index, dstpr);
		                }
	                	((DataDirNode)dstpr).addChild(dst_node);
		                if (!isexarootparent)
		                {
		                	// The element tree is changed in the same way: the new element is
		                	// inserted at the node's index while the node is still under
		                	// dstParent, the node is added under the new element, and only then is
		                	// it removed from dstParent.
		                	dstParent.insertChildElement(dst.getIndex(), destwk);
			                destwk.setParentElem(dstParent);
		                }
		                destwk.addChildElement(dst);
		                dst.setParentElem(destwk);
		                if (!isexarootparent)
		                	dstParent.removeChildElement(dst);
	                    // Registers the new parent's nodes in the binding's property map.
	                    if (ntmap != null)
	                        DataDirNode.putAllNodes(ntmap, dstpr);
			            result = true;
		            }
		        }
            }
        }
        if (result == true)
        {
            if (isroot)
            {
                // When the root was replaced, the view is rebound to the new parent's data.
                view.bindNode(destDataDir);
            }
            backup.setOrigin(destTree);
            backup.setAnchor(origin);
            this.panel.getBinding("Main").setNode((TWMNode)view.getView("Main").getElem().getUserObject());
            TWMUIViewTreeElemIntf selElem = view.getFocusedElement();
            // Focus moves to the new parent when nothing is focused or the focus lies inside it.
            if (selElem == null || selElem.isChildOf(destTree))
            {
                view.focusOnElement(destTree);
            }
            view.paintMap(null);
        	view.paintMap(null);
            view.repaint();
            // Unless instant editing is skipped, an instantEditNode command runs on the new parent
            // through the undo manager.
            if (!this.skipInstantEdit)
                view.getUndoManager().execute("instantEditNode",
                		destTree, null, false);
            this.view.setModified(true);
			AppEnvironment.logDebug("/ 親挿入.(" + n.getName() + ")", 3);
			this.label = "親ノード挿入[" + ((TWMNode)origin.getUserObject()).getName() + 
				"]->[" + destDataDir.getName() + "]";
			this.refreshEditor();
            this.view.moveElem(destTree, 4000);
			this.view.centerOnElement(destTree, false);
            rv = true;
        }
        return rv;
    }
    /**
     * UNDO処理
     */
    @Override
    public final boolean undo()
    {
        TWMUIViewTreeElemIntf nDest = backup.origin;
        TreeViewElement originalElem = (TreeViewElement)backup.anchor;
        if (nDest == null)
        {
            return false;
        }
        boolean isroot = false;
        TWMUIElemMapIntf ctx = this.view.getView("Main");
        TWMUIViewTreeElemIntf root_backup = null;
        // If the inserted parent is the current root, the focused element is kept for later; if
        // the focus was on that parent itself, the original node is kept instead.
        if (ctx.getElem().equals(nDest)) {
            isroot=true;
            root_backup = this.view.getFocusedElement();
            if (nDest.equals(root_backup))
            {
                root_backup = originalElem;
            }
        }
            try
            {
            	// The tree change uses the binding from the command's panel, while the root check
            	// above used the view's Main context.
            	boolean result = TreeOperations.thinOut(nDest, this.panel.getBinding("Main"));
            	// In the root case the view is rebound to the original node's data and focus goes
            	// back to the element kept above.
            	if (result == true && isroot)
                {
            		// 挿入した親がルートだった場合は、元のノードをルートに戻す。
            		TWMNode tn = (TWMNode)originalElem.getUserObject();
            		this.view.bindNode(tn);
		            this.view.focusOnElement(root_backup);
                } else
                {
		        	// 表示ルートが復元対象の配下にあれば、元のノードを表示ルートにする。
			        TWMUIViewTreeElemIntf sel = this.view.getFocusedElement();
			        if (sel == null || nDest.equals(sel) || 
			        	sel.isChildOf(nDest))
			        {
			        	this.view.focusOnElement(originalElem);
			        }
                }
            	return result;
            } catch (Exception e)
            {
                // Any exception is printed and reported as a failed undo.
                e.printStackTrace();
                return false;
            }
    }
    @Override
    public final String getName()
    {
    	return "親の挿入";
    }
    @Override
    public final String getId()
    {
    	return "insertParentNode";
    }
}
