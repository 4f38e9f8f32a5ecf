/*
 * Border that paints nothing and only reserves space: 4 pixels left and right, 1 pixel at the
 * bottom, none on top.
 */
package jp.or.solnonia.common.ui.swing.filelist;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

final class PaddingBorder implements Border {

	public final void paintBorder(Component c, Graphics g,
			int x, int y, int width, int height) {	}

	public final boolean isBorderOpaque() {
		return false;
	}

	public final Insets getBorderInsets(Component c) {
		return new Insets(0, 4, 1, 4);
	}

}
