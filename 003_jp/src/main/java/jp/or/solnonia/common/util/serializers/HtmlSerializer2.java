/*
 * Renders a node tree as one HTML page. accepts copies HTML, image and heading options from three
 * Shell config sections into fields. renderDocument runs prepareNode, then reads two inherited
 * buffers: output, which writeNode fills with headings, body divs and placeholders, and
 * indexBuffer, which holds table-of-contents entries. It wraps the body in a fixed XHTML skeleton
 * or in a template file. It then resolves each _LNK[id][label] placeholder against the "Main" map
 * using visitedNodes, and swaps the _INDEX[] placeholder or a template marker for the index.
 * beginList and endList add ul tags to the index only in the mode where writeNode emits li
 * entries.
 */
package jp.or.solnonia.common.util.serializers;

import java.awt.Dimension;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.MapLock;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;
import jp.or.solnonia.common.util.node.ArrowLink;
import jp.or.solnonia.common.util.node.AttributeMap;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * HTML形式のシリアライザ
 */
public final class HtmlSerializer2 extends PlainTextSerializer {

	/**
	 * When true the CSS file's text is inlined in a style element; when false a link element
	 * points at styleSheetPath.
	 */
	private boolean embedStyleSheet = false;
	/**
	 * buildDocument may overwrite this with the default stylesheet path, and the new value stays
	 * in place for later renders.
	 */
	private String styleSheetPath = null;
	private boolean useTemplate = false;
	private String templatePath = null;
	/**
	 * Literal markers in the template text; they are quoted with \Q and \E so regex characters in
	 * them have no effect.
	 */
	private String toBeReplacedToBodyStr = null;
	private String toBeReplacedToIndexStr = null;
	private boolean embedImageThumb = false;
	/**
	 * Width threshold in pixels; for example, with 200, an 800-pixel-wide image is shown 200 wide
	 * and links to the full file, while a 150-wide image is shown as is.
	 */
	private int createImgThumbMinTh = 0;
	/**
	 * When true, heading levels count from headingLevelStartsFrom plus the tree depth instead of
	 * depth plus one.
	 */
	private boolean headingOption = false;
	private int headingLevelStartsFrom = 1;

	public HtmlSerializer2() {
		super.reset();
	}

	@Override
	public final void reset() {
		super.reset();
	}

	/**
	 * Shellから設定を読み込む。
	 */
	@Override
	public final void accepts(final Shell shell) {
		try {
			// Sets the current directory that the "." lookups below read from. Each section sits
			// in its own try, so if one section is missing only its fields keep their previous
			// values.
			shell.resolveDirectoryStrict("/MediaSpecific/HTML");
			embedStyleSheet = shell.hasAttribute(".", null, "EmbedStyleSheet");
			styleSheetPath = shell.getNodeValue("StyleSheetPath");
			useTemplate = shell.hasAttribute(".", null, "UseTemplate");
			templatePath = shell.getNodeValue("./TemplatePath");
			toBeReplacedToBodyStr = shell.getNodeValue("./TemplatePath/ToBeReplacedToBodyStr");
			toBeReplacedToIndexStr = shell.getNodeValue("./TemplatePath/ToBeReplacedToIndexStr");
		} catch (ConfigException e) {
			e.printStackTrace();
		}
		try {
			shell.resolveDirectoryStrict("/MediaSpecific/HTML/IMG");
			embedImageThumb = shell.hasAttribute(".", null, "EmbedImageThumb");
			int minThumb;
			// A return of -1 keeps the default of 0.
			if ((minThumb = shell.getAttributeInt(".","CreateImgThumbMinTh")) != -1) {
				createImgThumbMinTh = minThumb;
			}
		} catch (ConfigException e) {
			e.printStackTrace();
		}
		try {
			shell.resolveDirectoryStrict("/MediaSpecific/HTML/Heading");
			headingOption = shell.hasAttribute(".", null, "HeadingOption");
			int startLevel;
			// A return of -1 keeps the default starting level of 1.
			if ((startLevel = shell.getAttributeInt(".","HeadingLevelStartsFrom")) != -1) {
				headingLevelStartsFrom = startLevel;
			}

		} catch (ConfigException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Treeをシリアライズした文字列を生成して返します.
	 */
	@Override
	public final String renderDocument(final ConfigSource source) {
		return buildDocument(source);
	}

	/**
	 * Treeをシリアライズした文字列を生成して返します.
	 */
	private synchronized String buildDocument(final ConfigSource source) {
		// Synchronized because it changes shared buffers, the inherited started flag and
		// styleSheetPath.
		started = true;
		prepareNode(source,0);
		// The page title comes from the root node's label; the cast requires the root to be
		// Labeled.
		String title = ((Labeled)(source.getNode())).getLabel();
		String template="";
		final StringBuilder head = new StringBuilder();
		final StringBuilder page = new StringBuilder();

		if (useTemplate) {
			// If there is no template path, or the file read gives null, the fallback template is
			// just the index marker, a rule and the body marker, so the later replacements still
			// find their targets.
			if (templatePath != null) {
			  template = FileUtils.readFile(templatePath);
			}
				if (template == null || templatePath == null) {
					template = toBeReplacedToIndexStr + "<hr>" + toBeReplacedToBodyStr;
				}
		} else {
			// In non-template mode this writes the skeleton up to the closing TITLE tag; HEAD is
			// closed later, after the stylesheet markup.
			page.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\">");
			page.append("<HEAD>");
			page.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
			page.append("<TITLE>");
			if (title != null) {
				page.append(title);
			}
			page.append("</TITLE>");
		}
		if (styleSheetPath != null) {
			// A path that does not exist or lacks the .css suffix is replaced with the default
			// path without checking it; the embed branch below checks existence again.
			if (!(FileUtils.exists2(styleSheetPath)) || (!styleSheetPath.endsWith(".css"))) {
				styleSheetPath = AppEnv.getSystemConfigHome()
						+ "templates/html/css/default.css";
				AppEnv.logAtLevel("!! styleSheetPath is not valid. also fail to use default."+"("+styleSheetPath+")", 1);
			}
			if (embedStyleSheet) {
				if (FileUtils.exists2(styleSheetPath)) {
					String cssText;
					AppEnv.logAtLevel(" embed stylesheet("+styleSheetPath+") to HTML.", 1);
					if ((cssText = FileUtils.readFile(styleSheetPath)) != null) {
						// This is a regex replace, so the dot matches any character; it makes
						// p.slv selectors apply to the div class="slvN" blocks that writeNode
						// emits.
						String css = cssText.replaceAll("p.slv", "div.slv");
						head.append("\n");
						head.append("<style type=\"text/css\">");
						head.append(css);
						head.append("</style>");
						head.append("\n\n");
					}
				} else {
					AppEnv.logAtLevel("!! styleSheetPath is not valid. use default."+"("+styleSheetPath+")", 1);
				}
			} else {
				head.append("<link rel=\"stylesheet\" href=\"" + styleSheetPath
						+ "\" type=\"text/css\" />");
			}
		}

		if (useTemplate) {
			page.append(getOutput());
		} else {
			page.append(head);
			page.append("</HEAD>");
			page.append("<BODY>");
			page.append(getOutput());
			page.append("</BODY>");
			// footer is inherited and is placed after BODY but inside HTML.
			if (footer != null) {
				page.append(footer);
			}
			page.append("</HTML>");
		}

		String html = page.toString();

		// case: Embeded reference.
		Pattern linkPattern = Pattern.compile("_LNK\\[(.+?)\\]\\[(.*?)\\]");
		// Group 1 is the target id and group 2 the label text; lazy quantifiers keep each match to
		// one placeholder.
		MapLock mainLock;
		if ((mainLock = mapRegistry.get("Main")) != null) {
			Map<String, Labeled> nodes = mainLock.getMap();
			// The matcher is rebuilt on the updated html after every replaceFirst, so each pass
			// handles the first remaining placeholder; each pass removes or replaces one, which
			// ends the loop. For example, with referenceLabel "ref", _LNK[ID_5][(see)] for a
			// visited node headed "2.1" and labelled "Intro" becomes "<br>[ref]-> [<a
			// href="#token">2.1 Intro</a>](see)" outside "ja".
			for (Matcher matcher = linkPattern.matcher(html); matcher.find(); matcher = linkPattern.matcher(html)) {
				String id = matcher.group(1);
				String linkLabel = matcher.group(2);
				Labeled node = nodes.get(id);

				AppEnv.logAtLevel("_lnk id="+id+", label="+linkLabel, 1);

				if (node != null) {
					// visitedNodes is filled by writeNode, so only targets that were actually
					// rendered get a link; their heading was stored by writeNode through
					// setHeading.
					if (visitedNodes.contains(node)) {
						// リンク先に対してノードeditingが実行済み (≒ section化された)場合、節番号とリンクを表示
						ConfigSource sectionSource = (ConfigSource) node.getUserData();
						String sectionHead = null;
						String sectionLabel;
						sectionHead = sectionSource.getHeading();

						AppEnv.logAtLevel("sectionHead="+sectionHead, 1);

						if (sectionHead == null) {
							sectionHead = "";
						}
						if (AppEnv.getLanguage().equals("ja")) {
							sectionLabel =  ("<br>[" + referenceLabel + "]→ 「<a href=\"#" + node.getToken() +
									"\">" + sectionHead + " " + node.getLabel() + "</a>」" + linkLabel);
						} else {
							sectionLabel =  ("<br>[" + referenceLabel + "]-> [<a href=\"#" + node.getToken() +
									"\">" + sectionHead + " " + node.getLabel() + "</a>]" + linkLabel);
						}
						html = matcher.replaceFirst(Matcher.quoteReplacement(sectionLabel));
						AppEnv.logAtLevel("embeded ref:["+sectionLabel+"]", 1);

					} else {
						// リンク先に対してノードeditingが未だの場合、リンク表記のみ削除
						html = matcher.replaceFirst("");
					}
				} else {
					//　リンク先が見つからない場合、書式のみ削除
					html = matcher.replaceFirst("");
				}
			}
		}

		if (useTemplate) {
			// The body replaces only the first occurrence of the body marker; quoteReplacement
			// keeps $ and \ in the page from being read as group references.
			html = template.replaceFirst("\\Q" +  toBeReplacedToBodyStr + "\\E", Matcher.quoteReplacement(html));
		}

		final String indexPart;
		String index = "";
		if (outputIndex) {
			if (headingOption) {
				// The index heading sits one level below the starting level; for example, a start
				// of 1 gives H2, the same as the fixed H2 used when the option is off.
				int level = headingLevelStartsFrom + 1;
				indexBuffer.insert(0, "<H" + level + ">" + indexLabel +"</H"+level+"><br>" + "\n\n");
			} else {
				indexBuffer.insert(0, "<H2>"+indexLabel+"</H2><br>" + "\n\n");
			}

			indexBuffer.append("<br><br>" + "\n\n");
			indexPart = indexBuffer.toString();
		} else {
			indexPart = index;
		}

		if (useTemplate) {
			// In template mode the root's _INDEX[] placeholder is dropped and the index goes at
			// the template's index marker instead; in list mode the entries are wrapped in an
			// outer ul.
			html = html.replaceFirst("_INDEX\\[\\]", "");
			if (outputIndex && useTemplate && !autoSectionNumbering) {
				index = "<ul>" + indexPart +"</ul>";
			} else {
				index = indexPart;
			}
			html = html.replaceFirst("\\Q" +  toBeReplacedToIndexStr + "\\E", Matcher.quoteReplacement(index));
		} else {
			// Only the first _INDEX[] is replaced; writeNode emits one for each node at level 0 or
			// less.
			html = html.replaceFirst("_INDEX\\[\\]", indexPart);
		}
		return html;
	}

    /**
     * ノードをシリアライズします.
     */
    @Override
    public final boolean writeNode(final ConfigSource source, final int level) {
        // Comment nodes produce no output when the comment tree is off.
        if (!outputCommentTree && source.isComment()) {
            return true;
        }
        String indent = makeIndent(level);

        // By default the root (level 0) gets H1; with headingOption a start of 2 at level 1 gives
        // H3. The result is capped at 9.
        int nextLevel = level + 1;
        if (headingOption) {
            nextLevel = headingLevelStartsFrom + level;
        }
        if (nextLevel > 9) {
            nextLevel = 9;
        }
        String headTag = "H";
        Labeled node = (Labeled)source.getNode();

        String label = node.getLabel();
        String text = node.getComment();
        TwmDataDirNode dir;

        // Ignored containers produce nothing and are not marked visited, so buildDocument strips
        // links that point to them.
        if (node.isContainer()) {
            dir = (TwmDataDirNode) node;
            if (dir.isIgnoredInSerialize()) {
                return false;
            }
        }
        // Recorded so that buildDocument can tell which link targets have an anchor.
        visitedNodes.add((Labeled) source.getNode());

        if (label != null && !label.equals("")) {
			String sectionString;
			String message;
			int sectionCount = 0;
			{
				Labeled node2 = (Labeled) node;
				int depth = level;
				TwmDataDirNode parent = node2.getParent();
				if (parent != null) {
					sectionCount = parent.getChildArray().length;
				}
				String str = null;
				if (depth >= 0 && depth < 10) {
					str = pageTitles[depth];
				}
				sectionString = str;
			}
			boolean disableSN = false;
			if (node.isContainer()) {
			TwmDataDirNode dirNode = (TwmDataDirNode) node;
			   disableSN =  dirNode.isContentBody();
			   if (disableSN){
                AppEnv.logAtLevel("Disabled SN as section body: "+node.getLabel(), 1);
			   }
			}
			// Numbering is skipped for a node that is its parent's only child, for nodes with no
			// pattern, and for content-body containers.
			if (autoSectionNumbering && (sectionString != null)  && sectionCount != 1  && !disableSN) {
				// 頭要素の自動生成(Auto Section Heading)
				String spattern = "\\$\\{(.+?)\\}";
				String snpattern = "SN_(.+)";
				String sectionHeadResult = "";
				String result = sectionString;
				Pattern pattern = Pattern.compile(spattern);
				Pattern pattern2 = Pattern.compile(snpattern);
				Matcher matcher = pattern.matcher(sectionString);
				// First pass: ${INDENT} becomes empty and ${SN_n} becomes sectionCounters[n-1]+1,
				// while SN_C and levels outside 1 to 9 become empty. For example, "${SN_1}.${SN_2}
				// ${TITLE}" with counters 1 and 0 becomes "2.1 ${TITLE}".
				while (matcher.find()) {
					String placeholder = matcher.group(1);
					String type = placeholder;

					switch (type) {
					case "INDENT":
						result = matcher.replaceFirst("");
						matcher = pattern.matcher(result);
						break;
					default:
						if (type.startsWith("SN_")) {
							String snvalue = "";
							Matcher matcher2 = pattern2.matcher(placeholder);
							if (matcher2.find()) {
								String num = matcher2.group(1);
								if (!num.equals("C")) {  //全体非依存SNの場合は 常に ""
									int n = StringUtil.parseLevel(num);
									if (n != -1 && n > 0 && n < 10) {  //正しく1~9のレベル数値で指定されているなら
										n = n - 1;
										snvalue =  Integer.toString(((Integer) sectionCounters.get(n)).intValue() + 1);
									}
								}
							}
							result = matcher.replaceFirst(snvalue);
							matcher = pattern.matcher(result);
						}
						break;
					}
				}
				sectionHeadResult = new String(result);
				// The stored heading leaves out the title ("2.1 ") because buildDocument adds the
				// node label itself when it builds link text.
				String ruleInstHeadText = sectionHeadResult.replace("${TITLE}","");

				if (node.getUserData() != null) {
					if (disableSN) {
						((ConfigSource) node.getUserData()).setHeading("");
					} else {
						((ConfigSource) node.getUserData()).setHeading(ruleInstHeadText);
					}
				}

				AppEnv.logAtLevel("sectionHeadResult=["+ruleInstHeadText+"]", 1);

				matcher = pattern.matcher(sectionHeadResult);

				// Second pass: ${TITLE} takes the label, quoted so that $ in labels is literal,
				// which turns "2.1 ${TITLE}" into "2.1 Intro".
				while (matcher.find()) {
					String placeholder = matcher.group(1);
					String type = placeholder;

					switch (type) {
					case "TITLE":
						result = matcher.replaceFirst(Matcher.quoteReplacement(label));
						break;
					}
				}
				message = result;
			} else {
				String tmpmsg = node.getComment();
			    if (tmpmsg != null && !tmpmsg.equals("")) {
					message = label;
			    } else {
					message = label;
			    }
			}
			// The token serves as both the heading name and the anchor name; link text and index
			// entries point to it with href="#token".
			output.append("<" + headTag + nextLevel + " name=\"" + ((Labeled) node).getToken() + "\">");
				output.append("<a name=\"" + ((Labeled) node).getToken() + "\">");
					output.append(message + "</a>" + "\n\n");
			output.append("</" + headTag + nextLevel + ">");

			// Index entries cover levels 1 to indexDepth-1, so the root is never listed. The li
			// form is used only in the mode where beginList and endList emit matching ul tags.
			if (level < indexDepth && level > 0) {
				if (useTemplate && !autoSectionNumbering) {
					indexBuffer.append("<li><a href=\"#"	+ ((Labeled) node).getToken() + "\">");
					indexBuffer.append(message + "\n");
					indexBuffer.append("</a></li>");
					indexBuffer.append("<br>");
				} else {
					indexBuffer.append("<a class=\"sidxlv"+nextLevel+"\" href=\"#"+((Labeled) node).getToken() + "\">");
					indexBuffer.append(message + "\n");
					indexBuffer.append("</a>");
					indexBuffer.append("<br>");
				}
			}

        } else {
			// A node without a label gets no heading, but its body and links are still written
			// below.
			output.append("\n");
        }

        if (outputTaskInfo) {
            text = withNodePrefix(text, node);
        }
        // A URL link takes priority. Otherwise a file link is used, rewritten between the two
        // encoded directories when they differ, with its fragment stripped.
        String hlink = TwmDataDirNode.getUrlLink(node);
        String imglinkhtml = null;
        if (hlink == null) {
        	String link = TwmDataDirNode.getFileLink(node);
        	String originalLink = link;

        	if (encodedTitle != null && encodedSubtitle != null) {
				AppEnv.logAtLevel("mapFileDirPath="+encodedTitle+", exportFileDirPath="+encodedSubtitle, 1);
		        if (!encodedTitle.equals(encodedSubtitle)) {
		    		link = TwmDataDirNode.resolveFileLink(node, encodedTitle, encodedSubtitle);
		        }
        	}

        	hlink = FileUtils.stripFragment(link);

        	if (FileUtils.isImageFile(hlink)) {
        		Dimension d = null;
        		// Image size is read from the original, unrewritten link resolved against title;
        		// when the size is unknown the plain img form is used.
        		if (this.title  != null) {
        			String link2 = TreeEditor.resolveName(title, originalLink);
        			d = FileUtils.getImageSize(link2);
        		}
        		if (embedImageThumb && (d != null) && (createImgThumbMinTh < d.width)) {
    				imglinkhtml = "<a href=\""+hlink+"\" target=\"_blank\">"+
    						"<img src=\"" + hlink + "\" width=\"" + createImgThumbMinTh+"\" >"
    						+ "</a>";
    			} else {
    				imglinkhtml =  "<img src=\"" + hlink + "\"  >";
    			}
        	}
        }
        String olink = null;
        String hlinkhtml = null;
        if (hlink != null && !hlink.equals("")) {
    		// Quoted so that the replaceAll below matches the link text literally.
    		olink =Pattern.quote(hlink);
    		hlinkhtml = "<a href=\"" + hlink +"\">" + hlink + "</a>";
        }
        if (imglinkhtml != null) {
        	hlinkhtml = imglinkhtml;
        }
        // The class matches the div.slv selectors produced by the CSS rewrite in buildDocument.
        output.append("<div class=\"slv"+nextLevel+"\">");

		if (text != null && !text.equals("")) {
			// If the text already contains the link, each occurrence becomes the anchor or image;
			// otherwise the link is placed on its own line before the text.
			if (hlink != null && text.contains(hlink)) {
				if (hlinkhtml != null) {
					text = text.replaceAll(olink, Matcher.quoteReplacement(hlinkhtml));
					AppEnv.logAtLevel("olink="+hlink, 1);
				}
			} else {
				if (hlinkhtml != null) {
					output.append(hlinkhtml + "<br>");
					AppEnv.logAtLevel("append hlink="+hlinkhtml, 1);
				}
			}

	        String str;
	        // Plain text only has its newlines turned into br. Rich text is parsed with Jsoup,
	        // each div gets margin-left:inherit prepended to its style, and the body element's
	        // inner markup is taken by stripping the body tags.
	        if (((Labeled) node).isPlainTextType() == true) {
	            str = text.replaceAll("\n", "<br>");
	        } else {
				Document doc = Jsoup.parse(text);
				Elements divs = doc.select("div");
				for (Element d2 : divs) {
					d2.attr("style", "margin-left:inherit;" + d2.attr("style"));
				}
	        	String html = doc.select("body").toString();
	        	String str2 = html.replace("<body>", "");
	        	String str3 = str2.replace("</body>","");
	        	str = str3;
	            if (encodedTitle != null && encodedSubtitle != null) {
					AppEnv.logAtLevel("mapFileDirPath="+encodedTitle+", exportFileDirPath="+encodedSubtitle, 1);
			        if (!encodedTitle.equals(encodedSubtitle)) {
			        	str = HtmlLinkConverter.convertLinks(str,encodedTitle, encodedSubtitle);
			        }
				}
	        }
			output.append(str);
		} else {
			// With no text, the node's link or image is output alone.
			if (hlinkhtml != null) {
				output.append("<br>");
				output.append(hlinkhtml + "<br>");
				AppEnv.logAtLevel("append hlink="+hlinkhtml, 1);
			}
		}

    	// The root writes the _INDEX[] placeholder that buildDocument replaces with the index.
    	if (level <= 0) {
    		output.append("<div class=\"s4ssindex\">" + " _INDEX[]" + "</div>\n\n");
    	}

        // 矢印リンクを出力
        ArrowLink[] arrlinks = ((Labeled) node).getLinks();
        // Each arrow link's target is looked up in the "Main" map when one is registered, or else
        // its default target. A _LNK[token][(label)] placeholder is written for it and resolved in
        // buildDocument; a blank line follows each link even when no target is found.
        if (arrlinks != null) {
            for (ArrowLink arrowLink : arrlinks) {
                AttributeMap attr = arrowLink.getAttributes();

                Labeled tnode;
                if (this.mapRegistry != null) {
                	MapLock ruleMap = this.mapRegistry.get("Main");
                	tnode = (ruleMap != null) ? arrowLink.findTarget(ruleMap.getMap()) : arrowLink.getDefaultTarget();
                } else {
                    tnode = arrowLink.getDefaultTarget();
                }
                if (tnode != null) {
                    String s = "";
                    if (attr != null) {
                        String ltext = attr.get("Label");
                        String adir  = attr.get("ArrowDir");
                        if (ltext != null && !ltext.equals("")) {
                            s = "(" + ltext + ")";
                        } else {
                            s = "";
                        }

                    }
                    // 矢印リンクの表記
                    String linkArrow = "_LNK[" + tnode.getToken() + "][" + s + "]";
                    output.append(indent + linkArrow + "\n");
                }

                output.append("\n");
            }
        }

        output.append("</div>");

        return false;
    }

    @Override
    public final void beginList() {
        // Adds a ul only in template mode with outputIndex set and auto numbering off, where
        // writeNode writes li entries, so that nested index lists stay balanced with endList.
        if (outputIndex && useTemplate && !autoSectionNumbering) {
            indexBuffer.append("<ul>");
        }
    }

    @Override
    public final void endList(final int level) {
        if (outputIndex && useTemplate && !autoSectionNumbering) {
            indexBuffer.append("</ul>");
        }
    }
}
