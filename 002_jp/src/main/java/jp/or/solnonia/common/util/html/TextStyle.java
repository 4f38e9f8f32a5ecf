/*
 * Mutable formatting for one level of the renderer's style stack; its public fields are written
 * directly by the renderer and its visitor.
 */
package jp.or.solnonia.common.util.html;

import java.awt.Color;

public final class TextStyle {
	public String fontFamily = null;
	public int alignment = Alignment.DEFAULT;
	public Color color = null;
	public Color backgroundColor = null;
	public boolean bold = false;
	public boolean italic = false;
	public boolean underline = false;
	private float fontSize = -1;
	public int listDepth = 0;
	public int listType = ElementType.NONE;
	public boolean inListItem = false;
	public boolean inLink = false;
	public String linkHref = null;
	public TextStyle(){}
	/**
	 * Copy constructor used for each push; a null argument leaves the defaults.
	 */
	public TextStyle(final TextStyle other) {
		if(other==null) return;
		alignment=other.alignment;
		bold=other.bold; italic=other.italic; underline=other.underline;
		fontSize=other.fontSize;
		fontFamily=other.fontFamily;
		color=other.color;
		backgroundColor=other.backgroundColor;
		listType=other.listType;
		listDepth=other.listDepth;
		inListItem=other.inListItem;
		inLink=other.inLink;
	}
}
