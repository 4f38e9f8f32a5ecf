package jp.or.solnonia.common.util.treemodel.content;

/**
 * ノード本文の種別。属性 System.Edit:ContentType に保存される。
 */
public enum ContentType {
	/** 指定なし(プレーンテキスト) */
	None,
	/** HTML */
	HTML
}
