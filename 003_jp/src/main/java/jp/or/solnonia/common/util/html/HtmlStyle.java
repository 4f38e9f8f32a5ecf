/*
 * Holds the formatting state of one element while rendering; HtmlVisitor pushes a copy made by the
 * copy constructor for each styled element and changes only that copy. The copy constructor takes
 * every field except linkHref, which starts null in each copy; a null source yields the defaults.
 */
package jp.or.solnonia.common.util.html;

import java.awt.Color;

public final class HtmlStyle {

	// Common
	public String fontFamily = null;
	public TextAlignment alignment = TextAlignment.None;
	public Color color = null;
	public Color backgroundColor=null;
	// Common Text propertes
	public boolean bold = false;
	public boolean italic = false;
	public boolean underline = false;
	private float fontSize = -1;
	// List type (ul/ol/none)
	public int listLevel = 0;
	public int listType = ListType.NONE;
	public boolean inListItem = false;
	// Link
	public boolean isLink = false;
	public String linkHref = null;

	public HtmlStyle() {
	}

	public HtmlStyle(HtmlStyle source) {
		if ( source==null) {
			return;
		}
		alignment = source.alignment;
		bold = source.bold;
		italic = source.italic;
		underline = source.underline;
		fontSize=source.fontSize;
		fontFamily = source.fontFamily;
		color=source.color;
		backgroundColor=source.backgroundColor;
		listType = source.listType;
		listLevel = source.listLevel;
		inListItem = source.inListItem;
		isLink = source.isLink;
	}
}
