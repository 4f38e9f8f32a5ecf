package jp.or.solnonia.common.util.nodelink;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.errors.CharsetException;
import jp.or.solnonia.common.errors.IoFailureException;
import jp.or.solnonia.common.errors.SimpleException;
import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.core.idgen.HashEncoding;
import jp.or.solnonia.common.idgen.IdGenerator;
import jp.or.solnonia.common.core.idgen.RandomEncoding;
import jp.or.solnonia.common.util.ByteUtils;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.node.NodeAttributes;
import jp.or.solnonia.common.util.node.NodeLink;
import jp.or.solnonia.common.util.nodeapi.DataType;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

//
// ネットワークデータファイル内のリンク
//
// 用途例:
// 1.ネットワークデータノード内でのノード間の接続(リンク)情報を保持
// 2.ネットワークデータ本体のファイルシステム上のディレクトリ情報を保持
//
public abstract class AbstractNode implements NodeLinkApi {

  private static DataType defaultDataType = null;

  //
  // ノードのタイトル
  // [ タイトルの機能を廃止し、nameと統合するか? ]
  //
  protected String title = null;


  //
  // クライアントUIのユーザデータ (読み込みなどのコンテキストとなる場合などに使用する)
  //
  protected Object userData = null;

  //
  // 親ノード(ディレクトリノード)
  //
  protected DataDirNode parent = null;

  //
  // 選択状態
  //
  protected boolean selected = false;

  //
  // 内部種別
  //
  protected int kind = 0;

  //
  // ノードが登録された際の暗号化名
  //
  protected String encodedName = null;

  //
  // 処理保留用の名前
  //
  private String pendingName = null;

  //
  // 接続リンク集
  //
  protected Map links = new LinkedHashMap();


  //
  // ノードの属性
  //
  protected NodeAttributes attributes = null;


  //
  // 暗号化に使用するキー
  //
  private static IdGenerator cipher = null;
  /**
   * Shared by every node, and prepended to each name before ids are generated.
   */
  private static byte[] cipherKey = null;


  //
  // ノードの説明
  //
  protected String description = null;


  //
  // 修正日時
  //
  protected long modifiedTime = 0;

  //
  // 作成日時
  //
  protected long createdTime = 0;


   //
   // オーナ
   //
   protected String owner = null;


  //
  // コンストラクタ
  //
  public AbstractNode() {
    attributes = new NodeAttributes();
  }

  //
  // 暗号化用の準備(キャッシュ)
  //
  private synchronized void initCipher() {
    // Lazy one-time setup. If a length setter fails, cipher is put back to null so a later call
    // tries again.
    if (cipher == null) {
      cipher = new IdGenerator();
      cipher.setPrefix("TId_");
      cipher.setRandomEncoding(RandomEncoding.DEFAULT);
      cipher.setHashEncoding(HashEncoding.DEFAULT);
      try {
        cipher.setHashLength(8);
      } catch (IoFailureException ex1) {
        ex1.printStackTrace();
        cipher = null;
        return;
      }
      try {
        cipher.setRandomLength(8);
      } catch (IoFailureException ex2) {
        ex2.printStackTrace();
        cipher = null;
        return;
      }

      // The key bytes come from this call, so encoded ids follow whatever value it returns on the
      // running machine.
      cipherKey = AppEnvironment.getMacAddress();
      AppEnvironment.logDebugAt(ByteUtils.toHexString(cipherKey), 1);
    }
  }


  //
  // リンクを追加
  // TODO javadoc
  //
  public final void createLink(String link_name) {
    if (link_name != null) {
      NodeLink new_link = new NodeLink();
      new_link.setTargetId(link_name);
      new_link.setLinkSourceId(encodedName);
      // In a LinkedHashMap, putting an existing key keeps its old position, so the entry is
      // removed first to move the replaced link to the end of the order.
      if (links.containsKey(link_name)) {
        links.remove(link_name);
      }
      links.put(link_name, new_link);
    }
  }


  //
  // リンクを追加
  // TODO javadoc
  //
  public final void addLink(NodeLink new_link) {
    // Keyed by the link's own getName(); an existing link of that name is replaced in place and
    // keeps its position.
    links.put(new_link.getName(), new_link);
  }


  //
  // リンクの集合の取得
  // TODO javadoc
  //
  public final NodeLink[] getLinks() {
    NodeLink[] nodes = null;
    // Returns null, not an empty array, when there are no links.
    if ((links != null) && (links.isEmpty() == false)) {
      try {
        // toArray fills the given array when it is big enough: one link fills the length-1 array,
        // while three links get a new length-3 array. Because empty maps are excluded, no trailing
        // null slot is left.
        nodes = (NodeLink[])
          links.values().toArray(new NodeLink[1]);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return nodes;
  }

  //
  // リンク情報の取得
  // TODO javadoc
  //
  public final NodeLink getLink(String link_name) {
    NodeLink link = (NodeLink)links.get(link_name);
    return link;
  }


  //
  // リンク先の名前セットの取得
  // TODO javadoc
  //
  public final String[] getLinkNames() {
    String[] names = null;
    if ((links != null) && (links.isEmpty() == false)) {
      // Same null-when-empty rule and array sizing as getLinks.
      names = (String[]) links.keySet().toArray(new String[1]);
    }
    return names;
  }


  //
  // リンクを削除
  // 引数でのリンク判定は、リンク名から判別
  // [ nodeオブジェクト自体での判定機能を付加? ]
  // TODO javadoc
  //
  public final void removeLink(String link_name) {
    // A null name is ignored silently; an unknown name is only logged at debug level.
    if (link_name != null) {
      NodeLink link = (NodeLink)links.get(link_name);
      if (link != null) {
        links.remove(link_name);
        return;
      } else {
        AppEnvironment.logDebugAt("Failed to remove the link: " +
                                  "The nodelink to be removed was not found.", 1);
      }
    }
  }


  //
  // リンク先のノード指定でのリンク削除
  // TODO javadoc ... 指定されたノードがリンク先に含まれていなければ失敗になる
  //
  public final void removeLinkNode(NodeLinkApi target_node) {
    String link_name = target_node.getEncodedName();
    // Virtual nodes are keyed by their pending name, not their encoded name.
    if (DataDirNode.isVirtualNode(target_node) == true) {
      link_name = target_node.getPendingName();
    }
    removeLink(link_name);
  }


  //
  // ノード名の暗号化
  // TODO javadoc
  //
  public final String encode() {
    String encodedId = null;
    byte[] data = null;
    String text = null;

    //
    // 暗号化のためのキャッシュ準備
    //
    if (cipher == null) initCipher();

    //
    // 以前の暗号化名を処理保留用の名前として保持
    //
    if (encodedName != null) {
      // The old encoded id is kept as the pending name before it is overwritten, so entries still
      // keyed by it can be found.
      pendingName = encodedName;
    }

    text = this.getName();
    // getName() must not be null here. The name uses the platform default charset, and the bytes
    // are the key followed by the name.
    data = ByteUtils.concat(cipherKey, text.getBytes());
    try {
      // encodedName changes only when generate succeeds. On any caught exception null is returned,
      // but pendingName has already been updated.
      encodedId = cipher.generate(data);
      this.encodedName = encodedId;
    } catch (CharsetException ex) {
    } catch (IoFailureException ex) {
    } catch (SimpleException ex) {
      ex.printStackTrace();
    }

    return encodedId;
  }


  //
  // 暗号化された名前の取得
  // ... ノードを登録する際のキーとして使用
  // TODO javadoc
  //
  public final String getEncodedName() {
    // Encodes lazily on first use; returns null if encoding fails.
    if (encodedName == null) {
      this.encode();
    }
    return (this.encodedName);
  }


  //
  // 処理保留用の名前の取得
  // TODO javadoc
  //
  public final String getPendingName() {
    return this.pendingName;
  }


  //
  // 処理保留用の名前のクリア
  // 今のところ、ノードの移動の場合のみ設定することを想定
  // TODO javadoc
  //
  public final void clearPendingName() {
    this.pendingName = null;
  }


  //
  // ノード名の暗号化名をセット
  // TODO javadoc
  //
  public final void setEncodedName(String encoded_name) {
    this.encodedName = encoded_name;
  }



  //
  // データのタイプの取得
  // TODO javadoc
  //
  public DataType getDataType() {
    return null;
  }


  //
  // データの保管場所を取得
  // TODO javadoc
  //
  public String getLocation() {
    return null;
  }


  //
  // このノードのコピーを作成
  // TODO javadoc
  //
  @Override
  public Object clone () throws CloneNotSupportedException { // Object clone() のオーバライド
    AbstractNode instance = null;

    // Object.clone is shallow, so links and attributes are shared with the copy. It throws
    // CloneNotSupportedException unless the concrete class implements Cloneable.
    instance = (AbstractNode)super.clone();

    return (Object)instance;
  }


  //
  // ノードが選択状態かどうか
  // TODO javadoc
  //
  public final boolean isSelected() {
    return this.selected;
  }


  //
  // クライアントUIのユーザデータをセット
  //
  public final void setUserData(Object userData) {
    this.userData = userData;
  }

  //
  // クライアントUIのユーザデータを取得
  //
  public final Object getUserData() {
    return this.userData;
  }


  //
  // 親ノード(ディレクトリノード)をセット
  // TODO javadoc
  //
  public final void setParent(DataDirNode parent) {
    this.parent = parent;
  }


  //
  // 親ノード(ディレクトリノード)を取得
  // ... 親を持たない場合は、null を返す。
  // TODO javadoc
  //
  public final DataDirNode getParent() {
    return this.parent;
  }


  //
  // TWM ノード種別の取得
  //
  public final int getKind() {
    return this.kind;
  }


  //
  // TWM ノード種別のセット
  //
  public final void setKind(int kind) {
    this.kind = kind;
  }


  //
  // 説明文を設定
  // TODO javadoc
  //
  public final void setDescription(String desc) {
    this.description = desc;
  }


  //
  // 説明文を取得
  // TODO javadoc
  //
  public final String getDescription() {
    return this.description;
  }


  //
  // 作成日を取得
  //
  public final Date getCreatedDate() {
    // An unset time of 0 gives the 1970 epoch date.
    return new Date(this.createdTime);
  }


  //
  // 作成日を Unix 時間で取得
  //
  public final long getCreatedTime() {
    return this.createdTime;
  }


  //
  // 修正日時を取得
  //
  public final Date getModifiedDate() {
    return new Date(this.modifiedTime);
  }


  //
  // 修正日時を Unix 時間で取得
  //
  public final long getModifiedTime() {
    return this.modifiedTime;
  }


  //
  // オーナーを取得
  //
  public final String getOwner() {
    return owner;
  }


  //
  // 作成日を設定
  //
  public final void setCreatedTime(long time) {
    this.createdTime = time;
  }


  //
  // 修正日時を設定
  //
  public final void setModifiedTime(long time) {
    this.modifiedTime = time;
  }


  //
  // 作成・修正日時を更新(タイムスタンプ+)
  // TODO javadoc ...
  //
  public final void touch() {
    long time = (new Date()).getTime();
    // 0 means not yet created, so only the first touch sets createdTime; modifiedTime is updated
    // on every call.
    if (this.createdTime == 0) {
      this.createdTime = time;
    }
    this.modifiedTime = time;
  }


  //
  // リンクのマップの各リンクを複製した新しいマップを返す
  //
  public static Map toSerializableMap(Map input_map) {
    // A null input gives null. Keys must be Strings and values NodeLinks, or a ClassCastException
    // is thrown. Order is kept and each link is copied.
    Map map = null;
    if (input_map != null) {
      map = new LinkedHashMap();
      Set set = input_map.entrySet();
      Iterator itr = set.iterator();
      while (itr.hasNext()) {
        Object obj = itr.next();
        Map.Entry entry = (Map.Entry)obj;
        String key = (String)entry.getKey();
        NodeLink link =
          (NodeLink)entry.getValue();
        NodeLink nlink = link.copy();
        map.put(key, nlink);
      }
    }
    return map;
  }






  //
  // 属性をセット(名前空間つき)
  //
  public final void setAttribute(String namespace, String key, String value) {
    attributes.setAttribute(namespace, key, value);
  }


  //
  // 属性をセット(boolean)
  //
  public final void setAttribute(String namespace, String key, boolean value) {
    attributes.setAttribute(namespace, key, value);
  }


  //
  // 属性をセット(integer)
  //
  public final void setAttribute(String namespace, String key, int value) {
    attributes.setAttribute(namespace, key, value);
  }


  //
  // 属性をセット(名前空間なし)
  //
  public final void setAttribute(String key, String value) {
    attributes.setAttribute(key, value);
  }


  //
  // フラグをセット
  //
  public final void setFlag(String key, boolean value) {
    // Flags go into the null namespace.
    setAttribute(null, key, value);
  }


  //
  // 属性を取得(名前空間つき)
  //
  public final String getAttribute(String namespace, String key) {
    return attributes.getAttribute(namespace, key);
  }


  //
  // 属性を取得(名前空間なし)
  //
  public final String getAttribute(String key) {
    return attributes.getAttribute(key);
  }


  //
  // 属性を持つかどうか
  //
  public final boolean hasAttribute(String namespace, String key) {
    return attributes.hasAttribute(namespace, key);
  }


  //
  // 属性を取得(integer)
  //
  public final int getAttributeInt(String namespace, String key) {
    return attributes.getAttributeInt(namespace, key);
  }


  //
  // 属性数を取得
  //
  public final int getAttributeCount() {
    return attributes.size();
  }


  //
  // 属性を削除
  //
  public final void removeAttribute(String namespace, String key) {
    attributes.removeAttribute(namespace, key);
  }


  //
  // 属性群を削除
  //
  public final void removeAttributes(String namespace) {
    attributes.removeAttributes(namespace);
  }


  //
  // 名前空間の削除
  //
  public final void removeNamespace(String namespace) {
    attributes.removeNamespace(namespace);
  }


  //
  // 属性をクリア
  //
  public final void clearAttributes() {
    attributes.clearAttributes();
  }


  //
  // 属性マップを取得
  //
  public final Map getAttributeMap() {
    return (Map)attributes.getAttributeMap();
  }


  //
  // 属性マップを取得
  //
  public final NodeAttributes getAttributes() {
    return (NodeAttributes)attributes;
  }


  //
  // 属性マップをもつかどうか
  //
  public final boolean hasAttributes() {
    return attributes.hasAttributes();
  }


  //
  // このノードの属性に Checked フラグがあるかどうか
  // 注1. System.UI 名前空間では設定)
  // 注. 小文字始まり... ブーリアンの getXXX() は存在しない
  //
  public final boolean isChecked() {
    // Reads through hasAttribute, not through the stored boolean value.
    return hasAttribute("System.UI", "Checked");
  }


  //
  // Checked フラグをセット
  //
  public final void setChecked(boolean checked) {
    setAttribute("System.UI", "Checked", checked);
  }


  //
  // このノードの属性に ReqAttention フラグがあるかどうか
  //
  public final boolean isReqAttention() {
    return hasAttribute("System.UI", "ReqAttention");
  }


  //
  // ReqAttention フラグをセット
  //
  public final void setReqAttention(boolean req_attention) {
    setAttribute("System.UI", "ReqAttention", req_attention);
  }


  //
  // このノードの内容を別のノードインスタンスにコピー
  // ... ただし、name以外の属性のみコピー。(クローンニングではない!)
  // TODO javadoc
  //
  public final boolean copyTo(NodeLinkApi model) {
    // model must be an AbstractNode. The name, encoded and pending names, parent, kind and
    // userData are not copied. Attributes are copied, but the new links map still holds the same
    // NodeLink objects. It always returns true.
    AbstractNode copyTo_model = (AbstractNode)model;

    copyTo_model.selected = this.selected;
    copyTo_model.attributes = this.attributes.copy();
    copyTo_model.createdTime = this.createdTime;
    copyTo_model.modifiedTime = this.modifiedTime;
    copyTo_model.title = this.title;
    copyTo_model.owner = this.owner;
    copyTo_model.description = this.description;
    copyTo_model.links = new LinkedHashMap(this.links);

    return true;
  }


  //
  // model からのデータをコピー
  // ... ツリーノード変更通知を送らない...
  //
  // コピー項目: attributes, createdTime, modifiedTime,
  //             title, owner, description, links
  //
  // TODO javadoc
  //
  public final boolean copyFrom(NodeLinkApi model) {
    boolean done = false;

    if (model == null) {
      AppEnvironment.logDebugAt("##### parameter is NULL.", 1);
    } else {
      // Unlike copyTo, the attributes and links map are taken by reference, so later changes
      // through either node show in both. selected is not copied.
      AbstractNode copyto_model = (AbstractNode)model;

      this.attributes = (NodeAttributes)copyto_model.attributes;
      this.createdTime = copyto_model.createdTime;
      this.modifiedTime = copyto_model.modifiedTime;
      this.title = copyto_model.title;
      this.owner = copyto_model.owner;
      this.description = copyto_model.description;
      this.links = (Map)copyto_model.links;

      done = true;
    }

    return done;
  }


  //
  // 暗号化されたIDを持つかどうか
  // TODO javadoc
  //
  public final boolean hasEncodedName() {
    if (this.encodedName == null) {
      return false;
    }
    return true;
  }


  //
  // 基本タイプがフォルダかどうか
  // TODO javadoc
  //
  public boolean isFolder() {
    return false;
  }


  //
  // 祖先かどうか
  // TODO javadoc
  //
  public final boolean hasAncestor(NodeLinkApi node) {
    boolean has_ancestor = false;

    if (node != null) {
      has_ancestor = checkAncestor(node, this);
    }

    return has_ancestor;
  }


  //
  // 祖先チェック
  // TODO javadoc
  //
  private boolean checkAncestor(NodeLinkApi ancestor, NodeLinkApi target) {
    boolean has_ancestor = false;
    DataDirNode parent = null;

    // Compared with equals, so a node counts as its own ancestor. The recursion is one level per
    // parent up to the root.
    if (target.equals(ancestor) == true) {
      has_ancestor = true;
    } else {
      parent = target.getParent();
      if (parent != null) {
        has_ancestor = checkAncestor(ancestor, parent);
      }
    }

    return has_ancestor;
  }


  //
  // 処理保留用の名前の設定
  // TODO javadoc
  //
  public final void setPendingName(String pending_name) {
    this.pendingName = pending_name;
  }


   /**
    * None maps to null, so setContentType(None) passes a null value to setAttribute.
    */
   private static Map contentTypeNames = new HashMap();

   static {
      contentTypeNames.put(ContentType.PlainText, "text/plain");
      contentTypeNames.put(ContentType.HTML, "text/html");
      contentTypeNames.put(ContentType.None, null);
   }

  	//
  	// コンテント種のセット
  	// ... 対応タイプ以外はセットされない
  	//
  	public final void setContentType(ContentType contentType) {
  	  this.setAttribute("System.Edit", "ContentType", (String)contentTypeNames.get(contentType));
  	}


  	//
  	// コンテント種の取得
  	// ... 対応タイプ以外は無しとして取得される
  	//
  	public final ContentType getContentType() {
  	  String buffer = null;
  	  buffer = this.getAttribute("System.Edit", "ContentType");
  	  // Stored strings other than the two known types read back as None.
  	  if (buffer == null) {
  	     return ContentType.None;
  	  } else if (buffer.equals(contentTypeNames.get(ContentType.HTML))) {
  	     return ContentType.HTML;
  	  } else if (buffer.equals(contentTypeNames.get(ContentType.PlainText))) {
  	     return ContentType.PlainText;
  	  } else {
  	     return ContentType.None;
  	  }
  	}


  	//
  	// プレーンテキストコンテントかどうか
  	//
  	public final boolean isPlainContent() {
  	  ContentType contentType = this.getContentType();
  	  // A node with no content type counts as plain text.
  	  if (contentType == ContentType.None) {
  	     return true;
  	  } else if (contentType == ContentType.PlainText) {
  	     return true;
  	  } else {
        return false;
  	  }
  	}



}
