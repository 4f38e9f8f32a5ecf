/*
 * Bundles four TextStyles and a LineStyle that describe how one size level is drawn, plus an
 * untyped userData slot. resetDefaults fills the sub-styles with fixed sizes, colours and fonts.
 * scaleStyles writes a scaled copy of one set's sizes and fonts into another, which is how
 * StyleManager derives its zoom levels. The sub-objects are created once in the constructor and
 * written in place afterwards.
 */
package jp.or.solnonia.common.ui.style;

import java.awt.Color;
import java.awt.Font;

public final class StyleSet {
    public TextStyle labelStyle = null;
    public TextStyle titleStyle = null;
    public TextStyle headingStyle = null;
    public TextStyle bodyStyle = null;

    public LineStyle lineStyle = null;

    /**
     * updateFileLink casts this to TreeViewController, so a set passed there must carry that
     * controller.
     */
    public Object userData = null;

    public StyleSet() {
        // The sub-styles must exist before resetDefaults writes into them.
        lineStyle = new LineStyle();
        headingStyle = new TextStyle();
        titleStyle = new TextStyle();
        labelStyle = new TextStyle();
        bodyStyle = new TextStyle();

        resetDefaults();
    }

    /**
     * Only the named fields are reset; indent, gap, labelOffset and tickSize keep whatever value
     * they already hold, at first the TextStyle defaults.
     */
    public final void resetDefaults() {
        final int DIR_PADDING_S = 60;
        final int DIR_NODE_HEIGHT_S = 50; // ノードの高さ
        final int DIR_ICON_SIZE_S = 24; // アイコンの大きさ(縦横)[ピクセル]

        final int DIR_MAX_WIDTH_S = 200;
        final int DIR_MIN_WIDTH_S = 550;

        labelStyle.padding = DIR_PADDING_S;
        labelStyle.rowHeight = DIR_NODE_HEIGHT_S;
        labelStyle.maxWidth = DIR_MAX_WIDTH_S;
        labelStyle.minWidth = DIR_MIN_WIDTH_S;
        labelStyle.iconSize = DIR_ICON_SIZE_S;

        labelStyle.foregroundColor = Color.BLACK;
        labelStyle.selectionColor = new Color(230,230,230);
        labelStyle.disabledColor = Color.WHITE;

        labelStyle.scale = 1.0f;
        labelStyle.panelBackground = Color.BLACK;


        final int DIR_PADDING_M = 40;
        final int DIR_NODE_HEIGHT_M = 50; // ノードの高さ
        final int DIR_ICON_SIZE_M = 30; // アイコンの大きさ(縦横)[ピクセル]

        final int DIR_MAX_WIDTH_M = 200;
        final int DIR_MIN_WIDTH_M = 650;

        titleStyle.padding = DIR_PADDING_M;
        titleStyle.rowHeight = DIR_NODE_HEIGHT_M;
        titleStyle.maxWidth = DIR_MAX_WIDTH_M;
        titleStyle.minWidth = DIR_MIN_WIDTH_M;
        titleStyle.iconSize = DIR_ICON_SIZE_M;

        titleStyle.foregroundColor = Color.BLACK;
        titleStyle.selectionColor = Color.WHITE;
        titleStyle.disabledColor = Color.WHITE;

        titleStyle.scale = 1.0f;
        titleStyle.panelBackground = Color.BLACK;

        final int DIR_PADDING_L = 200;
        final int DIR_NODE_HEIGHT_L = 50; // ノードの高さ
        final int DIR_ICON_SIZE_L = 32; // アイコンの大きさ(縦横)[ピクセル]

        final int DIR_MAX_WIDTH_L = 200;
        final int DIR_MIN_WIDTH_L = 650;
        headingStyle.padding = DIR_PADDING_L;
        headingStyle.rowHeight = DIR_NODE_HEIGHT_L;
        headingStyle.maxWidth = DIR_MAX_WIDTH_L;
        headingStyle.minWidth = DIR_MIN_WIDTH_L;
        headingStyle.iconSize = DIR_ICON_SIZE_L;

        headingStyle.foregroundColor = Color.BLACK;
        headingStyle.selectionColor = Color.ORANGE;
        headingStyle.disabledColor = new Color(200, 200, 255);

        // Heading is the only sub-style given a scale other than 1.0; scaleStyles neither reads
        // nor copies scale.
        headingStyle.scale = 2.0f;
        headingStyle.panelBackground = Color.BLUE;


        // Body
        final int DIR_PADDING_Body = 200;
        final int DIR_NODE_HEIGHT_Body = 50; // ノードの高さ
        final int DIR_ICON_SIZE_Body = 22; // アイコンの大きさ(縦横)[ピクセル]

        final int DIR_MAX_WIDTH_Body = 200;
        final int DIR_MIN_WIDTH_Body = 650;

        bodyStyle.padding = DIR_PADDING_Body;
        bodyStyle.rowHeight = DIR_NODE_HEIGHT_Body;
        bodyStyle.maxWidth = DIR_MAX_WIDTH_Body;
        bodyStyle.minWidth = DIR_MIN_WIDTH_Body;
        bodyStyle.iconSize = DIR_ICON_SIZE_Body;

        bodyStyle.foregroundColor = Color.RED;
        bodyStyle.selectionColor = new Color(255, 230, 230);
        bodyStyle.disabledColor = Color.WHITE;

        bodyStyle.scale = 1.0f;
        bodyStyle.panelBackground = Color.BLACK;

        lineStyle.maxLength = 120;
        lineStyle.spacing = 6;

        // These fonts replace the serif bold 11 set by the TextStyle constructor, and scaleStyles
        // later reads their point sizes.
        titleStyle.font = new Font("serif", Font.PLAIN, 9);
        labelStyle.font = new Font("dialog", Font.PLAIN, 11);

        bodyStyle.font = new Font("dialog", Font.BOLD, 11);
        headingStyle.font = new Font("dialog", Font.BOLD, 11);


        lineStyle.backgroundColor = Color.WHITE;
        lineStyle.mode = 128;
        lineStyle.borderColor = new Color(128, 128, 128);

        lineStyle.highlightColor = Color.BLUE;
    }

    /**
     * dest is overwritten field by field from base, while its colours, scale, line mode and
     * userData are left as they were. Integer fields are truncated toward zero after scaling: at
     * rate 0.6 a label padding of 60 becomes 36 and a minWidth of 550 becomes 330.
     */
    public static void scaleStyles(float rate, StyleSet base, StyleSet dest) {
        // The line lengths take the absolute value, so a negative rate still gives positive
        // lengths, while the integer fields below keep the sign.
        dest.lineStyle.maxLength = Math.abs(base.lineStyle.maxLength * rate);
        dest.lineStyle.spacing = Math.abs(base.lineStyle.spacing * rate);

        dest.titleStyle.indent = (int)((float)base.titleStyle.indent * rate);
        dest.titleStyle.maxWidth = (int)((float)base.titleStyle.maxWidth * rate);
        dest.titleStyle.minWidth = (int)((float)base.titleStyle.minWidth * rate);
        dest.titleStyle.padding = (int)((float)base.titleStyle.padding * rate);
        dest.titleStyle.rowHeight = (int)((float)base.titleStyle.rowHeight * rate);
        dest.titleStyle.iconSize = (int)((float)base.titleStyle.iconSize * rate);
        dest.titleStyle.gap = (int)((float)base.titleStyle.gap * rate);
        dest.titleStyle.labelOffset = (int)((float)base.titleStyle.labelOffset * rate);
        dest.titleStyle.tickSize = (int)((float)base.titleStyle.tickSize * rate);

        dest.labelStyle.indent = (int)((float)base.labelStyle.indent * rate);
        dest.labelStyle.maxWidth = (int)((float)base.labelStyle.maxWidth * rate);
        dest.labelStyle.minWidth = (int)((float)base.labelStyle.minWidth * rate);
        dest.labelStyle.padding = (int)((float)base.labelStyle.padding * rate);
        dest.labelStyle.rowHeight = (int)((float)base.labelStyle.rowHeight * rate);
        dest.labelStyle.iconSize = (int)((float)base.labelStyle.iconSize * rate);
        dest.labelStyle.gap = (int)((float)base.labelStyle.gap * rate);
        dest.labelStyle.labelOffset = (int)((float)base.labelStyle.labelOffset * rate);
        dest.labelStyle.tickSize = (int)((float)base.labelStyle.tickSize * rate);

        dest.headingStyle.indent = (int)((float)base.headingStyle.indent * rate);
        dest.headingStyle.maxWidth = (int)((float)base.headingStyle.maxWidth * rate);
        dest.headingStyle.minWidth = (int)((float)base.headingStyle.minWidth * rate);
        dest.headingStyle.padding = (int)((float)base.headingStyle.padding * rate);
        dest.headingStyle.rowHeight = (int)((float)base.headingStyle.rowHeight * rate);
        dest.headingStyle.iconSize = (int)((float)base.headingStyle.iconSize * rate);
        dest.headingStyle.gap = (int)((float)base.headingStyle.gap * rate);
        dest.headingStyle.labelOffset = (int)((float)base.headingStyle.labelOffset * rate);
        dest.headingStyle.tickSize = (int)((float)base.headingStyle.tickSize * rate);

        dest.bodyStyle.indent = (int)((float)base.bodyStyle.indent * rate);
        dest.bodyStyle.maxWidth = (int)((float)base.bodyStyle.maxWidth * rate);
        dest.bodyStyle.minWidth = (int)((float)base.bodyStyle.minWidth * rate);
        dest.bodyStyle.padding = (int)((float)base.bodyStyle.padding * rate);
        dest.bodyStyle.rowHeight = (int)((float)base.bodyStyle.rowHeight * rate);
        dest.bodyStyle.iconSize = (int)((float)base.bodyStyle.iconSize * rate);
        dest.bodyStyle.gap = (int)((float)base.bodyStyle.gap * rate);
        dest.bodyStyle.labelOffset = (int)((float)base.bodyStyle.labelOffset * rate);
        dest.bodyStyle.tickSize = (int)((float)base.bodyStyle.tickSize * rate);

        // Font.getSize gives the integer point size, so fractional sizes come only from the rate.
        float labelSize = base.labelStyle.font.getSize() * rate;
        float headlineSize = base.titleStyle.font.getSize() * rate;
        float bodyFontSize = base.bodyStyle.font.getSize() * rate;
        float headingFontSize = base.headingStyle.font.getSize() * rate;

        // Every sub-style's boldFont and smallFont is sized from the title size alone: with a
        // 9-point title at rate 1.5, headlineSize is 13.5, boldSize 6.75 and smallSize 10.8.
        float boldSize = headlineSize * 0.5f;
        float smallSize = headlineSize * 0.8f;

        dest.titleStyle.font = base.titleStyle.font.deriveFont(headlineSize);
        dest.labelStyle.font = base.labelStyle.font.deriveFont(labelSize);
        dest.headingStyle.font = base.headingStyle.font.deriveFont(headingFontSize);
        dest.bodyStyle.font = base.bodyStyle.font.deriveFont(bodyFontSize);

        // deriveFont(float) changes only the size, so each boldFont keeps the family and style of
        // that sub-style's scaled font.
        dest.titleStyle.boldFont = dest.titleStyle.font.deriveFont(boldSize);
        dest.labelStyle.boldFont = dest.labelStyle.font.deriveFont(boldSize);
        dest.headingStyle.boldFont = dest.headingStyle.font.deriveFont(boldSize);
        dest.bodyStyle.boldFont = dest.bodyStyle.font.deriveFont(boldSize);

        dest.titleStyle.smallFont = dest.titleStyle.font.deriveFont(smallSize);
        dest.labelStyle.smallFont = dest.labelStyle.font.deriveFont(smallSize);
        dest.headingStyle.smallFont = dest.headingStyle.font.deriveFont(smallSize);
        dest.bodyStyle.smallFont = dest.bodyStyle.font.deriveFont(smallSize);
    }
}
