package jp.or.solnonia.common.util.treemodel.base;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.or.solnonia.common.exception.FatalException;
import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.id.IdGenerator;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.AttributeMap;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.content.ContentType;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * DataDirNode と StringNode に共通のノード実装。
 * 名称、ID、親、属性、矢印リンク、日時、ビュー要素を保持する。
 */
public abstract class AbstractTreeNode implements TWMNode {

	/** ノード名 */
	protected String name = null;

	/** ノード識別ID */
	protected String id = null;

	/** 原ID(複写・再割当前のID) */
	protected String originalId = null;

	/** 親ノード */
	protected DataDirNode parent = null;

	/** パス指定のcache */
	protected String path = null;

	/** 属性 */
	protected AttributeMap attributes = new AttributeMap();

	/** 矢印リンク(リンク先ID -> NodeLink) */
	protected Map links = new LinkedHashMap();

	/** 本文 */
	protected String text = null;

	/** 親ノード内の順番 */
	protected int index = 0;

	/** 作成日時(ms) */
	protected long createdTime = 0;

	/** 最終更新日時(ms) */
	protected long modifiedTime = 0;

	/** 折り畳み状態 */
	protected boolean collapsed = false;

	/** アイコン名 */
	protected String iconName = null;

	/** 文字色 */
	protected String textColor = null;

	/** 表示位置 */
	protected int posX = 0;
	protected int posY = 0;

	/** 表示幅 */
	protected int nodeWidth = 0;

	/** 情報付加 */
	protected Object extra = null;

	/** 読取専用状態 */
	protected boolean readOnly = false;

	/** ユーザ非表示 */
	protected boolean hidden = false;

	/** ロック状態 */
	protected boolean locked = false;

	/** ビュー要素 */
	protected TWMUIViewTreeElemIntf viewElement = null;

	/** ID生成(全ノードで共有) */
	private static IdGenerator idGenerator = null;

	/** ID生成の鍵(ノード名の前に付ける) */
	private static byte[] idKey = null;

	/** コンテント種の属性値 */
	private static final String CONTENT_TYPE_HTML = "text/html";

	protected AbstractTreeNode() {
	}

	//
	// 名称・識別子
	//

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The id is assigned on first use when none was read or set.
	 */
	@Override
	public final String getId() {
		if (id == null) {
			assignNewId();
		}
		return id;
	}

	@Override
	public final void setId(String id) {
		this.id = id;
	}

	/**
	 * The current id, if any, is kept as the original id before a new one is generated, so links
	 * made to the old id can be found again (DataDirNode.remapLinks).
	 */
	@Override
	public final void assignNewId() {
		synchronized (AbstractTreeNode.class) {
			if (idGenerator == null) {
				idGenerator = new IdGenerator();
				idGenerator.setPrefix("TId_");
				idGenerator.setHashLength(8);
				idGenerator.setRandomLength(8);
				idKey = AppEnvironment.getMacAddress();
				if (idKey == null) {
					idKey = new byte[0];
				}
			}
		}
		if (this.id != null) {
			this.originalId = this.id;
		}
		String nm = (name == null) ? "" : name;
		byte[] nameBytes = nm.getBytes();
		byte[] seed = new byte[idKey.length + nameBytes.length];
		System.arraycopy(idKey, 0, seed, 0, idKey.length);
		System.arraycopy(nameBytes, 0, seed, idKey.length, nameBytes.length);
		try {
			synchronized (AbstractTreeNode.class) {
				this.id = idGenerator.generateId(seed);
			}
		} catch (NodeException e) {
			e.printStackTrace();
		} catch (FatalException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final String getOriginalId() {
		return originalId;
	}

	/**
	 * 新規ノードの初期化。IDを割り当て、作成・更新日時を現在時刻にする。
	 */
	public final void initialize() {
		if (id == null) {
			assignNewId();
		}
		markModified();
	}

	/**
	 * 読込後の補完。IDを持たないノードにIDを割り当てる。
	 */
	@Override
	public final void postParse() {
		if (id == null) {
			assignNewId();
		}
	}

	//
	// 木構造
	//

	@Override
	public boolean isFile() {
		return !isDirectory();
	}

	@Override
	public boolean isLeaf() {
		return !isDirectory();
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getChildNamesText() {
		return "";
	}

	@Override
	public final DataDirNode getParent() {
		return parent;
	}

	@Override
	public final void setParent(DataDirNode parent) {
		this.parent = parent;
	}

	@Override
	public final int getIndex() {
		return index;
	}

	@Override
	public final void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The node itself counts, so a node is a descendant of itself.
	 */
	@Override
	public final boolean isDescendantOf(TWMNode node) {
		if (node == null) {
			return false;
		}
		TWMNode c = this;
		while (c != null) {
			if (c.equals(node)) {
				return true;
			}
			c = c.getParent();
		}
		return false;
	}

	//
	// 本文
	//

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Stored as System.Edit:ContentType ("text/html"); anything else reads back as None.
	 */
	@Override
	public final ContentType getContentType() {
		String ct = getAttribute("System.Edit", "ContentType");
		if (ct != null && ct.equals(CONTENT_TYPE_HTML)) {
			return ContentType.HTML;
		}
		return ContentType.None;
	}

	/**
	 * None removes the attribute.
	 */
	@Override
	public final void setContentType(ContentType contentType) {
		if (contentType == ContentType.HTML) {
			setAttribute("System.Edit", "ContentType", CONTENT_TYPE_HTML);
		} else {
			removeAttribute("System.Edit", "ContentType");
		}
	}

	@Override
	public final boolean isPlainText() {
		return getContentType() != ContentType.HTML;
	}

	//
	// 属性
	//

	/**
	 * 属性を空にする。
	 */
	public final void resetAttributes() {
		attributes = new AttributeMap();
	}

	@Override
	public final String getAttribute(String ns, String key) {
		return attributes.get(ns, key);
	}

	@Override
	public final String getAttribute(String key) {
		return attributes.getValue(key);
	}

	@Override
	public final void setAttribute(String ns, String key, String value) {
		attributes.put(ns, key, value);
	}

	@Override
	public final void setAttribute(String key, String value) {
		attributes.putValue(key, value);
	}

	@Override
	public final boolean getBoolAttribute(String ns, String key) {
		return attributes.getBoolean(ns, key);
	}

	@Override
	public final void setBoolAttribute(String ns, String key, boolean value) {
		attributes.putBoolean(ns, key, value);
	}

	@Override
	public final int getIntAttribute(String ns, String key) {
		return attributes.getInt(ns, key);
	}

	@Override
	public final void setIntAttribute(String ns, String key, int value) {
		attributes.putInt(ns, key, value);
	}

	@Override
	public final boolean hasAttribute(String ns, String key) {
		return attributes.get(ns, key) != null;
	}

	@Override
	public final boolean removeAttribute(String ns, String key) {
		if (!hasAttribute(ns, key)) {
			return false;
		}
		attributes.remove(ns, key);
		return true;
	}

	@Override
	public final void removeAttribute(String key) {
		attributes.removeValue(key);
	}

	@Override
	public final void removeNamespace(String ns) {
		attributes.removeNamespace(ns);
	}

	@Override
	public final boolean hasAttributes() {
		return attributes.hasEntries();
	}

	@Override
	public final AttributeMap getAttributes() {
		return attributes;
	}

	@Override
	public final boolean isChecked() {
		return getBoolAttribute("System.UI", "Checked");
	}

	public final void setChecked(boolean checked) {
		setBoolAttribute("System.UI", "Checked", checked);
	}

	@Override
	public final boolean isAttention() {
		return getBoolAttribute("System.UI", "Attention");
	}

	public final void setAttention(boolean attention) {
		setBoolAttribute("System.UI", "Attention", attention);
	}

	@Override
	public final boolean isDone() {
		return getBoolAttribute("System.Task", "Done");
	}

	@Override
	public final boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public final boolean isLocked() {
		return locked;
	}

	//
	// 日時
	//

	@Override
	public final long getLastModified() {
		return modifiedTime;
	}

	@Override
	public final void setLastModified(long time) {
		modifiedTime = time;
	}

	@Override
	public final long getCreated() {
		return createdTime;
	}

	@Override
	public final void setCreated(long time) {
		createdTime = time;
	}

	/**
	 * The first call also sets the created time when it was never set.
	 */
	@Override
	public final void markModified() {
		long now = System.currentTimeMillis();
		if (createdTime == 0) {
			createdTime = now;
		}
		modifiedTime = now;
	}

	//
	// ビュー
	//

	@Override
	public final TWMUIViewTreeElemIntf getViewElement() {
		return viewElement;
	}

	@Override
	public final void setViewElement(TWMUIViewTreeElemIntf elem) {
		viewElement = elem;
	}

	//
	// 矢印リンク
	//

	/**
	 * Returns null, never an empty array, when there are no links.
	 */
	@Override
	public final NodeLink[] getLinks() {
		if (links == null || links.isEmpty()) {
			return null;
		}
		return (NodeLink[]) links.values().toArray(new NodeLink[links.size()]);
	}

	@Override
	public final NodeLink getLink(String linkId) {
		if (links == null || linkId == null) {
			return null;
		}
		return (NodeLink) links.get(linkId);
	}

	/**
	 * Keyed by the link's target id; a link to the same target replaces the old one.
	 */
	@Override
	public final void addLink(NodeLink link) {
		if (link == null) {
			return;
		}
		if (links == null) {
			links = new LinkedHashMap();
		}
		if (link.getLinkSourceId() == null) {
			link.setLinkSource(this);
		}
		links.put(link.getLinkTargetId(), link);
	}

	@Override
	public final boolean hasLinks() {
		return links != null && !links.isEmpty();
	}

	@Override
	public final String[] getLinkIds() {
		if (links == null || links.isEmpty()) {
			return null;
		}
		return (String[]) links.keySet().toArray(new String[links.size()]);
	}

	@Override
	public final void addLinkId(String linkId) {
		if (linkId == null) {
			return;
		}
		NodeLink link = new NodeLink();
		link.setLinkSource(this);
		link.setLinkTargetId(linkId);
		addLink(link);
	}

	@Override
	public final void removeLinkId(String linkId) {
		if (links != null && linkId != null) {
			links.remove(linkId);
		}
	}

	@Override
	public final void removeArrowLink(TWMNode target) {
		if (target != null) {
			removeLinkId(target.getId());
		}
	}

	/**
	 * リンク集の複写。各リンクを複写した新しいマップを返す。
	 */
	public static Map copyLinks(Map source) {
		Map copied = new LinkedHashMap();
		if (source == null) {
			return copied;
		}
		for (Iterator i = source.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry e = (Map.Entry) i.next();
			NodeLink link = (NodeLink) e.getValue();
			copied.put(e.getKey(), link == null ? null : link.copy());
		}
		return copied;
	}

	/**
	 * src の内容(名称、本文、属性、矢印リンク、日時、表示状態)をこのノードに複写する。
	 * 子ノード、親、ID、ビュー要素は複写しない。属性とリンクは複製を持つ。
	 */
	@Override
	public final void copyFrom(TWMNode src) {
		if (src == null) {
			return;
		}
		this.name = src.getName();
		setText(src.getText());
		this.attributes = src.getAttributes().copy();
		this.createdTime = src.getCreated();
		this.modifiedTime = src.getLastModified();
		if (src instanceof AbstractTreeNode) {
			AbstractTreeNode a = (AbstractTreeNode) src;
			this.links = copyLinks(a.links);
			this.collapsed = a.collapsed;
			this.iconName = a.iconName;
			this.textColor = a.textColor;
			this.posX = a.posX;
			this.posY = a.posY;
			this.nodeWidth = a.nodeWidth;
			this.extra = a.extra;
			this.readOnly = a.readOnly;
			this.hidden = a.hidden;
			this.locked = a.locked;
		}
	}

	//
	// その他
	//

	@Override
	public String getDebugInfo() {
		return "id=" + id + ", orgId=" + originalId + ", index=" + index + ", type=" + getNodeType();
	}

	@Override
	public abstract Object clone();
}
