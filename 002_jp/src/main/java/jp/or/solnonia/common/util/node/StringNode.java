/*
 * A leaf node whose value is a single string, reported as DataType.TWMString, built on BaseNode's
 * title, id and metadata fields. clone copies only the title and text, while copy copies field by
 * field. A static helper fetches a string child by name from a container node.
 */
package jp.or.solnonia.common.util.node;

import jp.or.solnonia.common.util.nodeapi.DataType;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import jp.or.solnonia.common.util.node.base.BaseNode;

/**
 * 文字列を値に持つノード.
 */
public final class StringNode extends BaseNode
            implements NodeLinkApi {
    /**
     * 文字列.
     */
    private String text = null;

    /**
     * データ型.
     *
     * @return DataType#TWMString
     */
    @Override
    public final DataType getDataType() {
        return DataType.TWMString;
    }

    /**
     * コンストラクタ.
     */
    public StringNode() {
        super();
        // The no-argument form starts with an empty string; the two-argument form stores t as
        // given, which may be null.
        this.text = "";
        return;
    }

    /**
     * コンストラクタ.
     *
     * @param s ラベル
     * @param t 文字列
     */
    public StringNode(final String s, final String t) {
        super();
        this.title = s;
        this.text = t;
        return;
    }

    //-------------------------------------

    /**
     * 文字列をセット.
     *
     * @param s 文字列
     */
    public final void setText(final String s) {
        this.text = s;
        return;
    }

    /**
     * 文字列を取得.
     *
     * @return 文字列値
     */
    public final String initCipher() {
        return this.text;
    }

    // --- NodeLinkApi 実装 ---
    /**
     * ラベルをセット.
     *
     * @param s ラベル
     */
    @Override
    public final void setTitle(final String s) {
        this.title = s;
        return;
    }
    /**
     * 標準文字列形式を取得.
     *
     * @return 文字列
     */
    @Override
    public final String toString() {
        return this.text;
    }
    /**
     * ラベルを取得.
     *
     * @return ラベル
     */
    @Override
    public final String getTitle() {
        return this.title;
    }
    /**
     * 同じラベルと文字列を持つインスタンスを作成する.
     *
     * @return 複写インスタンス
     */
    @Override
    public final Object clone() {
        // Only title and text are carried over; other BaseNode fields keep whatever BaseNode's
        // constructor gives.
        StringNode newObj = new StringNode(this.title, this.text);
        return newObj;
    }
    /**
     * オブジェクト同等評価.
     *
     * @param obj 対象オブジェクト
     * @return true=同じ判定
     */
    @Override
    public final boolean equals(final Object obj) {
        return super.equals(obj);
    }

    /**
     * 対象はLEAF（絶対）.
     *
     * @return true
     */
    @Override
    public final boolean isLeaf() {
        return true;
    }
    /**
     * 対象はCONTAINER（実装なし）.
     *
     * @return false
     */
    @Override
    public final boolean isContainer() {
        return false;
    }

    /**
     * 文字列を取得.
     *
     * @return String オブジェクト
     */
    @Override
    public final String getText() {
        return this.text;
    }
    // --- <<<<<
    /**
     * ノードとして複写作成する.
     *
     * @param noCopyID true=内部IDを引き継ぐ、false=新たにエンコードする
     * @return 複写されたノード
     */
    @Override
    public final NodeLinkApi copy(final boolean noCopyID) {
        StringNode result = new StringNode();

        result.title = this.title;
        result.userData = this.userData;
        result.selected = this.selected;
        // Parent, user data and owner are shared references, so the copy points at the same parent
        // as the original.
        result.parent = this.parent;

        // true keeps the original's encodedName; false calls encode on the copy instead.
        if (noCopyID == true) {
            result.encodedName = this.encodedName;
        } else {
            result.encode();
        }
        result.description = this.description;

        result.text = this.text;

        result.createdTime = this.createdTime;
        result.modifiedTime = this.modifiedTime;

        result.owner = this.owner;

        return result;
    }

    /**
     * ネームで検索する.
     *
     * @param d 検索ルート
     * @param name 文字列ノード名
     * @return オブジェクト
     */
    public static StringNode findStringNode(final NodeLinkApi d, final String name) {
        // Returns null for a non-container, for a missing child, or for a child of another data
        // type. A container is cast to DataDirNode, so any container passed here must be one, and
        // d must not be null.
        if (d.isContainer()) {
            NodeLinkApi tmp = ((DataDirNode) d).getChildByName(name);
            if ((tmp == null) || (tmp.getDataType() != DataType.TWMString)) {
                return null;
            }
            return (StringNode) tmp;
        }
        return null;
    }

}
