/*
 * Keeps an ordered list of child tree elements for a non-leaf node and keeps each child's stored
 * index equal to its list position. The add, insert, put, set, swap and remove methods also record
 * this element as the child's parent, or renumber the list after a change. getVisibleChildren
 * filters the list by leaf, loaded, checked and hidden state. It also recomputes anyChildCommented
 * as a side effect. scrollIndex is the offset of the first child in a view window, and the
 * comment-related flags are mirrored into attributes of the TWMNode user object when one is
 * present.
 */
package jp.or.solnonia.common.ui.layout;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUISelectionState;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * isLeaf and isContainer are final, so every subclass is always a container.
 */
public abstract class MainLinkedElement extends AbstractTreeElement {

	// ここに定義されたメソッドはLeaf(葉)ノードに持たせない
	protected boolean flagged = false;
	/**
	 * The index of the first child shown in the view window. The offset methods move it, and
	 * setChecked resets it to 0.
	 */
	protected int scrollIndex 	= 0;
	/**
	 * Holds TWMUIViewTreeElemIntf children. A child's position in this list is the index it stores
	 * through setIndex.
	 */
	protected List children = null;
	/**
	 * Read through isReadOnly and written through setVisibleFlag; copyPropertiesTo copies it.
	 */
	private boolean expanded  = true;
	/**
	 * Recomputed over all children, including those filtered out, by getVisibleChildren and
	 * scanChildComments.
	 */
	private boolean anyChildCommented = false;
	/**
	 * Private, and only scanChildComments changes it: each call adds the number of checked
	 * children.
	 */
	private int commentCount 	= 0;

	/**
	 * Runs initialize() so the child list and geometry exist before first use.
	 */
	public MainLinkedElement() {
		super();

		// initialize is final, so this call cannot reach a subclass override while the subclass is
		// still unconstructed.
		initialize();
	}

	public final boolean isLeaf() {
		return false;
	}

	public final boolean isContainer() {
		return true;
	}

	public final Set<TWMUIViewTreeElemIntf> getChildElements() {
		// With all four filters off, every child is returned in list order, except that children
		// equal to an earlier one collapse into one entry. The call also recomputes
		// anyChildCommented.
		return (Set)this.getVisibleChildren(false,false,false,false);
	}


	public final boolean isLoaded() {
		return loaded;
	}

	public final void initialize() {
		super.initialize();
		// A fresh empty list, so calling initialize again drops all existing children.
		children = new ArrayList();
	}

	public final void markLoaded(boolean isLoaded) {
		loaded  = isLoaded;
	}


	/**
	 * ノードの子ノードを特定条件に合わせて絞り込み、Setで返す<br>
	 * @param leafOnly boolean true 葉ノードのみを返す
	 * @param loadedOnly boolean true ロードされたノードのみを返す
	 * @param visibleOnly boolean true 表示対象ノードのみを返す
	 * @param uncommentedOnly boolean trueのとき、各ノードに対して、isChecked()の検査を適用する
	 */
	public final Set getVisibleChildren(boolean leafOnly,boolean loadedOnly,boolean visibleOnly,boolean uncommentedOnly) {
		// Each true flag adds one condition, and all of them must hold. The LinkedHashSet keeps
		// list order.
		Iterator it =children.iterator();
		TWMUIViewTreeElemIntf current = null;
		Set results = new LinkedHashSet();
		// Reset before the loop so the flag reflects only the children seen in this pass.
		anyChildCommented = false;
		while(it.hasNext()) {
			current = (TWMUIViewTreeElemIntf)it.next();
			/*** ここから固定フラグ設定 ***/
			boolean toShow = true;
			if(leafOnly) {
				toShow = toShow & current.isLeaf();
			}
			if(loadedOnly) {
				// When loadedOnly is true, every child must be an AbstractTreeElement or this cast
				// throws ClassCastException.
				toShow = toShow & ((AbstractTreeElement)current).isLoaded();
			}
			if(uncommentedOnly) {
				toShow = toShow & (current.isChecked()==false);
			}
			if(visibleOnly) {
				toShow = toShow & !current.isHidden();
			}
			if(toShow) { results.add(current);
			}
			anyChildCommented = anyChildCommented | current.isChecked();
		}
		return results;
	}

	public final TWMUIViewTreeElemIntf[] getVisibleChildArray(boolean leafOnly,boolean loadedOnly,boolean visibleOnly,boolean uncommentedOnly) {
		Set srcSet = null;
		// An empty result gives null, not an empty array, so callers such as advanceOffset test
		// for null.
		if((srcSet=this.getVisibleChildren(leafOnly,loadedOnly,visibleOnly,uncommentedOnly)).isEmpty()) {
			return null;
		} else {
			return (TWMUIViewTreeElemIntf[])srcSet.toArray(new TWMUIViewTreeElemIntf[1]);
		}
	}

	public final boolean swapChildElements(int ix1, int ix2) {

		boolean result 	= false;

		TWMUIViewTreeElemIntf nd1 	= null;
		TWMUIViewTreeElemIntf nd2 	= null;

		try {
			// Both reads happen before any write, so an out-of-range index throws here and returns
			// false with the list and indices unchanged.
			nd1 = (TWMUIViewTreeElemIntf)children.get(ix1);
			nd2 = (TWMUIViewTreeElemIntf)children.get(ix2);

			// ノードの順序をスワップ
			nd1.setIndex(ix2);
			nd2.setIndex(ix1);

			// 配列位置をスワップ
			children.set(ix1,nd2);
			children.set(ix2,nd1);

			result 	= true;

		} catch(Exception e) {
			e.printStackTrace();
			result 	= false;
			return result;
		}

		return result;
	}

	/***
	 * <p>
	 * 配列指定したインデックスのノードを、子ノードの一つとして置き換える。<br>
	 * 指定位置に子ノードが存在しない場合、例外をスローし、falseを返す。<br>
	 * </p>
	 *
	 * @param index int 対象順位
	 * @param node TWMUIViewTreeElemIntf セットするノード
	 * @return boolean trueの場合は成功
	 */
	public final boolean setChildAt(int index, TWMUIViewTreeElemIntf node) {
		try {
			// List.set accepts only 0 to size-1, so this replaces but never appends. The replaced
			// node is not touched.
			children.set(index, node);
			node.setIndex(index);
			node.setParentElem(this);
		} catch (Exception I) {
			return false;
		}
		return true;
	}

	public final TWMUIViewTreeElemIntf getChildAt(int index) {

		TWMUIViewTreeElemIntf result = null;
		// An out-of-range index gives null instead of throwing.
		if (index >= 0 && index < children.size()) {
			result = (TWMUIViewTreeElemIntf)children.get(index);
		}

		return result;
	}


	/**
	 * Drops null entries and numbers the rest from 0. For example, [A, null, B] becomes [A, B]
	 * with indices 0 and 1.
	 */
	public final void reindexChildren() {

		ListIterator iter 	= children.listIterator();
		int count 			= 0;
		while(iter.hasNext()) {
			TWMUIViewTreeElemIntf newPair = null;
			if((newPair = (TWMUIViewTreeElemIntf)iter.next())==null) {
				iter.remove();
				continue;
			}
			newPair.setIndex(count);
			count++;
		}
	}
	public final boolean addChildElement(TWMUIViewTreeElemIntf node) {

		boolean result = true;

		try {
			// contains uses equals, so an equal node counts as a duplicate. The method then
			// returns false and leaves the list unchanged.
			if (children.contains(node)) {
				AppEnvironment.logDebug("Child Instance Collision Detected!!!!!", 1);
				result = false;
			} else {
				result = children.add(node);
				// Example: the third child added gets index 2.
				node.setIndex(
						children.size() - 1 // 0-basedなので
						);
				node.setParentElem(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * 指定されたインデックス位置に、子ノードを挿入する<br>
	 * @param index int インデックス位置
	 * @param node TWMUIViewTreeElemIntf 対象となるノード
	 * @return boolean true 挿入条件が満たされているとき
	 */
	public final boolean insertChildElement(int index, TWMUIViewTreeElemIntf node) {

		boolean result = true;

		try {
			// Accepts index 0 to size, where size appends. The children after the insertion point
			// shift, and reindexChildren renumbers them.
			children.add(index, node);
			node.setParentElem(this);
			reindexChildren();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 指定されたノードを子ノードとして設定する。<br>
	 * 同じノードが既に存在する場合は上書きする。<br>
	 * @param me TWMUIViewTreeElemIntf 配置対象となるノード
	 * @return boolean true 挿入条件が満たされているとき
	 */
	public final boolean putChild(TWMUIViewTreeElemIntf me) {
		boolean result = false;
		// The parent is set before the lookup and before the try block, so it is set in every
		// path.
		me.setParentElem(this);
		// indexOf uses equals, so an equal but distinct instance replaces the stored one at the
		// same position.
		int targetIndex = children.indexOf(me);
		try {
			if(targetIndex != -1) {
				me.setIndex(targetIndex);
				children.set(targetIndex,me);
			} else {
				children.add(me);
				me.setIndex(children.size() -1 );
			}
			result = true;
		} catch (Exception I) {
			result = false;
		}
		return result;
	}

	public final boolean removeChildElement(TWMUIViewTreeElemIntf nd) {
		boolean result = false;
		// refresh and reindexChildren run even when nd was not a child. reindexChildren closes the
		// gap left by the removal.
		result = children.remove(nd);
		nd.refresh();
		reindexChildren();
		return result;
	}

	public final void setViewOffset(int newValue) {
		scrollIndex = newValue;
	}

	/**
	 * Moves the offset by one only while offset plus window is below the number of listed
	 * children. Checked children are left out of the listing when showComment is false. Example:
	 * with 10 listed children and a window of 4, the offset stops at 6 because 6+4 reaches 10.
	 */
	public final void advanceOffset(int collapsedSize) {
		int start = scrollIndex;
		int end   = collapsedSize;
		TWMUIViewTreeElemIntf childArray[]  = null;
		if((childArray=this.getVisibleChildArray(false,false,false,(showComment==false)))==null)	return;
		else if((start+end) >= childArray.length) return;
		else scrollIndex++;
		return;
	}

	public final void shiftViewOffset(int delta) {
		// Clamped below at 0 only; there is no upper bound here.
		scrollIndex = Math.max(0, scrollIndex + delta);
	}

	/**
	 * 子要素が全て表示ウィンドウ（大きさ windowSize）内にあるか
	 */
	public final boolean isAllVisible(int windowSize) {
		// Uses the raw child count, not the filtered listing.
		return scrollIndex == 0 && children.size() <= windowSize;
	}

	/**
	 * 表示ウィンドウの先頭に表示される子要素（無い場合はこの要素）
	 */
	public final TWMUIViewTreeElemIntf getTopElem() {
		// getChildAt returns null for an out-of-range offset, so the method falls back to this
		// element.
		TWMUIViewTreeElemIntf top = getChildAt(scrollIndex);
		return top != null ? top : this;
	}

	public final void decrementOffset() {
		if(scrollIndex > 0) scrollIndex--;
	}

	public final void setVisibleFlag(boolean target) {
		expanded = target;
	}

	/**
	 * 子要素を表示している（展開されている）か
	 */
	public final boolean isReadOnly() {
		return expanded;
	}

	public final void setReadOnly(boolean target) {
		// commentOn always changes, but the Enable attribute is written only when a user object
		// exists. The cast throws if the user object is not a TWMNode.
		this.commentOn = target;
		TWMNode map = null;
		if((map=(TWMNode) this.getUserObject())!= null) {
			map.setBoolAttribute("System.Comment", "Enable",target);
		}
	}

	public final boolean isChecked() {
		return commentOn;
	}
	/**
	 * The offset returns to 0 because the listed child count changes. Unlike setReadOnly, this
	 * requires a non-null TWMNode.
	 */
	public final void setChecked(boolean target) {
		this.showComment = target;
		TWMNode map  = (TWMNode) this.getUserObject();
		map.setBoolAttribute("System.Comment","Show",target);
		this.scrollIndex = 0;
	}
	public final boolean isBusy() {
		return showComment;
	}

	public final boolean scanChildComments() {
		// anyChildCommented is reset each call, but commentCount is not.
		Iterator iter = this.children.iterator();
		anyChildCommented = false;
		while(iter.hasNext()) {
			TWMUIViewTreeElemIntf nd = (TWMUIViewTreeElemIntf)iter.next();
			if(nd.isChecked()==true) {
				anyChildCommented = anyChildCommented | true;
				commentCount++;
			}
		}
		return anyChildCommented;
	}

	public final boolean isAnyChildCommented() {
		return this.anyChildCommented;
	}

	/**
	 * 子ノードの数を返す
	 * @return int
	 */
	public final int getChildCount() { return(children.size()); }

	/**
	 * 現在のオフセット値を返す
	 */
	public final int getViewOffset() { return(this.scrollIndex); }

	public final boolean usesRootLineStyle() {
		// True when any child reports isCollapsible.
		if(this.findSelectedChild()!=null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when the parent is a MainLinkedElement, that parent has a collapsible child, and
	 * that child is not equal to this element.
	 */
	public final boolean usesMainStyle() {
		boolean result 			= false;
		TWMUIViewTreeElemIntf parent 		= null;
		MainLinkedElement parentCmp = null;

		if((parent = this.getParentElem())!=null) {
			if((parent instanceof MainLinkedElement)==false) {
				result = false;
			} else {
				parentCmp 			= (MainLinkedElement)parent;
				TWMUIViewTreeElemIntf selected 	= parentCmp.findSelectedChild();
				if(selected!=null) {
					if(!selected.equals(this)) {
						result = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	public final boolean isSelected() {
		if(this.state==TWMUISelectionState.Selected)
			return true;
		else return false;
	}
	/**
	 * Returns the first non-null child whose isCollapsible is true, or null if there is none; null
	 * entries are skipped.
	 */
	private TWMUIViewTreeElemIntf findSelectedChild() {
		TWMUIViewTreeElemIntf result = null;
		if(this.children==null|| this.children.isEmpty()) { return result; }
		Iterator iter = this.children.iterator();
		TWMUIViewTreeElemIntf targetNode = null;
		while(iter.hasNext()) {
			if((targetNode=(TWMUIViewTreeElemIntf)iter.next())!=null) {
				if(targetNode.isCollapsible()) {
					result = targetNode;
					break;
				}
			}
		}
		return result;
	}

	// --- 表示要素としての属性（ビュー側が読む） ---
	/** サムネイル表示時の大きさ */
	protected Dimension thumbSize = new Dimension();
	/** マークアイコンの大きさ */
	protected Dimension iconSize = new Dimension();
	/** 日付表示用ラベル */
	protected String dateLabel = null;
	/**
	 * Display flags set by the final setters below and copied by copyPropertiesTo.
	 */
	protected boolean imported = false;
	protected boolean deletable = true;
	protected boolean attributeNode = false;
	protected boolean containerNode = false;
	protected boolean thumbnail = false;
	protected int indent = 0;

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
		// The superclass state is copied first. Both Dimensions are copied into new objects so the
		// two elements do not share them. children, dateLabel, indent, flagged and commentCount
		// are not written here.
		copyTo(dest);
		dest.thumbSize = new Dimension(thumbSize);
		dest.iconSize = new Dimension(iconSize);
		dest.expanded = expanded;
		dest.imported = imported;
		dest.deletable = deletable;
		dest.attributeNode = attributeNode;
		dest.containerNode = containerNode;
		dest.thumbnail = thumbnail;
		dest.scrollIndex = scrollIndex;
	}

}
