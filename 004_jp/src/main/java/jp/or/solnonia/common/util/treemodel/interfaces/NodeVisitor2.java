package jp.or.solnonia.common.util.treemodel.interfaces;

/**
 * 枝刈りを返せるノード走査コールバック。
 */
public interface NodeVisitor2 extends NodeVisitor {

	/** 真の場合、直前に訪問したノードの子は走査しない */
	boolean isPruned();
}
