package jp.or.solnonia.common.util.treemodel.interfaces;

import jp.or.solnonia.common.exception.TreeWalkException;
import jp.or.solnonia.common.util.treemodel.NodeWalker;

/**
 * ノード走査(NodeWalker)のコールバック。
 */
public interface NodeVisitor {

	/** 走査前の初期化 */
	void reset();

	/** ノードの訪問を通知(子を持つノード、末端ノードとも) */
	void visit(TWMNode node) throws TreeWalkException;

	/** 子を持つノードの訪問を通知 */
	void visitBranch(TWMNode node, NodeWalker walker) throws TreeWalkException;

	/** 末端ノードの訪問を通知 */
	void visitLeaf(TWMNode node, NodeWalker walker) throws TreeWalkException;

	/** 走査に使うデータをセット */
	void setData(Object data);

	/** 走査に使うデータ(結果)を取得 */
	Object getData();
}
