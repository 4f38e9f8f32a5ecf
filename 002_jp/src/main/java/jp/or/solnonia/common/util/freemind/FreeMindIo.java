/*
 * Converts a node tree to and from FreeMind map XML using StAX. write opens the file, emits the
 * map element and hands the top node to writeNode. writeNode recurses through containers, writing
 * each node's ID, colours, link, text, times, note, arrow links and children. read walks the parse
 * events once, keeping the node being filled in curElem and its ancestors in dirStack. A second
 * stack and the nodeType marker tell read whether an element or text event belongs to a node
 * title, a note or neither. The class-level hookWritten flag is shared by all write calls and is
 * reset at the start of each one.
 */
package jp.or.solnonia.common.util.freemind;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.util.DebugStack;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.html.HtmlFileProcessor;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.node.NodeAttributes;
import jp.or.solnonia.common.util.node.NodeLink;
import jp.or.solnonia.common.util.node.TaskInfo;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import jp.or.solnonia.common.util.nodelink.ContentType;

/**
 * FreeMindのI/Oクラス.
 */
public final class FreeMindIo {
	/** MapStyleのhook要素を書き出したかどうかのフラグ。 */
	private static boolean hookWritten = false;

	/**
	 * ツリーを書き出す.
	 *
	 * @param file ファイル名
	 * @param top 書き出しノード
	 */
	public static void write(String file, NodeLinkApi top) throws IOException, XMLStreamException {
		XMLOutputFactory	xof;

		// With namespace repairing on, the writer adds any namespace declarations the written
		// elements need by itself.
		xof = XMLOutputFactory.newInstance();
		xof.setProperty(XMLOutputFactory.IS_REPAIRING_NAMESPACES, Boolean.TRUE);

		// Cleared before anything is written so that the first node of this tree, the top,
		// receives the MapStyle hook; a flag left set by an earlier call would suppress it.
		hookWritten = false;

		// A null top only logs and returns, before the output file is opened, so no file is
		// created or truncated.
		if (top == null) {
			AppEnvironment.logDebugAt("TWMNode == null. abort.", 2);
			return;
		}

		// Closed in the finally below even when writing fails; no XML declaration is written, so
		// the document begins directly with the map element.
		FileOutputStream	fos = new FileOutputStream(file);
		try {
		// The UTF-8 writer wraps the file stream, and the map element and everything below it go
		// through this StAX writer.
		XMLStreamWriter		s = xof.createXMLStreamWriter(new OutputStreamWriter(fos, "UTF-8"));

		s.writeStartElement("map");
		s.writeAttribute("version", "1.1.0");

		// freemind対応
		// mapのコメント
		s.writeComment("To view this file,"
				+ " download free mind mapping software Freemind"
				+ " from http://freemind.sourceforge.net");

		// ノード
		writeNode(s, top);

		// map終了
		s.writeEndElement();
		s.close();
		} finally {
			fos.close();
		}
	}


	/**
	 * 再帰的にXMLを書く.
	 *
	 * @param s 書き出し先ストリーム
	 * @param n 書き出すノード
	 */
	private static void writeNode(XMLStreamWriter s, NodeLinkApi n)
			throws XMLStreamException {
		// <node ID="" CREATED="1307082898000" TEXT="名前">
		//	<richcontent TYPE="NOTE">
		//		<html><head></head>
		//			<body>
		//				<p>
		//					ついーとないよう<br></br>
		//					２ぎょう<br></br>
		//				</p>
		//			</body>
		//		</html>
		//	</richcontent>
		// </node>

		String	created = TextUtils.toEpString(n.getCreatedTime());
		String	modified = TextUtils.toEpString(n.getModifiedTime());
		String	name = n.getName();
		String	desc = n.getDescription();
		// The encoded name becomes the ID attribute, which read restores with setEncodedName and
		// which arrowlink DESTINATION values refer to.
		String	id = n.getEncodedName();
		NodeAttributes	attr = n.getAttributes();
		NodeLink[]	links = n.getLinks();
		String	bgcolor = null;
		// Colours are kept without a leading '#', and the writer adds it, so a FillColor of ffcc00
		// is written as BACKGROUND_COLOR "#ffcc00".
		if (attr != null) bgcolor = attr.getAttribute("System.UI.Node", "FillColor");
		String	fgcolor = null;
		if (attr != null) fgcolor = attr.getAttribute("System.UI.Node", "TitleColor");
		String	fileLink = null;
		String	urlLink = null;
		String	link = null;

		fileLink = DataDirNode.getFileLink(n);
		urlLink = DataDirNode.getUrlLink(n);

		// When a node has both a file link and a URL link, the URL is written because it is
		// assigned last.
		if (fileLink != null) link = fileLink;
		if (urlLink != null) link = urlLink;

		s.writeStartElement("node");
		if (id != null) s.writeAttribute("ID", id);
		if (fgcolor != null)	s.writeAttribute("COLOR", "#" + fgcolor);
		if (bgcolor != null)	s.writeAttribute("BACKGROUND_COLOR", "#" + bgcolor);
		if (link != null)	s.writeAttribute("LINK",  link);
		// A non-empty name gets one trailing space, so "Task" is written as TEXT "Task "; an empty
		// name is turned into null and no TEXT attribute is written.
		if (name != null) {
			if (!name.equals("")) {
				name = name + " ";
			} else {
				name = null;
			}
		}
		if (name != null)	s.writeAttribute("TEXT", name);
		// replaceFirst drops the first "EP:" so only the rest of the string is written, which is
		// the form read later passes to TextUtils.parseLong.
		if (created != null)	s.writeAttribute("CREATED", created.replaceFirst("EP:", ""));
		if (modified != null)	s.writeAttribute("MODIFIED", modified.replaceFirst("EP:", ""));

		// Null and empty descriptions produce no richcontent element at all.
		if (desc != null) {
			if (!desc.equals("")) {
				s.writeStartElement("richcontent");
				s.writeAttribute("TYPE", "NOTE");

				// Plain-text notes are wrapped by hand as html/head/body/p; HTML notes are handed
				// whole to HtmlFileProcessor to be written.
				if (n.isPlainContent()) {
					// TEXTのみなのでHTMLに変換
					s.writeStartElement("html");

					s.writeStartElement("head");
					s.writeEndElement();

					s.writeStartElement("body");

					s.writeStartElement("p");
					// split drops trailing empty strings, so "a\nb\n" yields two lines written as
					// a<br/>b, while blank lines in the middle stay as empty text followed by a
					// br.
					String[]	lines = desc.split("\n");
					for (int i = 0; i < lines.length; i++) {
						String	ln = lines[i];
						s.writeCharacters(ln);
						// Compared by position, so only the last line gets no <br> after it.
						if (i < lines.length - 1) {
							s.writeStartElement("br");
							s.writeEndElement();
						}
					}
					s.writeEndElement();	// p

					s.writeEndElement();	// body

					s.writeEndElement();	// html
				} else {
					// HTMLなので変換処理に渡して書く
					HtmlFileProcessor.writeHtml(s, desc);
				}

				s.writeEndElement();	// richcontent
			}
		}

		// Each non-null link becomes an arrowlink whose DESTINATION is the target node's ID;
		// colour and arrow direction come from the link's attribute store.
		if (links != null) {
			for (NodeLink ln : links) {
				if (ln != null) {
					String	targetId = ln.getTargetId();
					NodeAttributes	store = ln.getStore();
					String	color = (store != null) ? store.getAttribute("LineColor") : null;
					String	arrowDir = (store != null) ? store.getAttribute("ArrowDir") : null;

					s.writeStartElement("arrowlink");
					s.writeAttribute("DESTINATION", targetId);
					if (color != null) {
						s.writeAttribute("COLOR", "#" + color);
					}

					// An ArrowDir value other than None, Source or Both writes no STARTARROW or
					// ENDARROW attribute.
					if (arrowDir != null) {
						switch (arrowDir) {
							case "None":
								s.writeAttribute("STARTARROW", "None");
								s.writeAttribute("ENDARROW", "None");
								break;
							case "Source": // 開始点に矢印をつける
								s.writeAttribute("STARTARROW", "Default");
								s.writeAttribute("ENDARROW", "None");
								break;
							case "Both":
								s.writeAttribute("STARTARROW", "Default");
								s.writeAttribute("ENDARROW", "Default");
								break;
						}
					}

					s.writeEndElement();
				}
			}
		}

		// Because the flag stays set for the rest of the tree, only the first node written in a
		// call gets the hook element.
		if (!hookWritten) {
			// スタイル
			s.writeStartElement("hook");
			s.writeAttribute("NAME", "MapStyle");
			s.writeEndElement();
			hookWritten = true;
		}

		// Containers are cast to DataDirNode to reach their children, and each child is written
		// recursively before this node element is closed, which produces the nesting.
		if (n.isContainer()) {
			DataDirNode	dir = (DataDirNode)n;
			NodeLinkApi[]	children = dir.toChildArray();

			if (children != null) {
				for (NodeLinkApi child : children) {
					writeNode(s, child);
				}
			}
		}

		// node終了
		s.writeEndElement();
	}


	/**
	 * FreeMindファイルを読み込む。
	 * 読み込んだノードツリーを返す。
	 * @param file ファイル
	 *	@return ツリールートノード
	 */
	public static NodeLinkApi read(String file) {
		// topElem keeps the first node element met and is the result; curElem is the node
		// currently receiving attributes, links, icons and content.
		DataDirNode topElem = null;
		DataDirNode curElem = null;
		XMLInputFactory	xif;

		xif = XMLInputFactory.newInstance();
		// With DTD support and external entities off, the parser does not process DOCTYPE
		// declarations or load external entities.
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

		DebugStack	dirStack;
		// dirStack holds the ancestors of curElem, and nodeTypeStack gets one entry for each open
		// node element so that each node end tag can be matched to it.
		dirStack = new DebugStack();
		dirStack.disableDebug(false);

		DebugStack	nodeTypeStack;
		nodeTypeStack = new DebugStack();
		nodeTypeStack.disableDebug(false);

		// These hold the attributes of the latest node, richcontent, icon or Parameters element
		// until the code handling that element uses them.
		String	nodeType = "";
		String	modified = "";
		String	created = "";
		String	linkName = "";
		String	uid = "";
		String	link = "";
		String	rcType = "";
		String	fgColor = "";
		String	bgColor = "";
		// Stays null until a Parameters element carries REMINDUSERAT, and is consumed and cleared
		// when the enclosing node closes.
		String	alarm = null;	// リマインダ日

		// ノートの<richcontent>エレメントを読み取るためのバッファ
		StringBuilder	html = null;

		// ノードの<richcontent>エレメントを読み取るためのバッファ
		StringBuilder	contentBuf = null;

		// Markers stored in nodeType that route nested element and text events into contentBuf or
		// html.
		final String	NODE_RICH_CONTENT = "NodeRichContent";
		final String	NOTE_RICH_CONTENT = "NoteRichContent";

		BufferedInputStream	in = null;
		XMLStreamReader	xsr = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			xsr = xif.createXMLStreamReader(in, "UTF-8");

			while (xsr.hasNext()) {
				int	eventType = xsr.next();

				switch (eventType) {
				case XMLStreamConstants.START_ELEMENT:
					{
						String	localName = xsr.getName().getLocalPart();

						// ノードの属性を読み取る
						if (localName.equals("node")
								|| localName.equals("richcontent")
								|| localName.equals("icon")
								|| localName.equals("Parameters")) {
							int	count = xsr.getAttributeCount();
							// Reset on each of these elements so that a node does not inherit the
							// previous node's text, link, times or colours; uid is instead cleared
							// where it is consumed, and rcType keeps its last value.
							linkName = null;
							link = null;
							modified = null;
							created = null;
							fgColor = null;
							bgColor = null;

							for (int i = 0; i < count; i++) {
								String	name = xsr.getAttributeLocalName(i);
								if (name.equals("TEXT")) {
									linkName = xsr.getAttributeValue(i);
								}

								if (name.equals("COLOR")) {
									fgColor = xsr.getAttributeValue(i);
								}

								if (name.equals("BACKGROUND_COLOR")) {
									bgColor = xsr.getAttributeValue(i);
								}

								if (name.equals("LINK")) {
									link = xsr.getAttributeValue(i);
								}

								if (name.equals("MODIFIED")) {
									modified = xsr.getAttributeValue(i);
								}

								if (name.equals("CREATED")) {
									created = xsr.getAttributeValue(i);
								}

								if (name.equals("ID")) {
									uid = xsr.getAttributeValue(i);
								}

								if (name.equals("TYPE")) {
									rcType = xsr.getAttributeValue(i);
								}
							}
						}

						// ノードを処理する
						if (localName.equals("node")) {
							// "Dir" is pushed for every node element, so the matching end tag can
							// recognise it.
							nodeType = "Dir";

							DataDirNode	dir = new DataDirNode();

							if (bgColor != null) {
								// The leading '#' is removed so colours are stored bare, the form
								// writeNode prefixes again.
								bgColor = bgColor.replaceFirst("#", "");
								dir.setAttribute(
										"System.UI.Node",
										"FillColor", bgColor);
							}

							if (fgColor != null) {
								fgColor = fgColor.replaceFirst("#", "");
								dir.setAttribute(
										"System.UI.Node",
										"TitleColor", fgColor);
							}

							if (uid != null) {
								dir.setEncodedName(uid);
								// Cleared once applied so that a later node without an ID
								// attribute does not reuse it.
								uid = null;
							}

							dir.setCreatedTime(TextUtils.parseLong(created));
							dir.setModifiedTime(TextUtils.parseLong(modified));

							if (link != null) {
								// A link with no protocol is taken as a URL-encoded file path and
								// decoded before linking; a link with a protocol is linked as a
								// URL.
								String	pr = FileUtils.getProtocol(link);
								if (pr == null) {
									link = TextUtils.urlDecode(link);
									DataDirNode.linkFile(dir, link, "/", false);
								} else {
									DataDirNode.linkUrl(dir, link);
								}
							}

							if (linkName != null) {
								// A title wider than 39 by byteWidth is cut to width 30 with "..."
								// and the full text is kept as the description; a later node or
								// note richcontent can replace both.
								if (TextUtils.byteWidth(linkName) > 39)	{
									dir.setName(TextUtils.truncateWidth(linkName, 30, "...", true));
									dir.setDescription(linkName);
								} else {
									dir.setName(linkName);
								}
							}

							// The first node becomes curElem directly; each later node is added as
							// a child of curElem, which is pushed first so the node end tag can
							// return to it.
							if (curElem == null) {
								curElem = dir;
							} else {
								dirStack.push(curElem);
								curElem.addChild(dir);
								AppEnvironment.logDebugAt("Set Dir"
									+ " at <" + curElem.getName() +">", 2);
								curElem = dir;
							}

							if (topElem == null) {
								topElem = curElem;
							}

							nodeTypeStack.push(nodeType);
						} else if (localName.equals("richcontent")) {
							// rcType comes from the TYPE attribute just read: NODE starts
							// collecting a rich title, NOTE starts collecting note HTML, and any
							// other value ignores the content.
							switch (rcType) {
								case "NODE":
									// ノードのタイトル
									nodeType = NODE_RICH_CONTENT;
									contentBuf = new StringBuilder();
									break;
								case "NOTE":
									// ノードのメモ
									nodeType = NOTE_RICH_CONTENT;
									html = new StringBuilder();
									break;
								default:
									nodeType = "";
									break;
							}
						} else if (localName.equals("arrowlink")) {
							NodeLink	arrow;
							arrow = new NodeLink();
							// Only DESTINATION and COLOR are read, with COLOR stored as LineColor
							// without '#', and the arrow is attached to the node currently open.
							int	count = xsr.getAttributeCount();

							for (int i = 0; i < count; i++) {
								String	attrName = xsr.getAttributeLocalName(i);

								switch (attrName) {
									case "DESTINATION":
										arrow.setTargetId(xsr.getAttributeValue(i));
										break;
									case "COLOR":
										String	value = xsr.getAttributeValue(i);
										NodeAttributes a = arrow.getStore();
										if (a == null) {
											a = new NodeAttributes();
											arrow.setStore(a);
										}
										a.setAttribute("LineColor", value.replace("#", ""));
										break;
								}
							}
							curElem.addLink(arrow);
						} else if (localName.equals("Parameters")) {
							AppEnvironment.logDebugAt("Detect Parameters.", 1);
							int	count = xsr.getAttributeCount();

							for (int i = 0; i < count; i++) {
								String	attrName = xsr.getAttributeLocalName(i);

								switch (attrName) {
									case "REMINDUSERAT":
										alarm = xsr.getAttributeValue(i);
										break;
								}
							}
						} else if (localName.equals("icon")) {
							AppEnvironment.logDebugAt("Detect icon.", 1);
							int	count = xsr.getAttributeCount();

							for (int i = 0; i < count; i++) {
								String	attrName = xsr.getAttributeLocalName(i);

								switch (attrName) {
									case "BUILTIN":
										String	value;
										value = xsr.getAttributeValue(i);
										if (value != null) {
											switch (value) {
												case "button_ok":
													// ノードをチェックボックス付にする
													if (curElem != null) {
														curElem.setChecked(true);
													}
													break;
												case "yes":
													// ノードを要注意にする
													if (curElem != null) {
														curElem.setReqAttention(true);
													}
													break;
											}
										}
										break;
								}
							}
						} else if (nodeType.equals(NODE_RICH_CONTENT)
								&& contentBuf != null) {
							// ノードの表示内容（タイトル）
							contentBuf.append("<" + localName);
							// Inside a node richcontent, start tags are rebuilt as text with
							// attribute values copied unescaped; the tags are stripped when the
							// richcontent ends, so only the text remains.
							int	count = xsr.getAttributeCount();
							if (count > 0) {
								contentBuf.append(" ");
							}

							for (int i = 0; i < count; i++) {
								contentBuf.append(xsr.getAttributeLocalName(i)
										+ "=\"" + xsr.getAttributeValue(i) + "\"");
							}
							contentBuf.append(">");
						} else if (nodeType.equals(NOTE_RICH_CONTENT) && html != null) {
							// ノードのメモ
							html.append("<" + localName);
							// Inside a note, start tags are rebuilt with attribute values passed
							// through escapeXml, so the collected HTML stays well formed.
							int	count = xsr.getAttributeCount();
							if (count > 0) {
								html.append(" ");
							}

							for (int i = 0; i < count; i++) {
								html.append(xsr.getAttributeLocalName(i)
										+ "=\"" + escapeXml(xsr.getAttributeValue(i)) + "\"");
							}

							html.append(">");
						}

					}
					break;

				case XMLStreamConstants.END_ELEMENT:
					{
						String	localName = xsr.getLocalName();

						if (localName.equals("node")) {
							// Only a popped "Dir" finishes a node; this is where the ID is
							// settled, a reminder becomes a task and curElem moves back to the
							// parent.
							nodeType = (String) nodeTypeStack.pop();
							if (nodeType != null && nodeType.equals("Dir")) {
								// An ID left in uid is applied only if the node still has no
								// encoded name.
								if (uid != null && !curElem.hasEncodedName()) {
									curElem.setEncodedName(uid);
								}

								uid = null;
								created = null;
								modified = null;

								// 自分自身へのリンクは削除する
								NodeLink	selfLink;
								selfLink = curElem.getLink(curElem.getEncodedName());
								if (selfLink != null) {
									curElem.removeLink(curElem.getEncodedName());
								}

								// A reminder found inside this node makes it a task, reusing
								// existing task info if present; the value gets the "EP:" prefix
								// for parseEpId to give the start date, and the due date is the
								// current time in milliseconds, negated.
								if (alarm != null) {
									TaskInfo	task;

									if (TaskInfo.isTask(curElem)) {
										task = TaskInfo.fromNode(curElem);
									} else {
										task = TaskInfo.createTask(curElem);
									}

									alarm = "EP:" + alarm;

									AppEnvironment.logDebugAt(
											"Detect Reminder date:"
											+ alarm + " at [" + curElem.getName() + "]", 1);
									task.setStartDate(TextUtils.parseEpId(alarm));
									task.setDueDate(-(new Date().getTime()));
									AppEnvironment.logDebugAt(
											"DueDate: " + curElem.getAttribute(
											"System.Task", "DueDate"), 1);
									task.save();
									alarm = null;

								}

								// Restores the parent that was pushed when this node opened.
								curElem = (DataDirNode) dirStack.pop();
								if (curElem != null) {
									AppEnvironment.logDebugAt("Current <"
										+ curElem.getName() + ">", 2);
								}
							}
						} else if (localName.equals("richcontent")) {
							if (contentBuf != null) {
								// A rich title is reduced to plain text by stripping tags,
								// dropping leading whitespace and trimming; it becomes the name,
								// and also the description when no note is being collected.
								String	raw = contentBuf.toString();
								String	trimedRaw = TextUtils.stripHtml(raw);
								String	normarizedRaw = TextUtils.trimLeadingWhitespace(trimedRaw);
								String	s = normarizedRaw.trim();

								curElem.setName(s);
								if (html == null) {
									curElem.setDescription(s);
								}
								contentBuf = null;
							}

							// A collected note replaces any description with its HTML and marks
							// the node's data type as HTML.
							if (html != null) {
								String ht = html.toString();
								curElem.setDataType(ContentType.HTML);
								curElem.setDescription(ht);
								html = null;
							}

							// Reset so that events after this richcontent are no longer collected
							// into a buffer.
							nodeType = "";
						} else if (nodeType.equals(NODE_RICH_CONTENT) && contentBuf != null) {
							// End tags of nested elements are appended as closing tags to
							// whichever buffer is active.
							contentBuf.append("</" + localName + ">");
						} else if (nodeType.equals(NOTE_RICH_CONTENT) && html != null) {
							html.append("</" + localName + ">");
						}

					}
					break;

				case XMLStreamConstants.CHARACTERS:
					// Title text is appended raw, while note text is escaped because the note
					// buffer is kept as HTML markup.
					if (nodeType.equals(NODE_RICH_CONTENT) && contentBuf != null) {
						contentBuf.append(xsr.getText());
					}

					if (nodeType.equals(NOTE_RICH_CONTENT) && html != null) {
						html.append(escapeXml(xsr.getText()));
					}
					break;
				} // end switch
			}
		} catch (Exception e) {
			// Any failure is printed and parsing stops; whatever tree was built so far, or null,
			// is returned.
			e.printStackTrace();
		} finally {
			// Both the reader and the stream are closed here, and an error while closing is
			// printed rather than thrown.
			if (xsr != null) {
				try {
					xsr.close();
				} catch (XMLStreamException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return topElem;
	}

	/**
	 * The ampersand is replaced first so that the ampersands of the entities added afterwards are
	 * not escaped again; "a<b&c" becomes "a&lt;b&amp;c".
	 */
	private static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
}
