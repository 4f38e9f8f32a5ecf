package jp.or.solnonia.common.util.treemodel.interfaces;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.AttributeMap;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.content.ContentType;

/**
 * ツリーを構成するノードのインタフェース。
 * DataDirNode(ディレクトリ)と StringNode(文字列の値)が実装する。
 */
public interface TWMNode {

	//
	// 名称・識別子
	//

	/** ノード名称(タイトル)の取得 */
	String getName();

	/** ノード名称(タイトル)のセット */
	void setName(String name);

	/** ノード識別IDの取得。未設定の場合は新規に割り当てる */
	String getId();

	/** ノード識別IDのセット */
	void setId(String id);

	/** 新しいノード識別IDを割り当てる。それまでのIDは原IDとして保持する */
	void assignNewId();

	/** 原ID(複写・再割当前のID)の取得 */
	String getOriginalId();

	/** 読込後の補完(IDを持たないノードにIDを割り当てる) */
	void postParse();

	/** ノード種別の取得 */
	NodeType getNodeType();

	//
	// 木構造
	//

	/** ディレクトリノードかどうか */
	boolean isDirectory();

	/** ディレクトリ以外のノードかどうか */
	boolean isFile();

	/** 末端ノード(子を持てないノード)かどうか */
	boolean isLeaf();

	/** 子ノードを持つかどうか */
	boolean hasChildren();

	/** 子ノード名の一覧(空白区切り) */
	String getChildNamesText();

	/** 親ノードの取得。親を持たない場合は null */
	DataDirNode getParent();

	/** 親ノードのセット */
	void setParent(DataDirNode parent);

	/** 親ノード内の順番の取得 */
	int getIndex();

	/** 親ノード内の順番のセット */
	void setIndex(int index);

	/** node が自身の祖先(または自身)かどうか */
	boolean isDescendantOf(TWMNode node);

	//
	// 本文
	//

	/** 本文(テキスト)の取得 */
	String getText();

	/** 本文(テキスト)のセット */
	void setText(String text);

	/** 本文の種別の取得 */
	ContentType getContentType();

	/** 本文の種別のセット */
	void setContentType(ContentType contentType);

	/** 本文がプレーンテキストかどうか */
	boolean isPlainText();

	//
	// 属性
	//

	/** 属性値の取得(名前空間つき) */
	String getAttribute(String ns, String key);

	/** 属性値の取得("名前空間:キー" の形式) */
	String getAttribute(String key);

	/** 属性値のセット(名前空間つき) */
	void setAttribute(String ns, String key, String value);

	/** 属性値のセット("名前空間:キー" の形式) */
	void setAttribute(String key, String value);

	/** boolean 型属性の取得 */
	boolean getBoolAttribute(String ns, String key);

	/** boolean 型属性のセット */
	void setBoolAttribute(String ns, String key, boolean value);

	/** 整数型属性の取得 */
	int getIntAttribute(String ns, String key);

	/** 整数型属性のセット */
	void setIntAttribute(String ns, String key, int value);

	/** 属性を持つかどうか */
	boolean hasAttribute(String ns, String key);

	/** 属性の削除。削除した場合は true */
	boolean removeAttribute(String ns, String key);

	/** 属性の削除("名前空間:キー" の形式) */
	void removeAttribute(String key);

	/** 名前空間に属する属性をすべて削除 */
	void removeNamespace(String ns);

	/** 属性をひとつでも持つかどうか */
	boolean hasAttributes();

	/** 属性データの取得 */
	AttributeMap getAttributes();

	/** チェック状態(System.UI:Checked) */
	boolean isChecked();

	/** 注目状態(System.UI:Attention) */
	boolean isAttention();

	/** タスク完了状態(System.Task:Done) */
	boolean isDone();

	/** 読取専用かどうか */
	boolean isReadOnly();

	/** ロック状態かどうか */
	boolean isLocked();

	//
	// 日時
	//

	/** 最終更新日時(ms) */
	long getLastModified();

	/** 最終更新日時(ms)のセット */
	void setLastModified(long time);

	/** 作成日時(ms) */
	long getCreated();

	/** 作成日時(ms)のセット */
	void setCreated(long time);

	/** 更新されたことを記録する(更新日時を現在時刻に) */
	void markModified();

	//
	// ビュー
	//

	/** このノードを表示するビュー要素の取得 */
	TWMUIViewTreeElemIntf getViewElement();

	/** このノードを表示するビュー要素のセット */
	void setViewElement(TWMUIViewTreeElemIntf elem);

	//
	// 矢印リンク
	//

	/** 矢印リンクの一覧。無い場合は null */
	NodeLink[] getLinks();

	/** リンク先IDに対応する矢印リンクの取得 */
	NodeLink getLink(String linkId);

	/** 矢印リンクの追加 */
	void addLink(NodeLink link);

	/** 矢印リンクを持つかどうか */
	boolean hasLinks();

	/** リンク先IDの一覧。無い場合は null */
	String[] getLinkIds();

	/** リンク先IDを指定して矢印リンクを追加 */
	void addLinkId(String linkId);

	/** リンク先IDを指定して矢印リンクを削除 */
	void removeLinkId(String linkId);

	/** 指定ノードへの矢印リンクを削除 */
	void removeArrowLink(TWMNode target);

	//
	// 複写
	//

	/** 複写(子ノードは引き継がない) */
	TWMNode copy(boolean copyAttr);

	/** 複製(newId が真の場合は新しいIDを割り当てる) */
	TWMNode duplicate(boolean newId);

	/** 複製 */
	Object clone();

	/** src の内容(子ノードを除く)をこのノードに複写する */
	void copyFrom(TWMNode src);

	/** デバッグ用の情報 */
	String getDebugInfo();
}
