package jp.or.solnonia.common.ui.layout;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import jp.or.solnonia.common.ui.ElementHitTester;
import jp.or.solnonia.common.ui.interfaces.TWMUIPartType;
import jp.or.solnonia.common.ui.interfaces.TWMUISelectionState;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ツリー表示要素の基底クラス
 * 表示要素の状態フラグ、位置とサイズ、親子リンクを保持します。
 * 葉要素（TreeNodeView）はこのクラスを直接継承し、子を持つ要素は MainLinkedElement を継承します。
 */
public abstract class AbstractTreeElement implements TWMUIViewTreeElemIntf {

	// --- 結び付け ---
	protected Object userObject = null;
	protected TWMUIViewTreeElemIntf parentElem = null;
	protected List children = new ArrayList();
	protected NodeLink nodeData = null;
	protected TreeOperations fileChecker = null;
	protected String basePath = null;
	protected StyleManager editStyles = null;

	// --- 位置とサイズ ---
	/** 要素の矩形（レイアウトで設定） */
	protected Rectangle bounds = new Rectangle();
	/** 描画位置（bounds の左上） */
	protected Point position = new Point();
	/** 要素自体の大きさ（getPreferredSize） */
	protected Dimension boxSize = new Dimension();
	/** 配下を含めたレイアウト上の大きさ（getMinimumSize、setPosition で設定） */
	protected Dimension layoutSize = new Dimension();
	/** タイトル文字の領域（getMaximumSize） */
	protected Dimension textSize = new Dimension();
	protected Dimension marginSize = new Dimension();
	/** 子への接続線の開始位置のずれ（setPosition の第3引数） */
	protected int stemOffset = 0;

	// --- 状態 ---
	protected int level = 0;
	protected int index = 0;
	protected int alpha = 255;
	protected String name = null;
	protected String label = null;
	protected String tooltip = null;
	protected TWMUIPartType partType = null;
	protected TWMUISelectionState selectionState = TWMUISelectionState.None;
	protected TWMUISelectionState previousSelection = TWMUISelectionState.None;

	protected boolean folded = true;
	protected boolean collapsible = false;
	protected boolean selectable = true;
	protected boolean highlighted = false;
	protected boolean enabled = true;
	protected boolean hidden = false;
	protected boolean animating = false;
	protected boolean marked = false;
	protected boolean grouped = false;
	protected boolean selected = false;
	protected boolean checked = false;
	protected boolean locked = false;
	protected boolean readOnly = false;
	protected boolean open = false;
	protected boolean editable = false;
	protected boolean removable = true;
	protected boolean dropTarget = false;
	protected boolean layoutDirty = true;
	protected boolean valid = true;
	protected boolean registered = false;

	/**
	 * 全要素で共有する当たり判定器
	 */
	private static final ElementHitTester hitTester = new ElementHitTester();

	protected AbstractTreeElement() {
	}

	/**
	 * 要素を登録済みにし、レイアウトの再計算が必要な状態にします。
	 */
	protected final void register() {
		registered = true;
		layoutDirty = true;
	}

	public final void setLayoutDirty(boolean value) {
		layoutDirty = value;
	}

	// --- 状態フラグ ---
	public boolean isCollapsible() { return collapsible; }
	public void setExpanded(boolean val) { collapsible = val; }
	public boolean isSelectable() { return selectable; }
	public boolean isHighlighted() { return highlighted; }
	public boolean isFolded() { return folded; }
	public boolean isEnabled() { return enabled; }
	public boolean isHidden() { return hidden; }
	public void setHidden(final boolean val) { hidden = val; }
	public boolean isAnimating() { return animating; }
	public boolean isLeaf() { return folded; }
	public boolean isMarked() { return marked; }
	public boolean isGrouped() { return grouped; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean value) { checked = value; }
	public boolean isLocked() { return locked; }
	public void setLocked(final boolean value) { locked = value; }
	public boolean isReadOnly() { return readOnly; }
	public void setReadOnly(final boolean val) { readOnly = val; }
	public void setVisibleFlag(boolean value) { readOnly = value; }
	public boolean isOpen() { return open; }
	public void setOpen(boolean value) { open = value; }
	public void setEditable(final boolean value) { editable = value; }
	public boolean isEditable() { return editable; }
	public void setRemovable(final boolean val) { removable = val; }
	public void setDropTarget(final boolean val) { dropTarget = val; }
	public boolean isDirty() { return dropTarget; }
	public boolean isBusy() { return false; }
	public boolean isValid() { return valid; }
	public boolean isRoot() { return parentElem == null; }

	public boolean isSelected() {
		return enabled && selected;
	}

	public void setSelectionState(final TWMUISelectionState val) {
		previousSelection = selectionState;
		selectionState = val;
		selected = (val == TWMUISelectionState.Selected);
	}

	public void setPreviousSelection(final TWMUISelectionState val) {
		previousSelection = val;
	}

	public TWMUIPartType getPartType() { return partType; }
	public void setPartType(final TWMUIPartType val) { partType = val; }

	// --- 結び付け ---
	public void setUserObject(Object userObject) { this.userObject = userObject; }
	public Object getUserObject() { return userObject; }
	public TWMUIViewTreeElemIntf getParentElem() { return parentElem; }
	public void setParentElem(final TWMUIViewTreeElemIntf value) { parentElem = value; }
	public NodeLink getNodeData() { return nodeData; }
	public void setNodeData(final NodeLink val) { nodeData = val; }
	public TreeOperations getStyle() { return fileChecker; }
	public void setStyle(final TreeOperations val) { fileChecker = val; }

	public void setName(final String val) { name = val; }

	/**
	 * 名前が設定されていない場合はノードの名前を返します。
	 */
	public String getName() {
		if (name == null && userObject instanceof TWMNode) {
			return ((TWMNode) userObject).getName();
		}
		return name;
	}

	public void setLabel(final String val) { label = val; }
	public String getLabel() { return label; }
	public String getTooltip() { return tooltip; }

	public int getIndex() { return index; }
	public void setIndex(final int val) { index = val; }
	public int getLevel() { return level; }
	/** 描画時の不透明度（TreeLayout がズームの閾値から決める） */
	public void setDepth(int val) { alpha = val; }
	/** レイアウト上の深さ（TreeLayout が設定） */
	public void setSpacing(final int val) { level = val; }
	public int getSpacing() { return level; }

	// --- 子要素（葉要素は子を持ちません） ---
	public int getChildCount() { return children.size(); }

	public TWMUIViewTreeElemIntf getChildAt(int index) {
		if (index < 0 || index >= children.size()) {
			return null;
		}
		return (TWMUIViewTreeElemIntf) children.get(index);
	}

	// --- 位置とサイズ ---
	public Dimension getPreferredSize() { return boxSize; }
	public Dimension getMinimumSize() { return layoutSize; }
	public Dimension getMaximumSize() { return textSize; }
	public Rectangle getBounds() { return bounds; }

	public void setBounds(final Rectangle value) {
		bounds = value;
		if (value != null) {
			position.setLocation(value.x, value.y);
		}
	}

	/**
	 * 配下を含めたレイアウト上の大きさと、接続線のずれを設定します。
	 */
	public void setPosition(int x, int y, int z) {
		layoutSize.setSize(x, y);
		stemOffset = z;
	}

	/** 上辺の中央（親からの接続線の終点） */
	public Point getLocation() {
		return new Point(bounds.x + bounds.width / 2, bounds.y);
	}

	public Point getCenter() {
		return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
	}

	public Point getTopLeft() {
		return new Point(bounds.x, bounds.y);
	}

	public Point getBottomRight() {
		return new Point(bounds.x + bounds.width, bounds.y + bounds.height);
	}

	public Point getTopPoint() {
		return new Point(bounds.x + bounds.width / 2, bounds.y);
	}

	public Point getBottomPoint() {
		return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height);
	}

	public Point getLeftPoint() {
		return new Point(bounds.x, bounds.y + bounds.height / 2);
	}

	public Point getRightPoint() {
		return new Point(bounds.x + bounds.width, bounds.y + bounds.height / 2);
	}

	public String getBasePath() { return basePath; }
	public void setBasePath(final String val) { basePath = val; }

	/**
	 * 祖先がすべて子を表示している（この要素が表示されている）か
	 */
	public boolean isDisplayed() {
		for (TWMUIViewTreeElemIntf p = parentElem; p != null; p = p.getParentElem()) {
			if (!p.isReadOnly()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 配下に選択中の要素があるか
	 */
	public boolean containsSelection() {
		for (int i = 0; i < children.size(); i++) {
			TWMUIViewTreeElemIntf child = (TWMUIViewTreeElemIntf) children.get(i);
			if (child.isSelected() || child.containsSelection()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 兄弟要素の並び順の番号を振り直します。
	 */
	public void updateSiblings() {
		if (parentElem instanceof MainLinkedElement) {
			((MainLinkedElement) parentElem).reindexChildren();
		}
	}

	/**
	 * 指定位置にある要素を、この要素を根とする表示中の木から探し、当たった部分を要素に設定します。
	 * 判定器は全要素で共有し、呼び出しごとに設定し直します。
	 */
	public TWMUIViewTreeElemIntf findElemAt(final Point point, final Point paneSize,
			final TreeViewController parentController, final boolean trace, final int depth) {
		synchronized (hitTester) {
			hitTester.setContext(parentController);
			hitTester.setArrowMode(trace);
			hitTester.passesLevelFilter(depth);
			return hitTester.hitTest(this, point, paneSize);
		}
	}

	/**
	 * 対象がこの要素自身か配下にあるか
	 */
	public boolean containsElem(final TWMUIViewTreeElemIntf target) {
		return target != null && target.isChildOf(this);
	}

	/**
	 * 対象がこの要素自身か祖先であるか
	 */
	public boolean isChildOf(final TWMUIViewTreeElemIntf target) {
		if (target == null) {
			return false;
		}
		for (TWMUIViewTreeElemIntf e = this; e != null; e = e.getParentElem()) {
			if (e == target) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 祖先 other までの段数（この要素自身は 0、祖先でない場合は -1）
	 */
	public int compareOrder(final TWMUIViewTreeElemIntf other) {
		int count = 0;
		for (TWMUIViewTreeElemIntf e = this; e != null; e = e.getParentElem()) {
			if (e == other) {
				return count;
			}
			count++;
		}
		return -1;
	}

	/**
	 * 祖先 parent から見て表示深さ以内にあるか
	 */
	public boolean isInside(final TWMUIViewTreeElemIntf parent, final StyleManager styles) {
		if (parent == null || styles == null) {
			return true;
		}
		int distance = compareOrder(parent);
		return distance < 0 || distance <= styles.minZoom;
	}

	public boolean canAcceptEdit(final StyleManager styles) {
		return editStyles != null && editStyles == styles;
	}

	public void addEditListener(final StyleManager styles) {
		editStyles = styles;
	}

	/**
	 * 仮想ノード（ロック中）にはドロップできません。
	 */
	public boolean acceptsDrop(final StyleManager styles, final TWMUIViewTreeElemIntf dropped) {
		return styles != null && !locked;
	}

	public void refresh() {
		layoutDirty = true;
	}

	public void reset() {
		bounds = new Rectangle();
		position = new Point();
		boxSize = new Dimension();
		layoutSize = new Dimension();
		textSize = new Dimension();
		marginSize = new Dimension();
		stemOffset = 0;
		selectionState = TWMUISelectionState.None;
		previousSelection = TWMUISelectionState.None;
		partType = null;
		layoutDirty = true;
	}
}
