package jp.or.solnonia.common.ui.swing.util;

import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * AppIconProvider.drawTextInBox が折り返し描画のために使う作業領域。
 * 描画先、描画枠、行ごとの TextLayout とその基準線位置、全体の高さを保持します。
 */
final class TextLayoutState {
	int x;
	int y;
	int width;
	int height;
	int margin;
	int textHeight;
	Graphics2D graphics;
	final List<TextLayout> layouts = new ArrayList<TextLayout>();
	final List<Float> positions = new ArrayList<Float>();
}
