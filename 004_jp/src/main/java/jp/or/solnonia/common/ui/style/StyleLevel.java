/*
 * Keys for StyleManager's map of StyleSets; getStyleForLevel maps indexes 0 to 4 onto Max through
 * Min.
 */
package jp.or.solnonia.common.ui.style;

/**
 * スタイルの要素
 * 見た目スタイルをレベルから呼び出して利用する際の要素となります
 */
public enum StyleLevel {
	/**
	 * 唯一無二の基本
	 */
	Base,
	/**
	 * 現在のベースとなるもの
	 */
	CurrentBase,

	Selected,

	Max,

	Big,

	Middle,

	Small,

	Min,


}
