/*
 * Keys for StyleManager's eight style sets; Max through Min name the five zoom-level sets.
 */
package jp.or.solnonia.common.ui.style;

/********************************************************************************
 * スタイルセットのキー
 ********************************************************************************/

public enum StyleKey
{
	Base
	,CurrentBase
	,Selected
	,Max
	,Big
	,Middle
	,Small
	,Min
}
