/*
 * Mutable holder for one Rectangle, null until a caller assigns it.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Rectangle;

/**
 * 領域情報を保持するようのクラス
 * 
 */
public final class BoundsHolder {
	public Rectangle bounds = null;
}
