/*
 * Removes a chosen tree element from the view and can put it back. execute asks the user to
 * confirm, then calls TreeOperations.thinOut. Before that call it records the element and its
 * parent in undoState, and the element's children in savedChildren. undo reads that state back. It
 * rebinds the view when the element was the root, moves the saved children back under the element,
 * and reinserts the element into its parent. execute never reads its isRecursive argument, and
 * undo relies on state that only a confirmed execute has filled in.
 */
package jp.or.solnonia.common.util.edit.action;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.util.edit.command.EditCommand;
import jp.or.solnonia.common.util.edit.state.CommandTarget;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class ThinOutCommand extends EditCommand {

	static {
		AppEnvironment.getSettings()
				.getAlphaStore()
				.findShell("/Main/Desktop/MenuBar/Edit/ThinOut");
	}

	/**
	 * 間引き前の要素の位置を記録し、元に戻す際に使用します。
	 */
	private CommandTarget undoState;

	/**
	 * 間引き前の子要素です。
	 */
	private Set savedChildren;

	/**
	 * Starts with an empty child set, so an undo whose execute saw a folded target moves no
	 * children.
	 */
	public ThinOutCommand() {
		super();
		this.undoState = new CommandTarget();
		this.savedChildren = new HashSet();
	}

	/**
	 * ノードを間引く処理を行うメソッドです。
	 * @return boolean 作用後ツリーに変更があったかどうか
	 */
	@Override
	public final boolean execute(boolean isRecursive) {
		boolean result;
		TWMUIViewTreeElemIntf commandTarget;

		// A target set before execute takes priority; otherwise the panel's main view element is
		// thinned out.
		commandTarget = this.target;

		// 未保存の状態か
		if (!this.view.isInteractive()) {
			result = false;
			return result;
		}

		TWMUIViewTreeElemIntf targetElem;
		targetElem = this.panel.mainView;
		if(commandTarget != null) {
			targetElem = commandTarget;
		}
		// Kept as the command's target: a redo thins out this element again.
		this.target = targetElem;
		if(targetElem == null) {
			result = false;
			return result;
		}
		if(!TreeOperations.isAccessible(targetElem)) {
			result = false;
			return result;
		}
		int reply;

		// Origin and parent are captured before the tree changes so undo can rebuild the position;
		// a null parent marks the target as the root.
		this.undoState.setOrigin(targetElem);
		TreeViewElement parentElem = (TreeViewElement)targetElem.getParentElem();
		this.undoState.setAnchor(parentElem);
		// Children are saved only for an unfolded target; for a folded one savedChildren keeps
		// whatever set it already held.
		if(!targetElem.isFolded()) {
			this.savedChildren = ((TreeViewElement)targetElem).getChildElements();
		}
		TWMNode node = (TWMNode)targetElem.getUserObject();

		TWMUIMessageShell s = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Edit");
		String confirmWindowTitle = s.localize("確認","ThinOut/Dialogs/ThinOutConfirmationDialog/Title");
		String message = s.localize("本当に間引きますか？","ThinOut/Dialogs/ThinOutConfirmationDialog/Message");

		// Only a reply of 0 proceeds. Any other reply returns false without touching the tree,
		// though undoState has already been overwritten.
		reply = this.view.confirm(confirmWindowTitle, message);
		if(reply != 0) {
			AppEnvironment.logDebug("間引き中止", 3);
			result = false;
			return result;
		}

		String nodeName = node.getName();
		TWMUIViewTreeElemIntf firstChild = null;
		boolean isRemoved = false;

		// ルート要素を間引く場合は最初の子要素を控える
		TWMUIElemMapIntf mainPanel = this.view.getView("Main");

		// When the target is the Main view's root element, its first child is kept so the view can
		// be rebound to it after thinning; a root with no children leaves isRemoved false.
		if(targetElem.equals(mainPanel.getElem())) {
			TreeViewElement rootElem = (TreeViewElement)targetElem;

			Set lowerElems = rootElem.getChildElements();
			Iterator lowerElemsIterator = lowerElems.iterator();
			if(lowerElemsIterator.hasNext()) {
				firstChild = (TWMUIViewTreeElemIntf)lowerElemsIterator.next();
				isRemoved = true;
			}
		}


		// A collapsible target becomes the current view itself; otherwise the focused element, if
		// any, stays current during the thinning.
		TWMUIViewTreeElemIntf focusedElem = this.view.getFocusedElement();
		if((focusedElem != null) && (!targetElem.isCollapsible())) {
			this.panel.setCurrentView(focusedElem);
		} else {
			this.panel.setCurrentView(targetElem);
		}

		// Success here is the only path that marks the view modified, updates the label and
		// returns true.
		if (TreeOperations.thinOut(targetElem, this.panel.getBinding("Main"))) {
			AppEnvironment.logDebug("/ 間引き."+"("+nodeName+")", 1);

			if(isRemoved) {
				AppEnvironment.logDebug("### ルート間引き後処理。", 1);
				this.view.bindNode((TWMNode)firstChild.getUserObject());
				this.view.focusOnElement(firstChild);
			} else  if(parentElem != null) {
				// Focus moves to the parent only for a collapsible target; otherwise focus is left
				// where it was.
				if(targetElem.isCollapsible()) {
					this.view.focusOnElement(parentElem);
				}
			}
			if(focusedElem != null) {
				this.panel.setCurrentView(focusedElem);
			}

			this.repaintView();

			this.view.setModified(true);

			String thinOutNodeCap = "ノード間引き";
			// For a node named "A" the undo-history label becomes "ノード間引き[A]".
			this.label = thinOutNodeCap + "[" + nodeName + "]";

			result = true;
		} else {
			AppEnvironment.logDebug("/ 間引き失敗."+"("+nodeName+")", 1);
			result = false;
		}

		boolean resultForDebugging;
		resultForDebugging= result;
		return result;
	}

	@Override
	public final boolean undo() {
		boolean result = false;
		TWMUIViewTreeElemIntf targetElem = this.undoState.origin;
		int childPos = this.undoState.originIndex;
		TWMUIViewTreeElemIntf parentElem = this.undoState.anchor;

		// A null anchor means the root was thinned. The view is rebound to the old root's node,
		// all of its nodes are registered in the Main view's properties, and the element and node
		// are reset.
		if(parentElem == null) {
			TWMNode treeRoot = (TWMNode)targetElem.getUserObject();
			this.view.bindNode(treeRoot);
			TWMUIElemMapIntf mainPanel = this.view.getView("Main");
			Map props = mainPanel.getProps();
			DataDirNode.putAllNodes(props, treeRoot);
			mainPanel.setElem(targetElem); // view をセット
			mainPanel.setNode(treeRoot);
			result = true;
		}

		if(this.savedChildren != null && !this.savedChildren.isEmpty()) {
			int lastChildPos = 0;
			TWMUIViewTreeElemIntf childElem;
			// Each saved child goes back under the target right after the previous one, in the
			// set's iteration order. For example, the first child goes to 0; if it lands at index
			// 0, the next one goes to 1.
			for(Iterator it = this.savedChildren.iterator(); it.hasNext();) {
				childElem = (TWMUIViewTreeElemIntf)it.next();
				TreeOperations.relocate(childElem, targetElem, lastChildPos);
				lastChildPos = childElem.getIndex() + 1;
			}
		}

		// The target is reinserted at the recorded index only when the parent is unfolded. An
		// exception is printed, and result keeps its earlier value.
		if(parentElem != null) {
			if(!parentElem.isFolded()) {
				TreeViewElement parentElemTree = (TreeViewElement)parentElem;
				try {
					TWMUIElemMapIntf mainPanel = this.view.getView("Main");
					result = TreeOperations.insertChild(parentElemTree, childPos, targetElem, mainPanel);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		AppEnvironment.logDebug(" undoing thinOuting : result="+result, 1);

		return result;
	}

	@Override
	public final String getName() {
		return "間引く";
	}

	@Override
	public final String getId() {
		return "thinOutNode";
	}
}
