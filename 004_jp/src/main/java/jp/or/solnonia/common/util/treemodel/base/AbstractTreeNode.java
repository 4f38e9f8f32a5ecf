package jp.or.solnonia.common.util.treemodel.base;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.exception.FatalException;
import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.id.HashEncoding;
import jp.or.solnonia.common.system.id.IdGenerator;
import jp.or.solnonia.common.system.id.Encoding;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.BytesUtil;
import jp.or.solnonia.common.util.treemodel.AttributeMap;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.content.ContentType;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeType;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

//
// ネットワークデータファイル内のリンク
//
// 用途例:
// 1.ネットワークデータノード内でのノード間の接続(リンク)情報を保持
// 2.ネットワークデータ本体のファイルシステム上のディレクトリ情報を保持
//
public abstract class AbstractTreeNode implements TWMNode {

  private static NodeType defaultDataType = null;

  //
  // ノードのタイトル
  // [ タイトルの機能を廃止し、nameと統合するか? ]
  //
  protected String name = null;


  //
  // クライアントUIのユーザデータ (読み込みなどのコンテキストとなる場合などに使用する)
  //
  protected TWMUIViewTreeElemIntf userData = null;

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
  protected String id = null;

  //
  // 処理保留用の名前
  //
  protected String originalId = null;

  //
  // 接続リンク集
  //
  protected Map links = new LinkedHashMap();


  //
  // ノードの属性
  //
  protected AttributeMap attributes = null;


  //
  // 暗号化に使用するキー
  //
  private static volatile IdGenerator cipher = null;
  /**
   * Shared by every node, and prepended to each name before ids are generated.
   */
  private static byte[] cipherKey = null;


  //
  // ノードの説明
  //
  protected String text = null;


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

  /** パス指定のcache */
  protected String path = null;

  /** 親ノード内の順番 */
  protected int index = 0;

  /** 折り畳み状態、アイコン名、文字色、表示位置と幅 */
  protected boolean collapsed = false;
  protected String iconName = null;
  protected String textColor = null;
  protected int posX = 0;
  protected int posY = 0;
  protected int nodeWidth = 0;

  /** 情報付加 */
  protected Object extra = null;

  /** 読取専用状態、ユーザ非表示、ロック状態 */
  protected boolean readOnly = false;
  protected boolean hidden = false;
  protected boolean locked = false;


  //
  // コンストラクタ
  //
  public AbstractTreeNode() {
    attributes = new AttributeMap();
  }

  //
  // 暗号化用の準備(キャッシュ)
  //
  private static synchronized void initCipher() {
    // Lazy one-time setup.
    if (cipher == null) {
      IdGenerator gen = new IdGenerator();
      gen.setPrefix("TId_");
      gen.setDataEncoding(Encoding.PRIMARY);
      gen.setHashEncoding(HashEncoding.PRIMARY);
      gen.setHashLength(8);
      gen.setRandomLength(8);

      // The key bytes come from this call, so encoded ids follow whatever value it returns on the
      // running machine.
      cipherKey = AppEnvironment.getMacAddress();
      AppEnvironment.logDebug(BytesUtil.toHex(cipherKey), 1);
      cipher = gen;
    }
  }


  //
  // リンクを追加
  // TODO javadoc
  //
  public final void addLinkId(String link_name) {
    if (link_name != null) {
      NodeLink new_link = new NodeLink();
      new_link.setLinkTargetId(link_name);
      new_link.setLinkSourceId(id);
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
    // Keyed by the link's target id; an existing link to that target is replaced in place and
    // keeps its position.
    links.put(new_link.getLinkTargetId(), new_link);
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
    return (NodeLink)links.get(link_name);
  }


  //
  // リンク先の名前セットの取得
  // TODO javadoc
  //
  public final String[] getLinkIds() {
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
  public final void removeLinkId(String link_name) {
    // A null name is ignored silently; an unknown name is only logged at debug level.
    if (link_name != null) {
      NodeLink link = (NodeLink)links.get(link_name);
      if (link != null) {
        links.remove(link_name);
        return;
      } else {
        AppEnvironment.logDebug("Failed to remove the link: " +
                                  "The nodelink to be removed was not found.", 1);
      }
    }
  }


  //
  // リンク先のノード指定でのリンク削除
  // TODO javadoc ... 指定されたノードがリンク先に含まれていなければ失敗になる
  //
  public final void removeArrowLink(TWMNode target_node) {
    String link_name = target_node.getId();
    // Virtual nodes are keyed by their pending name, not their encoded name.
    if (DataDirNode.isVirtualNode(target_node) == true) {
      link_name = target_node.getOriginalId();
    }
    removeLinkId(link_name);
  }


  //
  // ノード名の暗号化
  // TODO javadoc
  //
  public final String assignNewId() {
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
    if (id != null) {
      // The old id is kept as the original id before it is overwritten, so entries still
      // keyed by it can be found.
      originalId = id;
    }

    text = (this.getName() == null) ? "" : this.getName();
    // A null name counts as empty (a new leaf gets its id before its name). The name uses the
    // platform default charset, and the bytes are the key followed by the name.
    data = BytesUtil.concat(cipherKey, text.getBytes());
    try {
      // id changes only when generateId succeeds. On any caught exception null is returned,
      // but originalId has already been updated.
      encodedId = cipher.generateId(data);
      this.id = encodedId;
    } catch (NodeException ex) {
      ex.printStackTrace();
    } catch (FatalException ex) {
      ex.printStackTrace();
    }

    return encodedId;
  }


  //
  // 暗号化された名前の取得
  // ... ノードを登録する際のキーとして使用
  // TODO javadoc
  //
  public final String getId() {
    // Encodes lazily on first use; returns null if encoding fails.
    if (id == null) {
      this.assignNewId();
    }
    return (this.id);
  }


  //
  // 処理保留用の名前の取得
  // TODO javadoc
  //
  public final String getOriginalId() {
    return this.originalId;
  }


  //
  // 処理保留用の名前のクリア
  // 今のところ、ノードの移動の場合のみ設定することを想定
  // TODO javadoc
  //
  public final void clearPendingName() {
    this.originalId = null;
  }


  //
  // ノード名の暗号化名をセット
  // TODO javadoc
  //
  public final void setId(String encoded_name) {
    this.id = encoded_name;
  }



  //
  // データのタイプの取得
  // TODO javadoc
  //
  public NodeType getNodeType() {
    return null;
  }


  //
  // データの保管場所を取得
  // TODO javadoc
  //
  public String getChildNamesText() {
    return null;
  }


  //
  // このノードのコピーを作成
  // TODO javadoc
  //
  @Override
  public Object clone () throws CloneNotSupportedException { // Object clone() のオーバライド
    AbstractTreeNode instance = null;

    // Object.clone is shallow, so links and attributes are shared with the copy. It throws
    // CloneNotSupportedException unless the concrete class implements Cloneable.
    instance = (AbstractTreeNode)super.clone();

    return instance;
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
  public final void setViewElement(TWMUIViewTreeElemIntf userData) {
    this.userData = userData;
  }

  //
  // クライアントUIのユーザデータを取得
  //
  public final TWMUIViewTreeElemIntf getViewElement() {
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
  public void setText(String desc) {
    this.text = desc;
  }


  //
  // 説明文を取得
  // TODO javadoc
  //
  public String getText() {
    return this.text;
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
  public final long getCreated() {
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
  public final long getLastModified() {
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
  public final void setCreated(long time) {
    this.createdTime = time;
  }


  //
  // 修正日時を設定
  //
  public final void setLastModified(long time) {
    this.modifiedTime = time;
  }


  //
  // 作成・修正日時を更新(タイムスタンプ+)
  // TODO javadoc ...
  //
  public final void markModified() {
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
  public static Map copyLinks(Map input_map) {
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
    attributes.put(namespace, key, value);
  }


  //
  // 属性をセット(boolean)
  //
  public final void setBoolAttribute(String namespace, String key, boolean value) {
    attributes.putBoolean(namespace, key, value);
  }


  //
  // 属性をセット(integer)
  //
  public final void setIntAttribute(String namespace, String key, int value) {
    attributes.putInt(namespace, key, value);
  }


  //
  // 属性をセット(名前空間なし)
  //
  public final void setAttribute(String key, String value) {
    attributes.putValue(key, value);
  }


  //
  // フラグをセット
  //
  public final void setFlag(String key, boolean value) {
    // Flags go into the null namespace.
    setBoolAttribute(null, key, value);
  }


  //
  // 属性を取得(名前空間つき)
  //
  public final String getAttribute(String namespace, String key) {
    return attributes.get(namespace, key);
  }


  //
  // 属性を取得(名前空間なし)
  //
  public final String getAttribute(String key) {
    return attributes.getValue(key);
  }


  //
  // 属性を持つかどうか
  //
  public final boolean hasAttribute(String namespace, String key) {
    return attributes.get(namespace, key) != null;
  }


  //
  // 属性を取得(boolean)
  //
  public final boolean getBoolAttribute(String namespace, String key) {
    return attributes.getBoolean(namespace, key);
  }


  //
  // 属性を取得(integer)
  //
  public final int getIntAttribute(String namespace, String key) {
    return attributes.getInt(namespace, key);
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
    attributes.remove(namespace, key);
  }


  //
  // 属性を削除("名前空間:キー" の形式)
  //
  public final void removeAttribute(String key) {
    attributes.removeValue(key);
  }


  //
  // 属性群を削除
  //
  public final void removeAttributes(String namespace) {
    attributes.removeNamespace(namespace);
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
  public final void resetAttributes() {
    attributes.clear();
  }


  //
  // 属性マップを取得
  //
  public final Map getAttributeMap() {
    return attributes.asMap();
  }


  //
  // 属性マップを取得
  //
  public final AttributeMap getAttributes() {
    return attributes;
  }


  //
  // 属性マップをもつかどうか
  //
  public final boolean hasAttributes() {
    return attributes.hasEntries();
  }


  //
  // このノードの属性に Checked フラグがあるかどうか
  // 注1. System.UI 名前空間では設定)
  // 注. 小文字始まり... ブーリアンの getXXX() は存在しない
  //
  public final boolean isChecked() {
    return getBoolAttribute("System.UI", "Checked");
  }


  //
  // Checked フラグをセット
  //
  public final void setChecked(boolean checked) {
    setBoolAttribute("System.UI", "Checked", checked);
  }


  //
  // このノードの属性に ReqAttention フラグがあるかどうか
  //
  public final boolean isAttention() {
    return getBoolAttribute("System.UI", "ReqAttention");
  }


  //
  // ReqAttention フラグをセット
  //
  public final void setAttention(boolean req_attention) {
    setBoolAttribute("System.UI", "ReqAttention", req_attention);
  }


  //
  // このノードの内容を別のノードインスタンスにコピー
  // ... ただし、name以外の属性のみコピー。(クローンニングではない!)
  // TODO javadoc
  //
  public final boolean copyTo(TWMNode model) {
    // model must be an AbstractTreeNode. The name, encoded and pending names, parent, kind and
    // userData are not copied. Attributes are copied, but the new links map still holds the same
    // NodeLink objects. It always returns true.
    AbstractTreeNode copyTo_model = (AbstractTreeNode)model;

    copyTo_model.selected = this.selected;
    copyTo_model.attributes = this.attributes.copy();
    copyTo_model.createdTime = this.createdTime;
    copyTo_model.modifiedTime = this.modifiedTime;
    copyTo_model.name = this.name;
    copyTo_model.owner = this.owner;
    copyTo_model.text = this.text;
    copyTo_model.links = new LinkedHashMap(this.links);

    return true;
  }


  //
  // model からのデータをコピー
  // ... ツリーノード変更通知を送らない...
  //
  // コピー項目: attributes, createdTime, modifiedTime,
  //             name, owner, text, links
  //
  // TODO javadoc
  //
  public final boolean copyFrom(TWMNode model) {
    boolean done = false;

    if (model == null) {
      AppEnvironment.logDebug("##### parameter is NULL.", 1);
    } else {
      // The attributes and links are copied, so an undo backup (CommandTarget) keeps its own
      // values; the text goes through get/setText (StringNode keeps its value there). selected is
      // not copied.
      AbstractTreeNode copyFrom_model = (AbstractTreeNode)model;

      this.attributes = copyFrom_model.attributes.copy();
      this.createdTime = copyFrom_model.createdTime;
      this.modifiedTime = copyFrom_model.modifiedTime;
      this.name = copyFrom_model.name;
      this.owner = copyFrom_model.owner;
      this.setText(copyFrom_model.getText());
      this.links = copyLinks(copyFrom_model.links);

      done = true;
    }

    return done;
  }


  //
  // 暗号化されたIDを持つかどうか
  // TODO javadoc
  //
  public final boolean hasEncodedName() {
    if (this.id == null) {
      return false;
    }
    return true;
  }


  //
  // 基本タイプがフォルダかどうか
  // TODO javadoc
  //
  public boolean hasChildren() {
    return false;
  }


  //
  // 祖先かどうか
  // TODO javadoc
  //
  public final boolean isDescendantOf(TWMNode node) {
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
  private boolean checkAncestor(TWMNode ancestor, TWMNode target) {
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
    this.originalId = pending_name;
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
  	public final boolean isPlainText() {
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

  //
  // ディレクトリ以外のノードかどうか / 末端ノードかどうか
  //
  public boolean isFile() {
    return !isDirectory();
  }

  public boolean isLeaf() {
    return !isDirectory();
  }

  //
  // 親ノード内の順番の取得/セット
  //
  public final int getIndex() {
    return this.index;
  }

  public final void setIndex(int index) {
    this.index = index;
  }

  //
  // 新規ノードの初期化。IDを割り当て、作成・更新日時を現在時刻にする。
  //
  public final void initialize() {
    if (id == null) {
      assignNewId();
    }
    markModified();
  }

  //
  // 読込後の補完。IDを持たないノードにIDを割り当てる。
  //
  public final void postParse() {
    if (id == null) {
      assignNewId();
    }
  }

  //
  // タスク完了状態(System.Task:Done)、読取専用、ロック状態
  //
  public final boolean isDone() {
    return getBoolAttribute("System.Task", "Done");
  }

  public final boolean isReadOnly() {
    return readOnly;
  }

  public final boolean isLocked() {
    return locked;
  }

  //
  // リンクを持つかどうか
  //
  public final boolean hasLinks() {
    return links != null && !links.isEmpty();
  }

  //
  // デバッグ用の情報
  //
  public String getDebugInfo() {
    return "id=" + id + ", orgId=" + originalId + ", index=" + index + ", type=" + getNodeType();
  }
}
