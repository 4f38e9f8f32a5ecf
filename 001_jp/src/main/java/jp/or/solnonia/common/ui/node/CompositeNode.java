package jp.or.solnonia.common.ui.node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.NodeState;
import jp.or.solnonia.common.util.search.tree.MapNode;

/**
 * Keeps children in list order. Each child's position is meant to equal its list index. The offset
 * is the first child shown in the sibling window.
 */
public abstract class CompositeNode extends BaseNode {

	// ここに定義されたメソッドはLeaf(葉)ノードに持たせない
	protected boolean flagged = false;
	protected int offset 	= 0;
	protected List children = null;
	private boolean expanded  = true;
	private boolean anyChildCommented = false;
	private int commentCount 	= 0;

	/**
	 * Runs reset() so the child list and geometry exist before first use.
	 */
	public CompositeNode() {
		super();

		reset();
	}

	public final boolean isLeaf() {
		return false;
	}

	public final boolean isContainer() {
		return true;
	}

	/**
	 * Returns a new set in list order with no filtering, and recomputes anyChildCommented as a
	 * side effect.
	 */
	public final Set getChildren() {
		return (Set)this.filterChildren(false,false,false,false);
	}


	public final boolean isLoaded() {
		return loaded;
	}

	public final void reset() {
		super.reset();
		children = new ArrayList();
	}

	public final void markLoaded(boolean isLoaded) {
		loaded  = true;
	}


	/**
	 * ノードの子ノードを特定条件に合わせて絞り込み、Setで返す<br>
	 * @param leafOnly boolean true 葉ノードのみを返す
	 * @param loadedOnly boolean true ロードされたノードのみを返す
	 * @param visibleOnly boolean true 表示対象ノードのみを返す
	 * @param uncommentedOnly boolean trueのとき、各ノードに対して、isCommentOn()の検査を適用する
	 */
	public final Set filterChildren(boolean leafOnly,boolean loadedOnly,boolean visibleOnly,boolean uncommentedOnly) {
		Iterator it =children.iterator();
		GraphNode current = null;
		Set results = new LinkedHashSet();
		anyChildCommented = false;
		while(it.hasNext()) {
			current = (GraphNode)it.next();
			/*** ここから固定フラグ設定 ***/
			boolean toShow = true;
			if(leafOnly) {
				toShow = toShow & current.isLeaf();
			}
			if(loadedOnly) {
				toShow = toShow & current.isLoaded();
			}
			if(uncommentedOnly) {
				toShow = toShow & (current.isCommentOn()==false);
			}
			if(visibleOnly) {
				toShow = toShow & current.isVisible();
			}
			if(toShow) { results.add(current);
			}
			anyChildCommented = anyChildCommented | current.isCommentOn();
		}
		return results;
	}

	public final GraphNode[] toChildArray(boolean leafOnly,boolean loadedOnly,boolean visibleOnly,boolean uncommentedOnly) {
		Set srcSet = null;
		// Returns null rather than an empty array when no child passes.
		if((srcSet=this.filterChildren(false,false,false,uncommentedOnly)).isEmpty()) {
			return null;
		} else {
			return (GraphNode[])srcSet.toArray(new GraphNode[1]);
		}
	}

	/**
	 * Both nodes are fetched before anything is written, so a bad index leaves the list and
	 * positions unchanged.
	 */
	public final boolean swapChildren(int ix1, int ix2) {

		boolean result 	= false;

		GraphNode nd1 	= null;
		GraphNode nd2 	= null;

		try {
			nd1 = (GraphNode)children.get(ix1);
			nd2 = (GraphNode)children.get(ix2);

			// ノードの順序をスワップ
			nd1.setPosition(ix2);
			nd2.setPosition(ix1);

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
	 * @param node GraphNode セットするノード
	 * @return boolean trueの場合は成功
	 */
	public final boolean setChildAt(int index, GraphNode node) {
		// The index must already exist. The replaced node keeps its parent and position.
		try {
			children.set(index, node);
			node.setPosition(index);
			node.setParent(this);
		} catch (Exception I) {
			return false;
		}
		return true;
	}

	public final GraphNode getChild(int index) {

		GraphNode result = null;
		try {
			result = (GraphNode)children.get(index);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * Drops null entries and renumbers the rest 0..n-1.
	 */
	private void reindexChildren() {

		ListIterator iter 	= children.listIterator();
		int count 			= 0;
		while(iter.hasNext()) {
			GraphNode newPair = null;
			if((newPair = (GraphNode)iter.next())==null) {
				iter.remove();
				continue;
			}
			newPair.setPosition(count);
			count++;
		}
	}
	/**
	 * A child equal to one already held is refused. Positions are 0-based, so the third child gets
	 * 2.
	 */
	public final boolean addChild(GraphNode node) {

		boolean result = true;

		try {
			if (children.contains(node)) {
				Logger.log("Child Instance Collision Detected!!!!!", 1);
				result = false;
			} else {
				result = children.add(node);
				node.setPosition(
						children.size() - 1 // 0-basedなので
						);
				node.setParent(this);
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
	 * @param node GraphNode 対象となるノード
	 * @return boolean true 挿入条件が満たされているとき
	 */
	public final boolean insertChild(int index, GraphNode node) {

		boolean result = true;

		try {
			children.add(index, node);
			node.setParent(this);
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
	 * @param me GraphNode 配置対象となるノード
	 * @return boolean true 挿入条件が満たされているとき
	 */
	public final boolean putChild(GraphNode me) {
		// The parent is set before the try, so it stays set even when adding fails.
		boolean result = false;
		me.setParent(this);
		int targetIndex = children.indexOf(me);
		try {
			if(targetIndex != -1) {
				me.setPosition(targetIndex);
				children.set(targetIndex,me);
			} else {
				children.add(me);
				me.setPosition(children.size() -1 );
			}
			result = true;
		} catch (Exception I) {
			result = false;
		}
		return result;
	}

	/**
	 * Marks the node dirty and renumbers even when it was not found. The removed node keeps its
	 * parent reference.
	 */
	public final boolean removeChild(GraphNode nd) {
		boolean result = false;
		result = children.remove(nd);
		nd.markDirty();
		reindexChildren();
		return result;
	}

	public final void setOffset(int newValue) {
		offset = newValue;
	}

	/**
	 * Moves the window by one only while offset+collapsedSize is below the listed count. With 10
	 * children and a window of 4, it stops at 6. Commented children are left out of the count
	 * unless comments are shown.
	 */
	public final void advanceOffset(int collapsedSize) {
		int start = offset;
		int end   = collapsedSize;
		GraphNode childArray[]  = null;
		if((childArray=this.toChildArray(false,false,false,(showComment==false)))==null)	return;
		else if((start+end) >= childArray.length) return;
		else offset++;
		return;
	}

	public final void decrementOffset() {
		if(offset > 0) offset--;
	}

	public final void setExpanded(boolean target) {
		expanded = target;
	}

	public final boolean isExpanded() {
		return expanded;
	}

	/**
	 * Read-only follows the expanded flag alone.
	 */
	public final boolean isReadOnly() {
		// true: 展開されていないときに読み取り専用
		if(expanded==false) return true;
		else return false;
	}

	public final void setCommentOn(boolean target) {
		this.commentOn = target;
		MapNode map = null;
		if((map=(MapNode) this.getUserObject())!= null) {
			map.setFlag("System.Comment", "Enable",target);
		}
	}

	public final boolean isCommentOn() {
		return commentOn;
	}
	/**
	 * The offset returns to 0 because the listed child count changes. Unlike setCommentOn, this
	 * requires a non-null MapNode.
	 */
	public final void setShowComment(boolean target) {
		this.showComment = target;
		MapNode map  = (MapNode) this.getUserObject();
		map.setFlag("System.Comment","Show",target);
		this.offset = 0;
	}
	public final boolean isShowComment() {
		return showComment;
	}

	public final boolean scanChildComments() {
		Iterator iter = this.children.iterator();
		anyChildCommented = false;
		while(iter.hasNext()) {
			GraphNode nd = (GraphNode)iter.next();
			if(nd.isCommentOn()==true) {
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
	public final int getOffset() { return(this.offset); }

	public final boolean hasSelectedChild() {
		if(this.findSelectedChild()!=null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when a different child of the same parent is selected.
	 */
	public final boolean isSiblingSelected() {
		boolean result 			= false;
		GraphNode parent 		= null;
		CompositeNode parentCmp = null;

		if((parent = this.getParent())!=null) {
			if((parent instanceof CompositeNode)==false) {
				result = false;
			} else {
				parentCmp 			= (CompositeNode)parent;
				GraphNode selected 	= parentCmp.findSelectedChild();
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

	public final boolean isOnSelectedPath() {
		if(this.state==NodeState.Selected)
			return true;
		else return false;
	}
	/**
	 * Returns the first selected child and skips null entries. Disabled children never report
	 * selection.
	 */
	private GraphNode findSelectedChild() {
		GraphNode result = null;
		if(this.children==null|| this.children.isEmpty()) { return result; }
		Iterator iter = this.children.iterator();
		GraphNode targetNode = null;
		while(iter.hasNext()) {
			if((targetNode=(GraphNode)iter.next())!=null) {
				if(targetNode.isSelected()) {
					result = targetNode;
					break;
				}
			}
		}
		return result;
	}

}
