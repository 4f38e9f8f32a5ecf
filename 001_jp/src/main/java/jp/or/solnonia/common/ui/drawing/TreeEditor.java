/*
 * Static helpers keep two parallel trees in step: a view tree of GraphNode/ContentNode and a data
 * model tree of MapNode/DataModelTree. Each edit changes the model node and the matching view
 * node, and when a ComponentModel is given it registers or unregisters node IDs in that model's
 * node map. Most move methods catch any exception, print its stack trace only when the Logger
 * level is above zero, and return false; steps already done before the exception are not undone.
 * An instance holds one task node, its Reminder attributes, on-screen bounds and selected/modified
 * flags, and setModel rejects any node that is not a task node.
 */
package jp.or.solnonia.common.ui.drawing;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.error.InvalidNodeException;
import jp.or.solnonia.common.ui.NoFilterNodeFinder;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.NodeState;
import jp.or.solnonia.common.ui.swing.treeviews.DateRange;
import jp.or.solnonia.common.util.freemind.TwmDocumentStore;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.Reminder;
import jp.or.solnonia.common.util.search.node.MapNode;

/*
 * Editing operations on the view node tree (GraphNode) and the data model tree (MapNode),
 * and the task node being edited with its extended attributes.
 */
public class TreeEditor {

	/**
	 * Task node being edited; it is assigned only in setModel, after Reminder.isTaskNode accepts
	 * the node.
	 */
	private MapNode model = null;

	// 拡張属性
	private Reminder attributes = null;

	/**
	 * Appends child as the last child of parent in both trees. It returns false without changing
	 * anything if parent is null or a leaf, child is null, or either model object is null, or if
	 * the parent model is read-only. Otherwise the model link is made first, and the view child is
	 * added only when DataModelTree.addChild reports success.
	 */
	public static boolean appendChild(final GraphNode parent,
			final GraphNode child, final ComponentModel document) {

		// 前処理の確認
		if (null == parent || parent.isLeaf() || null == child) {
			return false;
		}

		// Both casts assume every view node carries a MapNode model object; the parent's model is
		// later cast to DataModelTree as well.
		final MapNode pModelNode = (MapNode) parent.getModelObject(); // 親ノード
		final MapNode addModelNode = (MapNode) child.getModelObject(); // 追加ノード
		if (null == pModelNode || pModelNode.isReadOnly()
				|| null == addModelNode) {
			return false;
		}

		DataModelTree parentNode = (DataModelTree) pModelNode;

		// データモデル上で親に紐付けられたら表示ノードも追加する
		if (parentNode.addChild(addModelNode)) {

			// 表示ノードを親に追加
			ContentNode parentView = (ContentNode) parent;
			parentView.addChild(child);

			// データモデルに新規ノードIDを登録
			if (null != document) {
				// ID registration is skipped when document or its node map is null, but the nodes
				// stay linked in both trees.
				Map nodes = document.getNodeMap();
				if (null != nodes) {
					DataModelTree.registerNode(nodes, addModelNode);
					Logger.log("registerd new node Id:" + addModelNode.getId(), 1);
				}
			}
		} else {
			return false;
		}
		return true;

	}

	/**
	 * Inserts child at insertPos under parent, using the same index in both trees; for example,
	 * insertPos 2 makes the child the third child in the model and in the view. It applies the
	 * same preconditions as appendChild and also rejects a negative insertPos.
	 */
	public static boolean insertChild(final GraphNode parent, final int insertPos,
			final GraphNode child, final ComponentModel document) {

		// 前処理の確認
		if (null == parent || parent.isLeaf() || null == child || insertPos < 0) {
			return false;
		}

		final MapNode pModelNode = (MapNode) parent.getModelObject();
		final MapNode insertModelNode = (MapNode) child.getModelObject();
		if (null == pModelNode || pModelNode.isReadOnly()
				|| null == insertModelNode) {
			return false;
		}

		Logger.log("insertPos=" + insertPos, 1);

		// 表示ノードを親に追加
		final ContentNode parentView = (ContentNode) parent;
		parentView.countChildren();

		final DataModelTree parentNode = (DataModelTree) pModelNode;

		// データモデル上で親に紐付ける
		boolean insertSuccess = parentNode.insertChild(insertPos, insertModelNode);

		// The model insert runs first, so a failed insert leaves the view untouched and both trees
		// still agree.
		if (!insertSuccess) {
			Logger.log("########### Child insert failed. ["
					+ insertModelNode.getText() + "]", 1);
			return false;
		}
		parentView.insertChild(insertPos, child);

		// データモデルに挿入ノードIDを登録
		if (null != document) {
			final Map nodes = document.getNodeMap();
			if (null != nodes) {
				DataModelTree.registerNode(nodes, insertModelNode);
				Logger.log("registerd inserted-child node Id:" + insertModelNode.getId(), 1);
			}
		}

		return true;
	}

	/**
	 * データモデルのノードから表示ノードを生成する
	 * 
	 * @param root
	 *            データモデルのノード
	 * @return 新規の表示ノード
	 */
	public static ContentNode createNode(DataModelTree root) {
		// Wraps the model node in a new view node; the result is not attached to any parent and no
		// ID is registered.
		ContentNode child = new ContentNode(root);
		return child;
	}

	/**
	 * 優先度の交換 Swaps new priority
	 * 
	 * @param node
	 * @param target
	 */
	public static boolean swapNodes(final GraphNode node, final GraphNode target) {

		// Null arguments throw a NullPointerException here, before the try block, instead of
		// producing false.
		MapNode modelNode = (MapNode) node.getModelObject(); // コピー元ノード
		MapNode destination = (MapNode) target.getModelObject(); // 移動先ノード

		try {
			// データモデル上のノードの優先度入れ替え
			DataModelTree dmroot = (DataModelTree) destination.getParentModel();
			// The swap uses both nodes' current indexes within destination's parent, so node is
			// expected to be a sibling of target; the view swap likewise runs inside target's view
			// parent.
			dmroot.swapChildren(modelNode.getIndex(), destination
					.getIndex());

			// 表示ノードの挿入ノードへの優先度入れ替え
			ContentNode tview = (ContentNode) target.getParentNode();
			tview.swapChildren(node.getIndex(), target.getIndex());

			// These logs run after the swap, so the indexes they print are the new positions.
			Logger.log("/ ** 優先度入れ替え (Model) ("
					+ modelNode.getText() + " ["
					+ modelNode.getIndex()+ "]) <-> ("
					+ destination.getText() + "["
					+ destination.getIndex() + "])", 2);
			Logger.log("/ ** 優先度入れ替え (View ) (["
					+ node.getIndex() + "]) <-> ([" + target.getIndex() + "])", 2);

		} catch (Exception e) {
			if (Logger.getLevel() > 0) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * 移動先ノードの子ノードに移動する (position が -1 なら末尾に追加)
	 * 
	 * @param node
	 * @param target
	 * @param position
	 */
	public static boolean moveIntoChild(final GraphNode node, final GraphNode target, final int position) {

		// Moves node under target: position -1 appends, and any other value inserts at that index,
		// in both trees.
		MapNode modelNode = (MapNode) node.getModelObject(); // コピー元ノード
		MapNode destination = (MapNode) target.getModelObject(); // 移動先ノード

		try {

			// This check runs before any removal, so a refused move leaves both trees unchanged.
			if (!destination.allowsChildren()) {
				return false;
			}

			// データモデル上で挿入ノードの子供に設定する
			DataModelTree destroot = (DataModelTree) destination;

			// データモデルの親から削除
			DataModelTree dmroot = (DataModelTree) modelNode.getParentModel();
			// The node is removed from its old model parent by its current index before it is
			// added to the destination, so it never has two parents.
			dmroot.removeChildAt(modelNode.getIndex());
			// datamodel
			if (position == -1) {
			    destroot.addChild(modelNode);
			} else {
				destroot.insertChild(position, modelNode);
			}

			// 表示ノードの親から削除（※挿入ノードの親と挿入元ノードの親は異なる）
			ContentNode tview = (ContentNode) node.getParentNode();
			tview.removeChild(node);
			// view side
			if (position == -1) {
			    ((ContentNode) target).addChild(node);
			} else {
			    ((ContentNode) target).insertChild(position, node);
			}

			Logger.log("/ ** 子へ移動 (" + modelNode.getText(), 2);

		} catch (Exception e) {
			if (Logger.getLevel() > 0)
				e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * 左に挿入 Inserts into left of target.
	 * 
	 * @param node
	 * @param target
	 */
	public static boolean insertLeft(final GraphNode node, final GraphNode target) {

		// Moves node to just before target. Removal goes through destination's parent, so node
		// must share target's parent. Worked case with siblings A,B,C: insertLeft(C, A) removes C
		// to give A,B, then inserts at A's index 0 to give C,A,B. insertLeft(A, C) removes A to
		// give B,C, then inserts at C's new index 1 to give B,A,C.
		MapNode modelNode = (MapNode) node.getModelObject(); // コピー元ノード
		MapNode destination = (MapNode) target.getModelObject(); // 移動先ノード

		try {

			// 移動先ノードの親から移動元ノードを削除
			destination.getParentModel().removeChild(modelNode);

			// 表示ノードの親から削除
			((ContentNode) target.getParentNode()).removeChild(node);

			// データモデル上で移動先ノードの位置に挿入
			destination.getParentModel().insertChild(destination.getIndex(), modelNode);

			// 表示ノードを移動先ノードの位置に挿入
			((ContentNode) target.getParentNode()).insertChild(target.getIndex(), node);

			Logger.log("/ ** 左挿入 (Model) ("
					+ modelNode.getText() + " ["
					+ modelNode.getIndex()+ "]) -> ("
					+ destination.getText() + "["
					+ destination.getIndex() + "])", 2);
			Logger.log("/ ** 左挿入 (View ) (["
					+ node.getIndex() + "]) -> (["
					+ target.getIndex() + "])", 2);

		} catch (Exception e) {
			if (Logger.getLevel() > 0)
				e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * 右に挿入(=傍系になったら子と同等) Inserts into right of target.
	 * 
	 * @param node
	 * @param target
	 */
	public static boolean insertRight(final GraphNode node, final GraphNode target) {

		// Moves node to just after target, which must share node's parent. With siblings A,B,C,
		// insertRight(A, B) removes A to give B,C, and then inserts at B's index 0 + 1 to give
		// B,A,C. Each index is read after the removal.
		MapNode modelNode = (MapNode) node.getModelObject(); // コピー元ノード
		MapNode destination = (MapNode) target.getModelObject(); // 移動先ノード

		try {

			// 移動先ノードの親から移動元ノードを削除
			DataModelTree dmroot = (DataModelTree) destination.getParentModel();
			dmroot.removeChild(modelNode);

			// 表示ノードの親から削除
			ContentNode tview = (ContentNode) target.getParentNode();
			tview.removeChild(node);

			// データモデル上で挿入ノードの次の位置に挿入
			dmroot.insertChild(destination
					.getIndex() + 1, modelNode);

			// 表示ノードを挿入ノードの次の位置に挿入
			ContentNode tparent = (ContentNode) target
					.getParentNode();
			tparent.insertChild(target.getIndex() + 1, node);

			Logger.log("/ ** 右挿入 (Model) ("
					+ modelNode.getText() + " ["
					+ modelNode.getIndex()+ "]) -> ("
					+ destination.getText() + "["
					+ destination.getIndex() + "])", 1);
			Logger.log("/ ** 右挿入 (View ) (["
					+ node.getIndex() + "]) -> (["
					+ target.getIndex() + "])", 1);

		} catch (Exception e) {
			if (Logger.getLevel() > 0)
				e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * ノードを別枝間に移動する
	 * 
	 */
	public static boolean moveSubtree(final GraphNode node, final GraphNode target,
			final int destinationPos) {

		Logger.log("/ ** 部分枝の移動", 1);

		MapNode modelNode = (MapNode) node.getModelObject(); // コピー元ノード

		// A null target stands for moving above the root, which is refused before any change.
		if(null == target) {
			Logger.log("/ ** 移動先がルートノード（移動不可）", 1);
			return false;
		}

		MapNode destination = (MapNode) target.getModelObject(); // 移動先ノード

		try {

			// 巡回路チェック （移動先が子孫なら不可）
			if (target.isDescendantOf(node)) {
				Logger.log("/ ** 移動先が子孫（移動不可）", 1);
				return false;
			}

			// 移動先の確認
			if (target.isLeaf()) {
				return false;
			}

			DataModelTree dmroot = (DataModelTree)modelNode.getParentModel();
			int oldSiblingPos = modelNode.getIndex();

			// データモデルのノードの親から削除
			final boolean inserted =  dmroot.removeChildAt(oldSiblingPos);
			if (!inserted) {
				Logger.log("#### failed to remove old child: [" + modelNode.getText() + "]("
						+ modelNode.getId() + ")", 1);
			}

			DataModelTree ddmroot = (DataModelTree)destination;
			// A destinationPos of -1 appends to target's children; any other value is an index
			// into target's children as they are after the removal.
			if (destinationPos == -1) {ddmroot.addChild(modelNode);} // 後ろへ移動
			else {
				// 移動先ノードに追加
				boolean moved = ddmroot.insertChild(destinationPos, modelNode);
				if(!moved) {
					Logger.log("#### failed to insert new child: [" + modelNode.getText() + "]("
							+ modelNode.getId() + ")", 1);
				}
			}

			// 表示ノードの親から削除
			final GraphNode parentView = node.getParentNode();
			// Focus and selection are read before the view removal and cleared while the node is
			// detached. Afterwards only the selected state is restored; focus is not.
			final int sv = node.isFocused() ? 1 : 0;
			final int sc = node.isSelected() ? 1 : 0;
			if (sc > 0 || sv > 0) {
				node.setState(NodeState.None); // クリア関連フラグ
			}
			ContentNode pView = (ContentNode) parentView;
			pView.removeChild(node);

			if (destinationPos == -1) {
				final ContentNode tv = (ContentNode)target;
				tv.addChild(node);
			}
			else {
				// 表示ノードに追加 (※同一親ノードかも)
				((ContentNode) target).insertChild(destinationPos, node);
			}
			if (sc > 0) {
				node.setState(NodeState.Selected);
			} // mark it selected if it was selected

			Logger.log("/ ** 異枝間入れ替え (Model) ("
					+ modelNode.getText() + " ["
					+ modelNode.getIndex()+ "]) -> ("
					+ destination.getText() + "["
					+ destination.getIndex() + "])", 1);
			Logger.log("/ ** 異枝間入れ替え (View ) (["
					+ node.getIndex() + "]) -> (["
					+ target.getIndex() + "])", 1);

		} catch (Exception e) {
			if (Logger.getLevel() > 0)
				e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * 現在のとは異なる枝のノードに移動する
	 * Moves node into the designated node.
	 * The specified position, where to insert into, is obeyed, though the moved node is of different branch.
	 * 
	 */
	public static boolean moveNodeInto(final GraphNode child,final GraphNode pnode,final int insertAt) {

		// A null pnode throws outside the try block; a leaf pnode is refused without change.
		if (pnode.isLeaf()) {
			return false;
		}

		try {

			// 表示ノードの親から削除
			final GraphNode originalNode = child;
			final GraphNode originalParent = child;
			// Passing a null model detaches the node from both trees but keeps its ID in the node
			// map, since the node stays in the same document. The results of this removal and of
			// the two inserts below are not checked, so false comes only from an exception.
			removeNode(child, null);

			// 表示ノードを子に追加
			final ContentNode parentView = ((ContentNode) pnode);
			parentView.insertChild(insertAt, child);

			// データモデルを変更
			DataModelTree pmodel = (DataModelTree) pnode.getModelObject();
			MapNode cmodel = (MapNode)child.getModelObject();
			pmodel.insertChild(insertAt, cmodel);

		} catch (Exception e) {
			if (Logger.getLevel() > 0)
				e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 子ノードを全て削除
	 * @param node
	 * @return
	 */
	public static boolean removeChildren(final GraphNode node,final ComponentModel model) {

		// Removes each child through removeNode, so IDs are also unregistered from the model's
		// map. It stops at the first failure, and children removed before that stay removed.
		if (null == node || node.isLeaf() ) {
			return false;
		}
		if (null == model) {
			return false;
		}

		final ContentNode nodeView = (ContentNode) node;

		GraphNode child = null;

		Set set = nodeView.getChildSet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			child = (GraphNode)it.next();
			if (!TreeEditor.removeNode(child, model)) {
				return false;
			}
		}

		return true;

	}

	/**
	 * Removes only specified node.
	 * @param node
	 * @return
	 */
	public static boolean removeNode(final GraphNode node,final ComponentModel model) {

		// Removes one node from both trees. The view is removed first, and the model only if that
		// succeeds. The ID is unregistered only when both removals succeed and model is non-null;
		// with a null model the map is left as it is, which moveNodeInto relies on.
		boolean success = false;
		MapNode targetNode = null;
		DataModelTree parentModel = null;

		if( null == node) {
			return false;
		}

		targetNode = (MapNode)node.getModelObject();
		if(null == targetNode) {
			return false;
		}
		parentModel = targetNode.getParentModel();
		if(null == parentModel) {
			return false;
		}

		GraphNode parentNode = node.getParentNode();
		if(null == parentNode) {
			return false;
		}

		Logger.log("passed checking params.", 1);

		// 表示ノードから削除
		final ContentNode parent = (ContentNode) parentNode;

		success = ((ContentNode)parent).removeChild(node);
		if(success) {
			// データモデルからも削除
			success =((DataModelTree)parentModel).removeChild(targetNode);
			if(success) {
				Logger.log("removed view/model node.", 1);
			}
			else {
				Logger.log("failed removing model node.", 1);
			}
		}
		else {
			Logger.log("failed removing view node.", 1);
		}
		if(success) {

			//　内部で保持しているIDも削除
			if(null!=model) {
				Map nodes = model.getNodeMap();
				if(null!=nodes) {
					DataModelTree.unregisterNode(nodes, targetNode);
				}
			}
			Logger.log("completed remove.", 1);
		}
		else {
			Logger.log("*** failed remove.", 1);
		}

		return success;
	}

	/**
	 * ノードの部分木を抽出する
	 * @param source
	 * @return
	 */
	public static ComponentModel extractTree(final GraphNode source,
			final ComponentModel curModel,
			final boolean keepIdData,
			final boolean includesLinks) {

		if (null == source) {
			Logger.log("source is null.", 1);
			return null;
		}


		// 対象部分木のノードを分離ツリーへ複製
		final NoFilterNodeFinder subTree = new NoFilterNodeFinder();
		// Copies the subtree under source with a NoFilterNodeFinder rooted at the current model
		// root, and expands all children. keepIdData is passed as detachMode and is inverted into
		// setIdsRenewed below.
		subTree.setRoot(
				curModel.getModelRoot());
		subTree.detachMode = keepIdData;
		subTree.expandChildren = true;
		final GraphNode subTreeRoot = subTree.copySubtree(source);
		final MapNode subTreeRootModel = (MapNode)subTreeRoot.getModelObject();

		// The copied root model is detached from its parent so the new document's root has no link
		// back to the old tree.
		DataModelTree.detach(subTreeRootModel);

		final ComponentModel model = new TwmDocumentStore();

		// 抽出したモデルとして設定
		model.setExtracted(true);
		model.setIdsRenewed(!keepIdData);

		// データモデルのルートを設定
		model.setModelRoot(subTreeRootModel);

		// 表示ノードのルートを設定
		model.setViewRoot(subTreeRoot);

		// 内部で保持しているID、ノード情報を設定
		model.setNodeMap(subTree.nodeMap);

		// The returned document is marked as extracted and holds the copied view root, model root
		// and the copier's node map.
		return model;

	}

	/**
	 * 枝を剪定（＝枝分かれ部分のみ削除し、子ノードの幅だけ兄弟と入れ替え)
	 */
	public static boolean thinOut(final GraphNode candidate,final ComponentModel model) {

		// Deletes candidate but keeps its children, lifting them into candidate's place. Worked
		// case: parent P has children X,C,Y, and C has c1,c2. c1 is inserted at C's index 1 to
		// give X,c1,C,Y. The next position becomes 2, so c2 gives X,c1,c2,C,Y. Finally C is
		// removed to give X,c1,c2,Y.
		if (null == candidate) {
			return false;
		}

		boolean success = false;

		Map nodes = null;

		MapNode targetNode = null;
		GraphNode parentNode = null;

		targetNode = (MapNode)candidate.getModelObject();
		if(null == targetNode) {
			return false;
		}

		if(null!=model) {
			nodes = model.getNodeMap();
		}

		boolean isRoot = false;

		DataModelTree parentModel = targetNode.getParentModel();

		parentNode = candidate.getParentNode();

		// Candidate counts as root only when a model is given and its view root equals candidate.
		if(null!=model && model.getViewRoot().equals(candidate)) {
			isRoot = true;
		}

		// Non-removable nodes are refused before any change.
		if (!targetNode.isRemovable()) {
			return false;
		}

		// ルートで子が複数ある場合は不可
		if (
				candidate.isBranch()
				&&
				isRoot) {

			// A root with more than one child is refused, since only one child can replace it as
			// the new root.
			ContentNode targetView = (ContentNode) candidate;
			int childCount =  targetView.countChildren();
			if (childCount > 1) {
				return false;
			}

		}

		Logger.log("passed checking params.", 1);

		if(!candidate.isLeaf()) {

			// 子ノードがあるなら親ノードに所属させる
			Set children = ((ContentNode)candidate).getChildSet();
			// Lifting starts at candidate's own index, so the first child takes that slot and
			// pushes candidate one place to the right.
			int firstChildPos = candidate.getIndex();
			if(children != null) {
				Iterator childIt = children.iterator();
				GraphNode child;
				while(childIt.hasNext()) {

					child = (GraphNode)childIt.next();

					// 表示ノード、モデルから削除
					((ContentNode)candidate).removeChild(child);
					((DataModelTree)candidate.getModelObject()).removeChild((MapNode)child.getModelObject());

					// For a root, the first child becomes the new view and model root with both
					// parent links cleared, and the loop stops after it. A root with no children
					// is never removed and returns false.
					if(isRoot) {
						// 最初の子を新しいルートにする
						if (null != model) {
							model.setViewRoot(child);
							model.setModelRoot((MapNode)child.getModelObject());
							child.setParentNode(null); // 親ノードを抜ける

							// モデルの親を外す
							((MapNode)child.getModelObject()).setParentModel((DataModelTree)null);

							success = true;
						}
						break;
					}

					else {
						insertChild(parentNode,firstChildPos,child, model);
						// The next child goes just after the one just inserted, which keeps the
						// children in their original order.
						firstChildPos = child.getIndex() + 1;
						// 次の子の挿入位置
					}

				}
			}
		}
		Logger.log("passed moving( to the level of removed parent) children.", 1);

		// 親から削除
		if(!isRoot) {
			// A non-root candidate is removed from the view first and from the model only if that
			// succeeds; success reflects the model removal.
			if(((ContentNode)parentNode).removeChild(candidate)) {
				success =parentModel.removeChild(targetNode);
				if(success) {
					Logger.log("removed view/model node.", 1);
				}
				else {
					Logger.log("failed removing model node.", 1);
				}
			}
			else {
				Logger.log("failed removing view node.", 1);
			}
		}
		if(null!=model && null!=nodes) {
			// Only the entry keyed by candidate's own MapNode is removed, and this runs even when
			// the removal above failed.
			nodes.remove(targetNode);
		}

		if(success) {
			Logger.log("completed thinOut.", 1);
		}
		else {
			Logger.log("*** failed thinOut.", 1);
		}
		return success;
	}


	/**
	 * ディレクトリとファイル名からパスを作成する（ディレクトリが無効なら既定のディレクトリを使う）
	 * @param altDirectoryPath 使用するディレクトリ
	 * @param sourcePath ファイル名
	 */
	public static String resolvePath(final String altDirectoryPath,final String sourcePath) {

		// Falls back to the default directory when the normalized directory is null, empty or not
		// a directory, and then joins sourcePath onto the chosen directory.
		String combinedPath = PathUtil.normalize(altDirectoryPath);
		if (combinedPath == null || combinedPath.equals("") || !PathUtil.isDirectory(combinedPath)) {
			combinedPath = PathUtil.getDefaultDirectory();
		}

		combinedPath = PathUtil.combine(combinedPath, sourcePath);
		return combinedPath;
	}

	/**
	 * Whether the representing node is visible (NOT hidden)
	 */
	public static boolean isVisible(GraphNode node) {
		// A hidden node still counts as visible once it is revealed; only a node that is hidden
		// and not revealed is invisible.
		if (node.isHidden() && !node.isRevealed()) {
			return false;
		}
		return true;
	}

	/**
	 * Collapsing a foldable node marks it not expanded and then removes its children from both the
	 * view and the model through removeChildren, unregistering their IDs when model is non-null.
	 * Nodes that are not foldable are left unchanged.
	 */
	public static void collapse(GraphNode node, ComponentModel model) {
		final MapNode modelNode = (MapNode)node.getModelObject();

		if (DataModelTree.isFoldable(modelNode)) {
			node.setExpanded(false);
			// fold the node
			removeChildren(node,model);
		}
	}

	/**
	 * A null node, or one without a model object, is not editable; otherwise the decision rests
	 * with DataModelTree.isEditable.
	 */
	public static final boolean isEditable(GraphNode child) {

		if(null==child) {
			return false;
		}

		final MapNode modelNode = (MapNode)child.getModelObject();
		if(null == modelNode) {
			return false;
		}

		return DataModelTree.isEditable(modelNode);

	}

	/**
	 * Logs only when the model object is a MapNode; a null node or any other model type produces
	 * no output.
	 */
	public static final void logNode(final String comment, final GraphNode node) {

		if(null == node) {
			return;
		}

		Object object= node.getModelObject();

		if(null != object) {
			if (object instanceof MapNode) {
				final MapNode modelNode = (MapNode) object;
				Logger.log(comment + " nodename=[" + modelNode.getText() + "]", 1);
			}
		}
	}


	// bounds of the node in the editor window
	private Rectangle bounds = null;

	/**
	 * 選択状態
	 */
	private boolean selected = false;

	/**
	 * 変更状態
	 */
	private boolean modified = false;

	/**
	 * Builds a new empty DataModelTree through initialize and hands it to setModel, which throws
	 * InvalidNodeException unless Reminder accepts it as a task node.
	 */
	public TreeEditor() throws InvalidNodeException{
		initialize((MapNode)null);
	}

	/**
	 * Constructs from the designated data model.
	 * @param dataNode an existing data source node
	 */
	public TreeEditor(MapNode dataNode) throws  InvalidNodeException{
		initialize(dataNode);
	}

	/**
	 * Initializes the model with the model specified
	 * @param dataNode
	 */
	public void initialize(MapNode dataNode) throws InvalidNodeException {
		if(dataNode == null) {
			// attributes is set here only to obtain the new node; setModel then reassigns it from
			// that same node.
			attributes = Reminder.from(new DataModelTree(""));
			dataNode = attributes.getNode();
		}
		setModel(dataNode);
		// The bounds object is created only once, so calling initialize again keeps the existing
		// bounds.
		if(bounds == null) {
			bounds = new Rectangle();
		}
	}

	/**
	 * Sets model node to this editor.
	 * The node specified should be a task node.
	 * @param dataNode
	 */
	public void setModel(MapNode dataNode) throws InvalidNodeException {
		// When a node is rejected, model and attributes keep their previous values.
		if(Reminder.isTaskNode(dataNode)) {
			this.model = dataNode;
			this.attributes = Reminder.from(dataNode);
		}
		else {
			throw new InvalidNodeException("specified node is not a task node (doesn't have the attributes)");
		}
	}

	/**
	 * @return Returns the location.
	 */
	public Rectangle getBounds() {
		// Returns the editor's own Rectangle, not a copy, so changes made by the caller move the
		// editor's bounds.
		return this.bounds;
	}

	/**
	 * @return the period between the start and end of the task.
	 */
	public DateRange getSize() {
		// Builds a new DateRange from the task's start and end times on each call.
		return new DateRange(attributes.getStartTime(), attributes.getEndTime());
	}

	/**
	 * node of the data model where this is editing.
	 * @return Returns the dataNode.
	 */
	public MapNode getModel() {
		return this.model;
	}

	/**
	 * extended attributes of the data model
	 * @return Returns the attributes.
	 */
	public Reminder getAttributes() {
		return this.attributes;
	}

	/**
	 * @return the selected
	 */
	public boolean getSelected() {
		return this.selected;
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @param modified the modified to set
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}
}
