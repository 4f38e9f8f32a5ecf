package jp.or.solnonia.common.ui.swing.util;

import java.awt.Color;

/**
 * インデックスカラー選択時の戻り値を保持するクラスです.
 * <p><b>■</b>
 * ユーザーが選択した色、その色のインデックス.
 * </p>
 */
public final class IndexedColorSelection {
	/**
	 * <b>■</b>
	 * 選択した色のインデックス値
	 */
	public int   colorIndex = -1;
	
	/**
	 * <b>■</b>
	 * 選択した色の内容
	 */
	public Color color      = null;
}
