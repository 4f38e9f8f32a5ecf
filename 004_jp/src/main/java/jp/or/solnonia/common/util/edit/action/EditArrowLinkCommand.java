/*
 * Makes arrow-link editing undoable. execute closes any open edit field, copies the target's
 * NodeLink attributes into a fresh NodeLink held in backupChain, and remembers the element in
 * backup. The editing itself is done by other code; undo copies the saved attributes back into the
 * element's current NodeLink.
 */
package jp.or.solnonia.common.util.edit.action;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMEditCallBackIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.util.edit.command.EditCommand;
import jp.or.solnonia.common.util.edit.state.CommandTarget;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * 接続されている矢印リンクの編集コマンド<br>
 *
 */
public final class EditArrowLinkCommand extends EditCommand implements TWMEditCallBackIntf
{
	// 編集前の矢印リンクのバックアップ
    private NodeLink backupChain = null;

    private CommandTarget backup = new CommandTarget();

    /**
     * コマンド固有の実行定義。<br>
     * 対象ノードの矢印リンクを退避する。<br>
     */
    @Override
    public final boolean execute(boolean comp)
    {
    	boolean rv = false;
    	TWMUIViewTreeElemIntf n = this.target;
    	if (view.isNavigationEnabled() == false)
    		return false;
		// 最新のライブの接続と同期させる。
		view.closeEditField(false);

 		// A null or inaccessible target returns false and no snapshot is taken.
 		if (n == null || !TreeOperations.isAccessible(n))
    	{
    		return rv;
    	}

    	Object o = n.getUserObject();
    	NodeLink nc = n.getNodeData();
    	AppEnvironment.logDebug("/ リンク編集.(" + ((TWMNode)o).getName() + ")", 1);
    	if (o != null && o instanceof TWMNode && nc != null)
    	{
    		// The attributes go into a separate object, so later changes to the live link leave
    		// the snapshot unchanged.
    		NodeLink newChain = new NodeLink();
    		nc.copyAttributesTo(newChain);
    		backup.setOrigin(n);
    		this.backupChain= newChain; // 変更前の矢印線リンク群を退避。
    		view.setModified(true);
    		AppEnvironment.logDebug("arrow-link backup for edit succeeded.", 1);
    		this.label = "参照リンク編集[" + ((TWMNode)n.getUserObject()).getName() + "]";
        	rv = true;
    	}
    	return rv;
    }

    /**
	 * 退避しておいた矢印リンクを元に戻す。<br>
	 * @return <code>undo</code> に成功すれば true。
	 */
    @Override
    public final boolean undo()
    {
    	boolean retval = false;
    	// Without a successful execute there is nothing to restore, and undo reports false.
    	if (backup == null || backup.origin == null
    			|| this.backupChain == null)
    	{
    		return retval;
    	}
    	TWMUIViewTreeElemIntf n = backup.origin;
    	NodeLink nc = n.getNodeData();
    	// Restores into whatever NodeLink the element holds now, not into a new object.
    	nc.copyAttributesFrom(backupChain);
    	target.setEditable(true);
    	return true;
    }
    @Override
    public final String getName()
    {
    	return "参照リンクの編集";
    }
    @Override
    public final String getId()
    {
    	return "editArrowLink";
    }
    /**
     * Left empty, so this command does no repainting of its own.
     */
    @Override
    public final void repaintView()
    {
    }
}
