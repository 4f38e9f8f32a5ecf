/*
 * Turns an HTML string into calls on abstract output hooks that each platform subclass implements.
 * render parses the string with Jsoup and walks it with HtmlVisitor, which reads and updates the
 * protected fields here. The visitor pushes and pops copies of HtmlStyle on styleStack, so the top
 * holds the style of the element being visited. The base style pushed by render has no list type,
 * left alignment and is not in a list item. flushLine is called once after the walk so whatever
 * the subclass still holds is written out.
 */
package jp.or.solnonia.common.util.html;

import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.CharTypes;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public abstract class HtmlRenderer {

	protected final ObjectStack styleStack=new ObjectStack();
	/**
	 * Counts consecutive br tails since the last non-blank text; HtmlVisitor resets it on text and
	 * uses it to choose between a line break and a page break.
	 */
	protected int breakCount = 0;
	/**
	 * When false, a third consecutive br gives a line break instead of newPage.
	 */
	protected boolean pageBreakEnabled=false;
	/**
	 * href of the most recently opened a element; it is not cleared when the link closes.
	 */
	protected String lastHref=null;
	protected boolean hasText=false;
	/**
	 * True from a p head until its tail, so a p that opens while another is still open can end
	 * that one first.
	 */
	protected boolean inParagraph=false;

	public final  boolean hasText(){return hasText;}
	
	/**
	 * pageBreakEnabled and lastHref are left as they were.
	 */
	public final void reset() {
		styleStack.reset();
		breakCount = 0;
		hasText = false;
		inParagraph=false;
	}

	public final HtmlStyle currentStyle() {
		return (HtmlStyle) styleStack.peek();
	}

	public final void setPageBreakEnabled(boolean b) {
		pageBreakEnabled=b;
	}
	
	/**
	 * Render an HTML string to basis strings at each implemented platform.
	 * @param htmlspec HTML-typed spec(s)
	 */
	public void render(String htmlspec) {
		if (htmlspec == null) {
			return;
		}
		// Empties the stack, so no style left from an earlier render survives below the new base
		// style.
		reset();
		styleStack.push(new HtmlStyle());
		currentStyle().listType=ListType.NONE;
		currentStyle().alignment=TextAlignment.Left;
		currentStyle().inListItem=false;
		Document doc = null;
		doc = Jsoup.parse(htmlspec);

		// traverse
		doc.traverse(new HtmlVisitor(this));

		flushLine();
	}

	/**
	 * Specify parameters for an element, which are set by an attribute "style"
	 * of an element.
	 *
	 * @param e element
	 */
	protected final void applyElementStyle(Element e) {
		// Changes the top style in place, so the caller must push a copy first, as HtmlVisitor
		// does for p, div and span.
		HtmlStyle style = this.currentStyle();
		// listType is cleared even when the element has no style attribute.
		style.listType=ListType.NONE;

		String styleAttr = e.attr("style");
		if ( styleAttr==null ) {
			return;
		}

		// Example: "color: rgb(1,2,3); text-align:Center" yields two declarations; names are
		// trimmed and matched case-sensitively, while the alignment value is lowercased, so Center
		// still sets TextAlignment.Center.
		String[] stylestrings = styleAttr.split(";");
		for (String stylestring : stylestrings) {
			String[] property = stylestring.split(":");
			if(property.length>1 && property[0]!=null && property[1]!=null ) {
				switch (property[0].trim()) {
					case "text-align" :
						switch(property[1].trim().toLowerCase()) {
							case "left" :
								style.alignment = TextAlignment.Left;
								break;
							case "right" :
								style.alignment = TextAlignment.Right;
								break;
							case "center" :
								style.alignment = TextAlignment.Center;
								break;
							default:
								break;
						}
						break;
					case "font-family" :
						String fontFamily=property[1].trim();
						style.fontFamily = fontFamily;
						break;
					case "color":
						String colorValue = property[1].trim();
						// Only rgb values are parsed; named or hex colors leave the inherited
						// color unchanged.
						if(colorValue != null && colorValue.startsWith("rgb") ) {
							java.awt.Color c;
							c = CharTypes.parseColor(colorValue);
							style.color = c;
						}
						break;
					case "background-color":
						String bgColorValue = property[1].trim();
						if(bgColorValue != null && bgColorValue.startsWith("rgb") ) {
							java.awt.Color c;
							c = CharTypes.parseColor(bgColorValue);
							style.backgroundColor = c;
						}
						break;
					default:
						break;
				}
			}
		}
	}
	
	
	public abstract void writeText(String text);
	public abstract void flushLine();
	public abstract void writeLineBreak();
	public abstract void startParagraph();
	public abstract void endParagraph();
	public abstract void startList();
	public abstract void endList();
	public abstract void startListItem();
	public abstract void endListItem();
	public abstract void writeImage(String src,String width, String pos);
	public abstract void newPage();
}
