/*
 * Measures four labels and draws them with four icons around a rectangle given by an origin and a
 * size. layoutLabels takes the labels, builds a dialog font scaled by the UI scale, and stores
 * each label's text bounds and a cached copy. paint then places icons and labels from those
 * bounds, in one of two arrangements chosen by the editor's horizontal flag. setSize, setIcons,
 * setContext and layoutLabels must run before paint: paint reads size and the bounds directly, and
 * draws nothing when no context is set.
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

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.editor.LabelStyle;
import jp.or.solnonia.common.ui.layout.LayoutParams;
import jp.or.solnonia.common.ui.swing.actions.WindowStyle;

public final class FrameLabelPainter
{
	private Dimension size = null;
	private Rectangle topBounds = null, rightBounds = null,
			leftBounds = null, bottomBounds = null;
	private String topLabel = "", rightLabel = "", leftLabel = "",
			bottomLabel = "";
	private Point origin = new Point(0, 0);
	private Image leftIcon = null, rightIcon = null, topIcon = null,
			bottomIcon = null;
	/**
	 * Stored by setFlipped, but paint chooses its arrangement from the context editor's horizontal
	 * flag, not from this field.
	 */
	private boolean flipped = false;
	private LabelStyle style = new LabelStyle();
	private LayoutParams context = null;
	private Rectangle leftTextBounds = null, bottomTextBounds = null,
			topTextBounds = null, rightTextBounds = null;
	private String leftCache = "", bottomCache = "", topCache = "",
			rightCache = "";

	public FrameLabelPainter()
	{
		context = null;
	}

	public final void setContext(LayoutParams controller)
	{
		this.context = controller;
	}

	public final void setFlipped(boolean isFlipped)
	{
		this.flipped = isFlipped;
	}

	public final void setOrigin(final Point origin)
	{
		this.origin = origin;
	}

	public final void setSize(final Dimension size)
	{
		this.size = size;
	}

	public final void setIcons(final Image icon1, final Image icon2,
			final Image icon3, final Image icon4)
	{
		this.leftIcon = icon1;
		this.rightIcon = icon2;
		this.topIcon = icon3;
		this.bottomIcon = icon4;
	}

	/**
	 * The four labels map in order to top, right, left and bottom. The flag argument is not read.
	 */
	public final void layoutLabels(final Graphics g, final int flag,
			final String label1, final String label2,
			final String label3, final String label4)
	{
		this.topLabel = label1;
		this.rightLabel = label2;
		this.leftLabel = label3;
		this.bottomLabel = label4;
		final float baseSize = AppEnv.getUiScale();

		// With a UI scale of 1.5 the font size is (int)(12 * 1.5) = 18 points.
		style.font = new Font("dialog", Font.PLAIN,
				(int) (12 * baseSize));
		style.widthPercent = 100;
		style.margin = 3;

		String label = label1;
		final Rectangle bound1 = WindowStyle.getTextBounds(style.font, label, g);

		// Each bounds rectangle and its text-bounds copy hold the same values, and each cache
		// holds the same string as its label, so both paint branches use identical measurements.
		topBounds = new Rectangle(bound1.x,
				bound1.y,
				bound1.getBounds().width,
				bound1.getBounds().height);
		topTextBounds = new Rectangle(topBounds);
		topCache = label;

		label = label2;
		final Rectangle bound2 = WindowStyle.getTextBounds(style.font, label, g);

		rightBounds = new Rectangle(bound2.x,
				bound2.y,
				bound2.getBounds().width,
				bound2.getBounds().height);
		rightTextBounds = new Rectangle(rightBounds);
		rightCache = label;

		label = label3;
		final Rectangle bound3 = WindowStyle.getTextBounds(style.font, label, g);

		leftBounds = new Rectangle(bound3.x,
				bound3.y,
				bound3.getBounds().width,
				bound3.getBounds().height);
		leftTextBounds = new Rectangle(leftBounds);
		leftCache = label;

		label = label4;
		final Rectangle bound4 = WindowStyle.getTextBounds(style.font, label, g);

		bottomBounds = new Rectangle(bound4.x,
				bound4.y,
				bound4.getBounds().width,
				bound4.getBounds().height);
		bottomTextBounds = new Rectangle(bottomBounds);
		bottomCache = label;
	}

	public final void paint(final Graphics g2d)
	{
		final int width = size.width;
		final int height = size.height;
		final float baseSize = AppEnv.getUiScale();
		// With a UI scale of 1.5, iconSize is (int)24.0 = 24 and labelSpacing is (int)4.5 = 4, so
		// a label beside the left icon starts at x + 48 + 4 = x + 52.
		final int iconSize = (int) (16 * baseSize);
		final int labelSpacing = (int) (3 * baseSize);
		final Graphics2D g = (Graphics2D) g2d;

		g.setColor(Color.BLACK);

		g.setFont(style.font);

		final int x = origin.x;
		final int y = origin.y;

		if (context != null)
		{
			boolean flip = context.getEditor().horizontal;

			// In this arrangement the left label sits below the top icon, the bottom label sits
			// above the bottom icon, the top label follows the left icon at the bottom edge, and
			// the right label is right-aligned before the right icon.
			if (!flip)
			{
				g.drawImage(topIcon, x, y, iconSize, iconSize, null);
				g.drawString(leftLabel, x,
						y + iconSize + leftBounds.y + labelSpacing);
				g.drawImage(bottomIcon, x, y + height - iconSize,
						iconSize, iconSize, null);
				g.drawString(bottomLabel, x,
						y + height - iconSize
								- bottomBounds.height + bottomBounds.y
								- labelSpacing);
				// The lower icons sit 2 pixels higher than the bottom-left icon, whose top is y +
				// height - iconSize.
				g.drawImage(leftIcon, x + iconSize,
						y + height - iconSize - 2, iconSize,
						iconSize, null);
				g.drawString(topLabel, x + (iconSize << 1) + labelSpacing,
						y + height - topBounds.height + topBounds.y
								- labelSpacing);
				g.drawImage(rightIcon, x + width - iconSize,
						y + height - iconSize - 2, iconSize,
						iconSize, null);
				g.drawString(rightLabel,
						x + width - iconSize - rightBounds.width
								- labelSpacing,
						y + height - rightBounds.height
								+ rightBounds.y - labelSpacing);
			}
			else
			{
				// In this arrangement the top, right, left and bottom labels take the positions
				// that the left, bottom, top and right labels take in the other branch.
				g.drawImage(topIcon, x, y, iconSize, iconSize, null);
				g.drawString(topCache, x,
						y + iconSize + topTextBounds.y + labelSpacing);
				g.drawImage(bottomIcon, x, y + height - iconSize,
						iconSize, iconSize, null);
				g.drawString(rightCache, x,
						y + height - iconSize
								- rightTextBounds.height + rightTextBounds.y
								- labelSpacing);
				// <xx-- left
				g.drawImage(leftIcon, x + iconSize,
						y + height - iconSize - 2, iconSize,
						iconSize, null);
				g.drawString(leftCache, x + (iconSize << 1) + labelSpacing,
						y + height - leftTextBounds.height + leftTextBounds.y
								- labelSpacing);

				// right-->
				g.drawImage(rightIcon, x + width - iconSize,
						y + height - iconSize - 2, iconSize, iconSize,
						null);

				// The label's measured width is subtracted so that its right end falls
				// labelSpacing pixels before the right icon.
				g.drawString(bottomCache,
						x + width - iconSize - bottomTextBounds.width
								- labelSpacing,
						y + height - bottomTextBounds.height
								+ bottomTextBounds.y - labelSpacing);
			}
		}
	}
}
