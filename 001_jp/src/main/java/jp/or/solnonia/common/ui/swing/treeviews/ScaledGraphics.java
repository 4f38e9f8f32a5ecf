/*
 * Draws timeline elements through a Graphics2D, multiplying each coordinate by scale and
 * truncating it to int. setGraphics must supply the context before any draw call, and release
 * drops it again. The setters keep the prior scale and font size next to the current ones.
 * drawText compares the two font sizes to decide whether to derive a new font.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.fileopen.timeline.AbstractTimelineView;
import jp.or.solnonia.common.fileopen.timeline.TimelineModel;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;

final class ScaledGraphics
        extends AbstractTimelineView {
    
    private Graphics2D graphics = null;
    private float scale = (float) 1.0;
    private float previousScale = this.scale;
    /**
     * Ten points times the global font scale, so a scale of 1.2 gives 12.
     */
    private float baseFontSize = (float) 10.0 * Logger.getFontScale();
    private float fontSize = this.baseFontSize;
    private float previousFontSize = this.fontSize;
    private TimelineModel context;
    private TreeViewPanel owner;
    
    
    ScaledGraphics(final TreeViewPanel owner, final TimelineModel model, final TimelineModel context) {
        super(model);
        this.owner = owner;
        this.context = context;
    }
    
    public final void release() {
        graphics = null;
        return;
    }
    
    /**
     * y is moved up 5 units before scaling. For example, x=100, y=50 at scale 2 draws at (200,
     * 90).
     */
    public final void drawText(final int x, final int y, final String text, final Color c) {
        
        if (this.previousFontSize != this.fontSize) {
            // Replaces the context's font with one derived at fontSize while the last setFontSize
            // call changed the size.
            graphics.setFont(graphics.getFont().deriveFont(this.fontSize));
        }
        
        DrawingUtils.drawColoredString(graphics, (int) ((float) x * this.scale), (int) ((float) (y - 5) * this.scale),
                text, c);
        return;
    }
    
    public final void drawLine(final int x1, final int y1, final int x2, final int y2, final int w, final Color c) {
        // Only the endpoints are scaled; the line width w is passed through unchanged.
        DrawingUtils.drawThickLine(graphics, (int) ((float) x1 * this.scale), (int) ((float) y1 * this.scale),
                (int) ((float) x2 * this.scale), (int) ((float) y2 * this.scale), w, c);
        return;
    }
    
    public final void drawDottedLine(final int x1, final int y1, final int x2, final int y2, final int w, final Color c) {
        DrawingUtils.drawArrowLine(graphics, (int) ((float) x1 * this.scale), (int) ((float) y1 * this.scale),
                (int) ((float) x2 * this.scale), (int) ((float) y2 * this.scale), w, c, 8);
        return;
    }
    
    public final void advanceRow() {
        // OK,OK, I know this function does NOT advance rows !!
        graphics.setColor(Color.BLACK);
        // Outlines the context's bounds from (1,1), scaled. The black colour stays set on the
        // context for later calls.
        graphics.drawRect(1, 1, (int) ((float) this.context.getBounds().width * this.scale),
                (int) ((float) this.context.getBounds().height * this.scale));
        return;
    }
    
    public final void setScale(final float scale) {
        this.previousScale = this.scale;
        this.scale = scale;
        return;
    }
    
    public final float getScale() {
        return this.scale;
    }
    
    public final void setFontSize(final float fontSize) {
        this.previousFontSize = this.fontSize;
        this.fontSize = fontSize;
        return;
    }
    
    public final float getFontSize() {
        return this.fontSize;
    }
    
    public final Object getGraphics() {
        return this.graphics;
    }
    
    /**
     * The argument must be a Graphics2D, or the cast throws ClassCastException. Text antialiasing
     * is switched on for every context passed in.
     */
    public final void setGraphics(Object i) {
        final Graphics2D graphics = (Graphics2D) i;
        
        this.graphics = graphics;
        
        this.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Logger.log("Set Graphics Ctx:" + this.graphics.hashCode(), 1);
        
        return;
    }
}
