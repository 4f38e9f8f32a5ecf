package jp.or.solnonia.common.util.treemodel.interfaces;

import java.util.Date;
import java.util.Map;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.AttributeMap;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.content.ContentType;

//
// ネットワークデータを構成するノードのインタフェース宣言
//
public interface TWMNode {

  //
  // ノードの名前をセット
  //
  void setName(String name);


  //
  // ノードの名前を取得
  //
  String getName();


  //
  // このノードのコピーを作成
  //
  Object clone()
  		throws CloneNotSupportedException;


  //
  // データのタイプの取得
  //
  NodeType getNodeType();


  //
  // データの保管場所を取得
  //
  String getChildNamesText();


  //
  // このノードが葉(leaf)かどうか
  //
  boolean isLeaf();

  //
  // このノードが葉(leaf)以外かどうか
  //
  boolean isDirectory();

  //
  // ノードが選択状態かどうか
  //
  boolean isSelected();


  //
  // 親ノード(ディレクトリノード)をセット
  //
  void setParent(DataDirNode parent);


  //
  // 親ノード(ディレクトリノード)を取得
  // ... 親を持たない場合は、null を返す。
  //
  DataDirNode getParent();


  //
  // クライアントUIのユーザデータをセット
  //
  void setViewElement(TWMUIViewTreeElemIntf userData);

  //
  // クライアントUIのユーザデータを取得
  //
  TWMUIViewTreeElemIntf getViewElement();


  //
  // TWMノード種別の取得
  //
  public int getKind();


  //
  // TWMノード種別のセット
  //
  public void setKind(int kind);


  //
  // ノード名の暗号化名を取得
  // ... ノードを登録する際のキーとして使用
  //
  public String getId();


  //
  // 指定された名前のノードへのリンクを作成
  // TODO javadoc
  //
  void addLinkId(String name_link_to);


  //
  // リンクを登録
  // TODO javadoc
  //
  void addLink(NodeLink new_link);


  //
  // 指定した名前のリンクを削除
  // TODO javadoc
  //
  void removeLinkId(String name_link_to);


  //
  // 指定したノードが持つリンクを取得
  // TODO javadoc
  //
  public NodeLink getLink(String link_name);


  //
  // 指定したノードへのリンクの削除
  // TODO javadoc
  //
  void removeArrowLink(TWMNode node_link_to);


  //
  // このノードが持つリンク名のセットを取得
  // TODO javadoc
  //
  String[] getLinkIds();


  //
  // リンクのセットを取得
  // TODO javadoc
  //
  NodeLink[] getLinks();


  //
  // ノードの説明文を設定
  // TODO javadoc
  //
  void setText(String inputData);


  //
  // ノードの説明文を取得
  // TODO javadoc
  //
  String getText();


  //
  // このノードの内容を別のノードインスタンスにクローンニング
  // TODO javadoc
  //
  TWMNode copy(boolean deep_copy);


  //
  // 修正日付の取得
  //
  Date getModifiedDate();


  //
  // 修正日時を設定
  // ... 本コマンドでの設定は、UNIX時間(ms)
  //
  void setLastModified(long time);


  //
  // 修正日時を取得
  //
  public long getLastModified();


  //
  //　作成日付の取得
  //
  public Date getCreatedDate();


  //
  //  作成日時を設定
  // ... 本コマンドでの設定は、UNIX時間(ms)
  //
  void setCreated(long time);


  //
  // 作成日時を取得
  //
  public long getCreated();


  //
  // ノードのオーナを取得
  //
  public String getOwner();


  //
  // 作成・修正日時を更新
  //
  public void markModified();


  //
  // このノードが Checked フラグを持つかどうか
  //
  boolean isChecked();


  //
  // このノードが ReqAttention フラグを持つかどうか
  //
  boolean isAttention();


  //
  // 属性を設定(名前空間つき)
  //
  public void setAttribute(String namespace, String key, String value);


  //
  // 属性をセット(boolean)
  //
  public void setBoolAttribute(String namespace, String key, boolean value);


  //
  // 属性をセット(integer)
  //
  public void setIntAttribute(String namespace, String key, int value);


  //
  // 属性を設定(名前空間なし)
  //
  public void setAttribute(String key, String value);


  //
  // 属性値を取得(名前空間つき)
  //
  public String getAttribute(String namespace, String name);


  //
  // 属性値を取得(名前空間なし)
  //
  public String getAttribute(String name);


  //
  // 属性を持つかどうか
  //
  public boolean hasAttribute(String namespace, String name);


  //
  // 属性値を取得(integer)
  //
  public int getIntAttribute(String namespace, String key);


  //
  // 属性値をリムーブ
  //
  public void removeAttribute(String namespace, String name);


  //
  // 全属性値をリムーブ
  //
  public void removeAttributes(String namespace);


  //
  // 名前空間の削除
  //
  public void removeNamespace(String namespace);


  //
  // 属性を取得
  //
  public AttributeMap getAttributes();


  //
  // 属性マップを取得
  //
  public Map getAttributeMap();


  //
  // 属性をもつかどうか
  //
  public boolean hasAttributes();


  //
  // 指定されたノードへデータをコピー
  // ... コピー元ノードはそのまま
  //
  public boolean copyTo(TWMNode destination);


  //
  // 指定されたノードのデータをコピー
  // ... コピー元のノード内容に自身を変更
  //
  public boolean copyFrom(TWMNode source);


  //
  // 処理保留用の名前の取得
  // TODO javadoc ... getPendingName()
  //
  public String getOriginalId();


  //
  // 処理保留用の名前のセット
  // TODO javadoc ... setPendingName()
  //
  public void setPendingName(String name);


  //
  // 処理保留用の名前のクリア
  // TODO javadoc ... clearPendingName()
  // [ コマンド名は clear+type に統一する? ]
  //
  public void clearPendingName();


  //
  // 基本タイプがフォルダかどうか
  //
  public boolean hasChildren();


  //
  // 祖先かどうか
  //
  public boolean isDescendantOf(TWMNode ancestor);

  //
  // コンテント種のセット
  //
	void setContentType(ContentType contentType);

	//
	// コンテント種の取得
	//
	ContentType getContentType();

	//
	// プレーンテキストコンテントかどうか
	//
	boolean isPlainText();

	//
	// ノード識別IDのセット
	//
	void setId(String id);

	//
	// 新しいノード識別IDを割り当てる。それまでのIDは原IDとして保持する
	//
	String assignNewId();

	//
	// 読込後の補完(IDを持たないノードにIDを割り当てる)
	//
	void postParse();

	//
	// ディレクトリ以外のノードかどうか
	//
	boolean isFile();

	//
	// 親ノード内の順番の取得/セット
	//
	int getIndex();

	void setIndex(int index);

	//
	// 属性値を取得(boolean)
	//
	boolean getBoolAttribute(String namespace, String key);

	//
	// 属性値をリムーブ("名前空間:キー" の形式)
	//
	void removeAttribute(String key);

	//
	// タスク完了状態(System.Task:Done)
	//
	boolean isDone();

	//
	// 読取専用かどうか / ロック状態かどうか
	//
	boolean isReadOnly();

	boolean isLocked();

	//
	// リンクを持つかどうか
	//
	boolean hasLinks();

	//
	// 複製(newId が真の場合は新しいIDを割り当てる)
	//
	TWMNode duplicate(boolean newId);

	//
	// デバッグ用の情報
	//
	String getDebugInfo();
}
