/*
 * Records the nodes a command acted on, with the origin's sibling index and the anchor's view
 * offset; both indices start at -1, meaning no value was recorded.
 */
package jp.or.solnonia.common.util.edit.state;

import java.util.Set;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * Commandの動作後、次コマンドによる参照や実行アンドゥで必要なターゲット実体を保持するフィールド群
 */
public final class CommandTarget {
	/*
	 * 元ノード（追加なら新規）
	 */
	public TWMUIViewTreeElemIntf origin = null;
	/*
	 * 再配置後の親ノード
	 */
	public TWMUIViewTreeElemIntf anchor = null;
	public Set nodes = null;
	public int originIndex = -1;
	public int anchorIndex = -1;

	public int mode = MoveMode.DEFAULT;

	/**
	 * originIndex becomes the element's place among its siblings. A null element leaves the
	 * previous origin index in place.
	 */
	public final void setOrigin(TWMUIViewTreeElemIntf parent) {
		origin = parent;
		if(parent != null) {
			originIndex = parent.getIndex();
		}
		if(parent != null && !parent.isFolded()) {
			((TreeViewElement)parent).getViewOffset();
		}
	}
	/**
	 * anchorIndex becomes the element's view offset only when the element is not folded; a folded
	 * or null element keeps the previous value.
	 */
	public final void setAnchor(TWMUIViewTreeElemIntf parent) {
		anchor = parent;
		if(parent != null) {
			parent.getChildCount();
		}
		if(parent != null && !parent.isFolded()) {
			anchorIndex = ((TreeViewElement)parent).getViewOffset();
		}
	}
	
	
	/**
	 * Puts a copy of refNode's data on the element returned by refNode.getAncestor(true), then
	 * records that element as origin and refNode's parent as anchor; null data returns false and
	 * changes nothing.
	 */
	public final boolean duplicateNode(TWMUIViewTreeElemIntf refNode) {
		TWMNode data = (TWMNode)refNode.getUserObject();
		if(data == null || !(data instanceof TWMNode)) {
			return false;
		}
		DataDirNode duplicated = new DataDirNode();
		duplicated.copyFrom(data);
	
		TWMUIViewTreeElemIntf newElem = refNode.getAncestor(true);
		newElem.setUserObject(duplicated);

		this.setOrigin(newElem);
		this.setAnchor(refNode.getParentElem());

		return true;

	}
	
	/**
	 * Copies origin's data onto refNode's existing data object and resets refNode as editable;
	 * tree positions do not change, and without an origin it returns false.
	 */
	public final boolean moveUnder(TWMUIViewTreeElemIntf refNode) {
		if(origin != null) {
			TWMNode originData = (TWMNode)origin.getUserObject();
			TWMNode dstData = (TWMNode)refNode.getUserObject();
			dstData.copyFrom(originData);
			// Refresh node in edit mode.
			refNode.setEditable(true);
			refNode.reset();
			
			return true;
		}
		return false;
	}

}
