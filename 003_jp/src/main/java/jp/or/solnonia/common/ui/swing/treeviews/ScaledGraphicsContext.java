/*
 * Chart view that draws text, solid and dashed lines, and a border onto a Graphics2D, multiplying
 * every model coordinate by the current scale. setGraphics must supply the context before any draw
 * call, and releaseGraphics clears it again. The font size starts at ten points times the UI scale
 * and is applied to the graphics lazily when text is drawn.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.gantt.ChartModel;
import jp.or.solnonia.common.gantt.ChartView;
import jp.or.solnonia.common.ui.swing.actions.WindowStyle;

final class ScaledGraphicsContext extends ChartView
{
	private Graphics2D graphics = null;
	private float scale = 1.0f;
	private float previousScale = scale;
	private float baseFontSize = 10.0f * AppEnv.getUiScale();
	private float fontSize = baseFontSize;
	private float previousFontSize = fontSize;
	private ChartModel style = null;
	private TreeViewComponent treeView;

	ScaledGraphicsContext(final TreeViewComponent tv, final ChartModel context,
			final ChartModel style)
	{
		super(context);
		this.treeView = tv;
		this.style = style;
	}

	@Override
	public final void releaseGraphics()
	{
		this.graphics = null;
	}

	@Override
	public final void drawText(final int x, final int y, final String text,
			final Color color)
	{
		// previousFontSize only changes in setFontSize, so once a call has changed the size, the
		// font is re-derived on every drawText until the size is set again to the same value.
		if (previousFontSize != fontSize)
		{
			Font newFont = graphics.getFont().deriveFont(fontSize);
			graphics.setFont(newFont);
		}
		final int px = (int) (x * this.scale);
		// The y value is shifted up 5 units before scaling: at scale 2, (x=7, y=20) is drawn at
		// (14, 30). The int casts truncate, so at scale 1.5 an x of 3 gives 4.
		final int py = (int) ((y - 5) * this.scale);
		WindowStyle.drawText(graphics, px, py, text, color);
	}

	@Override
	public final void drawLine(final int x1, final int y1, final int x2,
			final int y2, final int thickness, final Color color)
	{
		final int px1 = (int) (x1 * this.scale);
		final int py1 = (int) (y1 * this.scale);
		final int px2 = (int) (x2 * this.scale);
		final int py2 = (int) (y2 * this.scale);

		WindowStyle.drawLine(graphics, px1, py1, px2, py2, thickness, color);
	}

	@Override
	public final void drawDottedLine(final int x1, final int y1, final int x2,
			final int y2,
			final int thickness,
			final Color color)
	{
		final int px1 = (int) (x1 * this.scale);
		final int py1 = (int) (y1 * this.scale);
		final int px2 = (int) (x2 * this.scale);
		final int py2 = (int) (y2 * this.scale);

		// The trailing 8 is the dash setting passed to WindowStyle for every dotted line.
		WindowStyle.drawDashedLine(graphics, px1, py1, px2, py2, thickness, color, 8);
	}

	@Override
	public final void repaint()
	{
		graphics.setColor(Color.BLACK);
		// The border starts at (1, 1) and spans the style's view rectangle scaled by the current
		// scale.
		graphics.drawRect(1, 1, (int) (style.getViewRect().width * this.scale),
				(int) (style.getViewRect().height * this.scale));
	}

	@Override
	public final void setScale(float scale)
	{
		// previousScale keeps the value from before the last setScale call.
		previousScale = this.scale;
		this.scale = scale;
	}

	@Override
	public final float getScale()
	{
		return this.scale;
	}

	@Override
	public final void setFontSize(float size)
	{
		previousFontSize = fontSize;
		this.fontSize = size;
	}

	@Override
	public final float getFontSize()
	{
		return fontSize;
	}

	@Override
	public final Object getGraphics()
	{
		return graphics;
	}

	@Override
	public final void setGraphics(final Object ctx)
	{
		graphics = (Graphics2D) ctx;
		// Text antialiasing is switched on for each context handed in.
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		AppEnv.logAtLevel("Set Graphics Ctx:" + graphics.hashCode(),
				1);
	}
}
