package jp.or.solnonia.common.util.nodeapi;

import java.util.Date;
import java.util.Map;

import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.node.NodeAttributes;
import jp.or.solnonia.common.util.node.NodeLink;
import jp.or.solnonia.common.util.nodelink.ContentType;

//
// ネットワークデータを構成するノードのインタフェース宣言
//
public interface NodeLinkApi {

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
  DataType getDataType();


  //
  // データの保管場所を取得
  //
  String getLocation();


  //
  // このノードが葉(leaf)かどうか
  //
  boolean isLeaf();

  //
  // このノードが葉(leaf)以外かどうか
  //
  boolean isContainer();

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
  void setUserData(Object userData);

  //
  // クライアントUIのユーザデータを取得
  //
  Object getUserData();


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
  public String getEncodedName();


  //
  // 指定された名前のノードへのリンクを作成
  // TODO javadoc
  //
  void createLink(String name_link_to);


  //
  // リンクを登録
  // TODO javadoc
  //
  void addLink(NodeLink new_link);


  //
  // 指定した名前のリンクを削除
  // TODO javadoc
  //
  void removeLink(String name_link_to);


  //
  // 指定したノードが持つリンクを取得
  // TODO javadoc
  //
  public NodeLink getLink(String link_name);


  //
  // 指定したノードへのリンクの削除
  // TODO javadoc
  //
  void removeLinkNode(NodeLinkApi node_link_to);


  //
  // このノードが持つリンク名のセットを取得
  // TODO javadoc
  //
  String[] getLinkNames();


  //
  // リンクのセットを取得
  // TODO javadoc
  //
  NodeLink[] getLinks();


  //
  // ノードの説明文を設定
  // TODO javadoc
  //
  void setDescription(String inputData);


  //
  // ノードの説明文を取得
  // TODO javadoc
  //
  String getDescription();


  //
  // このノードの内容を別のノードインスタンスにクローンニング
  // TODO javadoc
  //
  NodeLinkApi copy(boolean deep_copy);


  //
  // 修正日付の取得
  //
  Date getModifiedDate();


  //
  // 修正日時を設定
  // ... 本コマンドでの設定は、UNIX時間(ms)
  //
  void setModifiedTime(long time);


  //
  // 修正日時を取得
  //
  public long getModifiedTime();


  //
  //　作成日付の取得
  //
  public Date getCreatedDate();


  //
  //  作成日時を設定
  // ... 本コマンドでの設定は、UNIX時間(ms)
  //
  void setCreatedTime(long time);


  //
  // 作成日時を取得
  //
  public long getCreatedTime();


  //
  // ノードのオーナを取得
  //
  public String getOwner();


  //
  // 作成・修正日時を更新
  //
  public void touch();


  //
  // このノードが Checked フラグを持つかどうか
  //
  boolean isChecked();


  //
  // このノードが ReqAttention フラグを持つかどうか
  //
  boolean isReqAttention();


  //
  // 属性を設定(名前空間つき)
  //
  public void setAttribute(String namespace, String key, String value);


  //
  // 属性をセット(boolean)
  //
  public void setAttribute(String namespace, String key, boolean value);


  //
  // 属性をセット(integer)
  //
  public void setAttribute(String namespace, String key, int value);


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
  public int getAttributeInt(String namespace, String key);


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
  public NodeAttributes getAttributes();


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
  public boolean copyTo(NodeLinkApi destination);


  //
  // 指定されたノードのデータをコピー
  // ... コピー元のノード内容に自身を変更
  //
  public boolean copyFrom(NodeLinkApi source);


  //
  // 処理保留用の名前の取得
  // TODO javadoc ... getPendingName()
  //
  public String getPendingName();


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
  public boolean isFolder();


  //
  // 祖先かどうか
  //
  public boolean hasAncestor(NodeLinkApi ancestor);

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
	boolean isPlainContent();





}
