/*
 * Moves a dragged node in the tree and records enough to reverse the move. On a drop, execute
 * moves the first dragged node against each drop target in turn; otherwise it moves that node
 * against the context node. Each attempt goes through moveNodeTo, which chooses a swap, a child
 * placement or a sibling insertion from the target's style and from whether both nodes share a
 * parent. moveNodeTo stores a CommandState keyed by the moved node in movedNodes. undo replays
 * those states, swapping back or reattaching the node under its recorded parent and index, and
 * then empties the map.
 */
package jp.or.solnonia.common.util.edit.command;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.NodeStyle;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.base.AbstractCommand;
import jp.or.solnonia.common.util.edit.state.CommandState;
import jp.or.solnonia.common.util.edit.state.MoveKind;

/**
 * ノードの移動を行うコマンドです。
 * - 単体、もしくは複数ノードの移動に対応します。
 *
 */
public final class MoveNodeCommand extends AbstractCommand implements Command
{
	/**
	 * Keyed by the moved node, so repeated moves of the same node keep only the latest recorded
	 * state; insertion order is kept when undo walks the entries.
	 */
	private Map movedNodes = new LinkedHashMap();

	@Override
	public final boolean execute(boolean redo)
	{
		// Stays false when there are neither drop targets nor a context node, so execute then
		// reports failure.
		boolean exec = false;
		if(dropTargets != null){
			// 移動するノードは、ドラッグされたノードの先頭です。
			movedNode = (GraphNode)draggedNodes.iterator().next();
			Iterator it = dropTargets.iterator();
			while(it.hasNext()){
				GraphNode node = (GraphNode)it.next();
				// Every target gets a move attempt even after an earlier one failed, and each
				// attempt moves the same dragged node, so a later target moves it again from
				// wherever the previous attempt left it.
				if(moveNodeTo(node)){
					exec = true;
				}
			}
			// On the drop path, execution is reported once all targets have been visited, when
			// at least one individual move succeeded.

		}else if(contextNode != null){

			exec = moveNodeTo(contextNode);
		}

		if(exec){
			this.modified = true;
		}

		return exec;
	}

	/**
	 * 前回の移動をすべて元に戻します。
	 *  - 複数のノードを移動した場合は、すべて元に戻ります。
	 *
	 */
	@Override
	public final boolean undo()
	{
		// movedNodes is created with the command and only ever cleared, so this check passes and
		// undo returns true even when nothing was recorded.
		if(movedNodes != null){
			if(!movedNodes.isEmpty()){
				for(Iterator ite = movedNodes.entrySet().iterator(); ite.hasNext();){
					Map.Entry entry = (Map.Entry)ite.next();
					GraphNode node = (GraphNode)entry.getKey();
					CommandState param = (CommandState)entry.getValue();
					GraphNode oldParent = param.node;
					int oldIndex = param.index;
					GraphNode draggedNode = param.parent;
					// Here oldParent holds param.node, the moved node, and draggedNode holds
					// param.parent, which is its parent before the move or, after a swap, the swap
					// partner; a swap is reversed by swapping the same pair again, and the other
					// kinds reattach the node under that parent at the recorded index.
					switch(param.kind)
					{
					case SWAP:
						boolean result = TreeEditor.swap(node, draggedNode);
						if(result){
							this.modified = false;
						}
						break;
					case APPEND_CHILD:
					case INSERT_RIGHT:
					case INSERT_LEFT:
					case REPARENT:	// 指定ノードへの親子関係再生成
						boolean result2 = TreeEditor.attach(oldParent, draggedNode, oldIndex);
						if(result2){
							this.modified = false;
						}
						break;
					default:
						break;
					}
				}
			}

			// Clearing after the replay means a second undo finds an empty map and changes
			// nothing.
			movedNodes.clear();
			return true;
		}

		movedNodes.clear();
		return false;
	}

	@Override
	public final String getName()
	{
		return "ノードの移動";
	}

	@Override
	public final String getCommandId()
	{
		return "moveNode";
	}


	/**
	 * 指定したノードの直下に、指定したノードを移動させます。
	 *  - 操作前の状態を予め記憶させておき、後でundoする事が可能です。
	 *
	 */
	private boolean moveNodeTo(GraphNode targetNode)
	{
		MoveNodeCommand command = this;
		GraphNode totalMovedNode = movedNode;
		boolean result = false;

		// The state is captured before any check, so the recorded parent and index are the moved
		// node's position before the move.
		CommandState param = new CommandState();
		param.setNode(totalMovedNode);		// 移動するノードを記憶させます。
		param.setParent((ContentNode)totalMovedNode.getParent()); // ドロップ前に対象ノードが参照していたノードを記憶させます。
		param.index = totalMovedNode.getIndex();
		command.movedNodes.put(totalMovedNode, param);

		Logger.log("1", 1);

		GraphNode oldParent = null;
		if(targetNode != null){
			// oldParent is the target's parent; comparing it with the moved node's parent
			// separates moves among siblings from moves to another parent.
			oldParent = targetNode.getParent();
		}

		if(view.isEditable()){
			if(totalMovedNode != null && targetNode != null && totalMovedNode.equals(targetNode) == false){

				// 以下の処理は、有効なノードが複数選択されている場合にも実行されます。

				{
					if(!TreeEditor.isEditable(totalMovedNode) || !TreeEditor.isEditable(targetNode)){
						return false;
					}
					Logger.log("2", 1);

					GraphNode parentNode = totalMovedNode.getParent();
					if(parentNode == null){
						Logger.log("parent is null.", 1);
					}else if(parentNode.equals(oldParent)){
						// Among siblings the target's style chooses the action: Body swaps the two
						// nodes, Bottom makes the moved node a child of the target, and Left or
						// Right insert it beside the target; any other style leaves result false.
						if(targetNode.getStyle() == NodeStyle.Body){
							// 指定ノードの親子関係の入れ替え
							boolean swap = TreeEditor.swap(totalMovedNode, targetNode);

							if(swap){
								view.setModified(true);
								command.description = "ノード優先度入れ替え";
								result = true;

								// After a swap the recorded parent is replaced by the target, so
								// undo swaps the same two nodes back.
								param.setParent(targetNode);
								param.kind = MoveKind.SWAP;
							}
						}else if(targetNode.getStyle() == NodeStyle.Bottom){
							// 指定ノードの兄弟でのドロップでは、指定ノードの子にドロップする。

							if(TreeEditor.containsVirtualNodes(targetNode)){
								Logger.log("D&D was canceled because the virtual nodes exist in dragged objects", 1);

								// The entry is removed so that undo does not replay a move that
								// was never made.
								command.movedNodes.remove(totalMovedNode);
								return false;
							}

							int position = -1;
							if(targetNode.isLeaf() == false){
								// For a non-leaf target the node goes to the middle of its
								// children, e.g. 5 children give position 2; a leaf target passes
								// -1.
								position = ((ContentNode)targetNode).getChildCount() / 2;
							}

							boolean success = TreeEditor.moveAsChild(totalMovedNode, targetNode, position);
							if(success){
								Logger.log("指定ノードの子として移動" + position, 1);
								view.setModified(true);
								command.description = "指定ノードの子として移動";
								result = true;

								param.kind = MoveKind.APPEND_CHILD;
							}
						}else if(targetNode.getStyle() == NodeStyle.Left){
							// 指定ノードの左側への兄弟ノード作成
							boolean success = TreeEditor.insertLeft(totalMovedNode, targetNode);
							if(success){
								view.setModified(true);
								command.description = "指定ノードの左へ挿入";
								result = true;

								param.kind = MoveKind.INSERT_LEFT;
							}

						}else if(targetNode.getStyle() == NodeStyle.Right){
							// 指定ノードの右側への兄弟ノード作成

							boolean success = TreeEditor.insertRight(totalMovedNode, targetNode);

							if(success){
								view.setModified(true);
								command.description = "指定ノードの右へ挿入";
								result = true;

								param.kind = MoveKind.INSERT_RIGHT;
							}
						}

					}else{
						// 別の親を持つノードの移動

						if(targetNode.getStyle() == NodeStyle.Left){
							// 指定ノードの左側への兄弟ノード作成
							int index = targetNode.getIndex();
							// With a different parent, Left uses the target's own index within the
							// target's parent, e.g. a target at index 3 gives index 3.
							boolean success = TreeEditor.moveTo(totalMovedNode, oldParent, index);
							if(success){
								view.setModified(true);
								command.description = "指定ノードの左へ挿入";
								result = true;

								param.kind = MoveKind.REPARENT;
							}
						}else if(targetNode.getStyle() == NodeStyle.Right){
							// 指定ノードの右側への兄弟ノード作成
							int index = targetNode.getIndex() + 1;
							// Right uses the index after the target, e.g. a target at index 3
							// gives 4.
							boolean success = TreeEditor.moveTo(totalMovedNode, oldParent, index);

							if(success){
								view.setModified(true);
								command.description = "指定ノードの右へ挿入";
								result = true;

								param.kind = MoveKind.REPARENT;
							}
						}else{
							// Any other style moves the node under the target itself, using the
							// same middle position as the Bottom case; all three branches here
							// record REPARENT.
							int position = -1;
							if(targetNode.isLeaf() == false){
								position = ((ContentNode)targetNode).getChildCount() / 2;
							}
							// 指定ノードの子へ移動
							boolean success = TreeEditor.moveTo(totalMovedNode, targetNode, position);

							if(success){
								view.setModified(true);
								command.description = "指定ノードへの移動";
								result = true;

								param.kind = MoveKind.REPARENT;
							}
						}
					}
				}
			}
		}

		if(result){
			view.updateLayout();
			view.selectNode(totalMovedNode);

			view.updateLayout();
			view.repaint();

			notifyChanged();

			// 対象ノードの深さを求めます。
			ComponentModel treeModel = view.getComponentModel("Main");
			GraphNode rootNode = treeModel.getRoot();
			Logger.log("new node depth="+totalMovedNode.getDepth(rootNode), 1);
			// The moved node is highlighted for 3000 only if it lies within the tree state's
			// visible level counted from the Main model's root; otherwise no highlight is shown.
			if(totalMovedNode.isVisible(rootNode, treeState.getVisibleLevel())){
				Logger.log("new node is visible.", 1);

				// ノードを一時的にハイライトで表示します。（指定時間でハイライトは自動的に解除されます。
				view.highlight(totalMovedNode, 3000);

			}else{
				Logger.log("new node is invisible. canceled hilighten.", 1);
			}

		}

		return result;
	}

}
