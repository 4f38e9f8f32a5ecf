/*
 * Thins out a node of the Main tree after a confirmation dialog, and can undo it. execute stores
 * the target, its parent and its children, asks the user, then calls TreeEditor.thinOut. When the
 * target is the Main root, its first child becomes the new root data and takes focus. undo either
 * reinstates the thinned node as root or reinserts it under its old parent, and reattaches the
 * stored children beneath it.
 */
package jp.or.solnonia.common.util.edit.command;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.base.AbstractCommand;
import jp.or.solnonia.common.util.edit.state.CommandState;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.model.MapNode;

/**
 * ノードの間引きを行うコマンドです。
 *
 */
public final class ThinOutNodeCommand extends AbstractCommand implements Command
{
	private CommandState thinOutState = new CommandState();
	/**
	 * Holds the target's children as returned by getChildren in execute; undo reattaches them in
	 * this set's iteration order.
	 */
	private Set thinnedNodes = new HashSet();

	static {
		// Loads the ThinOut message bundle once when the class is initialized.
		Logger.getContext().getResources().getBundle("/Main/Desktop/MenuBar/Edit/ThinOut");
	}

	@Override
	public final boolean execute(boolean redo)
	{
		boolean result = false;
		GraphNode refNode = contextNode;

		if(view.isEditable()){
			// The context node takes precedence over the tree state's current node; with neither
			// of them, nothing happens.
			GraphNode target = treeState.currentNode;

			if(refNode != null){
				target = refNode;
			}

			if(target == null){
				return false; // ignored
			}

			if(TreeEditor.isEditable(target)){

				// 間引き対象のノードを記憶します。
				thinOutState.setNode(target);

				// 親ノードを記憶します。
				ContentNode parentNode = (ContentNode)target.getParent();
				thinOutState.setParent(parentNode);

				// 子ノードを記憶します。
				if(target.isLeaf() == false){
					ContentNode parent2 = (ContentNode)target;
					thinnedNodes = parent2.getChildren();
				}

				MapNode chart2 = (MapNode)target.getModel();
				MessageBundle b = Logger.getContext().getResources().getBundle("/Main/Desktop/MenuBar/Edit");
				int n = view.showConfirmDialog(b.getText("確認", "ThinOut/Dialogs/ThinOutConfirmationDialog/Title"), b.getText("本当に間引きますか？", "ThinOut/Dialogs/ThinOutConfirmationDialog/Message"));
				// Only answer 1 cancels; 0 and any other return value go on with the thinning.
				if(n == 0){
				}else if(n == 1){
					Logger.log("間引き中止", 3);
					return false;
				}

				String nodeName = chart2.getName();

				GraphNode rootNode = null;
				boolean createdRootNode = false;
				// When the target is the root of the Main model, its first child in getChildren
				// order is kept as the new root; a root without children leaves createdRootNode
				// false.
				if(target.equals(view.getComponentModel("Main").getRoot())){
					// ルート間引き処理
					// 第一子を新しいルートノードとします。

					ContentNode t = (ContentNode)target;
					Set ch = t.getChildren();
					Iterator ite = ch.iterator();
					if(ite.hasNext()){
						rootNode = (GraphNode)ite.next();
						createdRootNode = true;
					}

				}

				// 選択中のノード、もしくは指定されたノードを対象にします。
				GraphNode selectedNode = view.getSelectedNode();
				// The current node becomes the selection when one exists and the target is not
				// focused, otherwise the target itself; after a successful thin-out it is set back
				// to the selection.
				if(selectedNode != null && !target.isFocused()){
					treeState.setCurrentNode(selectedNode);
				}else{
					treeState.setCurrentNode(target);
				}

				// 間引きツリーを変更します。
				boolean cut = TreeEditor.thinOut(target, treeState.getTree("Main"));
				if(cut ){

					Logger.log("/ 間引き."+"("+nodeName+")", 1);

					if(createdRootNode){
						GraphNode newRootNode = rootNode;

						Logger.log("### ルート間引き後処理。", 1);
						// The view is given the new root's model only after thinOut has succeeded.
						view.setRootData((MapNode)newRootNode.getModel()); // ルートノードを変更します。


						view.focus(newRootNode);
					}else{

						// For a non-root target that had focus, focus moves to its former parent.
						if(parentNode != null && target.isFocused()){
							view.focus(parentNode);
						}
					}


					if(selectedNode != null){
						treeState.setCurrentNode(selectedNode);
					}

					refresh();

					view.setModified(true);
					description = "ノード間引き["+nodeName+"]";
					result = true;
				}else{
					Logger.log("/ 間引き失敗."+"("+nodeName+")", 1);
				}
			}
		}

		if(result){
			this.modified = true;
		}

		return result;
	}

	/**
	 * undoを行います。
	 *  - 間引いた子ノードをすべて元に戻します。
	 *
	 */
	@Override
	public final boolean undo()
	{
		GraphNode parentNode = thinOutState.node;
		int index = thinOutState.index;
		GraphNode refNode = thinOutState.parent;

		boolean result = false;

		// 間引き対象の親ノードが無い場合は、新規ルートノードの生成を行います。
		if(refNode == null){
			// Undo用の新規ルート作成
			MapNode rootMap = (MapNode)parentNode.getModel();
			// No recorded parent means the root was thinned: the stored node's model becomes the
			// root data again, is registered in the Main model's node map, and the node is set as
			// root.
			view.setRootData(rootMap);

			ComponentModel m = view.getComponentModel("Main");
			Map extends2 = m.getNodeMap();

			DataModelTree.register(extends2, rootMap);

			m.setRoot(parentNode);
			m.setRootData(rootMap);
			result = true;
			this.modified = true;
		}

		// 間引き対象だった子ノード群を元に戻します。
		if(thinnedNodes != null && !thinnedNodes.isEmpty()){

			// Children are reattached one after another, each just after the previous one, e.g. a
			// first child placed at index 0 sends the next to index 1.
			int n = 0;
			for(Iterator ite = thinnedNodes.iterator(); ite.hasNext();){
				GraphNode node = (GraphNode)ite.next();

				TreeEditor.attach(node, parentNode, n);
				n = node.getIndex() + 1;
			}
		}

		// 間引き対象を親ノードの所属位置に戻します。
		if(refNode != null){

			// Reinsertion into the former parent at the stored index happens only when that parent
			// is not a leaf; an exception is printed and leaves result as it was before.
			if(refNode.isLeaf() == false){
				ContentNode oldParentNode = (ContentNode)refNode;
				try {
					result = TreeEditor.reinsert(oldParentNode, index, parentNode, view.getComponentModel("Main"));
					if(result){
						this.modified = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		Logger.log(" undoing thinOuting : result="+result, 1);
		return result;
	}

	@Override
	public final String getName()
	{
		return "間引く";
	}

	@Override
	public final String getCommandId()
	{
		return "thinOutNode";
	}
}
