/*
 * A desktop pane that paints its own solid background with large translucent text, and that can
 * accept file drops. After installDropTarget, drops go to a FileDropListener, which reads the
 * package-visible listener field at the moment of each drop. So setListener may be called before
 * or after installation, and a null listener just means drops are not reported.
 */
package jp.or.solnonia.common.ui.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.dnd.DropTarget;
import java.awt.geom.Rectangle2D;

import jp.or.solnonia.common.core.event.DropHandler;
import jp.or.solnonia.common.ui.swing.actions.WindowStyle;

/**
 * ドロップ可能な JDesktopPane
 *
 ******************************************************************************/
public final class DropDesktopPane  extends javax.swing.JDesktopPane {

	/**
	 * パネル上で有効なドロップ操作が完了時に呼び出すリスナー
	 */
	DropHandler listener = null;


	/**
	 * 初期化します。
	 */
	public DropDesktopPane() {
		super();
	}

	/**
	 * ドロップ操作受理リスナーを登録します。
	 */
	public final void setListener(
			final DropHandler observer) {
		listener = observer;
	}

	@Override
	protected final void paintComponent(
			final Graphics g) {

		super.paintComponent(g);

		Graphics2D  g2d = (Graphics2D) g;
		Dimension   dim = getSize();
		final int WIDTH = dim.width;
		final int HIGHT = dim.height;

		// Filled after super.paintComponent, so the opaque color covers the whole pane; the paint
		// then switches to white with alpha 64 for the text.
		g2d.setColor(new Color(48, 48, 100, 255));
		g2d.fillRect(0, 0, WIDTH, HIGHT);
		g2d.setColor(new Color(255, 255, 255, 64));

		final Font f = new Font("Arial", Font.BOLD | Font.ITALIC, 200);

		final jp.or.solnonia.common.ui.text.TextAttributes ta = new jp.or.solnonia.common.ui.text.TextAttributes();
		ta.font = f;
		final Rectangle2D rect = WindowStyle.getStringBounds("S4S", ta, g2d);
		g2d.setFont(f);
		// x centres the text horizontally: a 1000-pixel pane with 400-pixel text bounds gives
		// (1000 - 400) / 2 = 300. y is the baseline at half height, so the text sits above the
		// middle line.
		g2d.drawString("S4S", (int) (WIDTH - rect.getWidth()) / 2, (int) HIGHT / 2);
	}

	/**
	 * デスクトップパネルにドロップ受理機能を登録します。
	 * 但し、ファイルドロップ操作のみ受け入れ。
	 */
	public final void installDropTarget() {
		// The DropTarget constructor registers itself with this component, which then routes drop
		// events to the FileDropListener.
		final DropTarget dt =
				new DropTarget(this, new FileDropListener(this));
	}


   // end.
}
