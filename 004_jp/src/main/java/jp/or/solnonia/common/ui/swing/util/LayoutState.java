/*
 * Holds the mutable working state of a layout calculation: a graphics context, position and layout
 * lists, row and column counters, and size and offset values.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * レイアウト計算の状態を保持するクラス.
 */
public final class LayoutState {
	Graphics2D graphics;
	List positions=new LinkedList();
	List layouts=new ArrayList();
	int rowIndex=0;
	int columnIndex=0;
	int width;
	int height;
	int x;
	int y;
	int margin;
	int textHeight;
}
