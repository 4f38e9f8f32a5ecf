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
	 * コマンドの操作先のツリー要素を設定します。
	 * @param elem 操作先の要素
	 */
	public void setDestination(TWMUIViewTreeElemIntf elem);

	/**
	 * コマンド対象のツリー要素を設定します。
	 * @param elem 操作対象の要素
	 */
	public void setTarget(TWMUIViewTreeElemIntf elem);

	/**
	 * 複数選択時の操作先を設定します。
	 * @param elems 同時に選択されている操作先の要素
	 */
	public void setDestinations(Set elems);

	/**
	 * 複数選択時の操作対象を設定します。
	 */
	public void setTargets(Set elems);

	/**
	 * Sets the in-place flag. ThinOutCommand ignores the isRecursive argument of execute.
	 */
	public void setInPlace(boolean inPlace);

	/**
	 * 追加後のインスタント編集を行わない動作を設定します。
	 * @param skipInstantEdit インスタント編集を行わない場合は true
	 */
	public void setSkipInstantEdit(boolean skipInstantEdit);

	/**
	 * コマンドのContext情報を設定します。
	 * @param context 対象とするContext情報
	 */
	public void setContext(Object context);
}
