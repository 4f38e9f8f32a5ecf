package jp.or.solnonia.common.util.html;

import java.awt.Color;

/**
 * Style of one open element; each element pushes a copy of its parent's style and changes only
 * that copy.
 */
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

	/**
	 * linkHref is not copied, so a copy starts without a link target. A null argument leaves the
	 * defaults.
	 */
	public HtmlStyle(HtmlStyle obj) {
		if ( obj==null) {
			return;
		}
		alignment = obj.alignment;
		bold = obj.bold;
		italic = obj.italic;
		underline = obj.underline;
		fontSize=obj.fontSize;
		fontFamily = obj.fontFamily;
		color=obj.color;
		backgroundColor=obj.backgroundColor;
		listType = obj.listType;
		listLevel = obj.listLevel;
		inListItem = obj.inListItem;
		isLink = obj.isLink;
	}
}
