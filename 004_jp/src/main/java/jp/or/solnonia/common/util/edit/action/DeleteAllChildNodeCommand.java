/*
 * Removes every child of a node but keeps the node, by running the inherited deleteTarget with
 * deleteSelf false. The original element is taken out of the tree, a childless copy is put in its
 * place, and target then refers to that copy. Undo works in reverse: it removes the copy held in
 * target from the Main view, then reinserts the saved original under the saved anchor at the saved
 * index. It then repairs arrow links from the node map stored in backup and, if the node had been
 * selected, focuses the original again.
 */
package jp.or.solnonia.common.util.edit.action;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * 指定したノードの子ノードを全て削除するコマンド。
 */
public final class DeleteAllChildNodeCommand extends DeleteNodeCommand {
	
	/**
	 * コマンド固有の実行定義。<br>
	 * 親クラスの<code>deleteTarget</code> メソッドを、子ノードのみ削除する引数で実行する。<br>
	 * @return 実行がエラー無しに終了すれば true。
	 * 
	 */
	@Override
	public final boolean execute(boolean comp) {
		// Passing false makes deleteTarget keep a childless copy in the node's place and point
		// target at it, and that copy is what undo later removes.
		return deleteTarget(target, false);
	}

	
	/**
	 * コマンド固有の”undo”処理をオーバーライド定義する。<br>
	 * 子を持たない複製ノードを取り除き、退避しておいた元のノードを元の位置へ戻す。<br>
	 * @see EditCommand#undo()
	 * @see EditCommand
	 */
	@Override
    public final boolean undo() {
    	boolean result = false;
    	TWMUIViewTreeElemIntf origin = backup.origin;
    	int originIndex = backup.originIndex;
    	TWMUIViewTreeElemIntf anchor = backup.anchor;
    	// 復元元親ノードが折畳等で非表示中の場合は復元しない。
    	if (!anchor.isFolded()) {
	    	TreeViewElement ntanchor = (TreeViewElement)anchor;
	    	try {
	    		// The original is reinserted only after the copy has been removed; if removal
	    		// fails, result stays false, nothing is inserted and nothing is repainted.
	    		if (TreeOperations.removeNode(target, view.getView("Main"))) {
	    			AppEnvironment.logDebug("stp1", 1);
	    			AppEnvironment.logDebug("remove succeeded.", 1);
	    			result = TreeOperations.insertChild( ntanchor, originIndex, origin, view.getView("Main"));
	        		// 関連する矢印リンクを、退避しておいたノードマップで修復する。
	        		DataDirNode.repairLinks(backup.nodes);
	        		if (wasSelected) {
	        			// 以前選択状態だったなら、復元後に選択状態にする。
	        			AppEnvironment.logDebug(" Recovering selected state. ", 1);
	        			String BackupedId = ((TWMNode)origin.getUserObject()).getId();
	        			String Id = ((TWMNode)target.getUserObject()).getId(); 
	        			AppEnvironment.logDebug("Id = " + Id + " ,BackupedId = " + BackupedId, 1);
	        			// Focus goes to the restored original by its own id; the copy's id is only
	        			// written to the log.
	        			view.focusNodeById(BackupedId);
	        		}
	    		}
	    		if (result == true) {
	    	        repaintView();
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    	AppEnvironment.logDebug(" undoing delete all child: result=" + result, 1);
		return result;
	}
	
	/**
	 * コマンドIDを取得<br>
	 * @return 	コマンドを一意に示す文字列
	 */
	@Override
	public final String getId() {
		return "deleteAllChildNode";
	}
	
	/**
	 * コマンドを示す文字列を取得<br>
	 * @return 	コマンドを示す文字列
	 * @see     DeleteAllChildNodeCommand#getName()
	 */
	@Override
	public final String getCaption() {
		return "指定したノードの子ノード全てを削除";
	}

	/**
	 * コマンドを示す文字列を取得<br>
	 * @return 	コマンドを示す文字列
	 */
	@Override
	public final String getName() {
		return "全ての子を削除";
	}
		
}
