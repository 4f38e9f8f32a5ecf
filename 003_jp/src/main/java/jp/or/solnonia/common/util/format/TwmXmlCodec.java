/*
 * Writes a tree of Labeled nodes to a UTF-8 XML document and rebuilds such a tree from one, using
 * StAX. write opens the root Document element and passes the given node to writeNode. writeNode
 * emits the node's attributes, its Name (plus Value for leaves) and, through writeNodeContent, its
 * Text, Owner, Attribute and InnerLink children, then recurses into the child array. read makes
 * one pass over the event stream, keeping the current directory, a stack of enclosing directories
 * and a stack of node types so that each closing Node tag restores the parent context. The
 * instance fields and methods are separate state that the static read and write methods never
 * touch.
 */
package jp.or.solnonia.common.util.format;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.node.ArrowLink;
import jp.or.solnonia.common.util.node.AttributeMap;
import jp.or.solnonia.common.util.node.StringNode;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;
import jp.or.solnonia.common.util.node.view.NodeType;
import lombok.SneakyThrows;

public class TwmXmlCodec {
	/**
	 * Both timestamps are set to -1 by reset, and otherwise change only through their setters.
	 */
	private long modifiedTime;
	private long createdTime;
	private boolean complete;
	private boolean sealed;
	/**
	 * tryAcquire and release switch this flag under the instance lock; reset clears it without
	 * taking the lock.
	 */
	private boolean busy;
	private String prefix;
	private String displayName;
	private boolean hidden;
	/**
	 * Nesting counter: reset puts it at 1, and tryComplete marks the instance complete once
	 * decrement brings it to 0 or below.
	 */
	private int depth;


	/**
	 * A null node is logged and the method returns before the file is opened, so an existing file
	 * at the path is left untouched.
	 */
	public static void write(String filePath, Labeled twmNode)
			throws IOException, XMLStreamException {
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		// Namespace repairing lets the writer emit the declaration for the prefixed root element
		// itself.
		factory.setProperty("javax.xml.stream.isRepairingNamespaces", Boolean.TRUE);

		if (twmNode == null) {
			AppEnv.logAtLevel("TWMNode == null. abort.", 2);
			return;
		}
		// The stream is closed in finally, so a failure while writing still releases the file; the
		// XML writer is only closed on the success path.
		FileOutputStream out = new FileOutputStream(filePath);
		try {
		XMLStreamWriter writer = factory.createXMLStreamWriter(new OutputStreamWriter(out, "UTF-8"));

		writer.writeStartDocument("UTF-8", "1.0");
		// The root element carries the twmdoc prefix and namespace plus Version="0.3"; the node
		// tree is written directly inside it.
		writer.writeStartElement("twmdoc", "Document", "http://vendor.example/spec/twmdoc/0.3/");
		writer.setDefaultNamespace("twmdoc");
		writer.writeAttribute("Version", "0.3");

		// いきなりうけとった node の内容を出力する
		writeNode(writer, twmNode);

		writer.writeEndElement();
		writer.writeEndDocument();
		writer.close();
		} finally {
			out.close();
		}
	}

	/**
	 * Every writeAttribute call comes before the first child element, because StAX attaches
	 * attributes to the most recently started element; moving one after Name would misplace it.
	 */
	private static void writeNode(XMLStreamWriter writer, Labeled node) throws XMLStreamException {
		int i;
		writer.writeStartElement("Node");

		// Only active nodes get Attribute="true"; for inactive nodes the attribute is omitted.
		if (node.isActive()) {
			writer.writeAttribute("Attribute", "true");
		}

		// Node types other than these three get no Type attribute, and read then builds neither a
		// directory nor a string node for them.
		if (node.getIconInfo() == NodeType.TWMString) {
			writer.writeAttribute("Type", "String");
		} else if (node.getIconInfo() == NodeType.TWMDataDirNode) {
			writer.writeAttribute("Type", "Dir");
		} else if (node.getIconInfo() == NodeType.TWMTaskInfo) {
			writer.writeAttribute("Type", "TaskInfo");
		}

		// A zero time counts as unset and is omitted; the "EP:"-prefixed text is later handed
		// whole to StringUtil.parseTime by read.
		long t = 0;
		if ((t = node.getModifiedTime()) != 0) {
			writer.writeAttribute("LastModified", "EP:" + StringUtil.formatTime(t));
		}
		if ((t = node.getCreatedTime()) != 0) {
			writer.writeAttribute("Created", "EP:" + StringUtil.formatTime(t));
		}

		// Leaves get Name and Value children, with the value taken from getIconName; a non-leaf
		// gets only Name, and its children follow as nested Node elements.
		if (node.isLeaf3()) {
			String val = node.getIconName();

			// String/Image Node などの Leaf Node 内部の表現
			writer.writeAttribute("Seq", Integer.toString(node.getLevel() ));

			writer.writeAttribute("Id", node.getToken());
			writer.writeStartElement("Name");
			writer.writeCharacters(node.getName());
			writer.writeEndElement();

			writer.writeStartElement("Value");
			writer.writeCharacters(val);
			writer.writeEndElement();

		} else {
			// Object Node の内部を記録
			writer.writeAttribute("Seq", Integer.toString(node.getLevel() ));
			writer.writeAttribute("Id", node.getToken());
			writer.writeStartElement("Name");
			writer.writeCharacters(node.getName());
			writer.writeEndElement();

		}
		// Content goes after Name/Value and before child nodes, so when read meets Text, Attribute
		// and InnerLink, the enclosing node has already been created.
		writeNodeContent(writer, node);

		// 下位ノードがある場合は再帰ループして処理
		if (node.isLeaf3() == false) {
			// Any non-leaf node must be a TwmDataDirNode, or this cast throws ClassCastException.
			TwmDataDirNode p = (TwmDataDirNode) node;
			Labeled[] nodeArray;
			// A null child array writes no nested nodes, and the directory is closed as if empty.
			if ((nodeArray = p.getChildArray()) != null) {
				for (i = 0; i < nodeArray.length; i++) {
					writeNode(writer, nodeArray[i]);
				}
			}
		}
		writer.writeEndElement();
	}

	/**
	 * Null keys or values, and values equal to "false" ignoring case, are skipped, so false flags
	 * are simply absent when read back. A key "System.Task:Done" becomes Type="System.Task"
	 * Name="Done"; "a:b:c" keeps only a and b; a key without a colon gets Name only.
	 */
	private static void writeAttributes(XMLStreamWriter writer, Map<String, String> attr)
			throws XMLStreamException {
		if (attr == null) return;
		if (attr.size() <= 0) return;

		for (Map.Entry<String, String> ent : attr.entrySet()) {
			String key = ent.getKey();

			String prefix = null;
			String keyName = key;
			String value = ent.getValue();

			if( key == null || value == null ){
				continue;
			}
			if (value != null && value.equalsIgnoreCase("false")) {
				continue;
			}
			writer.writeStartElement("Attribute");
			// "Type:Name" 形式のキーは Type と Name に分ける
			String[] vals = key.split(":");
			if (vals != null && vals.length > 1 && vals[1] != null) {
				prefix = vals[0];
				keyName = vals[1];
			}

			writer.writeAttribute("Name", keyName);
			if (prefix != null) {
				writer.writeAttribute("Type", prefix);
			}

			writer.writeCharacters(value);
			if (value != null && value.equalsIgnoreCase("false")) {
			}
			writer.writeEndElement();
		}
	}

	/**
	 * The comment becomes Text and the label becomes Owner. When read meets Owner, it stores it as
	 * the System.Task "Owner" property of the current directory and marks that directory as a
	 * task.
	 */
	private static void writeNodeContent(XMLStreamWriter writer, Labeled node) throws XMLStreamException {
		String tx;
		if ((tx = node.getComment()) != null) {
			writer.writeStartElement("Text");
			writer.writeCharacters(tx);
			writer.writeEndElement();
		}
		if ((tx = node.getLabel()) != null) {
			writer.writeStartElement("Owner");
			writer.writeCharacters(tx);
			writer.writeEndElement();
		}

		if (node.hasProperties()) {
			Map<String, String> attr = node.getAllProperties();
			writeAttributes(writer, attr);
			}

			// Each non-null link becomes an InnerLink element, with its own Attribute children
			// nested inside it, and that nesting is what read relies on to tell link attributes
			// from node attributes.
			ArrowLink[] links;
			if ((links = node.getLinks()) != null) {
				for (ArrowLink ln : links) {
					if (ln != null) {
						writer.writeStartElement("InnerLink");
						String lt = ln.getLinkTo();
						String lf = ln.getLinkFrom();
						AppEnv.logAtLevel("LnT:" + lt + " , LnS:" + lf, 1);
						if (lt != null) {
							writer.writeAttribute("LinkTo", lt);
						}
						if (lf != null) {
							writer.writeAttribute("LinkFrom", lf);
						}
						AttributeMap attribute;
						if ((attribute = ln.getAttributeMap()) != null) {
							if (attribute.hasEntries()) {
								Map<String, String> entries = attribute.getEntries();
								writeAttributes(writer, entries);
							}
						}
						writer.writeEndElement();
					}
				}
			}
		}

	@SneakyThrows
	public static Labeled read(String filePath) {
		Labeled topNode = null;
		TwmDataDirNode curDir = null;
		TwmDataDirNode current = null;
		Labeled textNode = null;
		ArrowLink lastLink = null;

		XMLInputFactory factory = XMLInputFactory.newInstance();
		// External entities are switched off, and the resolver returns an empty stream, so any
		// external reference resolves to no content.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		factory.setXMLResolver((publicID, systemID, baseURI, namespace) -> new ByteArrayInputStream(new byte[0]));
		XMLStreamReader xmlr = null;
		BufferedInputStream bis = null;

		// dirStack holds the directories that enclose curDir; nodeStack gets one type string per
		// open Node element, so each end tag pops the matching entry.
		ObjectStack dirStack = new ObjectStack();
		dirStack.disableTracing(false);

		ObjectStack nodeStack= new ObjectStack();
		nodeStack.disableTracing(false);

		// These values span several events: id and the two timestamps are read from a Node start
		// tag and used up by the next Name (directories) or Value (strings), which resets them.
		String curNameTx = "";
		String nodeType = "";
		int event;
		String id = "";

		long node_ct = 0;
		long node_mt = 0;


		try {
			bis = new BufferedInputStream(new FileInputStream(filePath));
			xmlr = factory.createXMLStreamReader(bis, "UTF-8");

			while (xmlr.hasNext()) {
				event = xmlr.next();

				if (event == XMLStreamConstants.START_ELEMENT) {

					QName nm = xmlr.getName();
					String localPart = nm.getLocalPart();

					// event = 1 : START ELEMENT
					if (localPart.equals("Node")) {
						// <Node>, <Node Seq="30" Type="String">,
						// <Node Seq="30" Type="String" IgnodeInSerialize="TRUE">など

						nodeType = "";
						int nAttr = xmlr.getAttributeCount();
						for (int idx = 0; idx < nAttr; idx++) {
							String attrName = xmlr.getAttributeLocalName(idx);
							if (attrName.equals("Type")) {
								nodeType = xmlr.getAttributeValue(idx);
							}
							if (attrName.equals("Id")) {
								id = xmlr.getAttributeValue(idx);
							}
							if (attrName.equals("IgnodeInSerialize")) {
								String tx = xmlr.getAttributeValue(idx);
							}
							if (attrName.equals("TreatAsContentBody")) {
								String tx = xmlr.getAttributeValue(idx);

							}
							if (attrName.equals("LastModified")) {
								String tx = xmlr.getAttributeValue(idx);
								node_mt = StringUtil.parseTime(tx);
							}
							if (attrName.equals("Created")) {
								String tx = xmlr.getAttributeValue(idx);
								node_ct = StringUtil.parseTime(tx);
							}
						}

						// 新しいDirのとき
						if (nodeType.equals("Dir")
								|| nodeType.equals("DataDirNode")) {
							// とりあえず新しい Node を作る
							current = new TwmDataDirNode();
							if (curDir == null) {
								// 新規の topNode の場合
								curDir = current;
							}
							else {
								// pushする
								dirStack.push(curDir);

								// 下位ノードへとつなげる
								curDir.addChild(current);
								// 新しい Node を探すノードにする
								AppEnv.logAtLevel("Set Dir at <" + curDir.getName() + ">", 2);
								curDir = current;
							}

							if (topNode == null) {
								topNode = curDir;
							}
						}

						// Untyped nodes push "" as well, which keeps the stack in step with the
						// end tags.
						nodeStack.push(nodeType);

					} else if (localPart.equals("Name")) {
						// For string nodes the name is only kept in curNameTx until Value arrives;
						// directories take it at once, along with the Id token or a generated one
						// from encryptId.
						curNameTx = xmlr.getElementText();
						if (nodeType.equals("Dir")
								|| nodeType.equals("DataDirNode")) {
							current.setName(curNameTx);
							if(! id.equals("")){
								current.setToken(id);
								id ="";
							} else{
								current.encryptId();
							}
							applyTimestamps(current, node_mt, node_ct, null);
							// Zeroing the timestamps stops them from being applied again to the
							// next node that has no time attributes of its own.
							node_mt = 0;
							node_ct = 0;
						}
					} else if (localPart.equals("Value")) {
						String val = xmlr.getElementText();
						// Only "String" nodes act on Value. The new StringNode becomes textNode,
						// so Text, Attribute and InnerLink go to it until its Node end tag clears
						// textNode.
						switch (nodeType) {
						case "String": {

							// 新しいStringのとき
							AppEnv.logAtLevel("Set String <" + curNameTx
										 + "> = [" + val + "] at <" + curDir.getName() + ">" , 3);

							StringNode stnode = new StringNode(curNameTx, val);
							textNode = stnode;
							if(! id.equals("")){
								stnode.setToken(id);
								id = "";
							}
							else{
								stnode.encryptId();
							}

							// 下位ノードへとつなげる
							if (curDir != null){
								curDir.addChild(stnode);
							}
							applyTimestamps(stnode, node_mt, node_ct, null);
							node_mt = 0;
							node_ct = 0;
							// Clearing nodeType stops a second Value inside the same node from
							// creating another string.
							nodeType = "";
							break;
						}
							}
					} else if (localPart.equals("Text")) {
						// Text attaches to the open string node if there is one, otherwise to the
						// current directory.
						String tx = xmlr.getElementText();
						// この文字列をノードにセットする
						if (textNode != null) {
							textNode.setComment(tx);
						} else if(curDir != null){
							curDir.setComment(tx);
						}

					} else if (localPart.equals("Done")) {
						// Each task element sets a System.Task property on curDir and tags it
						// NodeExt=Task via markAsTask; this assumes a directory is already open.
						String tx = xmlr.getElementText();
						curDir.setBooleanProperty("System.Task", "Done",
								StringUtil.toBoolean(tx));
						markAsTask(curDir);
					} else if (localPart.equals("ReqAttention")) {
						String tx = xmlr.getElementText();
						curDir.setBooleanProperty("System.Task",
								"ReqAttention", StringUtil.toBoolean(tx));
						markAsTask(curDir);
					} else if (localPart.equals("ProgressLevel")) {
						String tx = xmlr.getElementText();
						curDir.setTextProperty("System.Task",
								"ProgressLevel", tx);
						markAsTask(curDir);
					} else if (localPart.equals("PersonInCharge")) {
						String tx = xmlr.getElementText();
						curDir.setTextProperty("System.Task",
								"PersonInCharge", tx);
						markAsTask(curDir);
					} else if (localPart.equals("Beginning")) {
						String tx = xmlr.getElementText();
						// Beginning and Deadline are stored as StartDate and DueDate, so these
						// property names differ from the element names.
						curDir.setTextProperty("System.Task",
								"StartDate", tx);
						markAsTask(curDir);
					} else if (localPart.equals("Deadline")) {
						String tx = xmlr.getElementText();
						curDir.setTextProperty("System.Task",
								"DueDate", tx);
						markAsTask(curDir);
					} else if (localPart.equals("Memo")) {
						String tx = xmlr.getElementText();
						curDir.setTextProperty("System.Task",
								"Memo", tx);
						markAsTask(curDir);
					} else if (localPart.equals("Pending")) {
						String tx = xmlr.getElementText();
						curDir.setTextProperty("System.Task",
								"Pending", tx);
						markAsTask(curDir);
					} else if (localPart.equals("Owner")) {
						String tx = xmlr.getElementText();
						curDir.setTextProperty("System.Task",
								"Owner", tx);
						markAsTask(curDir);
					} else if (localPart.equals("Attribute")) {
						// <Attribute Name="XXX">というめいのAttribute
						int nAttr = xmlr.getAttributeCount();
						String attrName = null;
						String attrValue = null;
						String attrType = null;
						for (int idx = 0; idx < nAttr; idx++) {
							String nm0 = xmlr.getAttributeLocalName(idx);
							switch (nm0) {
							case "Type":
								attrType = xmlr.getAttributeValue(idx);
								break;
							case "Name":
								attrName = xmlr.getAttributeValue(idx);
								break;
							default:
								break;
							}
						}
						// event = 4が文字列の中身であるはず
						attrValue = xmlr.getElementText();
						if (lastLink != null) {
							AttributeMap amap = lastLink
									.getAttributeMap();
							amap.put(attrType, attrName, attrValue);
						} else {
							if (textNode != null) {
								textNode.setTextProperty(attrType,
										attrName, attrValue);
							} else {
								if (curDir != null) {
									curDir.setTextProperty(attrType,
											attrName, attrValue);
								}
							}
						}
					} else if (localPart.equals("InnerLink")) {
						// The link stays in lastLink until its end tag, so Attribute elements in
						// between go to the link. Without a LinkFrom attribute, the owning node is
						// attached as the link's source.
						ArrowLink cur_link =  new ArrowLink();
						lastLink = cur_link;

						// <InnerLink LinkTo="xxx" LinkFrom="xxx">など
						int nAttr = xmlr.getAttributeCount();
						for (int idx = 0; idx < nAttr; idx++) {
							String attrName = xmlr.getAttributeLocalName(idx);
							switch (attrName) {
							case "LinkTo":
								cur_link.setLinkTo(xmlr.getAttributeValue(idx));
								break;
							case "LinkFrom":
								cur_link.setLinkFrom(xmlr
										.getAttributeValue(idx));
								break;
							}

						}
						if (textNode != null) {
							String lnfr = cur_link.getLinkFrom();
							if (lnfr == null) {
								cur_link.attachFrom(textNode);
							}

							textNode.addLink(cur_link);

						} else {
							if (curDir != null) {
								String lnfr = cur_link.getLinkFrom();
								if (lnfr == null) {
									cur_link.attachFrom(curDir);
								}
								curDir.addLink(cur_link);
							}
						}
					}

				} else if (event == javax.xml.stream.XMLStreamConstants.END_ELEMENT) {

					// End tag の場合はいままの node の終了

					String tn = xmlr.getLocalName();
					// Popping the type tells whether a directory ends (curDir goes back to its
					// parent) or a string ends (textNode is cleared), so attachment targets return
					// to the enclosing node.
					if (tn.equals("Node")) {

						// nodeType
						String ntp = (String) nodeStack.pop();
						nodeType = ntp;
						if (nodeType !=null && (nodeType.equals("Dir") || nodeType.equals("DataDirNode"))) {
							// 1レベルあげる
							curDir = (TwmDataDirNode) dirStack.pop();
							if(curDir != null){
								AppEnv.logAtLevel("Current <" + curDir.getName() + ">", 2);
							}
						} else if (nodeType !=null && nodeType.equals("String") && textNode != null){
							textNode = null;
						}

					} else if ( tn.equals("InnerLink")) {
						// Once lastLink is cleared, later Attribute elements attach to the node
						// again.
						lastLink = null;
					}
				}
			}
			// The input stream is closed in finally, whether parsing finishes or throws.
			return topNode;
		} finally {
			if (bis != null) {
				bis.close();
			}
		}
	}

	/**
	 * Only non-zero values overwrite, so zero leaves the node's existing times as they are.
	 */
	private static void applyTimestamps(Labeled node, long modifiedTime, long createdTime, String nodeType) {
		if (modifiedTime != 0) {
			node.setModifiedTime(modifiedTime);
		}
		if (createdTime != 0) {
			node.setCreatedTime(createdTime);
		}
	}

	/**
	 * Tags the node as a task through the System/NodeExt property, which read sets whenever it
	 * meets a task element.
	 */
	private static void markAsTask(Labeled node) {
		node.setTextProperty("System", "NodeExt", "Task");
	}

	/**
	 * Starts from the same values reset gives, including depth 1.
	 */
	public TwmXmlCodec() {
		reset();
	}

	public void setModifiedTime(long timestamp) {
		modifiedTime = timestamp;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setCreatedTime(long timestamp) {
		createdTime = timestamp;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	/**
	 * -1 marks both times as unset; depth 1 means one tryComplete call, with no increments,
	 * completes the instance.
	 */
	public void reset() {
		modifiedTime = -1;
		createdTime = -1;
		complete = false;
		busy = false;
		sealed = false;
		prefix = null;
		hidden = false;
		displayName = null;
		depth = 1;
	}

	/**
	 * Post-increment: returns the depth before the increase, for example 1 while depth becomes 2.
	 */
	public int increment() {
		return depth++;
	}

	/**
	 * Pre-decrement: returns the depth after the decrease, the value tryComplete compares against.
	 */
	public int decrement() {
		return --depth;
	}

	/**
	 * A non-null path has its fragment removed by FileUtils.stripFragment before it is stored;
	 * null is stored as is.
	 */
	public void setPrefix(String path) {
		if (path != null) {
			path = FileUtils.stripFragment(path);
		}

		prefix = path;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * The check and the set happen under one lock, so when two callers race, only one gets true
	 * until release is called.
	 */
	public boolean tryAcquire() {
		synchronized (this) {
			if (busy) {
				return false;
			}
			busy = true;
			return true;
		}
	}

	/**
	 * Returns false when nothing was acquired, so an unmatched release can be detected.
	 */
	public boolean release() {
		synchronized (this) {
			if (busy) {
				busy = false;
				return true;
			}
			return false;
		}
	}

	public boolean isComplete() {
		return complete;
	}

	/**
	 * Example: after reset (depth 1), one increment gives 2; the first tryComplete leaves 1 and
	 * the second reaches 0 and sets complete, which only reset clears again.
	 */
	public void tryComplete(boolean force) {
		int level = decrement();
		if (level <= 0) {
			complete = true;
		}
	}

	public boolean isSealed() {
		return sealed;
	}

	/**
	 * Sealed and hidden are stored flags only; neither read nor write checks them.
	 */
	public void setSealed(boolean afterSeal) {
		sealed = afterSeal;
	}

	public void setHidden(boolean afterHidden) {
		hidden = afterHidden;
	}

	public boolean isHidden() {
		return hidden;
	}
}
