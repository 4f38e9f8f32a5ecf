/*
 * Adapts the timeline renderer's drawing calls to a Java2D Graphics2D supplied through setData.
 * Every coordinate is multiplied by the current scale, set through setLabelWidth, before the call
 * is passed to IconRegistry's drawing helpers. flush outlines the target's view rectangle at the
 * same scale. A Graphics2D must be set before any draw or flush call, and reset drops it.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.timeline.AbstractTimelineRenderer;
import jp.or.solnonia.common.timeline.TaskTimeline;
import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;

/**
 * Wrapper class for Swing graphics engine.
 *
 */
final class SwingGraphicsContext extends AbstractTimelineRenderer {

	private Graphics2D graphics = null;
	private TreeViewPanel view = null;
	private float scale = 1.0f;
	private float previousScale = scale;
	/**
	 * The base font follows the UI scale, for example 10 at 1.0 and 15 at 1.5.
	 */
	private float baseFontSize = 10f * AppEnvironment.getUiScale();
	private float fontSize = baseFontSize;
	private float previousFontSize = fontSize;
	private TaskTimeline target;	

	SwingGraphicsContext(TreeViewPanel view, TaskTimeline model, TaskTimeline viewModel) {
		super(model);

		this.view = view;
		target = viewModel;
	}

	@Override
	public final void reset() {
		graphics = null;
	}

	@Override
	public final void drawText(int x, int y, String text, Color col) {
		// Re-derives the font only when the most recent setFontSize call changed the value.
		if(previousFontSize != fontSize){
			graphics.setFont(graphics.getFont().deriveFont(fontSize));
		}
		// Text is raised 5 units before scaling; at scale 2.0, a label at y 20 is drawn at 30.
		IconRegistry.drawText(graphics, (int)(x * scale), (int)((y - 5) * scale), text, col);
	}

	@Override
	public final void drawLine(int x1, int y1, int x2, int y2, int sizeRank,
			Color col) {
		IconRegistry.drawLine(graphics
				, (int)(x1 * scale), (int)(y1 * scale), (int)(x2 * scale), (int)(y2 * scale) 
				, sizeRank, col);
	}

	@Override
	public final void drawDashedLine(int x1, int y1, int x2, int y2,
			int sizeRank, Color col) {
		IconRegistry.drawStyledLine(graphics, (int)(x1 * scale), (int)(y1 * scale), (int)(x2 * scale), (int)(y2 * scale) 
				, sizeRank, col, 8);
	}

	@Override
	public final void flush() {
		
		// Draw boundary rect.
		graphics.setColor(Color.BLACK);
		// The outline starts at (1,1) and spans the target view rectangle multiplied by the scale.
		graphics.drawRect(1, 1, (int)(target.getViewRect().width * scale), (int)(target.getViewRect().height * scale));
	}

	@Override
	public final void setLabelWidth(float scaleBase) {
		
		// Stores the coordinate scale that every draw call applies; getLabelWidth returns it.
		previousScale = scale;
		scale = scaleBase;
	}

	@Override
	public final float getLabelWidth() {
		
		return scale;
	}

	@Override
	public final void setFontSize(float newSize) {
		previousFontSize = fontSize;
		fontSize = newSize;
	}

	@Override
	public final float getFontSize() {
		return fontSize;
	}

	@Override
	public final Object getData() {
		return this.graphics;
	}

	@Override
	public final void setData(Object g) {
		graphics = (Graphics2D)g;
		// Text antialiasing is switched on for each Graphics2D passed in.
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING 
				, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		AppEnvironment.logDebugAt("Set Graphics Ctx:" + graphics.hashCode(), 1);
	}
}
