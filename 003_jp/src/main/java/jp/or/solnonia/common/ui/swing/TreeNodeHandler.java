package jp.or.solnonia.common.ui.swing;

import java.util.List;

import jp.or.solnonia.common.ui.swing.treeviews.TreeInternalFrame;

/**
 * ツリーリストインターフェース
 *
 ******************************************************************************/
public interface TreeNodeHandler {

	/**
	 * ツリーリストを取得します。
	 *
	 * @return ツリーリスト
	 */
	public List getNodes();

	/**
	 * ハンドラ状態にかかわらず、ツリー情報の再更新を行います。
	 */
	public void refresh();

	/**
	 * ツリーを提供するフレームであれば true
	 *
	 * @param frame チェック対象フレーム
	 * @return ツリーフレームであれば true
	 */
	public boolean accepts(final TreeInternalFrame frame);

	/**
	 * 選択されたノードに対する処理を行います。
	 *
	 * @param frame 選択フレーム
	 */
	public void process(final TreeInternalFrame frame);

	/**
	 * ツリーが閉じられる時に呼び出されます。
	 */
	public void onClose();

} // end.
