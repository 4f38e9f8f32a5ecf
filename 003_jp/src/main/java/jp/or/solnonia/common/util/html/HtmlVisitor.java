/*
 * Translates a Jsoup node walk into calls on an HtmlRenderer. head writes non-blank text and
 * handles the opening of known tags, and tail handles their closing. For each tag that pushes a
 * copy of the current style in head, tail pops it, so the depth of styleStack follows element
 * nesting. br acts only in tail, where it counts consecutive breaks; written text resets that
 * count.
 */
package jp.or.solnonia.common.util.html;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.util.CharTypes;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

final class HtmlVisitor implements NodeVisitor {

	private HtmlRenderer renderer=null;
	
	HtmlVisitor(HtmlRenderer r) {
		renderer=r;
	}
	
	@Override
	public final void head(Node n, int i) {
		// Text, other non-element nodes and the document root stop here; element children of the
		// root still reach the switch below.
		if ( !(n instanceof Element) || n.nodeName().equals("#document")) {
			TextNode ntn;

			if(n instanceof TextNode && (ntn=(TextNode)n) != null) {
				String text=ntn.getWholeText();
				if(text == null) {
					return;
				}
				// Text that is only whitespace, such as the newline and indent between tags,
				// becomes empty and is skipped, so it neither writes nor resets breakCount; any
				// other text is written with its leading and trailing spaces.
				text=text.replaceAll("^\\s+$", "");
				text=text.replaceAll("^(\\r|\\n)+$","");
				if( !text.equals("") ) {
					renderer.breakCount=0;
					renderer.writeText(text);
					renderer.hasText=true;
				}
			} 
			return;
		}

		Element elem = (Element) n;
			
		// Tags not listed here, br included, push nothing, and tail pops nothing for them, which
		// keeps the stack balanced.
		switch (n.nodeName().toLowerCase()) {
			case ("a"):
				renderer.styleStack.push(new HtmlStyle(renderer.currentStyle()));
				// lastHref keeps this value after the link closes; the style copy holds it only
				// until tail.
				renderer.lastHref = elem.attr("href");
				renderer.currentStyle().isLink = true;
				renderer.currentStyle().linkHref = renderer.lastHref;
				break;
			case ("img"):
				String src = elem.attr("src");
				// Jsoup attr returns an empty string for a missing attribute, so this push always
				// happens and matches the unconditional pop in tail.
				if (src != null) {
					renderer.styleStack.push(new HtmlStyle(renderer.currentStyle()));

					if(src.startsWith("file:")){
						String converted=src.replace("file:///","");
						// Strips the single-slash form file:/ that the first replace leaves
						// untouched.
						converted=converted.replace("file:/","");
						if(converted != null) {
							if( ! FileHelper.fileExists(converted) ) {
								String decoded=null;
								if( (decoded = CharTypes.decodeUri(converted)) != null) {
									AppEnvironment.logDebug("Decoded path from URI(Type I):"+decoded, 1);
									converted = decoded;
								}
							}
							src = converted;
						}
					}
					String iwidth = null;
					String ifloat = null;
					String istyle = elem.attr("style");
					if (istyle != null) {
						// Only width and float are read, as trimmed raw strings such as 50% or
						// left, and passed to writeImage as width and position; each stays null
						// when absent.
						for (String val : istyle.split(";") ) {
							String [] pv = val.split(":");
							if(pv.length>1 && pv[0]!=null && pv[1]!=null){
								String prop = pv[0].trim();
								AppEnvironment.logDebug("style: "+prop+"="+pv[1], 1);
								switch (prop) {
									case "width" : 
										iwidth = pv[1].trim();
										break;
									case "float" : 
										ifloat = pv[1].trim();
										break;
									default:
										break;
								}
							}
						}
					}
					AppEnvironment.logDebug("Image:src: "+src, 1);
					renderer.writeImage(src, iwidth, ifloat);
				}
				break;
			case ("p"):
				// Ends and pops an open paragraph first, so at most one paragraph is open at a
				// time.
				if(renderer.inParagraph) {
					renderer.endParagraph();
					renderer.styleStack.pop();
				}
				renderer.inParagraph=true;
				renderer.styleStack.push(new HtmlStyle(renderer.currentStyle()));
				renderer.applyElementStyle(elem);
				renderer.startParagraph();
				break;
			case ("div"):
				renderer.styleStack.push(new HtmlStyle(renderer.currentStyle()));
				renderer.applyElementStyle(elem);
				break;
			case ("span"):
				renderer.styleStack.push(new HtmlStyle(renderer.currentStyle()));
				renderer.applyElementStyle(elem);
				break;
			case ("b"):
				renderer.styleStack.push(new HtmlStyle(renderer.currentStyle()));
				renderer.currentStyle().bold=true;
				break;
			case ("i"):
				renderer.styleStack.push(new HtmlStyle(renderer.currentStyle()));
				renderer.currentStyle().italic=true;
				break;
			case ("u"):
				renderer.styleStack.push(new HtmlStyle(renderer.currentStyle()));
				renderer.currentStyle().underline=true;
				break;
			case ("ul"):
				renderer.styleStack.push(new HtmlStyle(renderer.currentStyle()));
				renderer.currentStyle().listType=ListType.UNORDERED;
				// listLevel counts nesting: a ul inside an ol is level 2 in the inner copy and
				// drops back to 1 when that copy is popped.
				renderer.currentStyle().listLevel++;
				renderer.startList();
				break;
			case ("ol"):
				renderer.styleStack.push(new HtmlStyle(renderer.currentStyle()));
				renderer.currentStyle().listType=ListType.ORDERED;
				renderer.currentStyle().listLevel++;
				renderer.startList();
				break;
			case ("li"):
				renderer.styleStack.push(new HtmlStyle(renderer.currentStyle()));
				renderer.currentStyle().inListItem=true;
				renderer.startListItem();
				break;
			case ("br"):
				break;
			default:
				break;
		}
	}

	@Override
	public final void tail(Node n, int i) {
		if ( !(n instanceof Element) || n.nodeName().equals("#document")) {
			return;
		}

		switch (n.nodeName().toLowerCase()) {
			case ("a"):
				// These resets touch the copy that is popped next, so the outer style keeps its
				// own link state.
				renderer.currentStyle().isLink = false;
				renderer.currentStyle().linkHref = null;
				renderer.styleStack.pop();
				break;
			case ("p"):
				// The guard skips a p whose paragraph was already ended by a later p head,
				// avoiding a second endParagraph and an extra pop.
				if(renderer.inParagraph) {
					renderer.endParagraph();
					renderer.styleStack.pop();
					renderer.inParagraph=false;
				}
				break;
			case ("img"):
				renderer.styleStack.pop();
				break;
			case ("div"):
				renderer.styleStack.pop();
				break;
			case ("span"):
				renderer.styleStack.pop();
				break;
			case ("b"):
				renderer.styleStack.pop();
				break;
			case ("i"):
				renderer.styleStack.pop();
				break;
			case ("u"):
				renderer.styleStack.pop();
				break;
			case ("ul"):
				// endList runs before the pop, so the renderer still sees the list's own style.
				renderer.endList();
				renderer.styleStack.pop();
				break;
			case ("ol"):
				renderer.endList();
				renderer.styleStack.pop();
				break;
			case ("li"):
				renderer.endListItem();
				renderer.styleStack.pop();
				break;
			case ("br"):
				AppEnvironment.logDebug("CRContinuousCount: "+renderer.breakCount, 1);
				// Trace with page breaks on: the first br writes a line break (count 1), the
				// second another (count 2), the third calls newPage and resets, then the increment
				// leaves 1. With page breaks off the count keeps rising and every later br is a
				// line break.
				if(renderer.breakCount > 0) {
					if(renderer.breakCount == 2) {
						// the third consecutive BR breaks the page.
						if(! renderer.pageBreakEnabled ) {
							// if page-breaking disabled, substitute to line break.
							renderer.writeLineBreak();
							AppEnvironment.logDebug("write Break(new page disabled).", 1);
						} else {
							// do page-breaking.
							renderer.newPage();
							AppEnvironment.logDebug("newPage.", 1);
							renderer.breakCount=0;
						}
					} else {
						// a following line break.
						renderer.writeLineBreak();
					}
				} else {
					// first break.
					renderer.writeLineBreak();
					AppEnvironment.logDebug("write Break.", 1);
				}
				renderer.breakCount++;
				break;
			default:
				break;
		}
	}

}
