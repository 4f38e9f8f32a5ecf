package jp.or.solnonia.common.util.edit.command;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.view.MapNodeView;
import jp.or.solnonia.common.ui.view.NodeInsertion;
import jp.or.solnonia.common.ui.tree.NodeArea;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.base.BaseCommand;
import jp.or.solnonia.common.util.edit.state.UndoPosition;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 *
 * Class AddChildCommand   子ノードの追加.
 * <p>
 * Adds the node as child.
 */
public final class AddChildCommand extends BaseCommand implements Command {

    /**
     * コマンド実行前状態記録構造体.
     */
    private UndoPosition undoState = new UndoPosition();

    /**
     * Whether the node must be a comment.
     */
    private boolean commentMode = false;

	/**
	 * ユーザー指定位置に追加モード.
	 *     <p>
     * Whether the target-position was indicated by the user.
	 */
	private boolean userIndicated = false;

	/**
	 * 先頭位置分岐挿入指定モード.
     *     <p>
     *     When the mode is true, we add the child node at the left-end position.
	 */
	private boolean insertAtLeftEnd = false;

	/**
	 * Adds a node as a child.
	 * 
	 * @return boolean
	 */
	@Override
	public final boolean doCommand(boolean useH)
	{
		TreeNode targetNode = target; // explicit target node.

		boolean opResult = false;
        // preconditions

		if (!view.canEdit()) {
			return false;
		}

		// The parent is chosen in this order: the explicit target first, then the popup edit
		// target, then the editor's current node.
		TreeNode n2 = editor.currentNode;
		TreeNode popUpTarget;
		if ((popUpTarget = view.getPopUpEditTarget()) != null) { // retrieve selected.
			n2 = popUpTarget;
		}
		else {
			AppEnvironment.logDebugAt("No popUpEditTarget found.", 1);
		}
		if (targetNode != null) {
			// have selected one.
			n2 = targetNode;
			AppEnvironment.logDebugAt("Explicit target[" + ((NodeLinkApi) targetNode.getData()).getName() + "] found.", 1);
		}

		if (n2 == null) {
			return false;
		}

		// A node refused by NodeInsertion.canInsert ends the command with no change.
		if (!NodeInsertion.canInsert(n2))
			return false;

		// The parent is expanded before the insertion, and undoCommand does not collapse it again.
		if (n2.isExpanded() == false) {
			boolean f = true;

			n2.setExpanded(f);
		}

        if (n2.isVisibleIn(editor.getViewSettings(), view.getViewport())) {
            // nothing to do.
        }
        else {
            // the node is deeper than the visible depth; show its ancestor level.
            int maxDepth = editor.getViewSettings().maxVisibleDepth;
            AppEnvironment.logDebugAt(" over visible depth. (maxVisibleDepthOfSelectedNode = " + maxDepth + ")", 1);
			TreeNode ancestor;
			NodeLinkApi ancestorData;
			// The view depth is taken from the ancestor at maxVisibleDepth. Without that ancestor
			// or its data, the depth stays as it is.
			if ((ancestor = n2.getAncestorAt(maxDepth)) != null
					&& (ancestorData = (NodeLinkApi) ancestor.getData()) != null) {
				view.setVisibleDepth(ancestorData.getDepth());
			}
		}

		if (n2 != null) {
			// create a new child.
            MapNodeView newNode;
			DataDirNode che;
            MapNodeView secondNode = (MapNodeView) this.secondTarget;
			if (secondNode == null) { // create a blank node.
                che = new DataDirNode();
				che.setName("");
				che.initNew();

				newNode = new MapNodeView(che);
            }
            else
			{
				// A given second node is inserted as it is, not copied. A linked one is refused
				// before anything is registered.
				if (this.secondTarget.isLinked())
				{
					return false;
				}
                che = (DataDirNode) secondNode.getData();
				newNode = secondNode;
			}

			// Offsets are child indices of n2. curHOffset is the visible left end and visibleCols
			// is the width of the visible window.
			int visibleSibs = editor.countVisibleSiblings(n2);
			int visibleCols = editor.getViewSettings().visibleColumns;
			int curHOffset = ((MapNodeView) n2).getOffset();
            int maxHOffset = ((MapNodeView) n2).getMaxOffset();
            MapNodeView parentView = (MapNodeView) n2;

			int insertPos = 0;

			editor.registerNode(newNode);

			AppEnvironment.logDebugAt("*** visibleSibs=" + visibleSibs + ", offset=" + curHOffset + ", insertPos=" + insertPos, 1);

			// set as comment mode.
			if (this.commentMode) {
				parentView.setCommentParent(true);
				newNode.setComment(true); // comment attribute.
			}

            // insert at indicated position.
			boolean inserted = false;
			NodeArea area = n2.getDropArea();
            TreeNode neighbor = n2.getParentNode(); // parent of the target.
			// Sibling insertion needs the user mode, a parent and a side area. Body, Bottom, a
			// root target, or no user mode all fall through to insertion as a child.
			if (this.userIndicated && neighbor != null
					&& area != NodeArea.Body && area != NodeArea.Bottom) {
				switch (area) {
					case Left:
					case OutLeft:
						// inserts a left sibling node.
                        if (NodeInsertion.insert(neighbor,
                                n2.getIndex(), newNode, editor.getTree("Main"))) {
                            inserted = true;
                            AppEnvironment
                                    .logDebugAt(
                                            "* new child inserted at the left indicated by user.", 1);
					    }
                        break;
					case Right:
					case OutRight:
						// inserts a right sibling node.
                        if (NodeInsertion.insert(neighbor,
						        n2.getIndex() + 1, newNode, editor.getTree("Main"))) {
                            inserted = true;
                            AppEnvironment
                                    .logDebugAt(
                                    "* new child inserted at the right indicated by user.", 1);
						}
                        break;

                    default:
                        break;
				}
			}
            else {
                if (this.insertAtLeftEnd)
				{
					// Inserts at index curHOffset, the left end of the visible children.
					if (NodeInsertion.insert(n2, curHOffset,
                            newNode, editor.getTree("Main"))) {
					inserted = true;
                    AppEnvironment.logDebugAt(
							"* new child inserted. pos=" + curHOffset + " : visible left-end.", 1);
					}
				}
                else {
					int newNodeHOffset;

					// Example: with offset 3, 5 visible columns and max offset 10, the node goes
					// in at index 8, just right of the window. With max offset 8 the node is
					// appended instead.
					if (curHOffset + visibleCols >= maxHOffset) {
                        inserted = NodeInsertion.append(n2, newNode,
                                editor.getTree("Main"));
						AppEnvironment.logDebugAt("* new child added.", 1);
					}
                    else {
						newNodeHOffset = curHOffset + visibleCols;
						if (NodeInsertion.insert(n2, newNodeHOffset,
                                newNode, editor.getTree("Main"))) {
						    inserted = true;
						    // insert as child.
						    AppEnvironment.logDebugAt(
                                    "* new child inserted. pos="
											+ (newNodeHOffset), 1);
                        }
					}
				}
			}

			// Nothing was inserted (an insertion refused it, or the indicated area is neither
			// side): the command fails, with no selection, undo step or modified flag.
			if (!inserted) {
				return false;
			}

			view.selectNode(newNode);

			// - save the current position.
			undoState.setAnchorNode(newNode);
			// This is recorded before shiftOffset, so parentCol keeps the pre-shift offset that
			// undoCommand puts back.
			undoState.setParentNode(n2);

			// shift the parent's view offset when the new node lies beyond it.
			if (newNode.getIndex() >= curHOffset + visibleCols) {
				((MapNodeView) n2).shiftOffset(visibleCols); // move the offset.
				// parentPos holds the pre-shift offset when a shift happened and -1 otherwise.
				// With offset 3 and 5 columns, an index of 8 or more moves the window right by 5.
				undoState.parentPos = curHOffset;
                AppEnvironment.logDebugAt("Shifted the view offset right for new inserted node. ", 1);
            }
            else {
				undoState.parentPos = -1;
			}

			editor.focusedNode = newNode;
			editor.lastOperated = newNode;
			view.refreshView();
			editor.scrollToVisible((newNode.getNodeBounds()));
			view.selectNode(newNode);

			view.refreshView();
            view.repaint();

			// start editing the new node unless suppressed.
			if (this.suppressEdit) {
				// edit; do nothing.
			}
            else {
                view.getCommandManager().executeSingle("instantEditNode",
                        newNode, null, false);
			}
			view.setModified(true);
			opResult = true;

			AppEnvironment.logDebugAt("/ 子追加." + "(" + ((NodeLinkApi) n2.getData()).getName() + ")", 3);
            String logMessage = "\u5b50\u30ce\u30fc\u30c9\u8ffd\u52a0["
                    + ((NodeLinkApi) n2.getData()).getName() + "]->["
					+ che.getName() + "]";

			// CommandManager replaces this text when the caller passed its own desc.
			this.description = logMessage;

			view.highlightNode(newNode, 4000);
		}

		if (opResult) {
			this.changed = true;
        }
    	
		return opResult;
	}

	/**
	 * Undo operation.
	 * <p>
	 * Using command items and current state.
	 * 
	 * @return boolean
	 */
	@Override
	public final boolean undoCommand() {
		TreeNode n1 = undoState.anchorNode; // added child node.
		MapNodeView n2 = (MapNodeView) undoState.parentNode; // its parent.
		int curHOffset = undoState.parentCol;

		// Returns false when doCommand never recorded positions, which leaves the entry in the
		// history.
		if (n1 == null || n2 == null) {
			return false;
		}

		try {
            // restore the parent-offset.
			if (curHOffset != -1) {
				n2.setOffset(curHOffset);
            }

			// The offset is restored before the removal. The undo result is whatever
			// NodeInsertion.remove reports.
			boolean r = NodeInsertion.remove(n1,
                    editor.getTree("Main"));

			return r;
		}
		catch (Exception e3) {
			// Any exception counts as a failed undo, so CommandHistory keeps the entry.
			e3.printStackTrace();
			return false;
		}
	}

	/**
	 * <p>
	 * Returns the displayName.
	 * <p>
	 * 
	 * @return String The display name.
	 */
	@Override
	public final String getDisplayName() {
		return "子の追加";
	}

	/**
	 * Returns the name.
	 * 
	 * @return String
	 */
	@Override
	public final String getName() {
		return "addChildNode";
	}

	/**
	 * <p>
	 * Sets the value of {@link #commentMode}.
	 * <p>
	 * 
	 * @param b
	 *            boolean
	 */
	public final void setCommentMode(boolean b) {
		commentMode = b;
	}

	/**
	 * <p>
	 * Sets the value of {@link #userIndicated}.
	 * <p>
	 * ユーザー指定位置追加モードを設定する.
	 * 
	 * @param b
	 *            boolean
	 */
	public final void setUserIndicatedPos(boolean b) {
		userIndicated = b;
	}

	/**
	 * <p>
	 * Sets the value of {@link #insertAtLeftEnd}.
	 * <p>
	 * 先頭位置分岐挿入指定モードの挿入.
	 * 
	 * @param b
	 *            boolean
	 */
	public final void setInsertAtLeftEnd(boolean b) {
		insertAtLeftEnd = b;
	}
}
