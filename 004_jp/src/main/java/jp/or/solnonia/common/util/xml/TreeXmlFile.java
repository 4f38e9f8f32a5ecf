/*
 * Saves a TWMNode tree to a UTF-8 XML file and loads such a file back into DataDirNode and
 * StringNode objects. Writing goes through writeNode, which recurses once per node;
 * writeAttributes adds the key/value attributes of nodes and links. Reading is one pass over StAX
 * events in readFile. Two stacks track the nesting, and several local variables hold the node
 * being built until its Name or Value element arrives. A separate instance part creates two
 * configuration stores and loads their locale data from a base directory through initialize.
 */
package jp.or.solnonia.common.util.xml;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import jp.or.solnonia.common.exception.FatalException;
import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.config.I18nConfig;
import jp.or.solnonia.common.ui.config.NaviConfig;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.treemodel.AttributeMap;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.StringNode;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeType;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public class TreeXmlFile {
	/**
	 * Both stores stay null until initialize is called.
	 */
	private I18nConfig alphaStore;
	private NaviConfig betaStore;

	public TreeXmlFile() {
		this.alphaStore = null;
		this.betaStore = null;
	}

	/**
	 * A null tree returns before the output file is opened, so no file is created. Namespace
	 * repairing lets the writer declare the prefix used for the root element.
	 */
	public static void writeFile(String outputFileName, TWMNode tree) throws IOException, XMLStreamException{
		XMLOutputFactory factory = XMLOutputFactory.newInstance();

		factory.setProperty("javax.xml.stream.isRepairingNamespaces", Boolean.TRUE);

		if (tree == null) {
			AppEnvironment.logDebug("TWMNode == null. abort.", 2);
			return;
		}
		FileOutputStream writerStream = new FileOutputStream(outputFileName);
		// The finally block closes the file stream even when writing throws partway through.
		try {
		XMLStreamWriter streamWriter = factory.createXMLStreamWriter(new OutputStreamWriter(writerStream, "UTF-8"));
		streamWriter.writeStartDocument("UTF-8","1.0");
		streamWriter.writeStartElement("twmdoc", "Document", "http://vendor.example/spec/twmdoc/0.3/");
		streamWriter.setDefaultNamespace("twmdoc");
		streamWriter.writeAttribute("Version", "0.3");
		writeNode(streamWriter, tree);
		streamWriter.writeEndElement();
		streamWriter.writeEndDocument();
		streamWriter.close();
		} finally {
			writerStream.close();
		}
	}

	/**
	 * Emits one Node element and recurses into the children. All XML attributes are written before
	 * any child element, as a stream writer requires. After them come Name, Value for leaves,
	 * Text, Owner, Attribute, InnerLink and then the nested child Nodes. Node types other than the
	 * three listed get no Type attribute.
	 */
	private static void writeNode(XMLStreamWriter streamWriter, TWMNode node) throws XMLStreamException{
		streamWriter.writeStartElement("Node");
		if (node.isLeaf()) {
			streamWriter.writeAttribute("Attribute", "true");
		}
		if (node.getNodeType() == NodeType.TWMString) {
			streamWriter.writeAttribute("Type", "String");
		} else if (node.getNodeType() == NodeType.TWMDataDirNode) {
			streamWriter.writeAttribute("Type", "Dir");
		} else if (node.getNodeType() == NodeType.TWMTaskInfo) {
			streamWriter.writeAttribute("Type", "TaskInfo");
		}

		long lm = node.getLastModified();
		// A zero timestamp is omitted. applyMetadata on the read side also treats 0 as unset, so
		// such a value stays 0 after a round trip.
		if (lm != 0) {
			streamWriter.writeAttribute("LastModified", "EP:" + CharTypes.longToString(lm));
		}
		long cr = node.getCreated();
		if (cr != 0) {
			streamWriter.writeAttribute("Created", "EP:" + CharTypes.longToString(cr));
		}

		// For leaves, getText is written as Value and again below as Text. readFile ignores Text
		// while a string node is open, so only Value restores it.
		if (node.isLeaf()) { // StringNode
			String str = node.getText();
			streamWriter.writeAttribute("Seq", Integer.toString(node.getIndex()));
			streamWriter.writeAttribute("Id", node.getId());
			streamWriter.writeStartElement("Name");
			streamWriter.writeCharacters(node.getName());
			streamWriter.writeEndElement();
			streamWriter.writeStartElement("Value");
			streamWriter.writeCharacters(str);
			streamWriter.writeEndElement();
		} else {
			streamWriter.writeAttribute("Seq", Integer.toString(node.getIndex()));
			streamWriter.writeAttribute("Id", node.getId());
			streamWriter.writeStartElement("Name");
			streamWriter.writeCharacters(node.getName());
			streamWriter.writeEndElement();
		}

		// XmlTEXT
		String text = node.getText();
		if (text != null) {
			streamWriter.writeStartElement("Text");
			streamWriter.writeCharacters(text);
			streamWriter.writeEndElement();
		}

		// Owner
		String owner= node.getAttribute("System.Task", "Owner");
		if(owner!= null){
			streamWriter.writeStartElement("Owner");
			streamWriter.writeCharacters(owner);
			streamWriter.writeEndElement();
		}

		// 属性の書き出し
		if (node.hasAttributes())
			writeAttributes(streamWriter, node.getAttributes().asMap());

		// Inner Link の書き出し
		NodeLink[] links = node.getLinks();
		int linkCnt;
		NodeLink nodeLink;

		// A null link array is treated like an empty one. Null entries inside the array are
		// skipped.
		if(links != null){
			linkCnt = links.length;
		}else{
			linkCnt = 0;
		}
		if(linkCnt > 0){
			for(int i=0; i<linkCnt; i++){
				nodeLink = links[i];
				if(nodeLink != null){
					streamWriter.writeStartElement("InnerLink");
					String lnt = nodeLink.getLinkTargetId();
					String lns = nodeLink.getLinkSourceId();
					AppEnvironment.logDebug("LnT:"+lnt+" , LnS:"+lns,1);
					if(lnt!=null)
						streamWriter.writeAttribute("LinkTo", lnt);
					if(lns!=null)
						streamWriter.writeAttribute("LinkFrom", lns);

					AttributeMap attr_map =  nodeLink.getAttributes();
					if(attr_map != null){
						if(attr_map.hasEntries()){
							writeAttributes(streamWriter,attr_map.asMap());
						}
					}
					streamWriter.writeEndElement();
				}
			}
		}
		// Every non-leaf is cast to DataDirNode. Its children are written inside this Node
		// element, in toChildArray order, which is what lets readFile rebuild the nesting from the
		// stacks.
		if (!node.isLeaf()) { // DataDirNode
			DataDirNode ddNode = (DataDirNode)node;
			TWMNode[] cNodes = ddNode.toChildArray();
			if(cNodes != null ){
				for(int i=0;i<cNodes.length;i++){
					writeNode(streamWriter, cNodes[i]);
				}
			}
		}
		streamWriter.writeEndElement();
	}
	
	/**
	 * Entries with a null key or value are skipped, and so is any value equal to "false" ignoring
	 * case. For example, {"Done":"false"} writes nothing. A key "System.Task:Owner" is written as
	 * Type "System.Task" and Name "Owner"; a key without a colon gets no Type.
	 */
	private static void writeAttributes(XMLStreamWriter streamWriter, Map<String,String> ndAtr) throws XMLStreamException{
		if(ndAtr == null){
			return;
		}
		if(ndAtr.size() <= 0){
			return;
		}
		Set<Map.Entry<String, String>> atrSet = ndAtr.entrySet();
		String aName;
		String aType;
		String[] nt;
		for(Map.Entry<String,String> entry:atrSet){
			aName = entry.getKey();
			aType = null;
			String aValue = entry.getValue();
			if(aName == null || aValue == null){
				continue;
			}
			if(aValue.equalsIgnoreCase("false")){
				continue;
			}
			streamWriter.writeStartElement("Attribute");
			nt = aName.split(":");
			if(nt != null){
				if(nt.length > 1 && nt[1] != null){
					aType = nt[0];
					aName = nt[1];
				}
			}
			streamWriter.writeAttribute("Name", aName);
			if(aType != null){
				streamWriter.writeAttribute("Type", aType);
			}
			streamWriter.writeCharacters(aValue);
			aValue.equalsIgnoreCase("false");
			streamWriter.writeEndElement();
		}
		
	}

	/**
	 * Returns the first Dir node as the root, or null when the file has none. Every failure is
	 * rethrown unchanged through rethrowUnchecked, so checked XML and I/O exceptions escape even
	 * though the method declares none.
	 */
	public static TWMNode readFile(String fileName) {
		try {
			DataDirNode dir = null;
			DataDirNode rootDir = null;
			DataDirNode dirNode = null;
			DataDirNode currentDir = null;

			TWMNode strNode = null;
			NodeLink  nLink = null;
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// Turning off DTDs and external entities keeps the parser from loading anything beyond
			// this file.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			int event;
			String nodeType;
			String nodeName = "";
			String nodeId = "";
			String treatBody = null;
			BufferedInputStream in = null;

			long nodeLM = 0;
			long nodeCR = 0;

			// ドキュメント処理用スタック
			ObjectStack dirStack = new ObjectStack();
			dirStack.setDebug(false);
			ObjectStack levelStack = new ObjectStack();
			levelStack.setDebug(false);

			nodeType = "";
			try {
				in = new BufferedInputStream(new FileInputStream(fileName));
				XMLStreamReader reader = factory.createXMLStreamReader(in, "UTF-8");
				while (reader.hasNext()) {
					event = reader.next();
					switch (event) {
						case XMLStreamConstants.START_ELEMENT:
							QName qname = reader.getName();
							String localName = qname.getLocalPart();
							if (localName.equals("Node")) {
								nodeType = "";
								int attrCount = reader.getAttributeCount();
								// Id, timestamps and TreatAsContentBody are only held here. They
								// are applied when the node's Name arrives (for directories) or
								// its Value arrives (for strings), so those elements must follow
								// the Node start.
								for (int ai = 0; ai < attrCount; ai++) {
									String attName = reader.getAttributeLocalName(ai);
									if (attName.equals("Type")) {
										nodeType = reader.getAttributeValue(ai);
									}
									if (attName.equals("Id")) {
										nodeId = reader.getAttributeValue(ai);
									}
									if (attName.equals("IgnodeInSerialize")) {
										reader.getAttributeValue(ai);
									}
									if (attName.equals("TreatAsContentBody")) {
										treatBody = reader.getAttributeValue(ai);
									}
									if (attName.equals("LastModified")) {
										nodeLM = CharTypes.parseTime(reader.getAttributeValue(ai));
									}
									if (attName.equals("Created")) {
										nodeCR = CharTypes.parseTime(reader.getAttributeValue(ai));
									}
								}
								// A directory is attached to its parent as soon as it opens, and
								// the first one becomes the root. Other types, such as TaskInfo,
								// create no node here but still push their type.
								if (nodeType.equals("Dir") || nodeType.equals("DataDirNode")) {
									dirNode = new DataDirNode();
									if (currentDir == null) {
										currentDir = dirNode;
									} else {
										dirStack.push(currentDir);
										currentDir.addChild(dirNode);
										AppEnvironment.logDebug("Set Dir at <" + currentDir.getName() + ">", 2);
										currentDir = dirNode;
									}
									if (rootDir == null) {
										rootDir = dirNode;
									}
								}
								levelStack.push(nodeType);
							} else if (localName.equals("Name")) {
								nodeName = reader.getElementText();
								// For directories, Name completes the node: it gets the pending Id
								// or a new one, then the pending metadata, and the pending values
								// are cleared. For strings, the name is only kept until Value.
								if (nodeType.equals("Dir") || nodeType.equals("DataDirNode")) {
									dirNode.setName(nodeName);
									if (!nodeId.equals("")) {
										dirNode.setId(nodeId);
										nodeId = "";
									}else
										dirNode.assignNewId();
									
									applyMetadata(dirNode, nodeLM, nodeCR, treatBody);
									nodeLM = 0;
									nodeCR = 0;
									treatBody = null;
								}
							} else if (localName.equals("Value")) {
								String nodeValue = reader.getElementText();
								// Only the String type builds a node from Value. nodeType is then
								// reset to "" so a second Value does not build another, while
								// strNode stays current until its Node ends.
								switch (nodeType) {
									case "String" :
										AppEnvironment.logDebug("Set String <"+ nodeName+"> = [" + nodeValue + "] at <" + (currentDir != null ? currentDir.getName() : null) + ">", 3);
										StringNode newStringNode = new StringNode(nodeName, nodeValue);
										strNode = newStringNode;
										if(!nodeId.equals("")){
											newStringNode.setId(nodeId);
											nodeId = "";
										}else
											newStringNode.assignNewId();
										if(currentDir!=null){
											currentDir.addChild(newStringNode);
										}

										applyMetadata(newStringNode, nodeLM, nodeCR, treatBody);
										nodeLM = 0;
										nodeCR = 0;
										treatBody = null;
										nodeType="";
										break;
									default:
								}
							} else if (localName.equals("Text")) {
								String xmlText = reader.getElementText();
								// Text is applied to the current directory only while no string
								// node is open.
								if (strNode == null && currentDir != null) {
									currentDir.setText(xmlText);
								}
							} else if (localName.equals("Done")) {
								// The task elements below each write a System.Task attribute on
								// the enclosing directory and mark it as a task; they need a
								// current directory to exist.
								String achieve = reader.getElementText();
								boolean isDone = CharTypes.stringToBoolean(achieve);
								currentDir.setBoolAttribute("System.Task", "Done", isDone);
		
								// Taskマークつけ
								markAsTask(currentDir);
							} else if (localName.equals("ReqAttention")) {
								String reqAttention = reader.getElementText();
								boolean isReqAttention = CharTypes.stringToBoolean(reqAttention);
								currentDir.setBoolAttribute("System.Task", "ReqAttention", isReqAttention);
		
								markAsTask(currentDir);
							} else if (localName.equals("ProgressLevel")) {
								String progressLevel = reader.getElementText();
								currentDir.setAttribute("System.Task", "ProgressLevel", progressLevel);
		
								markAsTask(currentDir);
							} else if (localName.equals("PersonInCharge")) {
								String personInCharge = reader.getElementText();
								currentDir.setAttribute("System.Task", "PersonInCharge", personInCharge);
		
								markAsTask(currentDir);
							} else if (localName.equals("Beginning")) {
								String beginning = reader.getElementText();
								currentDir.setAttribute("System.Task", "StartDate", beginning);
		
								markAsTask(currentDir);
							} else if (localName.equals("Deadline")) {
								String deadline = reader.getElementText();
								currentDir.setAttribute("System.Task", "DueDate", deadline);
		
								markAsTask(currentDir);
							} else if (localName.equals("Memo")) {
								String memo = reader.getElementText();
								currentDir.setAttribute("System.Task", "Memo", memo);
		
								markAsTask(currentDir);
							} else if (localName.equals("Pending")) {
								String pending = reader.getElementText();
								currentDir.setAttribute("System.Task", "Pending", pending);
		
								markAsTask(currentDir);
							} else if (localName.equals("Owner")) {
								// An Owner element of a string node goes to that node; otherwise it
								// marks the enclosing directory as a task.
								String owner = reader.getElementText();
								if (strNode != null) {
									strNode.setAttribute("System.Task", "Owner", owner);
								} else {
									currentDir.setAttribute("System.Task", "Owner", owner);
		
									markAsTask(currentDir);
								}
		
							} else if (localName.equals("Attribute")) {
								String attType = null;
								String attName = null;
								int attrCount = reader.getAttributeCount();
								String attLocalName;
								for (int ai = 0; ai < attrCount; ai++) {
									attLocalName = reader.getAttributeLocalName(ai);
									switch (attLocalName) {
										case "Type":
											attType = reader.getAttributeValue(ai);
											break;
										case "Name":
											attName = reader.getAttributeValue(ai);
											break;
										default:
									}
								}
								String attValue = reader.getElementText();
								// An Attribute goes to the open link first, then to an open string
								// node, and otherwise to the current directory.
								if (nLink != null) {
									AttributeMap atr_map = nLink.getAttributes();
									atr_map.put(attType, attName, attValue);
								} else {
									if (strNode != null) {
										strNode.setAttribute(attType, attName, attValue);
									} else {
										if (currentDir != null) {
											currentDir.setAttribute(attType, attName, attValue);
										}
									}
								}

							} else if(localName.equals("InnerLink")){
								// The link is attached as soon as it starts. When LinkFrom is
								// missing, its source is the owning string node or directory.
								nLink = new NodeLink();
								int attrCount  = reader.getAttributeCount();
								for(int ai = 0;ai<attrCount;ai++){
									String attLocalName = reader.getAttributeLocalName(ai);
									switch (attLocalName) {
									case "LinkTo":
										nLink.setLinkTargetId(reader
												.getAttributeValue(ai));
										break;
									case "LinkFrom":
										nLink.setLinkSourceId(reader.getAttributeValue(ai));
										break;
									default:
									}
								}
								if(strNode!=null){
									if(nLink.getLinkSourceId()==null){
										nLink.setLinkSource(strNode);
									}
									strNode.addLink(nLink);
								}else if(currentDir!=null){
									if(nLink.getLinkSourceId()==null){
										nLink.setLinkSource(currentDir);
									}
									currentDir.addLink(nLink);
								}
							} // end of if(startElement)
							break;
						case XMLStreamConstants.END_ELEMENT:
							localName = reader.getLocalName();
							// Closing a Dir restores the parent directory from dirStack. Closing a
							// String clears strNode, so later Attribute or Text elements apply to
							// the directory again.
							if (localName.equals("Node")) {
								nodeType = (String)levelStack.pop();
								if(nodeType!=null && ( nodeType.equals("Dir") || nodeType.equals("DataDirNode"))){
									currentDir = (DataDirNode)dirStack.pop();
									if (currentDir != null) {
										AppEnvironment.logDebug("Current <" + currentDir.getName() + ">", 2);
									}
								}else if(nodeType!=null && nodeType.equals("String") && strNode!=null){
									strNode = null;
								}
							}else if(localName.equals("InnerLink")){
								// Clearing the link here sends later Attribute elements back to
								// the node instead of the link.
								nLink = null;
							}
							break;
						default:
					} // switch end
				}
				dir = rootDir;
				try {
					in.close();
				} catch (IOException e) {
					// 読み込みは完了しているため、クローズ時の失敗は無視する
				}
			} catch (Exception exc) {
				// The stream is closed before the original exception is passed on.
				if (in != null) {
					in.close();
				}
				throw exc;
			}
			return dir;
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * 検査例外を宣言せずにそのまま送出します。
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Because the cast to the type parameter is erased, the original throwable is thrown as
		// is. The RuntimeException return type only lets callers write "throw
		// rethrowUnchecked(...)".
		throw (T) thrown;
	}

	/**
	 * TWMNode へ LastModified, Created, TreatAsContentBody を適用します。
	 * @param node ターゲットノード（DataDirNode / StringNode）
	 * @param lm LastModified値
	 * @param cr Created値
	 * @param treat TreatAsContentBody値（任意）
	 */
	private static void applyMetadata(TWMNode node, long lm, long cr, String treat) {
		// Zero timestamps and a null treat value count as absent and leave the node unchanged.
		if (lm != 0) { node.setLastModified(lm); }
		if (cr != 0) { node.setCreated(cr); }
		if (treat != null) { node.setAttribute("System.Serialize", "TreatAsContentBody", treat); }
	}

	private static void markAsTask(TWMNode dir) {
		// The task marker is stored as the System/NodeExt attribute with the value "Task".
		dir.setAttribute("System", "NodeExt", "Task");
	}

	/**
	 * Stores are created only on the first call, but each call reloads both of them from baseDir.
	 */
	public void initialize(String baseDir) throws IOException, XMLStreamException, NodeException, FatalException{
		if (this.alphaStore == null) this.alphaStore = new I18nConfig();
		if (this.betaStore == null)  this.betaStore  = new NaviConfig();
		this.alphaStore.loadLocale(baseDir);
		this.betaStore.loadLocale(baseDir);
	}

	public I18nConfig getAlphaStore() { return this.alphaStore; }
	public NaviConfig getBetaStore() { return this.betaStore; }
}
