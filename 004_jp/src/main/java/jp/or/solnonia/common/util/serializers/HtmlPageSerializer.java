/*
 * Builds a complete HTML page from a view tree. A layout walk calls acceptNode for each node,
 * which appends headings, bodies, link markers and index entries to the inherited output and index
 * buffers. buildPage then wraps that output either in a fixed XHTML skeleton or in a template
 * file. Settings are loaded by setContext; without it the field defaults apply. Cross-references
 * are written during the walk as _LNK[id][label] markers and resolved afterwards, once
 * visitedNodes knows which targets were output, and the _INDEX[] placeholder finally receives the
 * collected table of contents.
 */
package jp.or.solnonia.common.util.serializers;

import java.awt.Dimension;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.layout.NodeIndex;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;
import jp.or.solnonia.common.util.treemodel.AttributeMap;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;

public final class HtmlPageSerializer extends TreeTextSerializer {
	
	/**
	 * Looked up once, at class load, from the application settings store, and used only to
	 * localize the product-site link in the page footer.
	 */
	private static TWMUIMessageShell productSiteLabel =
			AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Help/ProductSite/");
	
	//==========================================================================
	// Holding data
	//==========================================================================
	private boolean embedStyleSheet = false;
	/**
	 * buildPage may overwrite this with the default stylesheet path when the configured file is
	 * missing or lacks a .css suffix, and the replacement stays for later calls.
	 */
	private String styleSheetPath = null;
	private boolean useTemplate = false;
	private String templatePath = null;
	/**
	 * Marker strings inside the template that the page body and the index replace. Only the first
	 * occurrence of each is replaced, matched literally.
	 */
	private String toBeReplacedToBodyStr = null;
	private String toBeReplacedToIndexStr = null;
	private boolean embedImageThumb = false;
	/**
	 * With embedImageThumb on, images wider than this many pixels are shown at this width. At 0,
	 * any image of positive width qualifies.
	 */
	private int imgThumbMinWidth = 0;
	private boolean headingOption = false;
	/**
	 * Heading level used for depth 0 when headingOption is on; the index title uses one level
	 * deeper.
	 */
	private int headingLevelStart = 1;
	
	public HtmlPageSerializer() {
		super.reset();
	}
	
	@Override
	public final void reset() {
		super.reset();
		
		return;
	}
	
	//==========================================================================
	// Configuration getter
	//==========================================================================
	@Override
	public final void setContext(Shell shell){
		// Reads three config groups under /MediaSpecific/HTML, each in its own try. A
		// ConfigException in one group is printed, the remaining groups still load, and fields
		// read before the failure keep their new values.
		String keyValue = "", iniPath = "";
		int valueInt = 0;
		boolean isActive = false;
		
		try {
			shell.changeDirectory("/MediaSpecific/HTML");
			//HTMLSerializer related config
			keyValue = "EmbedStyleSheet";
			iniPath = ".";
			isActive = shell.getBoolAttribute(iniPath,null, keyValue);
			embedStyleSheet = isActive;
			
			keyValue = "StyleSheetPath";
			styleSheetPath = shell.getText(keyValue);
			
			keyValue = "UseTemplate";
			iniPath = ".";
			isActive = shell.getBoolAttribute(iniPath,null, keyValue);
			useTemplate = isActive;
			// The two marker strings are read from entries nested under the TemplatePath entry.
			keyValue = "./TemplatePath";
			templatePath = shell.getText(keyValue);
			keyValue = "./TemplatePath/ToBeReplacedToBodyStr";
			toBeReplacedToBodyStr = shell.getText(keyValue);
			keyValue = "./TemplatePath/ToBeReplacedToIndexStr";
			toBeReplacedToIndexStr = shell.getText(keyValue);
		} catch(ConfigException ce) {
			ce.printStackTrace();
		}
		try {
			//HTMLSerializer::IMG related config
			shell.changeDirectory("/MediaSpecific/HTML/IMG");
			
			keyValue = "EmbedImageThumb";
			iniPath = ".";
			isActive = shell.getBoolAttribute(iniPath, null, keyValue);
			embedImageThumb = isActive;
			
			keyValue = "CreateImgThumbMinTh";
			iniPath = ".";
			valueInt = shell.getIntValue(iniPath, keyValue);
			// -1 is treated as "no value", so the threshold keeps its previous value (0
			// initially).
			if(valueInt != -1) {
				imgThumbMinWidth = valueInt;
			}
		} catch(ConfigException ce) {
			ce.printStackTrace();
		}
		try {
			//HTMLSerializer::Heading related config
			shell.changeDirectory("/MediaSpecific/HTML/Heading");
			
			keyValue = "HeadingOption";
			iniPath = ".";
			isActive = shell.getBoolAttribute(iniPath, null, keyValue);
			headingOption = isActive;
			
			keyValue = "HeadingLevelStartsFrom";
			iniPath = ".";
			valueInt = shell.getIntValue(iniPath, keyValue);
			// Same -1 sentinel: the start level stays at its previous value (1 initially).
			if(valueInt != -1) {
				headingLevelStart = valueInt;
			}
		} catch(ConfigException ce) {
			ce.printStackTrace();
		}
		return;
	}
	
	//==========================================================================
	// Tree visitor
	//==========================================================================
	@Override
	public final String nameOf(TWMUIViewTreeElemIntf root) {
		// The result is the full HTML page from buildPage, not a name.
		return buildPage(root);
	}
	
	//==========================================================================
	// Serialize
	//==========================================================================
	private synchronized final String buildPage(TWMUIViewTreeElemIntf root) {
		dedupOnly = true;
		// The walk fills output and indexBuffer through acceptNode and the level callbacks.
		// Everything after this line post-processes that text.
		layout(root, 0);
		
		TWMNode v = (TWMNode)root.getUserObject();
		String title = v.getName();
		
		//STEP1 ... readfile (template)
		String template = "";
		StringBuilder styleSheetSb = new StringBuilder();
		
		StringBuilder page = new StringBuilder();
		if(useTemplate) {
			if(templatePath != null) {
				template = FileHelper.readFile(templatePath);
			}
			
			//テンプレートが読めなかった場合の予備策
			if(template == null || templatePath == null) {
				// Fallback template built from the two markers with a rule between them, so the
				// later literal replacements still find their targets.
				template = toBeReplacedToIndexStr + "<hr>" + toBeReplacedToBodyStr;
			}
		} else {
			// No template
			page.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\">");
			// Without a template the head is opened here and closed later, after the stylesheet
			// markup.
			page.append("<HEAD>");
			page.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
			page.append("<TITLE>");
			if(title != null) {
				page.append(Entities.escape(title));
			}
			page.append("</TITLE>");
		}
		
		//STEP2 ... readfile (css)
		if(styleSheetPath != null) {
			// Falls back to the bundled default.css when the file is absent or not a .css file.
			// The default itself is checked for existence only in the embed branch.
			if(!FileHelper.fileExists(styleSheetPath) || !styleSheetPath.endsWith(".css")) {
				styleSheetPath = AppEnvironment.getSystemConfigHome() + "templates/html/css/default.css";
				AppEnvironment.logDebug("!! styleSheetPath is not valid. also fail to use default.(" + styleSheetPath + ")", 1);
			}
			
			if(embedStyleSheet) {
				if(FileHelper.fileExists(styleSheetPath)) {
					AppEnvironment.logDebug(" embed stylesheet(" + styleSheetPath + ") to HTML.", 1);
					String css = FileHelper.readFile(styleSheetPath);
					if(css != null) {
						// Body blocks are written as div elements with class slvN, so selectors
						// aimed at p.slv are renamed to match them.
						String css2 = css.replaceAll("p.slv", "div.slv"); //p.slv を div.slv に置き換える
						styleSheetSb.append("\n");
						styleSheetSb.append("<style type=\"text/css\">");
						styleSheetSb.append(css2);
						styleSheetSb.append("</style>");
						styleSheetSb.append("\n\n");
					}
				} else {
					AppEnvironment.logDebug("!! styleSheetPath is not valid. use default.(" + styleSheetPath + ")", 1);
				}
			} else {
				// When not embedding, the possibly defaulted path is referenced in a link tag.
				styleSheetSb.append("<link rel=\"stylesheet\" href=\"" + styleSheetPath + "\" type=\"text/css\" />");
			}
		}
		
		
		// STEP2' ... build page content
		if(useTemplate) {
			// In template mode the page text is just the walked output, which STEP4 splices into
			// the template.
			page.append(getOutput());
		} else {
			page.append(styleSheetSb);
			page.append("</HEAD>");
			page.append("<BODY>");
			
			page.append(getOutput());
			
			page.append("</BODY>");
			
			if(footer != null) {
				page.append("<div align=\"right\" >" + footer + "</div>");
			}
			
			page.append("<hr>");
			page.append("<div align=\"right\"><font size=\"-5\" >Generated by <a href=\""
							+ productSiteLabel.localize("https://software-maker.example/products/s4s/treeviews/", "URL")
					+ "\" >S4S TreeViews</a></font></div>");
			
			page.append("</HTML>");
		}
		String html = page.toString();
		
		//STEP3 ... _LNK replace
			//Linked Label-ref / Vertex ref.
		Pattern replacePattern = Pattern.compile("_LNK\\[(.+?)\\]\\[(.*?)\\]");
		// Markers look like _LNK[id][label]. The lazy id group stops at the first ], and the label
		// group may be empty, as acceptNode writes when a link has no label. Ids resolve through
		// the property map of the tree bound as Main; without that binding the markers are left in
		// the page.
		TWMUIElemMapIntf tree = drawContext.getBinding("Main");
		if(tree != null) {
			Map<String,TWMNode> idNodeMap = tree.getProps();
			Matcher m = replacePattern.matcher(html);
			// Each pass rewrites the leftmost remaining marker with replaceFirst and then builds a
			// new matcher over the new string, so the loop ends when no marker is left. Example:
			// _LNK[42][(see)] with a visited target becomes a line break, the reference label, an
			// arrow, an anchor to #42 showing section head and name, then (see). With an unvisited
			// or unknown target it becomes empty.
			while(m.find()) {
				String id = m.group(1);
				String lname = m.group(2);
				TWMNode target = idNodeMap.get(id);
				
				AppEnvironment.logDebug("_lnk id=" + id +
											", label=" + lname, 1);
				
				if(target != null) {
					// Only nodes that acceptNode recorded get a link. Skipped checked nodes and
					// ignored directories have no anchor in the page.
					if(visitedNodes.contains(target)) {
						TWMUIViewTreeElemIntf targetElem = (TWMUIViewTreeElemIntf)target.getViewElement();
						// When section numbering ran, acceptNode stored the numbered heading text,
						// without the title, in this label, so the link reads number and then
						// name.
						String sectionHead = targetElem.getLabel();
						AppEnvironment.logDebug("sectionHead=" + sectionHead, 1);
						if(sectionHead == null) {
							sectionHead = "";
						}
						sectionHead = Entities.escape(sectionHead);
						String targetLabel = Entities.escape(String.valueOf(target.getName()));
						
						String rs = "";
						// Japanese output uses corner brackets and a right arrow; any other
						// language uses -> and square brackets.
						if(AppEnvironment.getLanguage().equals("ja")) {
							rs = "<br>[" + referenceLabel + "]\u2192 \u300C<a href=\"#" + target.getId() + "\">"
									+ sectionHead + " " + targetLabel + "</a>\u300D" + lname;
						} else {
							rs = "<br>[" + referenceLabel + "]-> [<a href=\"#" + target.getId()
									+ "\">" + sectionHead + " " + targetLabel + "</a>]" + lname;
						}
						
						// quoteReplacement keeps $ and \ in names or labels from being read as
						// group references.
						html = m.replaceFirst(Matcher.quoteReplacement(rs));
						AppEnvironment.logDebug("embeded ref:[" + rs + "]", 1);
					} else {
						html = m.replaceFirst(""); //link target was not output
					}
				} else {
					html = m.replaceFirst(""); //link target not found
				}
				// rescan the updated page
				m = replacePattern.matcher(html);
			}
		}
		
		//STEP4 ... replace TOC, content
		if(useTemplate) { //templateで組み立てる場合
			// The body marker is matched literally through \Q...\E, and the page is quoted as the
			// replacement so $ or \ in the content survive.
			html = template.replaceFirst("\\Q" + toBeReplacedToBodyStr + "\\E", Matcher.quoteReplacement(html));
		}
		
		String indexHtml = "";
		if(outputIndex) {
			if(headingOption) {
				// Example: with start level 1 the index title is H2, the same level as depth-1
				// sections. Without headingOption it is always H2.
				int indexLevel = headingLevelStart + 1;
				indexBuffer.insert(0, "<H" + indexLevel + ">" + indexLabel + "</H" + indexLevel + ">"
									+ "<br>\n\n");
			} else {
				indexBuffer.insert(0, "<H2>" + indexLabel + "</H2>" + "<br>\n\n");
			}
			indexBuffer.append("<br><br>\n\n");
			
			indexHtml = indexBuffer.toString();
		}
		
		if(useTemplate) {
			// In template mode the _INDEX[] placeholder is dropped and the index goes to the
			// template's own marker. Otherwise _INDEX[] itself receives the index, or an empty
			// string when outputIndex is off.
			html = html.replaceFirst("_INDEX\\[\\]", "");
			
			if(outputIndex && useTemplate && !sectionNumbering) {
				// The li-style entries written in this mode need an enclosing list.
				indexHtml = "<ul>" + indexHtml + "</ul>";
			}
			html = html.replaceFirst("\\Q" + toBeReplacedToIndexStr + "\\E", Matcher.quoteReplacement(indexHtml));
		} else {
			html = html.replaceFirst("_INDEX\\[\\]", Matcher.quoteReplacement(indexHtml));
		}
		return html;
	}
	
	@Override
	public final boolean acceptNode(TWMUIViewTreeElemIntf run, int depth) {
		// Checked nodes are skipped unless comment-tree output is on, and they are never added to
		// visitedNodes.
		if(!outputCommentTree && run.isChecked()) {
			return true;
		}
		
		//STEP1. Level check
		String indent = indentFor(depth);
		// Example: depth 2 gives H3 by default, or H4 with headingOption and start level 2.
		// Anything past 9 is clamped to 9.
		int level = depth + 1; //standard = 1~n(sub)
		if(headingOption) {
			level = headingLevelStart + depth;
		}
		if(level > 9) {
			level = 9; //H9 が上限
		}
		
		//STEP1'. Cast Tree Node Model
		TWMNode v = (TWMNode)run.getUserObject();
		String label = v.getName();
		String body = v.getText();
		if(v.isDirectory()) {
			DataDirNode dir = (DataDirNode)v;
			// Returns before the node is recorded as visited, so links to an ignored directory are
			// stripped in buildPage.
			if(dir.isIgnoreInSerialize()) {
				return false;
			}
		}
		
		// buildPage consults this set to decide which _LNK targets exist in the page.
		visitedNodes.add((TWMNode)run.getUserObject());
		
		//STEP2. タイトル出力 & インデックス構築
			//STEP2-1. 節タイトル構築(H1...H9の見出し)
		if(label != null && !label.equals("")) {
			DataDirNode parent = v.getParent();
			
			//STEP2-1-1. 節タイトルを節番号と共に組み立てる
			int childCount = 0;
			// The count includes this node, so an only child (childCount 1) is never numbered.
			if(parent != null) {
				TWMNode[] children = parent.toChildArray();
				childCount = children.length;
			}
			
			String mappedText = null;
			// sectionTitles holds per-depth heading formats; depths outside 0 to 9 get none and
			// fall back to the plain title.
			if(depth >= 0 && depth < 10) {
				mappedText = sectionTitles[depth];
			}
			
			String sectionHead = "";
			
			boolean isContentBodySn = false;
			if(v.isDirectory()) {
				DataDirNode dir = (DataDirNode)v;
				isContentBodySn = dir.isTreatAsContentBody();
				if(isContentBodySn) {
					AppEnvironment.logDebug("Disabled SN as section body: " + v.getName(), 1);
				}
			}
			
			boolean noSecNumWithTitle = v.getBoolAttribute("System.Serialize", "NoSecNumWithTitle");
			// Plain escaped title when the node opts out, numbering is off, no format exists for
			// the depth, the node has no siblings, or it is a directory treated as content body.
			if(noSecNumWithTitle || !sectionNumbering || mappedText == null || (childCount == 1) || isContentBodySn) {
				sectionHead = Entities.escape(label);
			} else { //sectionNumbering
				
				// In the format, ${TITLE} is kept for the second pass, and ${SN_k} for k from 1 to
				// 9 becomes the 1-based child index of the k-th pathStack entry. SN_C and
				// unparsable or out-of-range numbers become empty. Example: '${SN_1}.${SN_2}
				// ${TITLE}' with path child indexes 0 and 2 gives '1.3 ' here and '1.3 Name' after
				// the second pass.
				String targetPtn = "\\$\\{(.+?)\\}";
				String targetPtnLoop = "SN_(.+)";
				String buffer = mappedText;
				Pattern targetStrPattern = Pattern.compile(targetPtn);
				Pattern targetStrPatternLoop = Pattern.compile(targetPtnLoop);
				Matcher m1 = targetStrPattern.matcher(mappedText);
				while(m1.find()) {
					String ref = m1.group(1);
					switch(ref) {
					case "TITLE":
						break;
					case "INDENT":
						buffer = m1.replaceFirst("");
						m1 = targetStrPattern.matcher(buffer);
						break;
					default:
						if(ref.startsWith("SN_")) {
							Matcher m2 = targetStrPatternLoop.matcher(ref);
							
							String number = "";
							if(m2.find()) {
								String sectionNumber = m2.group(1);
								if(!sectionNumber.equals("C")) {
									int n = CharTypes.stringToInt(sectionNumber);
									if(n != -1) {
										if(n > 0 && n < 10) {
											n--; //n = n - 1
											
											NodeIndex nodeIndex = (NodeIndex)pathStack.get(n);
											number = Integer.toString(nodeIndex.childIndex + 1);
										}
									}
								}
							}
							// The whole token is replaced by the number. Matching then restarts on
							// the new string, because the old matcher's offsets no longer apply.
							buffer = buffer.substring(0, m1.start()) + number + buffer.substring(m1.end());
							
							m1 = targetStrPattern.matcher(buffer);
						}
						break;
					}
				}
				sectionHead = buffer.replace("${TITLE}", "");
				
				// The view element keeps the numbered text without the title, which buildPage
				// reads back when it builds cross-reference links.
				TWMUIViewTreeElemIntf viewElem = (TWMUIViewTreeElemIntf)v.getViewElement();
				if(viewElem != null) {
					if(isContentBodySn) {
						viewElem.setLabel("");
					} else {
						viewElem.setLabel(sectionHead);
					}
				}
				
				AppEnvironment.logDebug("sectionHeadResult=[" + sectionHead + "]", 1);
				
				//第二パス: ${TITLE}の挿入
				m1 = targetStrPattern.matcher(buffer);
				// Second pass: each ${TITLE} gets the escaped label, quoted so $ or \ in it stay
				// literal.
				while(m1.find()) {
					String ref = m1.group(1);
					switch(ref) {
					case "TITLE":
						buffer = m1.replaceFirst(Matcher.quoteReplacement(Entities.escape(label)));
						break;
					default:
						break;
					}
				}
				sectionHead = buffer;
			}
			
			//STEP2-1-2. タイトル出力
			this.output.append("<H" + level + " name=\"" + v.getId() + "\">");
			this.output.append("<a name=\"" + v.getId() + "\">");
			this.output.append(sectionHead + "</a>\n\n");
			this.output.append("</H" + level + ">");
			
			//STEP2-2. インデックス記録
			if(depth < indexDepth && depth > 0) {
				// Only depths from 1 up to indexDepth-1 are indexed, so the root title never is.
				// The template-without-numbering style uses li items; the other style uses anchors
				// with class sidxlvN, each followed by a line break.
				if(useTemplate && !sectionNumbering) {
					indexBuffer.append("<li><a href=\"#" + v.getId() + "\">");
				} else {
					indexBuffer.append("<a class=\"sidxlv" + level + "\" href=\"#" + v.getId() + "\">"); //for Template/CSS 2
				}
				indexBuffer.append(sectionHead + "\n");
				indexBuffer.append("</a>");
				
				if(useTemplate && !sectionNumbering) {
					indexBuffer.append("</li>");
				}
				
				indexBuffer.append("<br>");
			}
		} else {
			this.output.append("\n");
		}
		
		//STEP2' ... タスク情報出力
		if(outputTaskInfo) {
			// The task prefix becomes part of the body, so it is escaped and link-replaced along
			// with it.
			body = prependNodePrefix(body, v);
		}
		
		//STEP3 =URLまたは画像=
		String imgLink = null;
		// A URL link takes priority; the file link is used, rewritten and possibly shown as an
		// image only when there is none.
		String urlLinkPath = DataDirNode.getUrlLink(v);
		String urlLinkPathQuoted = null;
		String linkHtml = null;
		if(urlLinkPath == null) {
			String linkPath = DataDirNode.getFileLink(v);
			String textFileRelLinkPath = linkPath;
			
			//STEP3-1. ベースパスが指定されている結合ツリーの場合
			if(sourceUrl != null && outputUrl != null) {
				AppEnvironment.logDebug("mapFileDirPath=" + sourceUrl + ", exportFileDirPath=" + outputUrl, 1);
				
				// When the source and export locations differ, the file link is rewritten by
				// resolveLinkPath using both.
				if(!sourceUrl.equals(outputUrl)) {
					linkPath = DataDirNode.resolveLinkPath(v, sourceUrl, outputUrl);
				}
			}
			
			//STEP3-2. 画像を埋め込む
			linkPath = FileHelper.stripFragment(linkPath);
			if(FileHelper.isImageFile(linkPath)) {
				Dimension dim = null;
				// The size is read from the original link resolved against sourcePath, not from
				// the rewritten path.
				if(sourcePath != null) {
					String imagePath = TreeOperations.resolveFilePath(sourcePath, textFileRelLinkPath);
					dim = FileHelper.getImageDimension(imagePath);
				}
				
				// Example: with thumbnails on and width 200, a 640-pixel image becomes a 200-wide
				// img inside a link that opens the full file in a new window. A 150-pixel image,
				// or one of unknown size, is shown as is.
				if(embedImageThumb && dim != null && imgThumbMinWidth < dim.width) {
					imgLink = "<a href=\"" + linkPath + "\" target=\"_blank\"><img src=\"" + linkPath
								+ "\" width=\"" + imgThumbMinWidth + "\" ></a>";
				} else {
					imgLink = "<img src=\"" + linkPath + "\"  >";
				}
			}
			// From here urlLinkPath holds either the URL link or the processed file path.
			urlLinkPath = linkPath;
		}
		
		//STEP3' ... URLまたは画像をbodyテキスト内に探し、置き換えの場合は、置き換えておく
		if(urlLinkPath != null && !urlLinkPath.equals("")) {
			urlLinkPathQuoted = Pattern.quote(urlLinkPath);
			linkHtml = "<a href=\"" + urlLinkPath + "\">" + urlLinkPath + "</a>";
		}
		// An image tag replaces the plain anchor as the markup inserted for the link.
		if(imgLink != null) {
			linkHtml = imgLink;
		}
		
		//STEP4 ... 本文を出力
		this.output.append("<div class=\"slv" + level + "\">");
		if(body != null && !body.equals("")) {
			String bodyLinkPath = urlLinkPath;
			String bodyLinkPathQuoted = urlLinkPathQuoted;
			// Plain-text bodies are escaped first, so the link path is escaped the same way to
			// still match inside the body.
			if(v.isPlainText()) {
				body = Entities.escape(body);
				if(urlLinkPath != null && !urlLinkPath.equals("")) {
					bodyLinkPath = Entities.escape(urlLinkPath);
					bodyLinkPathQuoted = Pattern.quote(bodyLinkPath);
				}
			}
			// If the link text occurs in the body, every occurrence is replaced by the link or
			// image markup. Otherwise the markup goes on its own line before the body.
			if(bodyLinkPath != null && body.contains(bodyLinkPath)) {
					//bodyにURLが全文含まれている場合は、URLのテキストの部分を、埋め込み画像/リンクで置き換え
				if(linkHtml != null) {
					body = body.replaceAll(bodyLinkPathQuoted, Matcher.quoteReplacement(linkHtml));
					AppEnvironment.logDebug("olink=" + urlLinkPath, 1);
				}
			} else {
					//bodyにURLがまったく含まれない場合は、本文に改行して付け足し
				if(linkHtml != null) {
					this.output.append(linkHtml + "<br>");
					AppEnvironment.logDebug("append hlink=" + linkHtml, 1);
				}
			}
			
			String rawHTML = null;
			if(v.isPlainText()) {
				rawHTML = body.replaceAll("\n", "<br>");
			} else {
				// Rich-text bodies are parsed with jsoup. Each div gets margin-left:inherit
				// prepended to its style, and only the inner markup of the body element is kept.
				Document doc = Jsoup.parse(body);
				Elements divs = doc.select("div");
				for(Element div : divs) {
					div.attr("style", "margin-left:inherit;" + div.attr("style"));
				}
				
				String bodyHtml = doc.select("body").toString();
				String innerHtml = bodyHtml.replace("<body>", "");
				innerHtml = innerHtml.replace("</body>", "");
				
				rawHTML = innerHtml;
				
				if(sourceUrl != null && outputUrl != null) { //ベースパスが指定されている結合ツリーで、
					AppEnvironment.logDebug("mapFileDirPath=" + sourceUrl + ", exportFileDirPath=" + outputUrl, 1);
					if(!sourceUrl.equals(outputUrl)) {
						// Relative links inside rich text are rewritten for the export location
						// when it differs from the source.
						rawHTML = HtmlLinkConverter.convertLinks(rawHTML, sourceUrl, outputUrl);
					}
				}
			}
			
			this.output.append(rawHTML);
		} else {
			if(linkHtml != null) {
				this.output.append("<br>");
				this.output.append(linkHtml + "<br>");
				AppEnvironment.logDebug("append hlink=" + linkHtml, 1);
			}
		}
		
		//STEP4' ... インデックスの挿入位置
		if(depth <= 0) {
			// Only the root, at depth 0 or below, gets the _INDEX[] placeholder, after its body.
			this.output.append("<div class=\"s4ssindex\"> " + "_INDEX[]" + "</div>" + "\n\n");
		}
		
		//STEP5 =final= リンクを出力
		NodeLink[] links = v.getLinks();
		// A link target is resolved through the Main tree's id map when that binding exists. Each
		// resolved link leaves a _LNK marker for buildPage; an unresolved one leaves only a blank
		// line.
		if(links != null) {
			for(NodeLink link : links) {
				
				AttributeMap attribute = link.getAttributes();
				TWMNode linkTarget = null;
				if(drawContext != null && drawContext.getBinding("Main") != null) {
					TWMUIElemMapIntf tree = drawContext.getBinding("Main");
					Map<String,TWMNode> idNodeMap = tree.getProps();
					linkTarget = link.findLinkTarget(idNodeMap);
				} else {
					linkTarget = link.getLinkTarget();
				}
				if(linkTarget == null) {
					
				} else {
					String marker = linkTarget.getName();
					
					String lname = "";
					if(attribute != null) {
						String labelValue = attribute.getValue("Label");
						attribute.getValue("ArrowDir");
						if(labelValue == null || labelValue.equals("")) {
							lname = "";
						} else {
							lname = "(" + Entities.escape(labelValue) + ")";
						}
					}
					
					//参照ラベルを、タグスタイルで書き置く
					marker = "_LNK[" + linkTarget.getId() + "][" + lname + "]";
					this.output.append(indent + marker + "\n");
				}
				this.output.append("\n");
				
			}
		}
		// Closes the slvN block opened before the body.
		this.output.append("</div>");
		
		return false;
	}
	
	@Override
	public final void onLevelStart(){
		// Opens a nested index list only for the li style. It pairs with the close in onNodeExit,
		// which uses the same condition.
		if(outputIndex && useTemplate && !sectionNumbering) {
			indexBuffer.append("<ul>");
		}
	}
	
	
	@Override
	public final void onNodeExit(TWMUIViewTreeElemIntf run, int depth) {
		if(outputIndex && useTemplate && !sectionNumbering) {
			indexBuffer.append("</ul>");
		}
		
		if(outputIndex) {
			// Adds a break to the index after a node whose visible-children array is non-null,
			// when the next depth is still indexed.
			TreeViewElement sE = (TreeViewElement)run;
			TWMUIViewTreeElemIntf[] sv = sE.getVisibleChildArray(false, false, false, true);
			if(sv != null) { //when run is end sv
				if(indexDepth > (depth + 1)) {
					indexBuffer.append("<br>");
				}
			}
		}
		
		return;
	}
}
