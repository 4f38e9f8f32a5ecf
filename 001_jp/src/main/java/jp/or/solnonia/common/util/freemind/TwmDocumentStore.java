/*
 * Serializes a tree of MapNode objects to twmdoc XML and rebuilds such a tree from a file, and
 * also acts as a ComponentModel holding a document's view, listener, id lookup map and read/write
 * lock stamps. saveDocument opens the file, writes one Document element and hands the root to
 * writeNode, which recurses through directory children and calls writeAttributes for node and link
 * attribute maps. loadDocument streams the file with StAX, keeping the node under construction in
 * local variables and two stacks so that closing Node tags restore the enclosing directory. The
 * lock methods return StampedLock stamps that callers pass back to unlockRead or unlockWrite,
 * where a zero stamp is ignored.
 */
package jp.or.solnonia.common.util.freemind;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.StampedLock;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.XMLEvent;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.Stack;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.search.AttributeMap;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.search.TwmStringNode;
import jp.or.solnonia.common.util.search.node.MapNode;
import jp.or.solnonia.common.util.search.node.TwmNodeType;
import lombok.SneakyThrows;

/**
 * The static methods need no instance; an instance only keeps model state set by its callers, and
 * loadDocument fills none of its fields.
 */
public class TwmDocumentStore implements ComponentModel {

	// 目印
	private MapNode lock = null;

	// 本ノードの関連ビュー
	private GraphNode view = null;

	// ファイルを保存するか否か
	private boolean saveOnChange = true;

	// 本ノードでの編集を追跡するか
	private boolean trackChanges = true;

	// 子同士 間でのソートを許可するか
	private boolean sortable = true;

	// 自動リサイズ or 自動ファイル閉じ をするか
	private boolean autoClose = true;

	// 読み込みか読み書きか
	private boolean readOnly = false;

	// データに変更があったか
	private boolean dirty = false;

	// フィルタ
	private ZoomStyle filter = null;

	// 本ノードの関連レイアウトア
	private DiagramView listener = null;

	// いわゆるID
	private Map attributes = null;
	
	/**
	 * Created by resetExtras and null until that is first called.
	 */
	private Map extras = null;
	/**
	 * Null until resetIds creates it; later resets clear the same set in place.
	 */
	private Set ids = null;
	
	// 図 名称
	private String name = null;
	
	// シェアードロック制御用
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Shared by every lock method; its stamps are what callers receive, and zero from a try method
	 * means nothing was acquired.
	 */
	private final StampedLock stampedLock = new StampedLock();
	
	/**
	 * twmdoc XMLのファイルを出力する
	 * @param path
	 */
	public static void saveDocument( String path, MapNode TWMNode) 
			throws IOException, XMLStreamException {
		
		XMLOutputFactory output = XMLOutputFactory.newInstance();
		// Repairing mode lets the writer declare the namespace bound to the twmdoc prefix itself
		// when the root element is written.
		output.setProperty( XMLOutputFactory.IS_REPAIRING_NAMESPACES,
				Boolean.TRUE);
		
		// Checked before the FileOutputStream is created, so a null tree leaves any existing file
		// at path untouched.
		if( TWMNode == null) {
			Logger.log( "TWMNode == null. abort.", 2);
			return;
		}

		String targetFile = path;
		// Creates or truncates the target file; from here on it must be closed on every path,
		// which the finally block does.
		FileOutputStream fos = new FileOutputStream( targetFile);
		XMLStreamWriter writer = null;
		try {
		
		// UTF-8
		writer= output.createXMLStreamWriter(
               new OutputStreamWriter( fos,  "UTF-8"));
		
		// XMLヘッダの書き込み
		writer.writeStartDocument( "UTF-8", "1.0");
		
		// Every Node is nested under this single Document element, so the file has one top-level
		// element.
		writer.writeStartElement( "twmdoc", "Document", 
				"http://vendor.example/spec/twmdoc/0.3/");
		writer.setDefaultNamespace( "twmdoc");
		writer.writeAttribute( "Version", "0.3");
		
		// Writes the root and, through recursion, its whole subtree.
		writeNode( writer, TWMNode);
		
		writer.writeEndElement(); // twmdoc
		
		writer.writeEndDocument();
		
		}
		finally {
			// The nested finally keeps fos closed even when closing the writer throws.
			try {
				if( writer != null) {
					writer.close();
				}
			}
			finally {
				fos.close();
			}
		}
	}
	
	/**
	 * TwmNodeの値をXMLとして書き出す
	 * @param writer
	 * @param TWMNode
	 * @throws XMLStreamException
	 */
	private static void writeNode( XMLStreamWriter writer, MapNode TWMNode) 
			throws XMLStreamException {
		
		// Node タグ
		writer.writeStartElement( "Node");
		
		// Attribute
		if( TWMNode.isAttribute()) {
			writer.writeAttribute( "Attribute", "true");
		}
		
		// Type
		if( TWMNode.getType() == TwmNodeType.TWMString) {
			// Only these three node types get a Type attribute; any other type is written without
			// one.
			writer.writeAttribute( "Type", "String");
		}
		else if( TWMNode.getType() == TwmNodeType.TWMDataDirNode) {
			writer.writeAttribute( "Type", "Dir");
		}
		else if( TWMNode.getType() == TwmNodeType.TWMTaskInfo) {
			writer.writeAttribute( "Type", "TaskInfo");
		}
		
		// LastModified
		long lastModified = TWMNode.getLastModified();
		// Zero means the time was never set, so the attribute is left out; applyTimestamps skips
		// zero on load as well, so an absent time stays unset after a round trip.
		if( lastModified != 0) { 
			writer.writeAttribute( "LastModified", "EP:" + 
					TextUtils.longToString( lastModified));
		}
		
		// Created
		long created = TWMNode.getCreated();
		if( created != 0) {
			writer.writeAttribute( "Created", "EP:" + 
					TextUtils.longToString( created));
		}
		
		// Name
		if( TWMNode.isValueNode()) {
			// A value node also gets a Value element after its Name. In both branches Seq and Id
			// are written before Name opens, because a StAX writer only accepts attributes while
			// the Node start tag is still open.
			MapNode node2 = TWMNode;
			String value = node2.getValue();
			writer.writeAttribute( "Seq", Integer.toString( node2.getSeq()));
			writer.writeAttribute( "Id", node2.getId());
			writer.writeStartElement( "Name");
			writer.writeCharacters( node2.getName());
			writer.writeEndElement();
			
			// Value
			writer.writeStartElement( "Value");
			writer.writeCharacters( value);
			writer.writeEndElement();
		}
		else {
			writer.writeAttribute( "Seq", Integer.toString( TWMNode.getSeq()));
			
			// ID
			writer.writeAttribute( "Id", TWMNode.getId());
			
			writer.writeStartElement( "Name");
			writer.writeCharacters( TWMNode.getName());
			writer.writeEndElement();
		}
		
		// テキスト
		String content;
		// Text and Owner are written only when non-null, so an empty string still yields an empty
		// element while null yields none.
		if( (content = TWMNode.getText()) != null) {
			writer.writeStartElement( "Text");
			writer.writeCharacters( content);
			writer.writeEndElement();
		}
		
		// オーナ
		String owner;
		if( (owner = TWMNode.getOwner()) != null) {
			writer.writeStartElement( "Owner");
			writer.writeCharacters( owner);
			writer.writeEndElement();
		}
		
		// 各属性値（値があればの話）
		// Attributes
		if( TWMNode.hasAttributes()) {
			// Node attributes become Attribute child elements; writeAttributes decides how each
			// key is split.
			writeAttributes( writer, TWMNode.getAttributeValues());
		}
		
		// 内部リンク
		NodeLink[] links;
		if( (links = TWMNode.getLinks()) != null)
		{
			// Null slots in the link array are skipped; each remaining link becomes an InnerLink
			// with optional LinkTo and LinkFrom attributes and nested Attribute elements.
			for( NodeLink link : links ) {
				if( link != null) {
					writer.writeStartElement( "InnerLink");
					String lnt = link.getLinkTo();
					String lns = link.getLinkFrom();
					Logger.log( "LnT:" + lnt + " , LnS:" + lns, 1);
					if( lnt != null) {
						writer.writeAttribute( "LinkTo", lnt);
					}
					if( lns != null) {
						writer.writeAttribute( "LinkFrom", lns);
					}
					
					AttributeMap attrs;
					if( (attrs = link.getAttributeMap()) != null) {
						if( attrs.hasEntries()) {
							writeAttributes( writer, attrs.asMap());
						}
					}
					
					writer.writeEndElement();
				}
			}
		}
		
		// Every node that is not a value node is treated as a DataModelTree, so such a node must
		// be of that class or this cast throws ClassCastException.
		if( !TWMNode.isValueNode()) {
			DataModelTree dir = (DataModelTree) TWMNode;
			MapNode[] children;
			if( (children = dir.getChildren()) != null) {
				// Children are written depth-first in array order inside the parent's Node
				// element, so recursion depth equals tree depth.
				for( int i=0;i<children.length;i++) {
					MapNode item = children[i];;
					
					// 子infoノードの書き込み
					writeNode( writer, item);
				}
			}
		}
		
		// Closing Node after its children is what makes the nesting in the file mirror the tree.
		writer.writeEndElement(); // Node
		
	}
	
	// 各属性値の書き込み
	private static void writeAttributes( XMLStreamWriter writer, Map attr) 
			throws XMLStreamException {
		
		// A null or empty map writes nothing.
		if( attr == null) return;
			
		if( attr.size() <= 0) return;
	
		Set set = attr.entrySet();
		for( Iterator it = set.iterator();it.hasNext();)
		{
			// Keys and values are cast to String, so a map holding other types throws
			// ClassCastException here; entries with a null key or value are skipped.
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			if( key != null && value != null) {

				// Values equal to false in any letter case are not written, so such flags are
				// simply absent from the file and stay unset after loading.
				if( !value.equalsIgnoreCase( "false")) {
					writer.writeStartElement( "Attribute");
	
					// ※typeつきが先
					String type = null;;
					String name = key;
					String[] names;
					// The key is split at colons into type and name: System.Task:Done gives Type
					// System.Task and Name Done; a key with no colon gets no Type, and for a:b:c
					// only a and b are used.
					if( (names = key.split( ":")) != null) {
						if( names.length > 1) {
							if( names[1] != null) {
								type = names[0];
								name = names[1];
							}
						}
					}
					writer.writeAttribute( "Name", name);
					if( type != null) {
						writer.writeAttribute( "Type", type);
					}
					writer.writeCharacters( value);
					value.equalsIgnoreCase( "false");
	
					writer.writeEndElement();
				}
			}
		}
	}
	
	/**
	 * twmdoc XMLのファイルを読み込む
	 * @param path
	 */
	@SneakyThrows
	public static MapNode loadDocument( String path) {
		
		// root is the first directory node met and is what gets returned; it stays null when the
		// file has no Dir or DataDirNode node. @SneakyThrows lets IOException and
		// XMLStreamException leave without a throws clause.
		MapNode root = null;

		// currDir is the directory now receiving children, twmNode the string node still open and
		// ln the InnerLink still open; later Text, Attribute and InnerLink elements are routed by
		// which of these are set.
		DataModelTree currDir = null;
		DataModelTree node2 = null;
		MapNode twmNode = null;
		
		NodeLink ln = null;
		
		XMLInputFactory input = XMLInputFactory.newInstance();
		// DTD・外部エンティティは読み込まない
		input.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		input.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	
		// stkDirNodes holds the directories enclosing currDir; stkTypes gets one push per opening
		// Node and one pop per closing Node, and the code checks each pop for null.
		Stack stkDirNodes = new Stack();
		stkDirNodes.setThrowOnEmpty( false);
		Stack stkTypes = new Stack();
		stkTypes.setThrowOnEmpty( false);
		
		// These carry values from a Node's attributes until its Name or Value element uses them;
		// id and the two times are cleared once a directory or string node consumes them, so the
		// next node does not inherit them.
		String type = "";
		String name = "";
		String id = "";

		long lastModified = 0;
		long created = 0;
		
		// 実際：wrapping as FileInputStream
		BufferedInputStream fis = null;
		try {
			fis = new BufferedInputStream(
					new FileInputStream( path));

			// UTF-8
			XMLStreamReader reader = input.createXMLStreamReader( fis,  "UTF-8");
			
	        while( reader.hasNext()) { 
	        	int event_type = reader.next(); 
	             
	            switch( event_type) {
	            case XMLEvent.START_ELEMENT:
	                
	            	String localName = reader.getName().getLocalPart();

	            	if( localName.equals( "Node")) {
	            		
	            		// type is only replaced when the element has a Type attribute, so a Node
	            		// without one keeps the current value of type.
	            		int attrCount = reader.getAttributeCount();
	            		for( int i=0;i<attrCount;i++) {

		            		String attrName = reader.getAttributeLocalName( i);
		            		if( attrName.equals( "Type")) {
		            			type = reader.getAttributeValue( i);
		            		}
		            		if( attrName.equals( "Id")) {
		            			id = reader.getAttributeValue( i);
		            		}
		            		if( attrName.equals( "IgnodeInSerialize")) {
		            			String ignodeInSerialize = reader.getAttributeValue( i);
		            		}
		            		if( attrName.equals( "TreatAsContentBody")) {
		            			String treatAsBody = reader.getAttributeValue( i);
		            		}
		            		if( attrName.equals( "LastModified")) {
		            			lastModified = TextUtils.parseEpochValue( reader.getAttributeValue( i));
		            		}
		            		if( attrName.equals( "Created")) {
		            			created = TextUtils.parseEpochValue( reader.getAttributeValue( i));
		            		}
	            		}
	            		
	            		// ディレクトリノードの構築
		            	if( type.equals( "Dir") || type.equals( "DataDirNode")) {
		            		node2 = new DataModelTree();
		        			if( currDir == null) {
		        				currDir = node2;
		        			}
		        			else {
		        				stkDirNodes.push( currDir);
		        				currDir.addChild( node2);
		        				Logger.log( "Set Dir at <" + currDir.getName() + ">", 2);
		        				currDir = node2;
		        			}
		        			
		        			// 先頭ディレクトリは保持しておく
	        				if( root == null)
	        					root = node2;
		            	}
		            	
	            		// Pushed for every Node, directory or not, so the matching end tag can
	            		// tell which kind of node is closing.
	            		stkTypes.push( type);
	            	}
	            	else if( localName.equals( "Name")) {
	            		// A directory gets its name, id and timestamps here at once; for a string
	            		// node the name is only kept until Value builds the node.
	            		name = reader.getElementText();
	            		if( type.equals( "Dir") || type.equals( "DataDirNode")) {
	            			node2.setName( name);

		            		// ★ここでID取得
	            			if( !id.equals( "")) {
	            				node2.setId( id);
	            				id = "";
	            			}
	            			else {
	            				node2.assignNewId();
	            			}
	            			
	            			applyTimestamps( node2, lastModified, created, null);
	            			lastModified = 0;
	            			created = 0;
	            		}
	            	}
	            	else if( localName.equals( "Value")) {
	            		String value = reader.getElementText();
            			
	            		// Only String nodes are built from Value; a Value under any other type is
	            		// read and dropped.
	            		switch( type) {
	            		
	            		case "String":
		            		Logger.log( 
		        					"Set String <" + name + "> = [" + value +
		        					"] at <" + (currDir != null ? currDir.getName() : null) + ">",  3);
		            		
	            			// 文字列ノード・構築
		            		TwmStringNode str = new TwmStringNode( name, value);
	            			twmNode = str;

		            		// ★ここでID取得
	            			if( !id.equals( "")) {
	            				str.setId( id);
	            				id = "";
	            			}
	            			else {
	            				str.assignNewId();
	            			}

	            			// A string outside any directory is still held in twmNode for Text,
	            			// Attribute and InnerLink, but is not attached to the returned tree.
	            			if( currDir != null) {
	            				currDir.addChild( str);
	            			}

		            		applyTimestamps( str, lastModified, created, null);
	            			lastModified = 0;
	            			created = 0;

		            		// Clearing type stops a later Name or Value from reusing String; the
		            		// String entry already on stkTypes still lets the closing tag release
		            		// twmNode.
		            		type = "";
		            		break;
	            		}
	            	}
	            	else if( localName.equals( "Text")) {
			            String content = reader.getElementText();
            			
	            		// Text goes to the open string node if there is one, otherwise to the
	            		// current directory.
	            		if( twmNode != null) {
	            			twmNode.setText( content);
	            		}
	            		else if( currDir != null) {
	            			currDir.setText( content);
	            		}
	            	}
	            	
	            	
	            	// タスク情報
	            	else if( localName.equals( "Done")) {
	            		// Task elements become System.Task attributes on the current directory and
	            		// tag it as a task; a directory must be open, since currDir is used
	            		// without a null check.
	            		String done = reader.getElementText();
            			
            			// Done and ReqAttention are parsed into booleans and stored as flags,
            			// while the other task fields keep their raw text.
            			boolean isDone = TextUtils.parseBoolean( done);
	            		currDir.setFlagAttribute( "System.Task", "Done", isDone);
	            		tagAsTask( currDir);
	            	}
	            	else if( localName.equals( "ReqAttention")) {
	            		String reqAttention = reader.getElementText();
            			
	            		boolean isReqAttention = TextUtils.parseBoolean( reqAttention);
	            		currDir.setFlagAttribute( "System.Task", "ReqAttention", isReqAttention);
	            		tagAsTask( currDir);
	            	}
	            	else if( localName.equals( "ProgressLevel")) {
	            		String progressLevel = reader.getElementText();
	            		currDir.setAttribute( "System.Task", "ProgressLevel", progressLevel);
	            		tagAsTask( currDir);
	            	}
	            	else if( localName.equals( "PersonInCharge")) {
	            		String personInCharge = reader.getElementText();
	            		currDir.setAttribute( "System.Task", "PersonInCharge", personInCharge);
	            		tagAsTask( currDir);
	            	}
	            	else if( localName.equals( "Beginning")) {
	            		// Beginning and Deadline are stored under the names StartDate and DueDate.
	            		String beginning = reader.getElementText();
	            		currDir.setAttribute( "System.Task", "StartDate", beginning);
	            		tagAsTask( currDir);
	            	}
	            	else if( localName.equals( "Deadline")) {
	            		String deadline = reader.getElementText();
	            		currDir.setAttribute( "System.Task", "DueDate", deadline);
	            		tagAsTask( currDir);
	            	}
	            	else if( localName.equals( "Memo")) {
	            		String memo = reader.getElementText();
	            		currDir.setAttribute( "System.Task", "Memo", memo);
	            		tagAsTask( currDir);
	            	}
	            	else if( localName.equals( "Pending")) {
	            		String pendingReason = reader.getElementText();
	            		currDir.setAttribute( "System.Task", "Pending", pendingReason);
	            		tagAsTask( currDir);
	            	}
	            	else if( localName.equals( "Owner")) {
	            		String owner = reader.getElementText();
            			
	            		currDir.setAttribute( "System.Task", "Owner", owner);
	            		tagAsTask( currDir);
	            	}
	            	else if( localName.equals( "Attribute")) {
	            		String attrType = null;
	            		String attrName = null;

	            		// Type and Name are read before getElementText, which moves the reader to
	            		// the end tag; a missing Type leaves attrType null.
	            		int attrCount = reader.getAttributeCount();
	            		for( int i=0;i<attrCount;i++) { 
		            		String tmp = reader.getAttributeLocalName( i);
		            		switch( tmp) {
		            		
		            		// ＊タイプ付
		            		case "Type":
			            		attrType = reader.getAttributeValue( i);
		            			break;
		            		case "Name":
			            		attrName = reader.getAttributeValue( i);
		            			break;
		            		}
	            		}
	            		
	            		String value = reader.getElementText();

	            		// The open InnerLink's map comes first, then the open string node, then
	            		// the current directory; with none open the value is dropped.
	            		if( ln != null) {
	            			AttributeMap attrMap = ln.getAttributeMap();
	            			attrMap.put( attrType, attrName, value);
	            		}
	            		else {
		            		if( twmNode != null) {
			            		twmNode.setAttribute( attrType, attrName, value);
		            		}
		            		else {
		            			if( currDir != null) {
						            currDir.setAttribute( attrType, attrName, value);
		            			}
	            			}
	            		}
	            	}
	            	else if( localName.equals( "InnerLink")) {
	            		
	            		// ln stays set until the InnerLink end tag, so Attribute elements inside
	            		// it go to the link, not to its node.
	            		ln = new NodeLink();
	            		int attrCount = reader.getAttributeCount();
	            		for( int i=0;i<attrCount;i++) {
		            		String attrName = reader.getAttributeLocalName( i);
		            		switch( attrName) {
		            		
		            		case "LinkTo":
			            		String value = reader.getAttributeValue( i);
			            		ln.setLinkTo( value);
		            			break;
		            		case "LinkFrom":
			            		String value2 = reader.getAttributeValue( i);
			            		ln.setLinkFrom( value2);
				            	break;
				           }
	            		}
	            		
	            		// With no LinkFrom attribute, the source becomes the containing node,
	            		// string node before directory; with neither open, the link is built but
	            		// attached nowhere.
	            		if( twmNode != null) {
	            			if( ln.getLinkFrom() == null) {
	            				ln.setLinkFromNode( twmNode);
	            			}
	            			
	            			twmNode.addLink( ln);
	            		}
	            		else {
	            			if( currDir != null) {
	            				if( ln.getLinkFrom() == null) {
	            					ln.setLinkFromNode( currDir);
	            				}
	            				currDir.addLink( ln);
	            			}
	            		}
	            	}
	            	
		        	break;

	            case XMLEvent.END_ELEMENT: 
	            	
					localName = reader.getLocalName();

					// The popped type is the closing node's own, so a directory restores its
					// parent from stkDirNodes and a string node releases twmNode.
					if( localName.equals( "Node")) {

						// Dir から抜ける
	            		type = (String) stkTypes.pop();
	            		if( type != null) {
			            	if( type.equals( "Dir") || type.equals( "DataDirNode")) {
			            		currDir = (DataModelTree)stkDirNodes.pop();
		            			if( currDir != null) {
				            		Logger.log( "Current <" + currDir.getName() + ">", 2);
			            		}
			            	}
			            	else if( type.equals( "String")) {
		            			if( twmNode != null) {
		            				twmNode = null;
		            			}
			            	}
	            		}
	            	}
	            	// Clearing ln sends later Attribute elements back to the node.
	            	if( localName.equals( "InnerLink")) {
            			ln = null;
	            	}

	            	break;
	            }
	        }
	        // The stream is closed here on success and in the catch block on failure, where the
	        // exception is rethrown unchanged.
	        fis.close();
		}
	    catch( Exception e) {
	        if( fis != null) {
	        	fis.close();
	        }
	        throw e;
	  	}
		
		return root;
	}

	/**
	 * 更新日時・作成日時を設定する
	 * @param node
	 * @param lastModified
	 * @param created
	 * @param discloseTo
	 */
	private static void applyTimestamps( MapNode node, 
			long lastModified, long created, String discloseTo) {
		// Zero stands for a missing attribute, so an unset time never overwrites what the node
		// already holds.
		if( lastModified != 0) { 
			node.setLastModified( lastModified);
		}
		if( created != 0) { 
			node.setCreated( created);
		}
	}
	
	/**
	 * 
	 * @param node
	 */
	private static void tagAsTask( MapNode node) {
		// Repeated calls for each task field just set the same System NodeExt value again.
		node.setAttribute( "System", "NodeExt", "Task");
	}

	/**
	 * DataModelを凍結する
	 */
	@Override
	public synchronized long tryWriteLock(long milliseconds) throws InterruptedException {
		// 引数は使わず固定の待ち時間
		long ret = stampedLock.tryWriteLock(100, TimeUnit.MILLISECONDS);
		// Returns 0 if the lock is not acquired within 100 ms. All lock methods except
		// tryReadLockWithTimeout synchronize on this store, so an unlock from another thread
		// waits while such an acquire is pending.
		return ret;
	}
	
	/**
	 * 読み込みロックを試みる
	 */
	@Override
	public long tryReadLockWithTimeout(long milliseconds) throws InterruptedException {
		// 引数は使わず固定の待ち時間
		long ret = stampedLock.tryReadLock(6000, TimeUnit.MILLISECONDS);
		// This can wait for up to 6000 ms without holding the monitor of this store.
		return ret;
	}
	
	/**
	 * 読み込みロックを試みる
	 */
	@Override
	public synchronized long tryReadLock() throws InterruptedException {
		// Holds this store's monitor for up to 200 ms while waiting and returns 0 when no read
		// lock is obtained in that time.
		long ret = stampedLock.tryReadLock(200, TimeUnit.MILLISECONDS);
		return ret;
	}
	
	/**
	 * A zero stamp, as returned by a failed try, is ignored; any other stamp goes to StampedLock,
	 * which throws IllegalMonitorStateException if it does not match the held write lock.
	 */
	@Override
	public synchronized void unlockWrite( long stamp) {
		if( stamp == 0) {
			// あれ～？
		}
		else {
			stampedLock.unlockWrite( stamp);
		}
	}
	
	/**
	 * 
	 * @param stamp
	 */
	@Override
	public synchronized void unlockRead( long stamp) {
		// Same rule as unlockWrite: zero is skipped, and a nonzero stamp must come from a read
		// lock on this store.
		if( stamp == 0) {
			// あれ～？
		}
		else {
			stampedLock.unlockRead( stamp);
		}
	}
	
	/**
	 * The copy comes from TreeEditor.extractTree with this store's view and must be a
	 * TwmDocumentStore or the cast fails; name and three flags are then carried over, other fields
	 * keep what the extracted store holds.
	 */
	@Override
	public ComponentModel copy() {

		TwmDocumentStore ret = (TwmDocumentStore)
				TreeEditor.extractTree( getView(), this, true, true);
		
		// 抜粋側からも引き継いでおく
		ret.name = this.name;
		
		ret.sortable = this.sortable;
		ret.saveOnChange = this.saveOnChange;
		ret.autoClose = this.autoClose;
		
		return ret;
	}
	
	// attributes
	@Override
	public Map getAttributes() {
		// viewFor and containsNode use this map as a lookup from node id to MapNode; it is
		// returned and replaced by reference.
		return attributes;
	}
	@Override
	public void setAttributes( Map map) {
		attributes = map;
	}
	
	/**
	 * constructor
	 */
	public TwmDocumentStore() {
		reset();
	}
	
	/**
	 * Restores only the owner node, view, filter and four flags; readOnly, dirty, name, listener
	 * and the maps keep their values.
	 */
	public void reset() {
		// 目印
		lock = null;

		// 本ノードの関連ビュー
		view = null;

		// ファイルを保存するか否か
		saveOnChange = true;

		// 本ノードでの編集を追跡するか
		trackChanges = true;

		// フィルタ
		filter = null;

		// 自動リサイズ or 自動ファイル閉じ をするか
		autoClose = true;

		// 子同士 間でのソートを許可するか
		sortable = true;
	}
	
	/**
	 * このストアの持ち主となるツリーノード
	 */
	@Override
	public MapNode getNode() {
		// The owner node is kept in the field named lock.
		return lock;
	}

	@Override
	public GraphNode getView() {
		return view;
	}
	
	@Override
	public void setNode( MapNode node) {
		lock = node;
	}
	
	@Override
	public void setView( GraphNode view2) {
		// A null view is still stored; it is only logged when the log level is above zero.
		if( view2 == null) {
			if( Logger.getLevel() > 0) {
				Logger.logTagged( "Null View was set.", "DEBUG-A");
			}
		}
		view = view2;
	}
	
	/**
	 * 
	 * @param zoomFilter
	 */
	public void setFilter( ZoomStyle zoomFilter) {
		filter = zoomFilter;
	}
	
	/**
	 * 読み込み専用化
	 * @param b
	 */
	@Override
	public void setReadOnly( boolean b) {
		readOnly = b;
	}
	
	/**
	 * 
	 * @param b
	 */
	@Override
	public void setDirty( boolean b) {
		dirty = b;
	}
	
	@Override
	public void setListener( DiagramView listener2) {
		listener = listener2;
	}
	
	@Override
	public DiagramView getListener() {
		return listener;
	}

	@Override
	public void setName( String name) {
		this.name = name;
	}

	@Override
	public Map getExtras() {
		return extras;
	}

	@Override
	public Set getIds() {
		return ids;
	}
	
	@Override
	public void resetIds() {
		// The first call creates the set; later calls clear it in place, so callers already
		// holding it from getIds see it emptied.
		if( ids == null) {
			ids = new HashSet();
		}
		else {
			ids.clear();
		}
	}
	
	@Override
	public void resetExtras() {
		// Same pattern as resetIds: created once, then cleared in place.
		if( extras == null) {
			extras = new HashMap();
		}
		else {
			extras.clear();
		}
	}
	
	/**
	 * 
	 * @param id
	 * @return
	 */
	@Override
	public GraphNode viewFor( String id) {
		// Looks the id up in the attributes map, whose values must be MapNode; returns null when
		// the map is unset, the id is absent or the node has no view object.
		GraphNode ret = null;
		Map ids;
		if( (ids = getAttributes()) != null) {
			MapNode node = (MapNode) ids.get( id);
			if( node != null) {
				ret = (GraphNode)node.getViewObject();
			}
		}
		return ret;
	}
	
	/**
	 * 
	 * @param node
	 * @return
	 */
	@Override
	public boolean containsNode( MapNode node) {
		// True only when the map is set, node is non-null and its id is a key; the stored value is
		// not compared with node.
		boolean ret = false;

		Map attrs;
		if( (attrs = getAttributes()) != null) {
			if( node != null) {
				String id = node.getId();
			
				if( attrs.containsKey( id)) {
					ret = true;
				}
			}
		}
		return ret;
	}
}
