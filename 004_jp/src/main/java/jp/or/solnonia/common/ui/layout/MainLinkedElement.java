package jp.or.solnonia.common.ui.layout;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.ListIterator;
import java.util.Set;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

/**
 * 子要素を持つツリー表示要素の基底クラス
 * 子要素は並び順に保持し、各子の index は並び位置と一致させます。
 * viewOffset (scrollIndex) は兄弟表示ウィンドウで最初に表示する子の位置です。
 */
public abstract class MainLinkedElement extends AbstractTreeElement {

	/** サムネイル表示時の大きさ */
	protected Dimension thumbSize = new Dimension();
	/** マークアイコンの大きさ */
	protected Dimension iconSize = new Dimension();
	/** 日付表示用ラベル */
	protected String dateLabel = null;
	/** 兄弟表示ウィンドウで最初に表示する子の位置 */
	public int scrollIndex = 0;
	/** 兄弟表示ウィンドウの大きさ */
	protected int limit = Integer.MAX_VALUE;

	/** true: 子要素を表示する（展開） */
	protected boolean expanded = true;
	/** true: コメント子要素を表示する */
	protected boolean hasComment = false;
	protected boolean imported = false;
	protected boolean deletable = true;
	protected boolean attributeNode = false;
	protected boolean containerNode = false;
	protected boolean thumbnail = false;
	protected int indent = 0;

	protected MainLinkedElement() {
		super();
		folded = false;
	}

	protected void initialize() {
		reset();
		children.clear();
		scrollIndex = 0;
		thumbSize = new Dimension();
		iconSize = new Dimension();
	}

	/**
	 * 子要素を表示しているか
	 */
	@Override
	public boolean isReadOnly() {
		return expanded;
	}

	@Override
	public void setVisibleFlag(boolean value) {
		expanded = value;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	/**
	 * コメント子要素を表示しているか
	 */
	@Override
	public boolean isBusy() {
		return hasComment;
	}

	public void setHasComment(boolean value) {
		hasComment = value;
	}

	// --- 子要素 ---

	/**
	 * 子要素を末尾に追加します。同じ要素が既にある場合は追加しません。
	 */
	public final boolean addChildElement(TWMUIViewTreeElemIntf child) {
		if (child == null || children.contains(child)) {
			return false;
		}
		children.add(child);
		child.setIndex(children.size() - 1);
		child.setParentElem(this);
		return true;
	}

	/**
	 * 指定位置に子要素を挿入します。位置が範囲外の場合は末尾に追加します。
	 */
	public final boolean insertChildElement(int pos, TWMUIViewTreeElemIntf child) {
		if (child == null) {
			return false;
		}
		children.remove(child);
		if (pos < 0 || pos > children.size()) {
			children.add(child);
		} else {
			children.add(pos, child);
		}
		child.setParentElem(this);
		reindexChildren();
		return true;
	}

	/**
	 * 子要素を外します。外した要素の親参照はそのまま残ります。
	 */
	public final boolean removeChildElement(TWMUIViewTreeElemIntf child) {
		boolean result = children.remove(child);
		reindexChildren();
		if (scrollIndex > 0 && scrollIndex >= children.size()) {
			scrollIndex = Math.max(0, children.size() - 1);
		}
		return result;
	}

	/**
	 * 2つの子要素の位置を入れ替えます。位置が範囲外の場合は何もしません。
	 */
	public final boolean swapChildElements(int ix1, int ix2) {
		if (ix1 < 0 || ix2 < 0 || ix1 >= children.size() || ix2 >= children.size()) {
			return false;
		}
		Object e1 = children.get(ix1);
		Object e2 = children.get(ix2);
		children.set(ix1, e2);
		children.set(ix2, e1);
		reindexChildren();
		return true;
	}

	/**
	 * null を除き、子の index を 0 から振り直します。
	 */
	public final void reindexChildren() {
		ListIterator it = children.listIterator();
		int count = 0;
		while (it.hasNext()) {
			TWMUIViewTreeElemIntf child = (TWMUIViewTreeElemIntf) it.next();
			if (child == null) {
				it.remove();
				continue;
			}
			child.setIndex(count++);
		}
	}

	/**
	 * 全ての子要素を並び順で返します。
	 */
	public final Set<TWMUIViewTreeElemIntf> getChildElements() {
		return new LinkedHashSet<TWMUIViewTreeElemIntf>(children);
	}

	/**
	 * 条件に合う子要素を並び順で返します。
	 *
	 * @param leafOnly true: 葉要素のみ
	 * @param openOnly true: 子を表示している要素のみ
	 * @param visibleOnly true: 隠れていない要素のみ
	 * @param excludeComments true: コメント要素を除く
	 */
	public final Set<TWMUIViewTreeElemIntf> getVisibleChildren(boolean leafOnly, boolean openOnly,
			boolean visibleOnly, boolean excludeComments) {
		Set<TWMUIViewTreeElemIntf> results = new LinkedHashSet<TWMUIViewTreeElemIntf>();
		Iterator it = children.iterator();
		while (it.hasNext()) {
			TWMUIViewTreeElemIntf child = (TWMUIViewTreeElemIntf) it.next();
			boolean toShow = true;
			if (leafOnly) {
				toShow = toShow && child.isLeaf();
			}
			if (openOnly) {
				toShow = toShow && child.isReadOnly();
			}
			if (visibleOnly) {
				toShow = toShow && !child.isHidden();
			}
			if (excludeComments) {
				toShow = toShow && !child.isChecked();
			}
			if (toShow) {
				results.add(child);
			}
		}
		return results;
	}

	/**
	 * getVisibleChildren の配列版。該当する子が無い場合は null を返します。
	 */
	public final TWMUIViewTreeElemIntf[] getVisibleChildArray(boolean leafOnly, boolean openOnly,
			boolean visibleOnly, boolean excludeComments) {
		Set<TWMUIViewTreeElemIntf> set = getVisibleChildren(leafOnly, openOnly, visibleOnly, excludeComments);
		if (set.isEmpty()) {
			return null;
		}
		return set.toArray(new TWMUIViewTreeElemIntf[set.size()]);
	}

	/**
	 * 表示ウィンドウの先頭に表示される子要素（無い場合はこの要素）
	 */
	public final TWMUIViewTreeElemIntf getTopElem() {
		TWMUIViewTreeElemIntf top = getChildAt(scrollIndex);
		return top != null ? top : this;
	}

	// --- 兄弟表示ウィンドウ ---

	public final int getViewOffset() {
		return scrollIndex;
	}

	public final void setViewOffset(int value) {
		scrollIndex = Math.max(0, value);
	}

	public final void shiftViewOffset(int delta) {
		setViewOffset(scrollIndex + delta);
	}

	public final void setLimit(int value) {
		limit = value;
	}

	/**
	 * 子要素が全て表示ウィンドウ内にあるか
	 */
	public final boolean isAllVisible() {
		return scrollIndex == 0 && children.size() <= limit;
	}

	// --- スタイル選択 ---

	/**
	 * 選択中（フォーカス）の子要素があるか
	 */
	public final boolean usesRootLineStyle() {
		Iterator it = children.iterator();
		while (it.hasNext()) {
			if (((TWMUIViewTreeElemIntf) it.next()).isCollapsible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 自分以外の兄弟要素が選択中（フォーカス）か
	 */
	public final boolean usesMainStyle() {
		if (!(parentElem instanceof MainLinkedElement)) {
			return false;
		}
		Iterator it = ((MainLinkedElement) parentElem).children.iterator();
		while (it.hasNext()) {
			TWMUIViewTreeElemIntf sibling = (TWMUIViewTreeElemIntf) it.next();
			if (sibling != this && sibling.isCollapsible()) {
				return true;
			}
		}
		return false;
	}

	// --- 属性 ---

	public final void setImported(boolean value) {
		imported = value;
	}

	public final void setDeletable(boolean value) {
		deletable = value;
	}

	public final void setAttributeNode(boolean value) {
		attributeNode = value;
	}

	public final void setContainerNode(boolean value) {
		containerNode = value;
	}

	public final void setThumbnail(boolean value) {
		thumbnail = value;
	}

	/** サムネイルを表示するか（描画側はこの名前で読む） */
	@Override
	public boolean isAnimating() {
		return thumbnail;
	}

	public final void setIndent(int value) {
		indent = value;
	}

	/**
	 * 状態と位置を複製先へ写します。子要素は写しません。
	 */
	protected final void copyPropertiesTo(MainLinkedElement dest) {
		dest.userObject = userObject;
		dest.parentElem = parentElem;
		dest.nodeData = nodeData;
		dest.fileChecker = fileChecker;
		dest.bounds = new java.awt.Rectangle(bounds);
		dest.position = new java.awt.Point(position);
		dest.boxSize = new Dimension(boxSize);
		dest.layoutSize = new Dimension(layoutSize);
		dest.textSize = new Dimension(textSize);
		dest.thumbSize = new Dimension(thumbSize);
		dest.iconSize = new Dimension(iconSize);
		dest.level = level;
		dest.index = index;
		dest.tooltip = tooltip;
		dest.name = name;
		dest.marked = marked;
		dest.collapsible = collapsible;
		dest.checked = checked;
		dest.locked = locked;
		dest.readOnly = readOnly;
		dest.expanded = expanded;
		dest.editable = editable;
		dest.dropTarget = dropTarget;
		dest.hasComment = hasComment;
		dest.imported = imported;
		dest.deletable = deletable;
		dest.attributeNode = attributeNode;
		dest.containerNode = containerNode;
		dest.thumbnail = thumbnail;
		dest.scrollIndex = scrollIndex;
		dest.limit = limit;
	}
}
