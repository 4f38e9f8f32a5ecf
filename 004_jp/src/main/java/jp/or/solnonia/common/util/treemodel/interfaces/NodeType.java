package jp.or.solnonia.common.util.treemodel.interfaces;

/**
 * ノード種別。
 */
public enum NodeType {
	/** 文字列ノード(StringNode) */
	TWMString,
	/** ディレクトリノード(DataDirNode) */
	TWMDataDirNode,
	/** タスク情報(TaskInfo) */
	TWMTaskInfo
}
