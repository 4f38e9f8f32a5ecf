/*
 * Base for renderers that turn an HTML string into another output through callbacks. render parses
 * the markup with jsoup and walks it with a RenderVisitor, which calls the abstract start, end and
 * write hooks in document order and keeps a stack of TextStyle copies. A subclass reads
 * currentStyle() inside a hook to learn the formatting in force. The visitor reads and writes the
 * protected fields directly, so they are state shared with it for the length of one render call.
 */
package jp.or.solnonia.common.util.html;

import java.awt.Color;

import jp.or.solnonia.common.util.DebugStack;
import jp.or.solnonia.common.util.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public abstract class AbstractHtmlRenderer {
	
	protected final DebugStack stack = new DebugStack();
	/**
	 * Count of br elements seen since text was last written; RenderVisitor uses it to collapse
	 * runs of breaks and, when enabled, to turn one into a new page.
	 */
	protected int continuousBreaks = 0;
	protected boolean newPageEnabled = false;
	protected String currentHref = null;
	protected boolean textWritten = false;
	/**
	 * Set while a p element is open, so that a p starting inside another first ends the open
	 * paragraph.
	 */
	protected boolean inParagraph = false;

	public abstract void startParagraph();
	public abstract void endParagraph();

	public abstract void startList();
	public abstract void endList();
	public abstract void startListItem();
	public abstract void endListItem();

	public abstract void writeText(String text);
	public abstract void writeLineBreak();
	public abstract void writeImage(String imgPath, String styleI, 
			String styleII);

	public abstract void startNewPage();
	public abstract void finish();

	/**
	 * 直前に書き込み処理を行ったかを返します。
	 */
	public final boolean getTextWritten() {
		return textWritten;
	}

	/**
	 * スタックをクリアします。
	 */
	public final void reset() {
		// newPageEnabled and currentHref keep their values across a reset.
		stack.clear();
		continuousBreaks = 0;
		textWritten = false;
		inParagraph = false;
	}
	
	public final TextStyle currentStyle() {
		return (TextStyle) stack.peek();
	}

	public final void setNewPageEnabled(boolean bool) {
		newPageEnabled = bool;
	}

	/**
	 * HTML全体を処理します。
	 */
	public void render(String html) {
		
		// A null input returns at once, without reset or finish.
		if(html==null) return;
		
		reset();
		// Base style that every pushed copy starts from: no list, left-aligned, outside list
		// items.
		stack.push(new TextStyle());
		currentStyle().listType = ElementType.NONE;
		currentStyle().alignment = Alignment.LEFT;
		currentStyle().inListItem = false;

		Document doc = Jsoup.parse(html);
		doc.traverse(new RenderVisitor(this));
		finish();
	}

	/**
	 * スタイルを適用します。
	 */
	protected final void applyStyle(Element e) {

		String style = null;
		String attr = null;
		// Writes into the top style, so callers push a copy first; a style set here is reset to no
		// list type.
		currentStyle().listType = ElementType.NONE;

		if((style=e.attr("style"))!=null) {
			
			// Declarations are split on ';' and then ':', so 'text-align: Center; color: rgb(0, 0,
			// 0)' sets CENTER and passes 'rgb(0, 0, 0)' to TextUtils.parseRgbColor; a part without
			// a colon or an unknown property is skipped.
			for(final String stylePart : style.split(";")) {
				
				String[] styleDecl = stylePart.split(":");
				if(styleDecl.length>1) {
					if(styleDecl[0]!=null && styleDecl[1]!=null) {
						switch(styleDecl[0].trim()) {
						case "text-align":

							attr = styleDecl[1].trim();
							switch(attr.toLowerCase()) {
							case "left":
								currentStyle().alignment = Alignment.LEFT;
								break;
							case "right":
								currentStyle().alignment = Alignment.RIGHT;
								break;
							case "center":
								currentStyle().alignment = Alignment.CENTER;
								break;
							}

							break;
						case "background-color":
							attr = styleDecl[1].trim();
							if(attr!=null) {
								// Only rgb(...) notation is read; named or hex colours leave the
								// inherited colour in place.
								if(attr.startsWith("rgb")){
									Color c = TextUtils.parseRgbColor(attr);
									currentStyle().backgroundColor = c;
								}
							}
							break;
						case "color":
							attr = styleDecl[1].trim();
							if(attr!=null) {
								if(attr.startsWith("rgb")){
									Color c = TextUtils.parseRgbColor(attr);
									currentStyle().color = c;
								}
							}
							break;
						case "font-family":
							currentStyle().fontFamily = styleDecl[1].trim();
							break;
						}
					}
				}
			}
		}
	}
}
