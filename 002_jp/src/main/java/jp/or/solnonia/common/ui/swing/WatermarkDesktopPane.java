/*
 * A desktop pane that paints its whole area dark blue with the text S4S in translucent white on
 * top, and can accept file drops that pass the first dropped path to the Checker set through
 * setListener.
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

import jp.or.solnonia.common.listener.Checker;
import jp.or.solnonia.common.ui.style.TextStyle;
import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;

/**
 * 透かし模様を描いたデスクトップ。
 */
public final class WatermarkDesktopPane extends JDesktopPane {

    /** パスを登録出来るリスナ。 */
    Checker listener = null;

    public final void setListener(final Checker o) {
        this.listener = o;
    }

    @Override
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
        Dimension viewSize = this.getSize();
        //----
        Color c1 = new Color(48, 48, 100, 255);
        g2d.setColor(c1);
        // Filling after super.paintComponent covers whatever the look and feel painted, and the
        // colour has full alpha, so nothing shows through.
        g2d.fillRect(0, 0, viewSize.width, viewSize.height);
        //----
        Color c2 = new Color(255, 255, 255, 64);
        g2d.setColor(c2);
        Font boldFont3 = new Font("Arial", Font.BOLD | Font.ITALIC, 200);

        TextStyle st = new TextStyle();
        st.titleFont = boldFont3;
        Rectangle2D bounds = IconRegistry.getStringBounds("S4S", st, g2d);

        g2d.setFont(boldFont3);
        // The measured width centres the text horizontally, while y = height / 2 is the baseline,
        // so the text sits above the vertical middle.
        g2d.drawString("S4S", (int)(viewSize.width - bounds.getWidth()) / 2, viewSize.height / 2);
    }

    /**
     * このデスクトップ上へのOSファイルドロップを有効にする。
     */
    public final void enableDrop() {
        // Constructing the DropTarget with this component attaches it to the pane, so the local
        // variable need not be kept.
        DropTarget target = new DropTarget(this, new FileDropListener(this));
    }
}
