/*
 * Turns a jsoup traversal into calls on an AbstractHtmlRenderer: head handles each node on entry
 * and tail handles it after its children. For formatting elements head pushes a copy of the
 * current TextStyle and adjusts it, and tail pops it; list, list item and paragraph elements also
 * fire the matching start and end hooks. Non-blank text goes to writeText and img to writeImage,
 * while br is handled only in tail, where runs of breaks are counted.
 */
package jp.or.solnonia.common.util.html;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.util.TextUtils;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

final class RenderVisitor implements NodeVisitor {
	private AbstractHtmlRenderer renderer;

	RenderVisitor(final AbstractHtmlRenderer r) {
		renderer = r;
	}

	/**
	 * まず最初に実行されるイベントです。
	 * @param node ステップ中に訪問されたノード
	 * @param depth ルートノードからの距離
	 */
	@Override
	public final void head(final Node node, final int depth) {

		if(node instanceof Element) {

			// The document root is skipped, so no style is pushed for it.
			if(node.nodeName().equals("#document")) return;

			@SuppressWarnings("unused")
			String attr = null;

			final Element e = (Element) node;
			final String nodeName = e.nodeName().toLowerCase();
			switch(nodeName) {

			case "br":
				// 無視
				break;

			case "b":
				// Each formatting tag changes only its pushed copy, so nested tags inherit the
				// outer formatting and the closing pop restores it.
				renderer.stack.push(new TextStyle(renderer.currentStyle()));
				renderer.currentStyle().bold = true;
				break;

			case "a":
				renderer.stack.push(new TextStyle(renderer.currentStyle()));
				renderer.currentHref = e.attr("href");
				renderer.currentStyle().inLink = true;
				renderer.currentStyle().linkHref = renderer.currentHref;
				break;

			case "u":
				renderer.stack.push(new TextStyle(renderer.currentStyle()));
				renderer.currentStyle().underline = true;
				break;

			case "i":
				renderer.stack.push(new TextStyle(renderer.currentStyle()));
				renderer.currentStyle().italic = true;
				break;

			case "li":
				renderer.stack.push(new TextStyle(renderer.currentStyle()));
				renderer.currentStyle().inListItem = true;
				renderer.startListItem();
				break;

			case "ol":
				renderer.stack.push(new TextStyle(renderer.currentStyle()));
				renderer.currentStyle().listType = ElementType.ORDERED;
				// Depth rises on the copy, so a ul inside an ol has depth 2 and drops back when it
				// closes.
				renderer.currentStyle().listDepth++;
				renderer.startList();
				break;

			case "ul":
				renderer.stack.push(new TextStyle(renderer.currentStyle()));
				renderer.currentStyle().listType = ElementType.UNORDERED;
				renderer.currentStyle().listDepth++;
				renderer.startList();
				break;

			case "span":
				renderer.stack.push(new TextStyle(renderer.currentStyle()));
				renderer.applyStyle(e);
				break;

			case "p":
				
				// A p opened while another is open first ends and pops the open one; the single
				// flag then makes the outer p's tail do nothing, which keeps pushes and pops
				// balanced.
				if(renderer.inParagraph) {
					renderer.endParagraph();
					renderer.stack.pop();
				}

				renderer.inParagraph = true;
				renderer.stack.push(new TextStyle(renderer.currentStyle()));
				renderer.applyStyle(e);
				renderer.startParagraph();

				break;
			case "div":
				renderer.stack.push(new TextStyle(renderer.currentStyle()));
				renderer.applyStyle(e);
				break;

			case "img":
				String src = null;
				if((src=e.attr("src"))!=null) {

					renderer.stack.push(new TextStyle(renderer.currentStyle()));
					
					String floatStyle = null;
					String decoded = null;
					
					if(src.startsWith("file:")) {
						String w = src.replace("file:///", "");
						src = w.replace("file:/", "");
						if(src!=null && !FileUtils.exists2(src)) {
							decoded = TextUtils.urlDecode(src);
							if(decoded!=null) {
								src = decoded;
								AppEnvironment.logDebugAt(
										"Decoded path from URI(Type I):"
										+decoded, 1);
							}
						}
					}
					
					String widthStyle = null;
					// Only width and float are read; 'width: 120px; float: left' passes '120px'
					// and 'left' to writeImage.
					if((attr=e.attr("style"))!=null) {
						for(final String stylePart : attr.split(";")) {
							String[] styleDecl = stylePart.split(":");
							if(styleDecl.length>1) {
								if(styleDecl[0]!=null && styleDecl[1]!=null) {
									AppEnvironment.logDebugAt(
											"style: "+styleDecl[0].trim()
											+"="+styleDecl[1], 1);
									switch(styleDecl[0].trim()) {
									case "width":
										widthStyle = styleDecl[1].trim();
										break;
									case "float":
										floatStyle = styleDecl[1].trim();
										break;
									}
								}
							}
						}
					}

					AppEnvironment.logDebugAt("Image:src: "+src, 1);
					renderer.writeImage(src, widthStyle, floatStyle);
				}
				break;
			}

		} else {

			if(node instanceof TextNode) {

				String str=((TextNode)node).getWholeText();
				if(str!=null) {
					// Text made only of whitespace, such as indentation between tags, is dropped;
					// other text is passed untrimmed and restarts the break count.
					String str1 = str.replaceAll("^\\s+$", "");
					String str2 = str1.replaceAll("^(\\r|\\n)+$", "");
					if(!str2.equals("")) {
						renderer.continuousBreaks = 0;
						renderer.writeText(str2);
						renderer.textWritten = true;
					}
				}
			}
		}
	}

	/**
	 * 子ノードがすべて処理された後に呼び出されるイベントです。
	 * @param node ステップ中に訪問されたノード
	 * @param depth ルートノードからの距離
	 */
	@Override
	public final void tail(final Node node, final int depth) {

		if(node instanceof Element) {
			if(node.nodeName().equals("#document")) return;

			final Element e = (Element) node;
			final String nodeName = e.nodeName().toLowerCase();

			switch(nodeName) {

			case "br":

				AppEnvironment.logDebugAt("CRContinuousCount: "+renderer.continuousBreaks, 1);
				// For consecutive br after text, the first writes a line break and the second
				// writes nothing. The third starts a new page when enabled, resetting the count to
				// 1, or otherwise writes a break, after which further breaks write nothing until
				// text arrives.
				if(renderer.continuousBreaks>0) {
					if(renderer.continuousBreaks==2) {
						if(renderer.newPageEnabled) {
							renderer.startNewPage();
							AppEnvironment.logDebugAt("newPage.", 1);
							renderer.continuousBreaks = 0;
						} else {
							renderer.writeLineBreak();
							AppEnvironment.logDebugAt("write Break(new page disabled).", 1);
						}
					}
				} else {
					renderer.writeLineBreak();
					AppEnvironment.logDebugAt("write Break.", 1);
				}
				renderer.continuousBreaks++;
				break;

			case "b":
				renderer.stack.pop();
				break;

			case "a":
				// Link flags are cleared on the link's own copy just before it is popped;
				// currentHref keeps the last href.
				renderer.currentStyle().inLink = false;
				renderer.currentStyle().linkHref = null;
				renderer.stack.pop();
				break;

			case "u":
				renderer.stack.pop();
				break;

			case "i":
				renderer.stack.pop();
				break;

			case "span":
				renderer.stack.pop();
				break;

			case "div":
				renderer.stack.pop();
				break;
				
			case "img":
				renderer.stack.pop();
				break;

			case "li":
				renderer.endListItem();
				renderer.stack.pop();
				break;

			case "ol":
				renderer.endList();
				renderer.stack.pop();
				break;

			case "ul":
				renderer.endList();
				renderer.stack.pop();
				break;

			case "p":
				
				// Skipped when a nested p already ended this paragraph in head.
				if(renderer.inParagraph) {
					renderer.endParagraph();
					renderer.stack.pop();
					renderer.inParagraph = false;
				}
				
				break;
			}
		}
	}
}
