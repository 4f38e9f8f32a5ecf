package jp.or.solnonia.common.ui.swing;

import java.util.List;

import jp.or.solnonia.common.ui.swing.treeviews.TreeItem;

/**
 * <p>ツリーのコントローラー。</p>
 *
 */
public interface TreeViewController {
    /**
     * 登録されたすべての項目を返す。
     * @return 登録された項目の一覧
     */
    public List getItems();
    /**
     * 項目を全部クリアする。
     */
    public void reset();
    /**
     * このコントローラが指定された項目を扱うことが出来るならtrueを返す。
     * @param src 項目。
     * @return 扱えるならtrue。
     */
    public boolean accepts(final TreeItem src);
    /**
     * 項目の追加。
     * @param cst 項目。
     */
    public void add(final TreeItem cst);

    /**
     * 編集結果を書き込む。
     */
    public void commit();
}
