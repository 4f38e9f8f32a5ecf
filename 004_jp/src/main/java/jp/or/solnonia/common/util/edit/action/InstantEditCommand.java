/*
 * Starts in-place editing of a node's title and makes it undoable. execute saves the current name
 * in originalText, then points the view's edit field at the node, fills it with the name and gives
 * it focus; the new title is written by other code. undo writes the saved name back into the node.
 */
package jp.or.solnonia.common.util.edit.action;

import java.awt.Rectangle;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUITextEditIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.edit.command.EditCommand;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * 指定したノードのタイトルをインプレース編集するコマンド<br>
 *
 */
public final class InstantEditCommand extends EditCommand
{
    /**
     * Stays null when execute did not get this far or the name was null, and undo then does
     * nothing.
     */
    private String originalText = null;

    /**
     * コマンド固有の実行定義。<br>
     * 編集前のタイトルを退避し、インプレースエディタを表示する。<br>
     */
    @Override
    public final boolean execute(boolean reusedForm)
    {
    	TWMUIViewTreeElemIntf n = target;
    	boolean result = false;
    	if (view.isNavigationEnabled() == false)
    		return false;
    	if (n == null || !TreeOperations.isAccessible(n))
    		return result;
    	TWMUITextEditIntf editField = view.getEditField();
    	// Without an edit field from the view, the command fails.
    	if(editField != null)
    	{
			// Checked nodes need validateLicense to pass for the given code before the editor
			// opens.
			if (n.isChecked() == true)
			{
				if (AppEnvironment.validateLicense((byte) 70) == false)
				{
	    			AppEnvironment.logDebug("*** Can't edit the comment node: No License", 1);
	    			return false;
				}
			}
	        editField.setTarget(n);
	        editField.setController(view);
	        Rectangle bounds = TreeViewController.boundsOf(n);
	        int tw = bounds.x;
	        int th = bounds.y;
	        TWMNode treenode = (TWMNode)n.getUserObject();
	        String text = treenode.getName();
            originalText = text;
            // A null name is shown as an empty field but stays null in originalText.
            if (text == null)
            {
            	text = "";
            }
            // The field is cleared and the view repainted before the field becomes visible, and
            // only then is it filled with the name.
            editField.setText("");
            view.repaint();
            editField.setVisible(true);
            editField.setText(text);
            editField.selectAll();
            editField.setCaretPosition(0);
            editField.requestFocusInWindow();
            view.repaint();
            AppEnvironment.logDebug("instant-edit invoke succeeded.", 1);
            this.label = "タイトル編集[" + originalText + "]";
            n.setEditable(true);
            view.notifySelection(n);
            n.reset();
            result = true;
    	}
    	return result;
    }
    @Override
    public final boolean undo()
    {
    	// Requires a saved name and a target whose data is a TWMNode.
    	if (this.originalText == null || this.target == null)
    	{
    		return false;
    	}
    	Object obj = this.target.getUserObject();
    	if (obj == null || !(obj instanceof TWMNode))
    		return false;
        TWMNode node = (TWMNode)obj;
        node.setName(this.originalText);
        this.target.setEditable(true);
        return true;
    }
    @Override
    public final String getName()
    {
    	return "タイトル編集";
    }
    @Override
    public final String getId()
    {
    	return "instantEdit";
    }
}
