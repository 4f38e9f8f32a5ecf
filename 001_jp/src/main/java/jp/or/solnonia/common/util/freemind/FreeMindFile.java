/*
 * Reads and writes FreeMind mind-map XML for a MapNode tree using StAX. save opens a UTF-8 stream,
 * writes a map root element and hands the tree to writeNode. writeNode recursively emits each node
 * element with its attributes, any note as richcontent, its arrowlinks, a single MapStyle hook and
 * then its children. load is one pass over reader events: per-element attribute values sit in
 * local variables, two stacks track the open parent nodes and their contexts, and rich content is
 * rebuilt as markup text in builders until its element closes.
 */
package jp.or.solnonia.common.util.freemind;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.XMLEvent;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.util.Stack;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.html.HtmlPathRewriter;
import jp.or.solnonia.common.util.search.AttributeMap;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.search.Reminder;
import jp.or.solnonia.common.util.search.format.TextFormat;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * <p>Utility class for FreeMind file.</p>
 *
 */
public final class FreeMindFile{
	
	/**
	 * Shared between save and writeNode: save clears it, and the first node written sets it after
	 * emitting the hook, so each saved file carries exactly one hook, inside the root node.
	 */
	private static boolean hookWritten = false;
	
	/**
	 * A null tree is logged and the method returns before the output stream is created, so no file
	 * is opened or written at path in that case.
	 */
	public static void save(String path, MapNode twmNode) throws IOException, XMLStreamException{

		XMLOutputFactory  output = XMLOutputFactory.newInstance();
		// In repairing mode the StAX writer adds any namespace declarations the written names need
		// by itself.
		output.setProperty("javax.xml.stream.isRepairingNamespaces",Boolean.TRUE);
		
		FileOutputStream fos = null;
		XMLStreamWriter xsw = null;
		
		// Reset before every save, because the flag is static and keeps the value left by the
		// previous call.
		hookWritten = false;
		
		if(twmNode==null){
			Logger.log("TWMNode == null. abort.", 2);
			return;
		}
		
		fos = new FileOutputStream(path);
		try{
		
		xsw  = output.createXMLStreamWriter(new OutputStreamWriter(fos,"UTF-8"));
		
		xsw.writeStartElement("map");
		xsw.writeAttribute("version", "1.1.0");
		xsw.writeComment("To view this file, download free mind mapping software Freemind from http://freemind.sourceforge.net");
		
		writeNode(xsw,twmNode);

		xsw.writeEndElement();
		}finally{
			try{
				if(xsw!=null){
					xsw.close();
				}
			}finally{
				fos.close();
			}
		}
		
	}
	
	/**
	 * Writes one node depth-first: first the start tag and attributes, then the nested
	 * richcontent, arrowlinks, hook and child nodes. The end tag is written last, so children nest
	 * inside their parent element.
	 */
	private static void writeNode(XMLStreamWriter xsw, MapNode twmNode) throws XMLStreamException{
		
		String created = TextUtils.formatEpochValue(twmNode.getCreated());
		String modified = TextUtils.formatEpochValue(twmNode.getModified());
		String nodeText = twmNode.getText();
		String note = twmNode.getNote();
		String tid = twmNode.getId();
		String fillColor = null;
		String titleColor = null;
		String link = null;
		String linkLocal = null;
		String linkURL = null;
		
		AttributeMap attrEntries = twmNode.getAttributeMap();
		
		NodeLink[] links = twmNode.getLinks();
		
		if(attrEntries!=null){
			fillColor = attrEntries.getAttribute("System.UI.Node", "FillColor");
		}

		if(attrEntries!=null){
			titleColor = attrEntries.getAttribute("System.UI.Node", "TitleColor");
		}

		// link
		linkLocal = DataModelTree.findSourceLink(twmNode);
		// When both a source link and a target link exist, the target link is kept because it is
		// assigned last.
		linkURL = DataModelTree.findTargetLink(twmNode);
		if(linkLocal!=null){
			link = linkLocal;
		}
		if(linkURL!=null){
			link = linkURL;
		}
		
		// Write node
		xsw.writeStartElement("node");
		
		// Write ID
		if(tid!=null)
			xsw.writeAttribute("ID", tid);
		
		// Write title color
		if(titleColor!=null)
			xsw.writeAttribute("COLOR", "#"+titleColor);
		
		// Write fill color
		if(fillColor!=null)
			// "BACKGROUND_COLOR" -> FillColor
			xsw.writeAttribute("BACKGROUND_COLOR", "#"+fillColor);
		
		// Write link
		if(link!=null){
			xsw.writeAttribute("LINK", link);
		}
		
		// Non-empty text is written with one space appended, so "Task" becomes "Task ". Null or
		// empty text leaves out the TEXT attribute entirely.
		String text = null;
		if(nodeText!=null && !nodeText.equals("")){
			text = nodeText + " "; 
		}
		
		if(text!=null)
			// Write nodeText to "TEXT".
			xsw.writeAttribute("TEXT", text);
		
		// Write created. 
		if(created!=null)
			xsw.writeAttribute("CREATED", created.replaceFirst("EP:", ""));	
		
		// Write modified.
		if(modified!=null)
			xsw.writeAttribute("MODIFIED", modified.replaceFirst("EP:", ""));

		// write richcontent
		if(note!=null && !note.equals("")){
			
			String[] noteItems = null;
			String[] noteItemsArr = null;
			
			xsw.writeStartElement("richcontent");
			xsw.writeAttribute("TYPE", "NOTE");
			
			// When isHtml() is true, the note is split on newlines and written as character data
			// inside one p element. Otherwise the note is passed whole to
			// HtmlPathRewriter.writeHtml, which writes into the same open richcontent element.
			if(twmNode.isHtml()){
			
				xsw.writeStartElement("html");
				
				xsw.writeStartElement("head");
				xsw.writeEndElement(); // head
				xsw.writeStartElement("body");
				
				xsw.writeStartElement("p");

				// String.split drops trailing empty strings, so "a\n" yields only ["a"] and no br
				// is written after it.
				noteItemsArr = note.split("\n");
				noteItems = noteItemsArr;
				
				for(int i=0;i<noteItems.length;i++){
					String item = noteItems[i];
					xsw.writeCharacters(item);
					// Only the last line gets no <br> after it. For example "a\nb" becomes a<br/>b.
					if(i<noteItemsArr.length-1){
						xsw.writeStartElement("br");
						xsw.writeEndElement();
					}
				}
				
				xsw.writeEndElement(); // p
				
				xsw.writeEndElement(); // body
				xsw.writeEndElement(); // html
				
			}else{
				
				HtmlPathRewriter.writeHtml(xsw, note);
				
			}
			
			xsw.writeEndElement(); // richcontent
			
		}
		
		if(links!=null){
			// Null entries in the link array are skipped; each remaining link becomes one
			// arrowlink whose DESTINATION is its target id.
			for(NodeLink link2 : links){
				if(link2==null){
					continue;
				}
				
				String targetId = link2.getTargetId();
				
				String lineColor = link2.getContext().getAttribute("LineColor");
				String arrowDir = link2.getContext().getAttribute("ArrowDir");
				
				xsw.writeStartElement("arrowlink");
				
				xsw.writeAttribute("DESTINATION", targetId);

				if(lineColor!=null){
					xsw.writeAttribute("COLOR", "#"+lineColor);
				}
				
				// Only "None", "Source" and "Both" set the arrow attributes. Any other direction
				// value writes neither STARTARROW nor ENDARROW.
				if(arrowDir!=null){
					switch(arrowDir){
						case "None":
							xsw.writeAttribute("STARTARROW", "None");
							xsw.writeAttribute("ENDARROW", "None");
							break;
						case "Source":
							xsw.writeAttribute("STARTARROW", "Default");
							xsw.writeAttribute("ENDARROW", "None");
							break;
						case "Both":
							xsw.writeAttribute("STARTARROW", "Default");
							xsw.writeAttribute("ENDARROW", "Default");
							break;
					}
				}
				
				xsw.writeEndElement();
			}
		}

		// The hook lands in the first node written, after that node's arrowlinks and before its
		// child nodes.
		if(!hookWritten){
			xsw.writeStartElement("hook");
			xsw.writeAttribute("NAME", "MapStyle");
			xsw.writeEndElement();
			hookWritten = true;
		}
		
		if(twmNode.hasChildren()){

			// Any node reporting children must be a DataModelTree; otherwise this cast throws
			// ClassCastException.
			DataModelTree tree = (DataModelTree)twmNode;
			MapNode[] children = tree.getChildren(); 
			
			if(children!=null){
				for(MapNode twmChildNode : children){
					
					writeNode(xsw, twmChildNode);
					
				}
			}
		}

		xsw.writeEndElement();
	}
	
	/**
	 * '&' is replaced first so that the entities added by the later replacements are not escaped
	 * again; for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null input returns null.
	 */
	private static String escapeMarkup(String text){
		if(text==null){
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * Never throws: any exception is printed, and whatever tree was built up to that point is
	 * returned. It returns null when no node element was read.
	 */
	public static MapNode load(String path){

		XMLInputFactory input = XMLInputFactory.newInstance();
		// DTD processing and external entity resolution are both turned off for this reader.
		input.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		input.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader xsr  = null;
		FileInputStream fis = null;
		
		DataModelTree root = null;
		DataModelTree lastNode = null;

		// lastNodeStack holds the ancestors of lastNode, the innermost open node. nodeContextStack
		// gets one entry per open node element and is popped when that node ends.
		Stack lastNodeStack = new Stack();
		lastNodeStack.setSortable(false);

		Stack nodeContextStack = new Stack();
		nodeContextStack.setSortable(false);
		
		String nodeContext = "";
		String title = "";
		String created = "";
		String modified = "";
		String id = "";
		String link = "";
		
		String localName = "";
		String nodeStyle = "";
		String primaryColor = "";
		String fillColor = "";
		
		// Set by a Parameters element and consumed, then cleared, when the enclosing node element
		// closes.
		String reminderDate = null;

		// nrcb collects rich content of TYPE "NODE" and nrcn collects rich content of TYPE "NOTE";
		// each is null when no such content is open.
		StringBuilder nrcb = null;
		StringBuilder nrcn = null;
		
		try{
			
			String name = null;
			
			fis = new FileInputStream(path);
			xsr = input.createXMLStreamReader(new BufferedInputStream(fis),"UTF-8");

			while(xsr.hasNext()){
				
				int event = xsr.next();
				
				switch(event){
				case XMLEvent.START_ELEMENT:
					
					QName qname = xsr.getName();
					
					name = qname.getLocalPart();
					
					// These elements clear the per-element values before reading their own
					// attributes. id is cleared only for node, and nodeStyle is not cleared here
					// and keeps the last value seen.
					if(name.equals("node") || name.equals("richcontent") || name.equals("icon") || name.equals("Parameters")){
						
						int count = xsr.getAttributeCount();
						
						primaryColor = null;
						title = null;
						link = null;
						modified = null;
						created = null;
						fillColor = null;
						if(name.equals("node")){
							id = null;
						}
				        
				        for(int i=0;i<count;i++){
				        	
				        	String attrName = xsr.getAttributeLocalName(i);
				        	
				        	if(attrName.equals("TEXT")){
				        		title = xsr.getAttributeValue(i);
				        	}
				        	
				        	if(attrName.equals("COLOR")){
				        		primaryColor = xsr.getAttributeValue(i);
				        	}
				        	
				        	if(attrName.equals("BACKGROUND_COLOR")){
				        		fillColor = xsr.getAttributeValue(i);
				        	}
				        	
				        	if(attrName.equals("LINK")){
				        		link = xsr.getAttributeValue(i);
				        	}
				        	
				        	if(attrName.equals("MODIFIED")){
				        		modified = xsr.getAttributeValue(i);
				        	}
				        	
				        	if(attrName.equals("CREATED")){
				        		created = xsr.getAttributeValue(i);
				        	}
				        	
				        	if(attrName.equals("ID")){
				        		id = xsr.getAttributeValue(i);
				        	}
				        	
				        	if(attrName.equals("TYPE")){
				        		nodeStyle = xsr.getAttributeValue(i);
				        	}
				        	
				        }
					
					}
					
					if(name.equals("node")){

						// Every node pushes "Dir", and the matching end tag pops it to decide
						// whether to finish the node.
						nodeContext = "Dir";
						
						DataModelTree  newNode = new DataModelTree();

						if(fillColor!=null){
							// Only the first '#' is removed, so "#00FF00" is stored as "00FF00".
							fillColor = fillColor.replaceFirst("#", "");
							newNode.setAttribute("System.UI.Node", "FillColor", fillColor);
						}
						
						if(primaryColor!=null){
							primaryColor = primaryColor.replaceFirst("#", "");
							newNode.setAttribute("System.UI.Node", "TitleColor", primaryColor);
						}
						
						if(id!=null){
							newNode.setId(id);
						}
						
						newNode.setCreated(TextUtils.parseLong(created));
						newNode.setModified(TextUtils.parseLong(modified));
						
						// localLink : link path in this machine file system.
						if(link!=null){
							
							String localPath = null;
							
							// If resolveLocal returns null, the link is URL-decoded and loaded
							// with a "/" separator. Otherwise the raw link is passed to the
							// two-argument loadInto.
							localPath = PathUtil.resolveLocal(link);
							
							if(localPath==null){
								String urlEncoded = null;
								
								urlEncoded = link;
								
								DataModelTree.loadInto(newNode, TextUtils.urlDecode(link), "/", false);
								
							}else{								

								DataModelTree.loadInto(newNode, link);

							}							
						}
						
						if(title!=null){
							newNode.setText(title);
						}
						
						// The first node becomes lastNode without being pushed. Each later node
						// pushes the current lastNode and becomes its child, so <node A><node
						// B/></node> leaves B under A, and A is restored when B ends.
						if(lastNode==null){
							// save current
							
							lastNode = newNode;
							
						}else{
							
							// save last
							lastNodeStack.push(lastNode);
							
							// add current as child of last
							lastNode.addChild(newNode);
							
							Logger.log("Set Dir at <"+lastNode.getText()+">", 2);
							lastNode = newNode;
							
						}
						
						// Save root node.
						if(root==null){
							root = newNode;
						}
						
						// Save last context state.
						nodeContextStack.push(nodeContext);
						
					}else if(name.equals("richcontent")){
						
						// nodeStyle holds the TYPE read from this richcontent's own attributes.
						// Any value other than "NODE" or "NOTE" clears the context, so inner
						// elements and text are ignored.
						if(nodeStyle.equals("NODE")){
							nodeContext = "NodeRichContent";
							nrcb = new StringBuilder();
						}else if(nodeStyle.equals("NOTE")){
							nodeContext = "NoteRichContent";
							nrcn = new StringBuilder();
						}else{
							nodeContext = "";
						}
						
					}else if(name.equals("arrowlink")){
						
						// COLOR is stored as LineColor with every '#' removed, and DESTINATION
						// becomes the target id; other arrowlink attributes are not read. The link
						// is added to the innermost open node.
						NodeLink nodeLink = new NodeLink();
						
						int count = xsr.getAttributeCount();
						
						for(int i=0;i<count;i++){

							String attrName = xsr.getAttributeLocalName(i);
							
							switch(attrName){
							case "COLOR":
								String color2 = xsr.getAttributeValue(i);

								AttributeMap attrEntries = nodeLink.getContext(); 
								if(attrEntries==null){
									attrEntries = new AttributeMap();
									nodeLink.setContext(attrEntries);
								}
								attrEntries.put("LineColor", color2.replace("#", ""));
								break;
							case "DESTINATION":
								String link2 = xsr.getAttributeValue(i);
								nodeLink.setTargetId(link2);
								break;
							}

						}

						// store link on current node.
						lastNode.addLink(nodeLink);
						
					}else if(name.equals("Parameters")){

						// Only REMINDUSERAT is kept from this element.
						Logger.log("Detect Parameters.", 1);
						
						reminderDate = null;
						
						int count = xsr.getAttributeCount();
								
						for(int i=0;i<count;i++){

							String attrName = xsr.getAttributeLocalName(i);

							switch(attrName){
							case "REMINDUSERAT":
								
								reminderDate = xsr.getAttributeValue(i);
								
								break;
							default:
								
								break;
								
							}
							
						}
						
					}else if(name.equals("icon")){

						// The builtin icon "button_ok" marks the innermost open node as done, and
						// "yes" marks it as accepted; other icons are ignored.
						Logger.log("Detect icon.", 1);

						int count = xsr.getAttributeCount();

						for(int i=0;i<count;i++){

							String attrName = xsr.getAttributeLocalName(i);

							switch(attrName){
								case "BUILTIN":
									String name2 = xsr.getAttributeValue(i);

									if(name2!=null){
										switch(name2){
											case "button_ok":

												if(lastNode!=null){
													lastNode.setDone(true);
												}

												break;
											case "yes":
												if(lastNode!=null){
													lastNode.setAccepted(true);
												}
												break;
											default:
												break;
										}
									}
							}

						}

					}else{	
						// Inside rich content, other elements are rebuilt as markup text.
						// Attribute values are copied between double quotes, escaped for note content.
						if(nodeContext.equals("NodeRichContent") && nrcb!=null){
							// For node content, attribute values are copied unescaped, because
							// this builder's text later passes through stripHtml.
							nrcb.append("<"+name);
							
							int count = 0;

							if((count=xsr.getAttributeCount())>0){
								nrcb.append(" ");
							}
							
							for(int i=0;i<count;i++){
								
								String attrName = xsr.getAttributeLocalName(i);
								String attrValue = xsr.getAttributeValue(i);
								
								nrcb.append(attrName+"=\""+attrValue+"\"");
								
							}
							
							nrcb.append(">");
							
						}
						
						if(nodeContext.equals("NoteRichContent") && nrcn!=null){
							nrcn.append("<"+name);
							
							int count = 0;

							if((count=xsr.getAttributeCount())>0){
								nrcn.append(" ");
							}
							
							for(int i=0;i<count;i++){
								
								String attrName = xsr.getAttributeLocalName(i);
								String attrValue = xsr.getAttributeValue(i);
								
								nrcn.append(attrName+"=\""+escapeMarkup(attrValue)+"\"");
								
							}
							
							nrcn.append(">");
							
						}
					}
					
					break;
					
				case XMLEvent.END_ELEMENT:
					
					localName = xsr.getLocalName();
					
					if(localName.equals("node")){
						
						// pop last context, set current context.
						
						nodeContext = (String) nodeContextStack.pop();
						
						if(nodeContext!=null && nodeContext.equals("Dir")){

							// id holds the ID of the most recently opened node and is nulled below
							// after each node closes. A parent that closes after its children
							// therefore sees null here.
							if(id!=null && !lastNode.hasId()){
								lastNode.setId(id);
							}
							
							id = null;
							created = null;
							modified = null;

							// A link pointing at the node's own id is removed, so self-links are
							// dropped.
							NodeLink nodeLink = lastNode.findLink(lastNode.getId());
							
							if(nodeLink!=null){
								lastNode.removeLink(lastNode.getId());
							}

							if(reminderDate!=null){
								
								Reminder rem = null;
								
								if(Reminder.hasReminder(lastNode)){
									rem = Reminder.findReminder(lastNode);
								}else{
									rem = Reminder.createReminder(lastNode);
								}
								
								// Restores the "EP:" marker that writeNode strips off, so
								// parseEpochValue receives, for example, "EP:12345".
								reminderDate = "EP:"+reminderDate;
								
								Logger.log("Detect Reminder date:"+reminderDate+" at ["+lastNode.getText()+"]", 1);
								
								rem.setDate(TextUtils.parseEpochValue(reminderDate));
								rem.setOffset(-new Date().getTime());

								Logger.log("DueDate: " + lastNode.getAttribute("System.Task","DueDate"), 1);
								
								rem.apply();
								
								reminderDate = null;
							}
							
							// Load parent context.
							lastNode = (DataModelTree) lastNodeStack.pop();
							if(lastNode!=null){
								Logger.log("Current <"+lastNode.getText()+">", 2);
							}
						}
					}else if(localName.equals("richcontent")){

						// Node rich content has its tags stripped and surrounding whitespace
						// trimmed (for example "  Hi " becomes "Hi"), and the result becomes the
						// node text. It also becomes the note when no note builder is open.
						if(nrcb!=null){

							String rich = nrcb.toString();
							String rich2 = TextUtils.stripHtml(rich);
							rich2 = TextUtils.trimLeading(rich2);
							rich2 = rich2.trim();
							lastNode.setText(rich2);
							
							if(nrcn==null){
								lastNode.setNote(rich2);
							}
							
							nrcb = null;
						}
						
						// Note rich content is kept as markup and the node's format is marked
						// HTML.
						if(nrcn!=null){
							String note = nrcn.toString();
							lastNode.setFormat(TextFormat.HTML);
							lastNode.setNote(note);
							nrcn = null;
						}
						
						// Clearing the context stops the builders from collecting text that
						// appears after this richcontent element.
						nodeContext = "";
						
					}else{
						if(nodeContext.equals("NodeRichContent") && nrcb!=null){
							nrcb.append("</"+localName+">");
						}
						
						if(nodeContext.equals("NoteRichContent") && nrcn!=null){
							nrcn.append("</"+localName+">");
						}
					}
					
					break;
					
				// Character data is kept only inside rich content. Note content is
				// re-escaped before it is appended.
				case XMLEvent.CHARACTERS:
					
					// Node text is appended raw because stripHtml runs on it later. Note text is
					// escaped so the rebuilt note stays well-formed markup.
					if(nodeContext.equals("NodeRichContent") && nrcb!=null){
						nrcb.append(xsr.getText());
					}
					
					if(nodeContext.equals("NoteRichContent") && nrcn!=null){
						nrcn.append(escapeMarkup(xsr.getText()));
					}
					
					break;
				}
				
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(fis!=null){
				try{
					fis.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		
		return root;
		
	}
}
