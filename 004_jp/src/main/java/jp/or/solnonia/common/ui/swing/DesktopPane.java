/*
 * A desktop pane that paints its own dark background with a large faint caption centred across it.
 * A file dropped onto it is forwarded to a settable callback once installDropTarget has attached a
 * FileDropListener.
 */
package jp.or.solnonia.common.ui.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.dnd.DropTarget;
import java.awt.geom.Rectangle2D;

import javax.swing.JDesktopPane;

import jp.or.solnonia.common.system.callback.StringPredicate;
import jp.or.solnonia.common.ui.style.TextStyle;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;

/**
 * デスクトップペイン。
 *
 */
public final class DesktopPane extends JDesktopPane {

	/** ファイルドロップ時のコールバック */
	StringPredicate dropHandler = null;

	/**
	 * 背景を描く。
	 * @param graphics グラフィックスコンテキスト
	 */
	@Override
	protected final void paintComponent(final Graphics graphics) {
		super.paintComponent(graphics);

		// 背景を描く。
		Graphics2D g2 = (Graphics2D)graphics;

		Dimension fs = getSize();
		// Filling the full current size hides whatever the superclass painted.
		g2.setColor(new Color(0x30, 0x30, 0x64, 0xff));
		g2.fillRect(0, 0, fs.width, fs.height);

		final String sn = "S4S";
		// Alpha 0x40 (64 of 255) keeps the caption faint over the fill.
		g2.setColor(new Color(0xff, 0xff, 0xff, 0x40));
		Font fnt = new Font("Arial", Font.BOLD | Font.ITALIC, 200);

		// デスクトップ中央に配置。
		TextStyle s = new TextStyle(); s.font = fnt;
		Rectangle2D r2d = AppIconProvider.measureText(sn, s, g2);
		// Only x is centred from the measured width, e.g. width 1000 and text 400 give 300; ypos
		// is the baseline, so the text sits above the middle.
		int xpos = ((int)(fs.width - r2d.getWidth()) / 2);
		int ypos = fs.height / 2;
		g2.setFont(fnt);
		g2.drawString(sn, xpos, ypos);
	}

	/**
	 * ドロップ時のコールバックを設定する。
	 * @param ch コールバック
	 */
	public final void setDropHandler(final StringPredicate ch) {

		this.dropHandler = ch;
	}

	/**
	 * ドロップターゲットを生成しインストールする。
	 */
	public final void installDropTarget() {

		// The DropTarget constructor registers itself on this component, so no reference needs to
		// be kept.
		new DropTarget(this, new FileDropListener(this));
	}
}
