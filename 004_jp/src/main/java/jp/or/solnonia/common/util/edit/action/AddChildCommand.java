/*
 * Adds one node under, or beside, a base node of the tree view and records enough to remove it
 * again. The base node is the explicit target if there is one, else the hover element, else the
 * panel's main view. The node added is the destination when one is given, otherwise a new unnamed
 * DataDirNode. A mode flag set by EditCommand.createCommand chooses where it goes, among the base
 * node's children or its parent's. After a successful insert, state keeps the new node and the
 * base node with its view offset, and undo() uses these to restore the offset and remove the node.
 */
package jp.or.solnonia.common.util.edit.action;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIPartType;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.util.edit.command.EditCommand;
import jp.or.solnonia.common.util.edit.state.CommandTarget;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class AddChildCommand extends EditCommand {
	
	/**
	 * Filled only after a successful insert; undo() reads origin, anchor and anchorIndex from it,
	 * so undo() before a successful execute() returns false.
	 */
	private CommandTarget state = new CommandTarget();
	
	private boolean commentMode = false;	// true = 子コメント追加モード
	private boolean userIndicatedPos = false;	// true = 追加位置ユーザー指定モード
	private boolean insertMode = false;	// true = 表示左端への挿入モード
	
	public AddChildCommand() {
	}
	
	@Override
	public final boolean execute(boolean bSaveAction) {
		TWMUIViewTreeElemIntf refElem = target;
		TWMUIViewTreeElemIntf popUpElem = destination;
		
		if(!view.isInteractive()) {
			return false;
		}
		
		TWMUIViewTreeElemIntf visibleLeftNode = panel.mainView;
		TWMUIViewTreeElemIntf editedNode = view.getHoverElem();
		if(editedNode != null) {
			visibleLeftNode = editedNode;
		} else {
			AppEnvironment.logDebug("No popUpEditTarget found.", 1);
		}
		
		// An explicit target wins over the hover element; its user object is cast to TWMNode for
		// the log line, so it must be one.
		if(refElem != null) {
			visibleLeftNode = refElem;
			
			TWMNode data = (TWMNode)refElem.getUserObject();
			AppEnvironment.logDebug("Explicit target[" + data.getName() + "] found.", 1);
		}
		
		if(visibleLeftNode == null) return false;
		if(!TreeOperations.isAccessible(visibleLeftNode)) return false;
		
		if(!visibleLeftNode.isReadOnly()) {
			visibleLeftNode.setVisibleFlag(true);
		}
		
		// 表示深さを超えている場合は、その深さのノードへフォーカスを移す
		if(!visibleLeftNode.isInside(view.getFocusedElement(), panel.getLayout())) {
			int maxVisibleDepthOfSelectedNode = panel.getLayout().minZoom;
			AppEnvironment.logDebug(" over visible depth. (maxVisibleDepthOfSelectedNode = " + maxVisibleDepthOfSelectedNode + ")", 1);
			TWMUIViewTreeElemIntf elem = visibleLeftNode.getChildAt(maxVisibleDepthOfSelectedNode);
			TWMNode data;
			if(elem != null && (data = (TWMNode)elem.getUserObject()) != null) {
				view.focusElem(data.getViewElement());
			}
		}
		// 追加ノードの決定
		TreeViewElement newTreeNode;
		DataDirNode dataNode;
		TreeViewElement visibleLeftView;
		TreeViewElement popUpView = (TreeViewElement)popUpElem;
		if(popUpView == null) {
			dataNode = new DataDirNode();
			dataNode.setName("");
			dataNode.initialize();
			newTreeNode = new TreeViewElement(dataNode);
		}else {
			// A given destination is reused as the new node, not copied; a folded one fails the
			// command before any insert.
			if(popUpElem.isFolded()) {
				return false;
			}
			
			newTreeNode = popUpView;
			dataNode = (DataDirNode)popUpView.getUserObject();
		}

		// insertPos is the base node's view offset and offset is the layout's maxZoom; their sum
		// is the index used by the default branch and by the shift check below.
		int visibleSibs = panel.getScrollSteps(visibleLeftNode);
		int offset = panel.getLayout().maxZoom;
		int insertPos = ((TreeViewElement)visibleLeftNode).getViewOffset();
		int numChilds = ((TreeViewElement)visibleLeftNode).getChildCount();
		
		visibleLeftView = (TreeViewElement)visibleLeftNode;
		
		panel.setCurrentView(newTreeNode);

		AppEnvironment.logDebug("*** visibleSibs=" + visibleSibs + ", offset=" + insertPos + ", insertPos=" + 0, 1);
		
		if(commentMode) {
			visibleLeftView.setChecked(true);
			newTreeNode.setReadOnly(true);
		}
		TWMUIPartType vPartType = visibleLeftNode.getPartType();
		TWMUIViewTreeElemIntf parentNode = visibleLeftNode.getParentElem();
		boolean inserted = false;
		
		// The user-indicated position applies only with a parent and a part type other than Body
		// or Bottom. Otherwise the insert-mode or default branch runs. Left inserts under the
		// parent at the clicked node's index, Right one after it, and other part types add
		// nothing, so the command fails.
		if(userIndicatedPos && parentNode != null && vPartType != TWMUIPartType.Body && vPartType != TWMUIPartType.Bottom) {
			// For a clicked node at index 2 among its parent's children, Left and OutLeft insert
			// the new node at 2, before it, and Right and OutRight insert it at 3, just after it.
			switch(vPartType) {
				case Left:
				case OutLeft:
					if(inserted = TreeOperations.insertChild(parentNode, visibleLeftNode.getIndex(), newTreeNode, panel.getBinding("Main"))) {
						AppEnvironment.logDebug("* new child inserted at the left indicated by user.", 1);
					}
					break;
				case Right:
				case OutRight:
					if(inserted = TreeOperations.insertChild(parentNode, visibleLeftNode.getIndex() + 1, newTreeNode, panel.getBinding("Main"))) {
						AppEnvironment.logDebug("* new child inserted at the right indicated by user.", 1);
					}
					break;
				default:
					break;
			}
		}else if(insertMode) {
			// Insert mode puts the new node at the base node's view offset, so an offset of 3
			// places it at child index 3.
			if(inserted = TreeOperations.insertChild(visibleLeftNode, insertPos, newTreeNode, panel.getBinding("Main"))) {
				AppEnvironment.logDebug("* new child inserted. pos=" + insertPos + " : visible left-end.", 1);
			}
		}else {
			// Target index is view offset plus the siblings shown (maxZoom). For example, offset 3 and
			// 10 shown give 13: inserted at 13 with 20 children, appended with 13 or fewer.
			if(insertPos + offset >= numChilds) {
				inserted = TreeOperations.appendChild(visibleLeftNode, newTreeNode, panel.getBinding("Main"));
				AppEnvironment.logDebug("* new child added.", 1);
			}else {
				int newPos = insertPos + offset;
				if(inserted = TreeOperations.insertChild(visibleLeftNode, newPos, newTreeNode, panel.getBinding("Main"))) {
					AppEnvironment.logDebug("* new child inserted. pos=" + newPos, 1);
				}
			}
		}
		// Nothing inserted: no success, no undo step for a node that is not in the map.
		if(!inserted) return false;
		view.scrollIntoView(newTreeNode);
		
		// Recorded after the insert, so origin keeps the new node's final index and anchorIndex
		// keeps the base node's view offset from before the shift below, which undo() restores.
		state.setOrigin(newTreeNode);
		state.setAnchor(visibleLeftNode);

		// With offset 3 and maxZoom 10, a node appended at index 20 is at or past 13, so the view
		// offset moves on by 10; a node inserted at 3 leaves the offset as it is.
		if(newTreeNode.getIndex() >= insertPos + offset) {
			((TreeViewElement)visibleLeftNode).shiftViewOffset(offset);
			AppEnvironment.logDebug("Shifted the view offset right for new inserted node. ", 1);
		}
				
		this.view.repaintMap();
		panel.setCurrentView(newTreeNode.getTopElem());
		view.scrollIntoView(newTreeNode);
		
		view.repaintMap();
		view.repaint();
		
		// The nested call enters the same synchronized manager on this thread, which Java allows.
		// If that manager is the caller, it runs the instant edit but records only this command.
		if(!skipInstantEdit) {
			view.getUndoManager().execute("instantEditNode", newTreeNode, null, false);
		}

		this.view.setModified(true);
		
		AppEnvironment.logDebug("/ 子追加.(" + ((TWMNode)visibleLeftNode.getUserObject()).getName() + ")", 3);
		
		// label becomes the caption UndoManager2 logs for this step, naming the base node and the
		// new node as they are now.
		label = "子ノード追加[" + ((TWMNode)visibleLeftNode.getUserObject()).getName() + "]->[" + dataNode.getName() + "]";
		
		view.moveElem(newTreeNode, 4000);
		
		return true;	
	}

	@Override
	public final boolean undo() {
		// 追加したノードを削除して元に戻す
		TWMUIViewTreeElemIntf elem = state.origin;
		// anchor is the base node, which is not always the new node's parent: in the
		// user-indicated mode the node went in under the base node's parent.
		TreeViewElement parent = (TreeViewElement)state.anchor;
		int index = state.anchorIndex;
		
		if(elem != null && parent != null) {
			try {
				// -1 means setAnchor saw a folded base node and recorded no offset, so the offset
				// is left alone.
				if(index != -1) {
					parent.setViewOffset(index);
				}
				return TreeOperations.removeNode(elem, panel.getBinding("Main"));
			}catch(Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return false;
	}
	
	@Override
	public final String getName() {
		return "子の追加";
	}
	@Override
	public final String getId() {
		return "addChildNode";
	}
	
	/**
	 * EditCommand.createCommand calls these for the "addComment", "insertUserIndicatedPos" and
	 * "insertNode" ids, before execute().
	 */
	public final void enableCommentMode(boolean useInFormNodeIsChildMode) {
		this.commentMode = true;
	}
	public final void enableUserIndicatedPos(boolean z) {
		this.userIndicatedPos = true;
	}
	public final void enableInsertMode(boolean z) {
		this.insertMode = true;
	}
	
}
