/*
 * Measures and draws four text labels and four icons around a node's box. layout stores the text,
 * a dialog font scaled by the global font scale, and the measured bounds of each string. paint
 * places the icons at the box's corners and the text beside them. context's layoutHorizontal
 * option picks one of two arrangements, and without a context paint draws nothing. paint needs
 * setSize and layout to have been called first.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.Style;

public final class NodeLabelRenderer {

    /**
     * Read by paint for box width and height; null until setSize, so paint must follow it.
     */
    private Dimension size = null;
    private Rectangle nameBounds = null;
    private Rectangle bottomBounds = null;
    private Rectangle hintBounds = null;
    private Rectangle extraBounds = null;
    private String name = "";
    private String bottomText = "";
    private String hint = "";
    private String extraText = "";
    private Point origin = new Point(0, 0);

    private Image iconLeft = null;
    private Image iconRight = null;
    private Image iconTopLeft = null;
    private Image iconBottomLeft = null;

    // Updated flag
    private boolean updated = false;
    private Style style = new Style();  // Base Style
    private DiagramView context = null;		// Reference to owner model

    /**
     * Separate copies of the bounds and text taken in layout. The horizontal arrangement draws
     * from these and the vertical one from the live fields; layout sets both in the same call.
     */
    private Rectangle hintBoundsBase = null;
    private Rectangle extraBoundsBase = null;
    private Rectangle nameBoundsBase = null;
    private Rectangle bottomBoundsBase = null;

    private String hintTextCopy = "";
    private String extraTextCopy = "";
    private String nameTextCopy = "";
    private String bottomTextCopy = "";


    public final void setContext(final DiagramView context) {
        this.context = context;
    }

    /**
     * Sets the flag to true whatever the argument.
     */
    public final void markUpdated(final boolean updated) {
        this.updated = true;
    }

    public final void setOrigin(final Point origin) {
        this.origin = origin;
    }

    public final void setSize(final Dimension size) {
        this.size = size;
    }

    public final void setIcons(final Image iconLeft, final Image iconRight,
            final Image iconTopLeft, final Image iconBottomLeft) {
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.iconTopLeft = iconTopLeft;
        this.iconBottomLeft = iconBottomLeft;
    }

    public final void layout(final Graphics g, final int imageSize,
            final String name, final String bottomText,
            final String hint, final String extraText) {
        Rectangle r;
        
        this.name = name;
        this.bottomText = bottomText;
        this.hint = hint;
        this.extraText = extraText;
        
        final float fontScale = Logger.getFontScale();
		// The size is truncated: a font scale of 1.5 gives (int)18.0 = 18 points, and 1.25 gives
		// 15.
		style.font = new Font("dialog", Font.PLAIN, (int)(12f * fontScale));
		style.maxWidth = 100;
		style.maxLines = 3;
        
		// for label Text Drawing
        r = DrawingUtils.getStringRectangle(style.font, name, g);
        // Copies the measured rectangle into fields of its own, and the base copy below is yet
        // another object, so later edits to one leave the others intact.
        nameBounds = new Rectangle(r.x, r.y, r.getBounds().width, r.getBounds().height);
        nameBoundsBase = new Rectangle(nameBounds);
        nameTextCopy = name;
		
		r = DrawingUtils.getStringRectangle(style.font, bottomText, g);
		bottomBounds = new Rectangle(r.x, r.y, r.getBounds().width, r.getBounds().height);
		bottomBoundsBase = new Rectangle(bottomBounds);
		bottomTextCopy = bottomText;
		
		r = DrawingUtils.getStringRectangle(style.font, hint, g);
		hintBounds = new Rectangle(r.x, r.y, r.getBounds().width, r.getBounds().height);
		hintBoundsBase = new Rectangle(hintBounds);
		hintTextCopy = hint;

		r = DrawingUtils.getStringRectangle(style.font, extraText, g);
		extraBounds = new Rectangle(r.x, r.y, r.getBounds().width, r.getBounds().height);
		extraBoundsBase = new Rectangle(extraBounds);
		extraTextCopy = extraText;
        
    }

    public final void paint(final Graphics g) {
        final int w = size.width;
        final int h = size.height;
        
        final float fontScale = Logger.getFontScale();
        // Icon size and text gap scale together. At a font scale of 1.5, IS = 24 and STEP =
        // (int)4.5 = 4.
        final int IS = (int)(16 * fontScale),
        	STEP = (int)(3 * fontScale);  // support : 16*16 icon
        Graphics2D g2 = (Graphics2D) g;
        
        g2.setColor(Color.BLACK);
        g2.setFont(style.font);

        final int x = origin.x;
        final int y = origin.y;
        
		if (context != null) {
			final boolean isHorizontal = context.getOptions().layoutHorizontal;
			if (isHorizontal) {
		        g2.drawImage(iconTopLeft, x, y, IS, IS, null);      // Left,Top
		        // Text baseline sits below the top-left icon. For example, with y=20, IS=16,
		        // STEP=3 and a bounds y of -12, the baseline is 20+16-12+3 = 27.
		        g2.drawString(nameTextCopy, x, y + IS + nameBoundsBase.y + STEP);

		        g2.drawImage(iconBottomLeft, x, y + h - IS, IS, IS, null); // Left,Bottom
		        g2.drawString(bottomTextCopy, x, y + h - IS - bottomBoundsBase.height + bottomBoundsBase.y - STEP);

		        // The left and right icons sit 2 px higher than the bottom-left icon.
		        g2.drawImage(iconLeft, x + IS, y + h - IS - 2, IS, IS, null);
		        // IS << 1 is 2*IS, so with IS=16 and STEP=3 the text starts 35 px right of x, past
		        // the bottom-left and left icons.
		        g2.drawString(hintTextCopy, x + (IS << 1) + STEP, y + h - hintBoundsBase.height + hintBoundsBase.y - STEP);
		        
		        g2.drawImage(iconRight, x + w - IS, y + h - IS - 2, IS, IS, null);      // Right,Bottom
		        // Right-aligned: the text ends IS+STEP before the right edge. For example, with
		        // w=200, width 40, IS=16 and STEP=3, it starts at x+141.
		        g2.drawString(extraTextCopy, x + w - extraBoundsBase.width - IS - STEP, y + h - extraBoundsBase.height + extraBoundsBase.y - STEP);

			} else {
		        g2.drawImage(iconTopLeft, x, y, IS, IS, null);      // Left,Top
		        g2.drawString(hint, x, y + IS + hintBounds.y + STEP);

		        g2.drawImage(iconBottomLeft, x, y + h - IS, IS, IS, null); // Left,Bottom
		        g2.drawString(extraText, x, y + h - IS - extraBounds.height + extraBounds.y - STEP);

		        g2.drawImage(iconLeft, x + IS, y + h - IS - 2, IS, IS, null);
		        g2.drawString(name, x + (IS << 1) + STEP, y + h - nameBounds.height + nameBounds.y - STEP);

		        g2.drawImage(iconRight, x + w - IS, y + h - IS - 2, IS, IS, null);      // Right,Bottom
		        g2.drawString(bottomText, x + w - IS - bottomBounds.width - STEP, y + h - bottomBounds.height + bottomBounds.y - STEP);
			}
		}
    }
}
