package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 描画処理の状態を保持する。
 */
public final class PaintContext {

  /** 使用するグラフィックオブジェクト */
  Graphics2D graphics;

  /** キューに入れられた要素 */
  List pending = new LinkedList();

  /** 要素集合 */
  List items = new ArrayList();

  /** 開始位置（座標指定）横 */
  int cursorX = 0;
  /** 開始位置（座標指定）縦 */
  int cursorY = 0;

  /** 行数 */
  int rowCount;

  /** 列数 */
  int colCount;

  /** 行カウンタ */
  int rowIndex;

  /** 列カウンタ */
  int colIndex;

  /** 要素の深さ */
  int depth;

}
