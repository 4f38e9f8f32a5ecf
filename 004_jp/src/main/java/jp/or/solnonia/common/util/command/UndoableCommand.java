package jp.or.solnonia.common.util.command;

import java.util.Set;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

/**
 * コマンドのインターフェースです。
 * 
 */
public interface UndoableCommand {

	/**
	 * コマンド実行時の処理を行います。
	 * 
	 * @return boolean ツリーに変更があったかどうか
	 */
	public boolean execute(boolean isRecursive);

	/**
	 * コマンドを元に戻す処理を行います。
	 * 
	 * @return boolean ツリーに変更があったかどうか
	 */
	public boolean undo();

	/**
	 * コマンド名です。
	 * 
	 * @return String コマンド名
	 */
	public String getName();

	/**
	 * コマンドID です。
	 * 
	 * @return String コマンドID
	 */
	public String getId();


	/**
	 * Caption text of the command, read back by getCaption.
	 */
	public void setCaption(String caption);
	public String getCaption();

	/**
	 * コマンド実行対象のViewを設定します。
	 * @param view Viewインスタンス
	 */
	public void setView(TreeViewController view);

	/**
	 * フィルタ用のViewを設定します。
	 * @param filter フィルタ用View
	 */
	public void setFilter(TWMUIViewIntf filter);

	/**
	 * コマンド対象のツリー要素を追加します。
	 * @param elem 追加する要素
	 */
	public void addTarget(TWMUIViewTreeElemIntf elem);

	/**
	 * コマンド対象のツリー要素を除外します。
	 * @param elem 除外する要素
	 */
	public void removeTarget(TWMUIViewTreeElemIntf elem);

	/**
	 * 選択されている要素を設定します。
	 * @param selElems 同時に選択されている要素
	 */
	public void setSelection(Set selElems);

	/**
	 * 子要素を設定します。
	 */
	public void setChildSet(Set elems);

	/**
	 * Sets the recursion flag. ThinOutCommand ignores the isRecursive argument of execute.
	 */
	public void setRecursive(boolean isRecursive);

	/**
	 * 選択状態の保持動作を設定します。
	 * @param holdSelection 選択状態の保持を行う場合は true
	 */
	public void setKeepSelection(boolean holdSelection);

	/**
	 * コマンドのContext情報を設定します。
	 * @param context 対象とするContext情報
	 */
	public void setContext(Object context);
}
