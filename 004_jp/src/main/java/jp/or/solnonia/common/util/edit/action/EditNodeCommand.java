/*
 * Makes node edits undoable by backing up each node before it changes. With a single target,
 * execute opens the view's popup editor on it; with a target set, each usable node is backed up
 * and marked through preEdit and postEdit with no dialog. Each backup is a CommandTarget holding a
 * duplicate, stored in backups under its element, and undo moves every duplicate back under its
 * element.
 */
package jp.or.solnonia.common.util.edit.action;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMEditCallBackIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIPopupIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.util.edit.command.EditCommand;
import jp.or.solnonia.common.util.edit.state.CommandTarget;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * 指定したノードを編集するコマンド<br>
 *
 */
public final class EditNodeCommand extends EditCommand
    implements TWMEditCallBackIntf
{
	/**
	 * Insertion order is kept, so undo walks the nodes in the order they were edited; backing up
	 * the same element twice replaces the value but keeps its first position.
	 */
	private Map backups = new LinkedHashMap();

    /**
     * コマンド固有の実行定義。<br>
     * 単一ノードの場合は編集ダイアログで、複数ノードの場合はダイアログ無しで編集する。<br>
     */
    @Override
    public final boolean execute(boolean comp) 
    {
    	boolean rv = false;
    	if (this.target != null) {
    		TWMUIViewTreeElemIntf n = this.target;
	    	if (view.isNavigationEnabled() == false)
	    		return false;
			// 最新のライブの接続と同期させる。
			view.closeEditField(false);
	    	if (n == null)
	    		return rv;
	    	// Checked nodes can be edited only while validateLicense accepts the given code;
	    	// otherwise the whole command fails.
	    	if (n.isChecked() == true && AppEnvironment.validateLicense((byte) 70) == false)
	    	{
	    		AppEnvironment.logDebug("*** Can't edit the comment node: No License", 1);
	    		return false;
	    	}
	    	if (!TreeOperations.isAccessible(n))
	    		return rv;
	        final TWMNode node = (TWMNode)n.getUserObject();
	    	AppEnvironment.debugLog("/ 編集.(" + node.getName() + ")");
	    	TWMUIPopupIntf popup = view.getPopup();
	    	if (popup != null)
	    	{
		    	// The backup is taken before the popup opens, so undo holds the state from before
		    	// the popup.
		    	this.preEdit(n);
		        // The popup is reset and shown only for in-place edits that are not set to skip
		        // instant editing.
		        if (this.inPlace && !this.skipInstantEdit) {
			        popup.setController(view);
			        popup.dismiss();
		        	popup.setTarget(n);
			        popup.setVisible(true);
			    }
			    view.notifySelection(n);
		        n.reset();
			    this.repaintView();

			    // Counts as an edit when instant editing is skipped or the popup is still
			    // displayed; otherwise execute returns false, though the backup stays in backups.
			    final boolean isvisible = popup.isDisplayed();
		        if (this.skipInstantEdit || isvisible)
		        {
		            view.setModified(true);
		            AppEnvironment.logDebug("edit succeeded.", 1);
		            this.label = "ノード編集[" + ((TWMNode)n.getUserObject()).getName() + "]";
		            this.target.setEditable(true);
		            rv = true;
		        } else
		        {
		        	AppEnvironment.logDebug("edit gives no effect (content not modified).", 1);
		            rv = false;
		        }
			}
    	} else if (this.targets != null) {
	        final Set nodes = this.targets;
	        if (view.isNavigationEnabled() == false)
	    		return false;
	        // 最新のライブの接続と同期させる。
	        view.closeEditField(false);
	        if(nodes == null || nodes.size() <= 0)
	        {
	            AppEnvironment.logDebug("multinode-edit failed. : targets are null ore size=0", 1);
	            return rv;
	        }
	        // Null, license-blocked and inaccessible elements are skipped, but the command still
	        // reports success even if every element was skipped.
	        for(Iterator i = nodes.iterator(); i.hasNext(); )
	        {
	        	TWMUIViewTreeElemIntf n = (TWMUIViewTreeElemIntf)i.next();
	            if (n == null)
	            	continue;
		    	if (n.isChecked() == true && AppEnvironment.validateLicense((byte) 70) == false)
		    	{
		    		AppEnvironment.logDebug("*** Skipped edit for the comment node: No License", 1);
		    		continue;
		    	}
	    		if (!TreeOperations.isAccessible(n))
	    			continue;
	            final TWMNode node1 = (TWMNode)n.getUserObject();
	            AppEnvironment.debugLog("/ 非ダイアログ連続編集.(" + node1.getName() + ")");
	        	this.preEdit(n);
	            this.postEdit(n);
	        }
            view.setModified(true);
            AppEnvironment.logDebug("multinode-edit succeeded.", 1);
            this.label = "マルチノード編集";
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
    	if (this.backups == null) {
    		return false;
    	}
    	// An empty map still counts as a successful undo.
    	if (!this.backups.isEmpty()) {
    		Map m = this.backups;
    		for (Iterator i = m.entrySet().iterator();i.hasNext();) {
	    		Map.Entry e = (Map.Entry)i.next();
		    	TWMUIViewTreeElemIntf n = (TWMUIViewTreeElemIntf)e.getKey();
		    	CommandTarget bp = (CommandTarget)e.getValue();
		    	if (bp != null)
		    		bp.moveUnder(n);
    		}
    	}
    	return true;
    }
    @Override
    public final String getName()
    {
    	return "ノードの編集";
    }
    @Override
    public final String getId()
    {
    	return "editNode";
    }
    @Override
    public final void preEdit(TWMUIViewTreeElemIntf n)
    {
        // A null element is ignored and gets no backup.
        if(n == null || !(n instanceof TWMUIViewTreeElemIntf))
            return;
        CommandTarget bp = new CommandTarget();
        bp.duplicateNode(n);
        this.backups.put(n, bp);
        AppEnvironment.logDebug("### Backup before replacement: node=" + ((TWMNode)n.getUserObject()).getName(), 1);
    }
    @Override
    public final void repaintView()
    {
        view.paintMap(null);
        view.repaint();
    }
    @Override
    public final void postEdit(TWMUIViewTreeElemIntf newdest)
    {
        newdest.setEditable(true);
        view.notifySelection(newdest);
    }
}
