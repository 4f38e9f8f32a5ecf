/*
 * Deletes a tree node, either with its whole subtree or, when the subclass calls it with false,
 * only its children, and keeps what undo needs. deleteTarget finds the node, refuses the root,
 * asks for confirmation, removes the element through the Main binding and records which arrow
 * links went missing; execute here calls it with deleteSelf true. The backup field carries the
 * origin, anchor, index and link map from deleteTarget to undo, which reinserts the origin under
 * the anchor and repairs the links.
 */
package jp.or.solnonia.common.util.edit.action;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.util.edit.command.EditCommand;
import jp.or.solnonia.common.util.edit.state.CommandTarget;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * 指定したノードと、その子ノードを削除するコマンド。<br>
 * 削除前の位置と矢印リンクを退避し、undoで復元できるようにする。<br>
 */
public class DeleteNodeCommand extends EditCommand
{

    /**
     * Carries state from deleteTarget to undo; it is public so that DeleteAllChildNodeCommand's
     * undo reads the same origin, anchor, index and node map.
     */
    public CommandTarget    backup = new CommandTarget();
    /**
     * Selection state of the node at delete time; it decides whether focus is moved after deletion
     * and whether it is restored on undo.
     */
    public boolean          wasSelected = false;

    /**
     * Looked up once when the class loads and shared by every instance; localize takes the
     * Japanese default text and a key under this shell.
     */
    private static TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore().findShell(
    		"/Main/Desktop/MenuBar/Edit/Delete");

    /**
     * コマンド固有の実行定義。<br>
     * <code>deleteTarget</code> メソッドを、ノード自身を削除する引数で実行する。<br>
     * @return 実行がエラー無しに終了すれば true。
     *
     */
    @Override
	public boolean execute(boolean comp) {
        return this.deleteTarget(target, true);
    }


    /**
     * コマンド固有の”undo”処理をオーバーライド定義する。<br>
     * 退避しておいたノードを元の位置へ戻し、矢印リンクを修復する。<br>
     * @see EditCommand#undo()
     * @see EditCommand
     */
    @Override
	public boolean undo()
    {
        boolean result = false;
        final TWMUIViewTreeElemIntf origin = this.backup.origin;
        final int originIndex = this.backup.originIndex;
        final TWMUIViewTreeElemIntf anchor = this.backup.anchor;
        // 復元元親ノードが折畳等で非表示中の場合は復元しない。
        if (!anchor.isFolded()) {
            TreeViewElement ntanchor = (TreeViewElement)anchor;
            try {
                // Puts the saved element back at its old index under the parent; links are
                // repaired even when insertChild returns false, as long as no exception was
                // thrown.
                result = TreeOperations.insertChild(ntanchor, originIndex, origin, this.view
                        .getView("Main"));
                DataDirNode.repairLinks(this.backup.nodes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppEnvironment.logDebug(" undoing delete : result=" + result, 1);
        return result;
    }
    
	/**
	 * コマンドの表現文字列を取得<br>
	 * @return 	コマンドの表現文字列
	 */
	@Override
	public String getName() {
		return "削除";
	}
	
	/**
	 * コマンドIDを取得<br>
	 * @return 	コマンドを一意に示す文字列
	 */
	@Override
	public String getId() {
		return "deleteNode";
	}

	/**
	 * コマンドから呼ばれるヘルパー。<br>
	 * 選択された、あるいは引数指定されたノードを削除する。<br>
	 * @param item	対象とするノード。nullなら選択中のノード
	 * @param deleteSelf		ノード自身を削除する場合はtrue、子ノードのみ全て削除する場合はfalse
	 * @return 削除に成功したらtrue
	 */
    public final boolean deleteTarget(TWMUIViewTreeElemIntf item, boolean deleteSelf) {
    	// While navigation is disabled the command does nothing and reports failure.
    	if (view.isNavigationEnabled() == false)
    		return false;
		TWMUIViewTreeElemIntf rollupto = null;
		TWMUIViewTreeElemIntf selected = view.getSelectedElement();
		if (item != null) {
			selected = item;
		}
		if (selected == null)
			return false;
		if (!TreeOperations.isAccessible(selected))
			return false;
	    // The element bound as the root of the Main view is never deleted; the user gets a
	    // localized error instead.
	    if (selected.equals(view.getView("Main").getElem()))
		{
	        AppEnvironment.showError(
	                messages.localize("根のノードは削除できません。", "Dialogs/DeleteWarningDialog/CannotDeleteRoot"),
	                messages.localize("警告", "Dialogs/DeleteWarningDialog/Title"));
	        return false;
	    }
    	// For children-only deletion, the element from getRoot receives a copy of the node data
    	// made with copy(true) and is linked back to it; this copy is what gets inserted where the
    	// node was.
    	if (!deleteSelf) {	//サブノード全て削除の場合
			// 削除後に元の位置へ戻す複製を作る。
			rollupto = selected.getRoot();
			TWMNode rolledup_node = ((TWMNode)selected.getUserObject()).copy(true);
			rollupto.setUserObject(rolledup_node);
			rolledup_node.setViewElement(rollupto);
			if (rollupto != null) {
				backup.setOrigin(selected);
			}
    	}
    	else {
    		backup.setOrigin(selected);
    	}
    	this.wasSelected = selected.isSelected();
		TreeViewElement anchor = (TreeViewElement)selected.getParentElem();
        backup.setAnchor(anchor);
		TWMNode node = (TWMNode)selected.getUserObject();
        String message = "";
        if (deleteSelf) {
        	message = messages.localize("本当に削除しますか？", "Dialogs/DeleteConfirmationDialog/DeleteOwnself");
        } else {
        	message = messages.localize("本当に全ての子を削除しますか？", "Dialogs/DeleteConfirmationDialog/DeleteAllChildren");
        }
        // Any answer other than 0, including 1, cancels and returns false before anything is
        // removed, although backup origin and anchor are already set by then.
        int res = view.confirm(messages.localize("確認", "Dialogs/DeleteConfirmationDialog/Title"), message);
        // 0 proceeds. 1 or any other value cancels.
        switch (res)
        {
        case 0 :
		break;
        case 1 :
        default :
	    	AppEnvironment.logDebug("削除中止", 3);
	        return false;
	    }
        if (anchor != null) {
			String nodename = node.getName();
			// The binding comes from the command's panel, not from the local parent
			// variable.
			TWMUIElemMapIntf ctx = this.panel.getBinding("Main");
			if (TreeOperations.removeNode(selected, ctx)) {
				AppEnvironment.logDebug("/ 削除.(" + nodename + ")", 1);
				// findMissingLinks is run over the binding's property map, and its result is kept
				// for the repairLinks call in undo.
				backup.nodes = DataDirNode.findMissingLinks(ctx.getProps(), true);
				label = "ノード削除[" + nodename + "]";
			} else {
				AppEnvironment.logDebug("######################### / 削除失敗.(" + nodename + ")", 1);
				return false;
			}
			// In the children-only case the copy goes back under the same parent at
			// backup.originIndex, and target is switched to it so the subclass's undo removes the
			// copy instead of the original.
			if (!deleteSelf) {
				AppEnvironment.logDebug("/ 子ノードを全て削除.(" + nodename + ")", 1);
				// 削除したノードの位置へ複製を挿入する。
				TreeOperations.insertChild(
						anchor, backup.originIndex, rollupto, ctx );
				if (backup.nodes != null) {
					backup.nodes.isEmpty();
				}
		    	if (wasSelected) {
		    		view.focusNodeById(((TWMNode)rollupto.getUserObject()).getId());
		    	}
				label = "全子ノード削除[" + nodename + "]";
				target = rollupto;
			}
	    	// Focus moves to the parent when the deleted node itself was selected, or when the
	    	// selection lies inside the removed subtree.
	    	if (deleteSelf && this.wasSelected) {
	    		// 選択中のノードを削除した場合は、親ノードへ選択を移す。
	    		view.focusNodeById(((TWMNode)anchor.getUserObject()).getId());
	    	} else {
	    		if (selected.containsSelection()) {
	                // 選択中のノードを配下に含む場合も、親ノードへ選択を移す。
	            	view.focusNodeById(((TWMNode)anchor.getUserObject()).getId());
	    		}
	    	}
	    	// Refreshes and repaints, then flags the view as modified and reports that its
	    	// settings changed.
	    	this.refreshEditor();
	        this.repaintView();
	        this.view.setModified(true);
			this.view.notifyViewSettingsChanged();
			return true;
		}
		return false;
    }
}
