/*
 * Keeps the application's saved state as one tree of DataDirNode sections under a single root:
 * window geometry, file history, confirmation items, view-panel flags and general settings. Each
 * setter and getter reads or writes string attributes on one section node held in a field.
 * saveState first merges the ConfirmItemMap entries into the confirmItems section and then writes
 * the whole tree as XML through TreeXmlFile. loadState swaps in a parsed root and rebinds each
 * section field to the loaded child of the same name, because the accessors write through those
 * fields and would otherwise change nodes that are no longer under the saved root.
 */
package jp.or.solnonia.common.system;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.exception.DuplicateNodeException;
import jp.or.solnonia.common.system.file.ChunkExtractor;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.RingBuffer;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.xml.TreeXmlFile;


public final class AppState
{
	/**
	 * Root of everything saveState writes; set to null when loadState reads a root that is not a
	 * directory.
	 */
	private DataDirNode appStateRoot = null;	
	private DataDirNode generalState = null;
	private DataDirNode windowState = null;
	private DataDirNode fileHistoryState = null;
	private DataDirNode confirmItemsState = null;
	private DataDirNode viewPanelState = null;

	/**
	 * Its entries are what saveState copies into the confirmItems section before writing.
	 */
	private ConfirmItemMap confirmItemMap = null;

	public AppState()
	{
		this.appStateRoot = new DataDirNode();
		
		this.appStateRoot.setName("appState");
		this.appStateRoot.setText(
			"S4S application state file.");

		this.generalState = new DataDirNode();
		this.generalState.setName("general");
		
		this.windowState = new DataDirNode();
		this.windowState.setName("window");

		this.fileHistoryState = new DataDirNode();
		this.fileHistoryState.setName("fileHistory");

		this.confirmItemsState = new DataDirNode();
		this.confirmItemsState.setName("confirmItems");

		this.viewPanelState = new DataDirNode();
		this.viewPanelState.setName("viewPanelConfig");
		this.viewPanelState.setText(
			"State Information for right-side view configuration panel.");
		
		// Attaching each section to the root is what makes its attributes part of the saved file.
		this.appStateRoot.addChild( this.windowState );
		this.appStateRoot.addChild( this.fileHistoryState );
		this.appStateRoot.addChild( this.confirmItemsState );
		this.appStateRoot.addChild( this.viewPanelState );
		this.appStateRoot.addChild(this.generalState );

		if( this.confirmItemMap == null ) {
			this.confirmItemMap = new ConfirmItemMap();
		}
		else
			this.confirmItemMap.reset();
	}

	/**
	 * Replaces the whole history section with the buffer's entries, or leaves it unchanged when
	 * the buffer is null. For example, entries A with FilePath /a and B with FilePath /b give the
	 * attributes 1=/a, lb_1=A, 2=/b, lb_2=B.
	 */
	public final void setFileHistory(RingBuffer _rb )
	{
		if( _rb == null ) return;

		TWMNode[] histArr = new TWMNode[1];
		histArr = (TWMNode[])_rb.toArray( histArr );
		
		// Clearing first keeps the higher-numbered pairs of an older, longer history from
		// surviving next to the new ones.
		this.fileHistoryState.removeAllChildren();
		this.fileHistoryState.resetAttributes();
		
		// entries are stored as numbered attributes: "<n>" holds the path, "lb_<n>" the label
		int index=1;
		for( TWMNode n : histArr ) {
			// toArray pads with null (an empty history gives one null slot); those slots are skipped.
			if( n == null ) continue;
			this.fileHistoryState.setAttribute( CharTypes.intToString( index ), n.getAttribute("FilePath") );
			this.fileHistoryState.setAttribute( "lb_" + CharTypes.intToString( index++ ), n.getName() );
		}
	}

	/**
	 * Reverses setFileHistory by rebuilding one node per complete path and label pair. It returns
	 * null, not an empty array, when no pair is found. The loop bound counts both attributes of
	 * every pair, so for two entries it tries indexes 1 to 4. Indexes 3 and 4 find no path and are
	 * dropped by the null check.
	 */
	public final TWMNode[] getFileHistory()
	{
		int attributeCount = this.fileHistoryState.getAttributes().size();

		ArrayList historyNodes = new ArrayList<DataDirNode>(0);
		for( int i = 0 ; i<attributeCount; i++ ) {
			String path  = this.fileHistoryState.getAttribute( CharTypes.intToString( (i+1) ) );
			String label = this.fileHistoryState.getAttribute( "lb_" + CharTypes.intToString( (i+1) ) );

			DataDirNode n = new DataDirNode( label );
			n.setAttribute( "FilePath", path );

			if( path != null && label != null ) {
				AppEnvironment.logDebug("[" + i + "]=" + n, 3);
				historyNodes.add(n);
			}
		}

		if( historyNodes.isEmpty() == true ) 
			return null;
		

		// With the typed one-element array, ArrayList.toArray returns a TWMNode[], so the cast
		// holds for one entry or many.
		TWMNode[] arrType = new TWMNode[1];
		
		return (TWMNode[])historyNodes.toArray(arrType);

	}

	/**
	 * Stored as a boolean attribute on the viewPanelConfig section. A missing section is logged
	 * and leaves the state unchanged, and the two setters below follow the same pattern.
	 */
	public final void setTouchPanelMode( boolean _val )
	{
		AppEnvironment.logDebug("TouchPanelMode=" + _val, 1);

		if( this.viewPanelState == null ) {
			AppEnvironment.logDebug("viewPanelConfig object is NULL.", 1);
			return;
		}

		this.viewPanelState.setBoolAttribute("", "TouchPanelMode", _val);
	}

	public final void setSimpleMode( boolean _val )
	{
		AppEnvironment.logDebug("SipleMode=" + _val, 1);

		if( this.viewPanelState == null ) {
			AppEnvironment.logDebug("viewPanelConfig object is NULL.", 1);
			return;
		}

		this.viewPanelState.setBoolAttribute("", "SimpleMode", _val);
	}

	public final void setHorizontalMode( boolean _val )
	{
		AppEnvironment.logDebug("HorizontalMode=" + _val, 1);
		
		if( this.viewPanelState == null ) {
			AppEnvironment.logDebug("viewPanelConfig object is NULL.", 1);
			return;
		}

		this.viewPanelState.setBoolAttribute("", "HorizontalMode", _val);
	}

	/**
	 * Unlike the setters, the getters do not check for a null section.
	 */
	public final boolean isTouchPanelMode()
	{
		return this.viewPanelState.getBoolAttribute("", "TouchPanelMode" );
	}

	public final boolean isSimpleMode()
	{
		return this.viewPanelState.getBoolAttribute("", "SimpleMode" );
	}

	public final boolean isHorizontalMode()
	{
		return this.viewPanelState.getBoolAttribute("", "HorizontalMode" );
	}

	public final boolean isDetailPanelFocusCentering()
	{
		return this.viewPanelState.getBoolAttribute("", "DetailPanelFocusCentering" );
	}

	public final boolean isSmartScroll()
	{
		return this.viewPanelState.getBoolAttribute("", "SmartScroll" );
	}

	public final void setDetailPanelFocusCentering( boolean _val )
	{
		if( this.viewPanelState == null ) {
			AppEnvironment.logDebug("viewPanelConfig object is NULL.", 1);
			return;
		}

		this.viewPanelState.setBoolAttribute("", "DetailPanelFocusCentering", _val);
	}

	/**
	 * Finds or creates the directory node named after the window, then overwrites its X, Y, W, H
	 * and EWS attributes with decimal strings. If a non-directory node already has that name, a
	 * second, directory node with the same name is added. Example: ("main", 10, 20, 800, 600, 0)
	 * stores X="10", Y="20", W="800", H="600", EWS="0".
	 */
	public final void setWindowBounds( String _wname,
			int _x, int _y, int _w, int _h, int _ews )
	{
		DataDirNode s = null;

		TWMNode n = this.windowState.getChildByName( _wname );

		if( n != null ) {
			if( n.isDirectory() == true )
				s = (DataDirNode)n;

			if( s == null ) {
				s = new DataDirNode( _wname );
				this.windowState.addChild( s );
			}
		}
		else {
			s = new DataDirNode( _wname );
			this.windowState.addChild( s );
		}

		if(AppEnvironment.isDevel()) {
			AppEnvironment.logDebug("(X,Y,W,H)=(" + _x + "," + _y + "," + _w + ","
			+ _h + ")", 1);
		}

		s.setAttribute( "X", CharTypes.intToString( _x ) );
		s.setAttribute( "Y", CharTypes.intToString( _y ) );
		s.setAttribute( "W", CharTypes.intToString( _w ) );
		s.setAttribute( "H", CharTypes.intToString( _h ) );
		s.setAttribute( "EWS", CharTypes.intToString( _ews ) );
	}
	
	/**
	 * Returns null when no directory node exists for the window name, so callers must supply their
	 * own default position.
	 */
	public final Point getWindowLocation( String _wname )
	{
		DataDirNode s = null;
		Point p = null;
		
		TWMNode n = this.windowState.getChildByName( _wname );

		if( n != null ) {
			if( n.isDirectory() == true )
				s = (DataDirNode)n;

			if( s != null ) {
				int x = CharTypes.stringToInt( s.getAttribute("X") );
				int y = CharTypes.stringToInt( s.getAttribute("Y") );

				p = new Point( x, y );
			}
		}

		return p;
	}

	/**
	 * Builds the Dimension from the W and H attributes and returns null when the window has no
	 * stored directory node.
	 */
	public final synchronized Dimension getWindowSize( String _wname )
	{
		DataDirNode s = null;
		Dimension d = null;
		
		TWMNode n = this.windowState.getChildByName( _wname );

		if( n != null ) {
			if( n.isDirectory() == true )
				s = (DataDirNode)n;

			if( s != null ) {
				int x = CharTypes.stringToInt( s.getAttribute("W") );
				int y = CharTypes.stringToInt( s.getAttribute("H") );

				d = new Dimension( x, y );
			}
		}

		return d;
	}

	/**
	 * Returns -1 when the window has no stored directory node.
	 */
	public final int getWindowEws( String _wname )
	{
		DataDirNode s = null;
		
		TWMNode n = this.windowState.getChildByName( _wname );

		if( n != null ) {
			if( n.isDirectory() == true )
				s = (DataDirNode)n;

			if( s != null ) {
				return CharTypes.stringToInt( s.getAttribute("EWS") );
			}
		}

		return -1;
	}

	/**
	 * Kept as a plain attribute of the general section and logged before it is stored.
	 */
	public final void setLastOpenedDir( String _filePath )
	{
		AppEnvironment.logDebug("lastOpenedDir=" + _filePath, 1);

		if( this.generalState == null ) {
			AppEnvironment.logDebug("appGeneralState object is NULL.", 1);
			return;
		}

		this.generalState.setAttribute( "", "LastOpenedDir", _filePath );
	}

	public final String getLastOpenedDir()
	{
		if( this.generalState == null ) {
			AppEnvironment.logDebug("appGeneralState object is NULL.", 1);
			return null;
		}

		return this.generalState.getAttribute("", "LastOpenedDir");
	}

	/**
	 * Writes or overwrites a directory child of confirmItems for each confirm item, carrying six
	 * attributes taken from its ChunkExtractor. It then writes the whole tree to the given path.
	 * IOException and XMLStreamException from the writer reach the caller.
	 */
	public final void saveState(String pathString) throws IOException, XMLStreamException
	{        

        LinkedHashMap<String, ChunkExtractor> cm = this.confirmItemMap.getMap();

        if (cm != null){
        	
        	for (Map.Entry<String, ChunkExtractor> entry : cm.entrySet()){
        		
        		
        		DataDirNode itemNode = null;
        		
        		// items new to the state tree are added first, then their values are updated
        		try {
        			// When the key is new, addNewChild succeeds and the new child is looked up,
        			// so its values are written on this save.
        			this.confirmItemsState.addNewChild( entry.getKey() );
        			TWMNode nn = this.confirmItemsState.getChildByName( entry.getKey() );
        			if( nn != null && nn.isDirectory() == true )
        				itemNode = (DataDirNode)nn;
        		}
        		catch( DuplicateNodeException updex ) {
        			TWMNode n = this.confirmItemsState.getChildByName( entry.getKey() );
        			if( n.isDirectory() == true )
        				itemNode = (DataDirNode)n;
        		}

        		// A name held by a non-directory node gets no attributes written.
        		if( itemNode != null ) {
        			itemNode.setAttribute( "Title", entry.getValue().getTitle() );
        			itemNode.setAttribute( "Confirmed", entry.getValue().getConfirmed() );
        			itemNode.setAttribute( "YesChoice", entry.getValue().getYesChoice() );
        			itemNode.setAttribute( "ToBeConfirmed", entry.getValue().getToBeConfirmed() );
        			itemNode.setAttribute( "Message", entry.getValue().getMessage() );
        			itemNode.setAttribute( "Memo", entry.getValue().getMemo() );
        		}
        	}
        }


		TreeXmlFile.writeFile( pathString, this.appStateRoot );
	}

	/**
	 * Replaces the in-memory tree with the one read from the file. A non-directory root leaves
	 * appStateRoot null while the section fields keep their earlier nodes.
	 */
	public final void loadState( String _pathfile )
	{
		TWMNode loadedRoot = TreeXmlFile.readFile( _pathfile );

		if( loadedRoot.isDirectory() == true ) {
			this.appStateRoot = (DataDirNode)loadedRoot;

			DataDirNode section = null;


			// For each of the five sections, a loaded child of that name becomes the field. When
			// the file lacks the section, the current in-memory node is attached to the loaded
			// root so that later saves still include it.
			section = (DataDirNode)this.appStateRoot.getChildByName( "window" );
			if( section != null ) 
				this.windowState = section;
			else {
				this.appStateRoot.addChild( this.windowState );
			}				

			section = (DataDirNode)this.appStateRoot.getChildByName( "fileHistory" );
			if( section != null ) 
				this.fileHistoryState = section;
			else {
				this.appStateRoot.addChild( this.fileHistoryState );
			}				

			section = (DataDirNode)this.appStateRoot.getChildByName( "confirmItems" );
			if( section != null ) 
				this.confirmItemsState = section;
			else {
				this.appStateRoot.addChild( this.confirmItemsState );
			}				

			section = (DataDirNode)this.appStateRoot.getChildByName( "viewPanelConfig" );
			if( section != null ) 
				this.viewPanelState = section;
			else {
				this.appStateRoot.addChild( this.viewPanelState );
			}				

			section = (DataDirNode)this.appStateRoot.getChildByName( "general" );
			if( section != null ) 
				this.generalState = section;
			else {
				this.appStateRoot.addChild( this.generalState );
			}
		}
		else {
			this.appStateRoot = null;
		}
	}
}
