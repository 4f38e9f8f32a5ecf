/*
 * A Swing dialog that edits one mind-map node: its title, a body in a plain-text tab or a lazily
 * built HTML visual-editor tab, a value field for leaf nodes, and serialization checkboxes.
 * loadNode copies the node's model into the widgets and picks the editing mode from its text
 * format. save writes the widgets back to the model, and applyChanges first asks the visual editor
 * for its content when the node is HTML. The bodyModified and serializeOptModified flags feed
 * isModified, which the ESC prompt reads. setTreeView must run before HTML mode first turns on,
 * because initVisualEditor reads the bound file path from that panel.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import ex.swing.uiparts.javafx.TWMJFXHTMLEditorPane;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.util.PathUtil;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.model.DialogHost;
import jp.or.solnonia.common.ui.model.EditHandle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.actions.GuiUtils;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.TwmStringNode;
import jp.or.solnonia.common.util.search.format.TextFormat;
import jp.or.solnonia.common.util.search.node.MapNode;
import jp.or.solnonia.common.util.search.node.TwmNodeType;

/**
 * Dialog for editing the title, body and serialization options of a node
 */
public final class NodeEditDialog extends JDialog implements DialogHost {


	
	private boolean nodeChanged = false;

	/**
	 * Localized texts for the dialog's labels, menus and title, resolved by bundle path in the
	 * constructor; getText receives a display string and a key.
	 */
	private MessageBundle nodeEditDialogConfig;
	/**
	 * Texts for the confirmation prompt shown when an HTML node is switched back to plain text in
	 * setHtmlMode.
	 */
	private MessageBundle htmlDisableDialogConfig;
	/**
	 * Single-line value editor, shown by loadNode only for leaf nodes; save copies its text into
	 * TwmString models.
	 */
	private JTextField valueField;
	
	private EditHandle editorContext = null;

	// modification flag
	private boolean bodyModified = false;

	// if these serialization options were modified(remarked)
	boolean serializeOptModified = false;

	// Node to edit
	GraphNode currentNode = null;
	
	// alias for event handler
    NodeEditDialog self = this;
	
	/**
	 * Set only through setTreeView; initVisualEditor dereferences it for the base URI, so it must
	 * be non-null before the visual editor is first created.
	 */
	private TreeViewPanel treeView = null;

	private JLabel nodeNameLabel = null;
	private JLabel headerLabel = null;
	private JLabel valueLabel = null;
	private JLabel auxLabel = null;
	private JLabel memoLabel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	
	// The text-editor pane for normal text
	JEditorPane standardEditor = null;
	/**
	 * Holds undo history for the body editor; loadNode discards it after each load so undo cannot
	 * restore the previous node's body.
	 */
	UndoManager standardUndoManager = new UndoManager();
	
	// The title node editor
	UndoManager nodeNameUndoManager = new UndoManager();
	/**
	 * Context menu for the body editor, filled in the constructor with copy, cut, paste, undo and
	 * redo items.
	 */
	private JPopupMenu standardPopupMenu = new JPopupMenu();	
	/**
	 * Context menu for the title editor, built the same way but wired to the Swing* action
	 * classes.
	 */
	private JPopupMenu nodeNamePopupMenu = new JPopupMenu();
    
    // main contents
    JScrollPane standardEditorScroll = null;
	JEditorPane nodeNameEditor = null;
	/**
	 * Grid constraints for the title row: cell (0,0), fill BOTH, weighty 30.
	 */
	private GridBagConstraints contentConstraints = null;
	JCheckBox allowLineFeedCheck = null;
	JScrollPane nodeNameScroll = null;
    private JCheckBox enableHtmlCheck = null;

	// Richtext-editor pane
	private Box tabBox = null;
	JTabbedPane editorTabs = null;
	/**
	 * Stays null until initVisualEditor first runs; the sync methods and handleEscape check for
	 * null before using it.
	 */
	TWMJFXHTMLEditorPane visualEditor = null;
	
	// pending flags
	boolean pendingBodyLoad = false;

	/**
	 * Snapshot of whether the loaded node was HTML, taken in loadNode; saveNode writes this value
	 * back as the node's text format.
	 */
	private boolean htmlEnabled = false;

    /**
     * Index of the tab loadNode selects for the node: the visual tab for HTML nodes, the standard
     * tab otherwise; -1 when that component is not yet in the tab pane.
     */
    int selectedTabIndex = -1;
	
	/**
	 * Captured in the constructor right after the buttons are added, before any layout pass;
	 * loadNode moves the buttons back to these points on every load.
	 */
	private Point okButtonLocation = null;
	private Point cancelButtonLocation = null;
    
	JCheckBox treatAsSectionCheck = null;
	JCheckBox noSectionNumCheck = null;
	JCheckBox ignoreCheck = null;
	private JButton taskEditButton = null;

	TaskEditDialog editorHelper = null;
	/**
	 * Computed once when the class loads, e.g. a scale factor of 1.5 gives 18.0 points for both
	 * editors.
	 */
	private static float fontSize = 12.0f * Logger.getScaleFactor();

	
	/**
	 * Accept the value to apply
	 */
	public final void applyChanges() {
		// HTML bodies live in the visual editor, so their content is requested asynchronously with
		// a RefreshTask callback; plain nodes are saved and closed at once.
		if( NodeEditDialog.isHtmlNode( currentNode )) {
			visualEditor.requestToGetEditContent( new RefreshTask( this ) );
		}else {
			save();
		}
	}


	/**
	 * Scales a 570x600 base size by the display factor; factors below 0.7 fall back to 1.0, so
	 * 1.25 gives 712x750 while 0.5 gives 570x600.
	 */
	private void resizeToDefault() {
		float scale = Logger.getScaleFactor();
		if( scale < 0.7f ) scale = 1.0f;

		Dimension dim = new Dimension( (int) (570 * scale), (int) (600 * scale) );
		this.setPreferredSize( dim );
		this.setSize( dim );
	}
	

	/**
	 * Load the node contant into GUI objects.
	 */
	@Override public final void loadNode( GraphNode graphNode ) {
		
		this.currentNode = graphNode;
		// Assumes every graph node carries a MapNode model; any other model type throws
		// ClassCastException here.
		MapNode mapNode = (MapNode) graphNode.getModel();
		
		// Title
		nodeNameEditor.setText( mapNode.getTitle() );
		// Programmatic setText records edits, so they are discarded so that the first undo cannot
		// revert the title to the previous node's one.
		nodeNameUndoManager.discardAllEdits();

		// The option flag is cleared after this refresh, so the checkbox state just loaded from
		// the model starts out as unmodified.
		updateOptionCheckboxes();

		// Reset the flags
		this.serializeOptModified = false;
		
		// Leaf nodes show the value field and the value label as well as the body; nodes with
		// children hide both and show only the body.
		if( currentNode.isLeaf() ) {
			
			valueLabel.setText( "\u5024" );
			
			// A null value is shown as an empty field so that save does not write back stale text
			// from the previous node.
			if( mapNode.getValue() != null ) valueField.setText( mapNode.getValue() );
			else                      valueField.setText( "" );

			// The buttons are returned to the locations stored at construction, using fresh Point
			// copies.
			Point okp = new Point( this.okButtonLocation );
			Point ccp = new Point( this.cancelButtonLocation );

			okButton.setLocation( okp );
			cancelButton.setLocation( ccp );

			valueField.setVisible( true );
			// A null body loads as an empty editor, for the same reason as the value field above.
			if( mapNode.getBodyText() != null ) standardEditor.setText( mapNode.getBodyText() );
			else                      standardEditor.setText( "" );
			standardUndoManager.discardAllEdits();
			memoLabel.setText( "\u30e1\u30e2" );
            valueLabel.setText( "\u5024" );
            
            valueLabel.setVisible( true );
            standardEditorScroll.setVisible( true );

		}
		else {

			okButton.setLocation( okButtonLocation );
			cancelButton.setLocation( cancelButtonLocation );
			
			// Object nodes have no value, so save writes their body only for TWMDataDirNode
			// models.
			valueField.setVisible( false );
			standardEditorScroll.setVisible( true );

			if( mapNode.getBodyText() != null ) {

				// Load text to editor

				standardEditor.setText( mapNode.getBodyText() );
                // Only this branch marks the editor editable; the enabled state is decided later
                // by setEditorsEnabled.
                standardUndoManager.discardAllEdits();

                // Enable editing for normal nodes
                standardEditor.setEditable( true );
                
                // When pendingBodyLoad is set, the body is also pushed into the visual editor,
                // which clears bodyModified again through setVisualContent.
                if( pendingBodyLoad ) {
                    setVisualContent( mapNode.getBodyText() );
                }
				
			}else {
				standardEditor.setText( "" );
			}

			// Object nodes label the body area from the bundle key lbNodeBodyName instead of the
			// fixed memo text used for leaves.
			memoLabel.setText( this.nodeEditDialogConfig.getText("本文", "lbNodeBodyName") );
			valueLabel.setVisible( false );
		}

		// Leave the controls disabled for read-only nodes
		setEditorsEnabled( !mapNode.isReadOnly() );

		// HTML mode follows the content type of the node
		htmlEnabled = isHtmlNode( this.currentNode );
		// The requested mode matches the node's format, so setHtmlMode performs no conversion and
		// shows no prompt. For HTML it builds or shows the visual editor; for plain text it
		// disables the visual tab and queues the editors as disabled.
		this.setHtmlMode( htmlEnabled );
		// Queued after the enables above, so read-only nodes end up disabled
		if( mapNode.isReadOnly() ) setEditorsEnabled( false );
		
        // Both indices are -1 when the component is not in the tab pane, e.g. before the visual
        // editor has been created.
        int idx_ve = this.editorTabs.indexOfComponent( this.visualEditor );
        int idx_t  = this.editorTabs.indexOfComponent( this.standardEditorScroll );

        if( htmlEnabled ) {
            // HTML enabled node
            this.selectedTabIndex = idx_ve;
        }else {
            // Text node
            this.selectedTabIndex = idx_t;
        }

		// Cleared last, after all programmatic loading, so a freshly loaded node starts as
		// unmodified.
		this.setBodyModified( false );
	}
	

	/**
	 * Return the active node which is loaded in the dialog.
	 * 
	 * @return
	 */
	public final GraphNode getNode() {
		return this.currentNode;
	}


	/**
	 * Handle ESC-key hit
	 * 
	 * Asks whether to apply the changes if anything was modified.
	 */
	public final void handleEscape() {
		
		Logger.log( "ESC", 1 );
		
		// The visual editor tracks its own changes, which isModified does not include, so both
		// sources are checked here.
		if( isModified() || ( visualEditor != null && visualEditor.isModified() ) ) {
			
			Logger.log( "StandardEditor modified:" + isModified() , 1 );
            if( visualEditor != null )
                Logger.log( "VisualEditor modified:" + visualEditor.isModified() , 1 );

				// Yes applies through applyChanges. No runs saveNode, which writes only the text
				// format (htmlEnabled), not the title or body, and then hides the dialog. Cancel
				// leaves the dialog open. Any other return value matches no case and does nothing.
				int rc = GuiUtils.confirmApplicationChanges( self );

				switch( rc ) {
				case JOptionPane.YES_OPTION:
				{
					// For HTML nodes applyChanges only starts an asynchronous content request, so
					// the dialog is not hidden here.
					applyChanges();
					// do not close window, since async handler will do it
					break;
				}
				case JOptionPane.NO_OPTION:
				{
					this.saveNode();
					this.setVisible(false);
					break;
				}
				case JOptionPane.CANCEL_OPTION:
					break;
				}
			}else {
				// close without applying any changes
				this.setVisible( false );
			}
	}
	

	/**
	 * Builds a three-row GridBagLayout: row 0 holds the title editor, row 1 the editor tabs and
	 * value field, and row 2 the serialization options and buttons. The sizes and labels come from
	 * the two bundles loaded first.
	 */
	public NodeEditDialog() {

		// Both bundles are loaded before any widget is built, since every label and menu text
		// below reads from them.
		nodeEditDialogConfig = Logger.getInstance().getResources().getBundle( "/Main/Desktop/MenuBar/Edit/EditNode/Dialogs/NodeEditDialog" );
		htmlDisableDialogConfig = Logger.getInstance().getResources().getBundle( "/Main/Desktop/MenuBar/Edit/EditNode/Dialogs/HTMLDisableConfirmationDialog" );

		// make key/window handler
		this.addWindowListener( new CloseWindowListener( this ) );
		// The key listener on the dialog handles ESC, and the window listener handles the close
		// box; both receive this dialog.
		this.addKeyListener( new EscapeKeyListener( this ) );
		this.setIconImage(DrawingUtils.getLogoImage());
		this.setBackground(UIManager.getColor("Panel.background"));
		
		/***
		 * Configuring the dialog itself.
		 **/
		
		// add margin to the edge
		final NodeEditDialog dlg = this;
		
		// 5-pixel empty margin, applied only when the content pane is a JPanel, because only
		// JComponent subclasses take borders.
		Border borde = BorderFactory.createEmptyBorder( 5, 5, 5, 5 );

		// border の設定 (JDialogの場合のみ有効？
		Container c = dlg.getContentPane();
		if( c instanceof JPanel ) {
			JPanel content = (JPanel) dlg.getContentPane();
			content.setBorder( borde );
		}
		
		dlg.setTitle( this.nodeEditDialogConfig.getText("NULL", "Title") );

		dlg.getContentPane().setBackground( UIManager.getColor("Panel.background") );
		
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Column 0 gets a minimum width of 623 px and the rows get minimum heights of 29, 376 and
        // 75. The trailing Double.MIN_VALUE weights follow the usual GridBag pattern for an extra
        // filler row and column.
        gridBagLayout.columnWidths = new int[] {623, 0, 0};
        gridBagLayout.rowHeights = new int[]{29, 376, 75, 0};
        gridBagLayout.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		dlg.getContentPane().setLayout( gridBagLayout );
		
		{
			// row1 - Suite, Node Name
			Box box = Box.createHorizontalBox();
			
            GridBagConstraints gbc_box = new GridBagConstraints();
            gbc_box.anchor = GridBagConstraints.WEST;
            gbc_box.insets = new Insets(0, 0, 5, 0);
            gbc_box.gridx = 0;
            gbc_box.gridy = 0;
			dlg.getContentPane().add( box, gbc_box );
			
			// This second box, added with contentConstraints at the same cell (0,0), holds the
			// title label, the title editor and the line-feed checkbox.
			box = Box.createHorizontalBox();

			this.contentConstraints = new GridBagConstraints();
			contentConstraints.weighty = 30.0;
			contentConstraints.fill = GridBagConstraints.BOTH;
			contentConstraints.anchor = GridBagConstraints.WEST;
			contentConstraints.insets = new Insets(0, 0, 5, 0);
			contentConstraints.gridx = 0;
			contentConstraints.gridy = 0;

			dlg.getContentPane().add( box, contentConstraints );

			nodeNameLabel = new JLabel( this.nodeEditDialogConfig.getText("ノード名", "lbNodeName") );
			nodeNameLabel.setAlignmentX( (float) 0.5);
			box.add( nodeNameLabel );
			
			nodeNameScroll = new JScrollPane();
			// The title is shown on one visual line, so the vertical scroll bar is never shown and
			// the horizontal one appears only when needed.
			nodeNameScroll.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
			box.add( nodeNameScroll );
			nodeNameScroll.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
			nodeNameScroll.setViewportBorder( new LineBorder( new Color( 0, 0, 0 ), 1, true) );
			
			nodeNameEditor = new JEditorPane();			
			
	        // Each title menu item shows the platform menu shortcut key from Logger plus C, X, V,
	        // Z or Y as its accelerator hint.
	        JMenuItem copyMenuItem = new JMenuItem( this.nodeEditDialogConfig.getText("Copy", "StdCtxMenuForTextEdit/Copy") );
	        copyMenuItem.addActionListener( new SwingCopyAction( dlg ) );
	        copyMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, Logger.getMenuShortcutKeyMask() ) );
	        this.nodeNamePopupMenu.add( copyMenuItem );

	        JMenuItem cutMenuItem = new JMenuItem( this.nodeEditDialogConfig.getText("Cut", "StdCtxMenuForTextEdit/Cut")  );
	        cutMenuItem.addActionListener( new SwingCutAction( dlg ) );
	        cutMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X, Logger.getMenuShortcutKeyMask() ) );
	    	this.nodeNamePopupMenu.add( cutMenuItem );
	    	
	        JMenuItem pasteMenuItem = new JMenuItem( this.nodeEditDialogConfig.getText("Paste", "StdCtxMenuForTextEdit/Paste")  );
	        pasteMenuItem.addActionListener( new SwingPasteAction( dlg ) );
	        pasteMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, Logger.getMenuShortcutKeyMask() ) );
	    	this.nodeNamePopupMenu.add( pasteMenuItem );

	        JMenuItem undoMitem = new JMenuItem( this.nodeEditDialogConfig.getText("Undo", "StdCtxMenuForTextEdit/Undo")   );
	        undoMitem.addActionListener( new SwingUndoAction( dlg ) );
	        undoMitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Logger.getMenuShortcutKeyMask() ));
	    	this.nodeNamePopupMenu.add( undoMitem );

	        JMenuItem redoMitem = new JMenuItem( this.nodeEditDialogConfig.getText("Redo", "StdCtxMenuForTextEdit/Redo") );
	        redoMitem.addActionListener( new SwingRedoAction( dlg ) );
	        redoMitem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Y, Logger.getMenuShortcutKeyMask() ) );
	    	this.nodeNamePopupMenu.add( redoMitem );

	    	// Right-clicking the title editor opens nodeNamePopupMenu, which is separate from the
	    	// body menu because its actions act on the title editor.
	    	nodeNameEditor.setComponentPopupMenu( nodeNamePopupMenu );
	    	
			Document doc = nodeNameEditor.getDocument();

			// Routes the title document's undoable edits to SwingUndoListener, which is separate
			// from the body's JfxUndoListener.
			SwingUndoListener nmEdHandler = new SwingUndoListener( dlg );
			doc.addUndoableEditListener( nmEdHandler );
			
			EditorKeyHandler nmKeyHandler = new EditorKeyHandler( dlg );
			nodeNameEditor.addKeyListener( nmKeyHandler );
			
			// The font is derived from the scroll pane's font at the scaled fontSize, so the title
			// grows with the display scale.
			nodeNameEditor.setFont( nodeNameScroll.getFont().deriveFont( fontSize ) );
			// TitleEditorListener receives every insert and removal in the title document.
			nodeNameEditor.getDocument().addDocumentListener( new TitleEditorListener( dlg ) );

			nodeNameEditor.setDragEnabled( true );
			
			nodeNameScroll.setViewportView( nodeNameEditor );
			
			allowLineFeedCheck = new JCheckBox(this.nodeEditDialogConfig.getText("Allow Line-feed", "lbNodeName/ckbAllowLineFeed"));
			// ScrollBarToggleListener reacts to each state change of the line-feed checkbox.
			allowLineFeedCheck.addChangeListener( new ScrollBarToggleListener( dlg ) );
			box.add( allowLineFeedCheck );

			
		}

		////////////////////////////////////////////////////////
		// Standard Editor and tabs
		
		tabBox = Box.createVerticalBox();
		
		// The tab area takes cell (0,1) and receives the largest weights (x 100, y 40), so it
		// absorbs most of any resize.
		GridBagConstraints gbc_tabBox = new GridBagConstraints();
		gbc_tabBox.fill = GridBagConstraints.BOTH;
		gbc_tabBox.weightx = 100;
		gbc_tabBox.weighty = 40;
		gbc_tabBox.anchor = GridBagConstraints.WEST;
		gbc_tabBox.insets = new Insets(0, 0, 5, 0);
		gbc_tabBox.gridx = 0;
		gbc_tabBox.gridy = 1;
		dlg.getContentPane().add(tabBox, gbc_tabBox);
				
		// Called before the tab pane is created, so the label and HTML-checkbox row sits above the
		// tabs in the vertical box.
		buildEditorRow();
		
		editorTabs = new JTabbedPane( JTabbedPane.TOP );
		// EditorTabChangeListener fires on every selection change, including the ones made by
		// setTabsEnabled.
		editorTabs.addChangeListener( new EditorTabChangeListener( dlg ) );
		tabBox.add( editorTabs );
		
		standardEditorScroll = new JScrollPane();
		// The standard tab is added first and gets index 0; initVisualEditor appends the visual
		// tab later, at index 1.
		editorTabs.addTab( this.nodeEditDialogConfig.getText("Standard Editor", "EditorTabs/StandardEditor"), standardEditorScroll );

		standardEditorScroll.setAlignmentX( (float)0.0 );
		// Both scroll bars stay visible at all times for the body editor.
		standardEditorScroll.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
		standardEditorScroll.addComponentListener( new ViewportResizeListener( dlg ) );
		standardEditorScroll.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS );
		standardEditorScroll.setViewportBorder( new LineBorder( new Color( 0, 0, 0 ), 1, true) );

		// A plain-text editor pane, so HTML markup in the body appears as literal source text.
		standardEditor = new JEditorPane( "text/plain", "" );

		// Body copy, cut and paste use the Body* actions, while undo and redo below use the Jfx*
		// actions.
		JMenuItem copyMi = new JMenuItem( this.nodeEditDialogConfig.getText("Copy", "StdCtxMenuForTextEdit/Copy") );
		copyMi.addActionListener( new BodyCopyAction( dlg ) );
		copyMi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, Logger.getMenuShortcutKeyMask() ) );
		this.standardPopupMenu.add( copyMi );

		JMenuItem cutMi = new JMenuItem( this.nodeEditDialogConfig.getText("Cut", "StdCtxMenuForTextEdit/Cut") );
		cutMi.addActionListener( new BodyCutAction( dlg ) );
		cutMi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X, Logger.getMenuShortcutKeyMask() ) );
		this.standardPopupMenu.add( cutMi );
		
		JMenuItem pasteMi = new JMenuItem( this.nodeEditDialogConfig.getText("Paste", "StdCtxMenuForTextEdit/Paste")  );
		pasteMi.addActionListener( new BodyPasteAction( dlg ) );
		pasteMi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, Logger.getMenuShortcutKeyMask() ) );
		this.standardPopupMenu.add( pasteMi );

		JMenuItem undoMi = new JMenuItem( this.nodeEditDialogConfig.getText("Undo", "StdCtxMenuForTextEdit/Undo")   );
		undoMi.addActionListener( new JfxUndoAction( dlg ) );
		undoMi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, Logger.getMenuShortcutKeyMask() ) );
		this.standardPopupMenu.add( undoMi );

		JMenuItem redoMi = new JMenuItem( this.nodeEditDialogConfig.getText("Redo", "StdCtxMenuForTextEdit/Redo")  );
		redoMi.addActionListener( new JfxRedoAction( dlg ) );
		redoMi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Y, Logger.getMenuShortcutKeyMask() ) );
		this.standardPopupMenu.add( redoMi );

		this.standardEditor.setComponentPopupMenu( this.standardPopupMenu );
		
		Document doc = standardEditor.getDocument();		
		// JfxUndoListener receives the body document's undoable edits.
		JfxUndoListener undoListener = new JfxUndoListener( dlg );
		doc.addUndoableEditListener( undoListener );
		
		// BodyKeyHandler gets key events from the body editor.
		BodyKeyHandler keyHandler = new BodyKeyHandler( dlg );
		standardEditor.addKeyListener( keyHandler );

		// set font size
		standardEditor.setFont( standardEditor.getFont().deriveFont( fontSize ) );
		
		Document bodyDoc = standardEditor.getDocument();
		// BodyDocumentListener is notified of every body change, including programmatic setText
		// calls from loadNode and showVisualEditor.
		bodyDoc.addDocumentListener(new BodyDocumentListener(dlg));
		
		standardEditor.setDragEnabled( true );
		standardEditorScroll.setViewportView( standardEditor );


		//////////////////////////////////////
		// The value editor for leaf nodes and its wrapper
		this.valueField = new JTextField();
		// Added after the tab pane in the same vertical box, so the value field sits under the
		// tabs; loadNode shows it only for leaf nodes.
		tabBox.add( this.valueField );
		valueField.setColumns(10);
		/////////////////////////////////////
		
		{	
	        // The footer takes cell (0,2) and fills horizontally, holding the options block and
	        // then the button row.
	        Box footer = Box.createVerticalBox();
	        GridBagConstraints gbc_footer = new GridBagConstraints();
	        gbc_footer.anchor = GridBagConstraints.NORTH;
	        gbc_footer.fill = GridBagConstraints.HORIZONTAL;
	        gbc_footer.gridx = 0;
	        gbc_footer.gridy = 2;
	        dlg.getContentPane().add(footer, gbc_footer);
	        
			// GUI for treating/ignoring mode
	        Box cluster = Box.createVerticalBox();
	        footer.add( cluster );
	        // Right alignment within the vertical footer box.
	        cluster.setAlignmentX( (float) 1.0 );
	        
	        JLabel sLabel = new JLabel( this.nodeEditDialogConfig.getText("シリアライズ・テキスト化オプション", "lbSerializeOptions") );
	        sLabel.setAlignmentX( (float) 1.0 );
	        cluster.add( sLabel );
	        
	        {
				// second line
	        	Box row = Box.createHorizontalBox();
				cluster.add( row );
				
				// This checkbox is the inverse of the model flag: it is checked when
				// isTreatedAsContentBody is false, in both updateOptionCheckboxes and save.
				treatAsSectionCheck = new JCheckBox(this.nodeEditDialogConfig.getText("このノードをセクションの見出しとして扱う", "lbTreatAsSection"));
				treatAsSectionCheck.addChangeListener( new OptionBListener( this ) );			
				row.add( treatAsSectionCheck );
				
				ignoreCheck = new JCheckBox(this.nodeEditDialogConfig.getText("このノードを無視する", "lbIgnore"));
				ignoreCheck.addChangeListener( new OptionCListener( this ) );
				
				noSectionNumCheck = new JCheckBox(this.nodeEditDialogConfig.getText("No section num with title", "CkbNoSectionNum"));
				noSectionNumCheck.addChangeListener( new NoSecNumOptionListener( this ) );
				
				// The row shows the options in the order treat-as-section, no-section-number,
				// ignore.
				row.add( noSectionNumCheck );
				row.add( ignoreCheck );
	        }
			
	        // Final Row - localized labels
	        {
	        	Box finalRow = Box.createHorizontalBox();
	        	footer.add( finalRow );
	        
				okButton = new JButton(this.nodeEditDialogConfig.getText("OK", "lbOK") );
				okButton.setHorizontalAlignment( SwingConstants.LEFT );
				finalRow.add( okButton );
	
				cancelButton = new JButton(this.nodeEditDialogConfig.getText("キャンセル", "lbCancel"));
				cancelButton.setHorizontalAlignment( SwingConstants.TRAILING );
				finalRow.add( cancelButton );
				
				// The enabled state of the task button is recomputed from the feature flag each
				// time setVisible runs.
				taskEditButton = new JButton(this.nodeEditDialogConfig.getText("タスク管理", "lbTaskEdit"));
				finalRow.add( taskEditButton );
				taskEditButton.addActionListener( new OpenItemDialogAction( this ) );
				
				cancelButton.addActionListener( new CloseDialogAction( this) );
				
				// Read before the dialog is laid out, so these hold the buttons' initial location,
				// not their final laid-out position.
				this.cancelButtonLocation = cancelButton.getLocation();
				this.okButtonLocation = okButton.getLocation();
				
				// OK goes through ExecuteAction, and Cancel through CloseDialogAction.
				okButton.addActionListener( new ExecuteAction( this ) );
	        }
		}

		// Sets the dialog's initial size from the display scale.
		this.resizeToDefault();
	}
	

	/*
	 *  Called on binding and root node changes
	 */
	@Override public final void setTreeView( ClipRegion treeViewPanel ) {
		// Accepts only a TreeViewPanel; any other ClipRegion throws ClassCastException here.
		final NodeEditDialog dlg = this;
		dlg.treeView = (TreeViewPanel) treeViewPanel;
	}


	/**
	 * Implementation for DialogHost Interface
	 */
	@Override public final void centerOnParent() {
		// Centers on the body editor's scroll pane rather than the owner window, and does nothing
		// before that pane exists.
		if( this.standardEditorScroll != null ) {
			setLocationRelativeTo( this.standardEditorScroll );
		}
	}

	
	/**
	 * Refreshes the option checkboxes, the task button and the size on both show and hide. The tab
	 * state and focus are handled only when showing.
	 */
	@Override public final void setVisible( boolean visible ) {
		
		// update the serialization options from the current node
		this.updateOptionCheckboxes();

		// reset the remark flag when the dialog is being shown
		if( visible ) {
			// Opening the dialog starts the option state as unmodified, after the checkboxes have
			// been refreshed from the node.
			this.serializeOptModified = false;			
		}

		// control TaskEditButton
		if( this.taskEditButton != null ) {

			// The task button follows the same Logger feature flag that gates the visual editor
			// tab.
			boolean allow_task_edit = Logger.isFeatureEnabled((byte)'F');

			this.taskEditButton.setEnabled( allow_task_edit );
		}
		
		if( visible ) {
			
			// make sure the tab availabilities are updated
			this.refreshTabState();
		}
		
		// Guards against a collapsed window, e.g. a height of 150 px is reset to the scaled
		// default before showing.
		if( this.getSize().height < 200 ) {
			resizeToDefault();
		}
		super.setVisible( visible );
		
		if( visible ) {
		// Switching the target of the initial focus.
		nodeNameEditor.requestFocus();
		}
	}

	
	private void updateOptionCheckboxes() {
		
		// Does nothing before a node is loaded or when the model lacks serialization support,
		// leaving the checkboxes as they were.
		GraphNode gn = this.currentNode;	
		if( gn != null ){
			MapNode mnx = (MapNode) gn.getModel();
			// Models that report supportsSerializeOptions are assumed to be DataModelTree
			// instances; the cast throws ClassCastException otherwise.
			if (mnx != null && mnx.supportsSerializeOptions() ) {
				DataModelTree mn = (DataModelTree) mnx;

				Logger.log("** TreatedAsContentBody:" + mn.isTreatedAsContentBody(), 1 );
				Logger.log("** Ignore:" + mn.isIgnored(), 1 );
				treatAsSectionCheck.setSelected( !mn.isTreatedAsContentBody() );
				ignoreCheck.setSelected( mn.isIgnored() );
				noSectionNumCheck.setSelected(mn.getBooleanAttribute("System.Serialize", "NoSecNumWithTitle"));
			}
		}
	}


	public final void setBodyModified( boolean flag ) {

		// The trace below logs only when the flag is set to true, so log readers can see which
		// caller marked the body dirty.
		this.bodyModified = flag;
		Logger.log("body text was modified.", 1 );

		if( flag ) {

			Logger.log("body text was modified as true.", 1);
			// Index 1 of a fresh stack trace is the method that called setBodyModified, since
			// index 0 is this method.
			StackTraceElement[] func = new Throwable().getStackTrace();
	        
	        if( func[1] != null ) {
	        	Logger.log("Called from = " + func[1].getClassName() + "::" + func[1].getMethodName() + "() at " + func[1].getLineNumber(), 1 );
	        }
			
		}
	}

	
	@Override public final boolean isModified() {
		Logger.log( "*** ttl/bdy modified: " + bodyModified + " , serialize opt modified: " +  this.serializeOptModified, 1 );	
		// True when either the title/body flag or the serialization flag is set. The visual
		// editor's own modified state is checked separately in handleEscape.
		if( this.bodyModified || this.serializeOptModified ) {
			return true;
		}
		return false;
	}

	
    /**
     * The content setter.
     * @param content
     */
    private synchronized void setVisualContent( String content ) {
        // Pushes content into the visual editor if it exists, then clears bodyModified, so the
        // push is not taken as a user edit.
        if( this.visualEditor != null ) {
            this.visualEditor.setEditContent( content );
        }
        this.setBodyModified( false ); // to clarify the source of change
    }

	/**
	 * Builds the row with the memo/body labels and the HTML checkbox
	 */
	private synchronized void buildEditorRow() {
		
		// Adds a horizontal row of the memo label, value label and HTML checkbox to tabBox; the
		// trailing glue keeps them to the left.
		Box memoItems = Box.createHorizontalBox();
		tabBox.add( memoItems );
		
		memoLabel = new JLabel( this.nodeEditDialogConfig.getText("メモ", "lbMemoName") );
		memoItems.add( memoLabel );
		
		memoLabel.setAlignmentX( (float) 1.0 );
		
		valueLabel = new JLabel( this.nodeEditDialogConfig.getText("本文", "lbNodeBodyName") );
		memoItems.add( valueLabel );
		
		valueLabel.setAlignmentX( (float) 1.0 );
		
		enableHtmlCheck = new JCheckBox( this.nodeEditDialogConfig.getText("Enable HTML", "ckbHTMLEdit") );
		memoItems.add( enableHtmlCheck );
		
		memoItems.add( Box.createHorizontalGlue() );
		// An action listener fires only on user clicks, not on setSelected, so setHtmlCheckbox can
		// update the box without re-entering ViewModeCheckListener.
		enableHtmlCheck.addActionListener( new ViewModeCheckListener( this ) );
	}
	

	/**
	 * Enable/Disable HTML body editor
	 * 
	 * @param enableHtmlMode
	 */
	final synchronized void setHtmlMode( boolean enableHtmlMode ) {
		
		// Handles three cases. Turning HTML on converts a plain node and shows the visual editor.
		// Turning it off on an HTML node asks for confirmation first. Turning it off on a plain
		// node just disables the visual tab and editors.
		if( this.currentNode == null ) return;
		final MapNode mapNode = (MapNode) this.currentNode.getModel();
		if (mapNode == null) return;
		
		if( this.currentNode == null ) return;
		
		boolean isHtmlNode = NodeEditDialog.isHtmlNode( this.currentNode );
		if( enableHtmlMode ) {
			
			// plain text to HTML
			if( !isHtmlNode ) {
				
				// The format is switched first; the existing plain text is then run through
				// TextUtils.escapeHtml and put back into the standard editor as HTML source.
				setNodeContentType( currentNode, true );
				
				String escapedExistingText = TextUtils.escapeHtml( standardEditor.getText() );
				standardEditor.setText( escapedExistingText );
				// The escaped text differs from the stored body, so the body is marked modified
				// and showVisualEditor prefers this edited text over the model.
				this.setBodyModified( true );
				Logger.log("Exsiting Text->HTML", 1 );
			}
			
			setEditorsEnabled( true );
			
			// Creates the visual editor on first use; afterwards showVisualEditor refreshes the
			// existing one.
			this.initVisualEditor(); //call to show
			return;
		}

		// To html-less
		
		if( isHtmlNode ) {
			// HTML -> plain text, ask for confirmation
			final int confirmation = JOptionPane.showConfirmDialog(
					self,
					this.htmlDisableDialogConfig.getText("Do you want to change the content type from HTML to Plain-Text?\r\nThis operation might remove all the decorations of HTML.", "Message"),
					this.htmlDisableDialogConfig.getText("Confirmation", "Title"),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE);
		
		    // On OK the model's format becomes None at once, and the visual content is fetched
		    // back into Swing through SyncToSwingTask. Cancel keeps HTML and re-enables the
		    // editors. Any other result, such as closing the prompt, keeps HTML without
		    // re-enabling them.
		    switch( confirmation ) {
		    case JOptionPane.OK_OPTION:
		    	// remove format from model
		    	if( this.currentNode != null ) {
			    	MapNode mn = (MapNode) this.currentNode.getModel();
			    	if( mn != null ) {
			    		mn.setTextFormat( TextFormat.None );
			    	}
			    }
		    	
		    	// Done then dump model value into text editor
		    	if( this.visualEditor != null ) {
			    	this.visualEditor.requestToGetEditContent( new SyncToSwingTask( this ) );
		    	}
		    	
		      	break;
		      case JOptionPane.CANCEL_OPTION:
		    	  this.setEditorsEnabled( true );
		    	  this.initVisualEditor(); //call to show
		    	  return;
		      default:
		    	  this.initVisualEditor(); //call to show
		    	  return;
		      }
		}
		
		// Reached after an accepted HTML-to-text conversion or for a node that was already plain:
		// the visual tab is disabled and the editors are queued as disabled.
		this.setTabsEnabled( false );
		
		this.setEditorsEnabled(false);
		self.invalidate();
	}
	

	/**
	 * Initialize visual editor
	 */
	private synchronized void initVisualEditor() {
		
		// Initialize visualEditor only on lazy-loading basis.
		// If the entity already exists, callback to set context.
	
		if( this.visualEditor == null ){
			// Created lazily, because the JavaFX-based pane is built only when an HTML node is
			// first edited.
			this.visualEditor = new TWMJFXHTMLEditorPane();

			// ShiftTabKeyHandler receives key events from the visual editor.
			this.visualEditor.addKeyListener( new ShiftTabKeyHandler( this ) );

			// controller method to let visual editor set content
			// async
			this.visualEditor.setCallbackOnReadyToEdit( new EnableEditingTask( this ) );

			// to do anything after content setting
			this.visualEditor.setCallbackOnFinishedSetContent( new ResetStateTask( this ) );

			// resolve baseURI
			final TreeViewPanel panel = treeView;
			// Relative resources in the HTML resolve against the bound file's directory; an empty
			// result falls back to the default directory. A null treeView throws
			// NullPointerException here.
			String baseURI = PathUtil.getDirectoryUri( panel.bindedFilePath );
			if( baseURI.equals( "" ) ) {
				baseURI = PathUtil.getDefaultDirectoryUri();
			}
			visualEditor.setBaseURI( baseURI );

			Logger.log("#### Set baseURI=" + baseURI, 1 );

			visualEditor.init( false );

			// Appended after the standard tab, so the visual tab has index 1.
			editorTabs.addTab(this.nodeEditDialogConfig.getText("Visual Editor", "EditorTabs/VisualEditor"), visualEditor );

			self.invalidate();
		}else {
			// The editor already exists, so only its tabs, zoom and content are refreshed.
			showVisualEditor(true); //will invalidate
		}
	}
	
	
	/**
	 * Editor manager
	 */
	public final synchronized void showVisualEditor( boolean visible ) {
		
		// Enables the tabs and editors as a pair, then pushes body content into the visual editor.
		this.setTabsEnabled( true );		
		
		if( isHtmlNode( currentNode ) ) {
			this.setEditorsEnabled( true );
            visualEditor.setVisible( true );
            visualEditor.invalidate();
		}
		// The web view zoom is 0.8 times the display scale, e.g. 1.5 gives 1.2.
		float scale = Logger.getScaleFactor();
		visualEditor.setWebViewZoom( scale * 0.8f );
		
		MapNode mn = (MapNode) currentNode.getModel();
		if( mn != null ) {

			// Unsaved edits win: non-empty text in the standard editor is shown, and an empty
			// editor falls back to the model body. Without edits both editors are reloaded from
			// the model.
			if( self.bodyModified ){

				// prefer the edited text in the standard editor
				String syncedText = this.standardEditor.getText();
				if( syncedText != null && syncedText.equals("") == false ) {
					// should already be escaped
					setVisualContent( syncedText );
				}else {
					setVisualContent( mn.getBodyText() );
				}
		        
			}
			else {
				
				// not modified, reload from the model
		        self.standardEditor.setText( mn.getBodyText() );
		        setVisualContent( mn.getBodyText() );
			}

		}
        
		editorTabs.repaint();
      	self.invalidate();
	}


	/**
	 * Enable/Disable tab switching
	 */
	private synchronized void refreshTabState() {
		
		// Update the tab in HTML mode according to the node's content type
		setTabsEnabled( NodeEditDialog.isHtmlNode( this.currentNode ) );
	}
	

	/**
	 * Enables or disable visual editor mode
	 *  
	 * @param enableHtmlMode
	 */
	private synchronized void setTabsEnabled( boolean enableHtmlMode ) {
		
		// The visual tab is enabled only when both the feature flag and HTML mode are on. The
		// standard tab is always enabled and is selected whenever the visual one is not usable.
		int idx_ve = editorTabs.indexOfComponent( this.visualEditor );
		int idx_t =  editorTabs.indexOfComponent( this.standardEditorScroll );
		
		boolean allow_jfx = Logger.isFeatureEnabled((byte)'F');
		if (allow_jfx) {
			if (enableHtmlMode) {
				this.visualEditor.setVisible(true);
			}
		}

		
		// mode-dependent control for the tabs
		if( idx_ve >= 0 ) {
			editorTabs.setEnabledAt( idx_ve, (enableHtmlMode && allow_jfx) );
			if( allow_jfx && enableHtmlMode ) {
				// Selecting the standard tab first makes the following switch to the visual tab
				// always a change of index, which fires EditorTabChangeListener even if the visual
				// tab was already selected.
				editorTabs.setSelectedIndex( idx_t );
				editorTabs.setSelectedIndex( idx_ve );
				Logger.log( "Visual Editor enabled.", 1 );
				Logger.log( "VE state: enabled:" + visualEditor.isEnabled() + ", visible:" + visualEditor.isVisible() + ", tabEnabled:" + editorTabs.isEnabledAt( idx_ve ), 1 );
			}
		}
		if( idx_t >= 0 ) {
			editorTabs.setEnabledAt( idx_t, true );
			if( !allow_jfx || !enableHtmlMode ) {
				Logger.log("Visual Editor disabled.", 1 );
				editorTabs.setSelectedIndex( idx_t );
			}
		}
		// The editors' enabled state follows the HTML mode argument and is queued through
		// setEditorsEnabled.
		setEditorsEnabled( enableHtmlMode );
	}
	

	/**
	 * Stores the content type of the current node if anything was modified.
	 */
	public final void saveNode() {
		
		// Writes only the text format recorded at load time, and only when something is modified;
		// the title, body and options are not written here.
		if( this.isModified() ) {
			setNodeContentType( currentNode, this.htmlEnabled );
		}
	}
	

	/**
	 * Save current dialog status to node model and close the dialog
	 */
	public final void save() {
		
		// to save the current edit contents
		final NodeEditDialog dlg = this;		
		// Writes the title and options only for models with serialization support. TwmString
		// leaves get the value and body, TWMDataDirNode parents get the body, and other types get
		// neither. The dialog is hidden even when no node is loaded.
		GraphNode gn = dlg.currentNode;
		MapNode mn = gn != null ? (MapNode) gn.getModel() : null;
		
		// see mind map data model
		if ( gn != null && mn != null ) {
			
			if( mn.supportsSerializeOptions() ) {
				DataModelTree l_mn = (DataModelTree) mn;
				mn.setTitle( dlg.nodeNameEditor.getText() );
				l_mn.setTreatedAsContentBody( !dlg.treatAsSectionCheck.isSelected() );
				l_mn.setIgnored( dlg.ignoreCheck.isSelected() );
				l_mn.setBooleanAttribute("System.Serialize", "NoSecNumWithTitle", dlg.noSectionNumCheck.isSelected());
				
				Logger.log("** TreatedAsContentBody:" + l_mn.isTreatedAsContentBody(), 1 );
				Logger.log("** Ignore:" + l_mn.isIgnored(), 1 );
			}

			// For leaf nodes -- always text node
			// For node which contains subnode, just use text-field
			if( gn.isLeaf() ) {
				// for normalized value node
				if( mn.getNodeType() == TwmNodeType.TWMString ) {
					// Leaf nodes store both the single-line value and the body text.
					TwmStringNode twmStrMn = (TwmStringNode) mn;

					twmStrMn.setValue( dlg.valueField.getText() );
					twmStrMn.setBodyText( dlg.standardEditor.getText() );
				}
			}else {
				// for object node
				if( mn.getNodeType() == TwmNodeType.TWMDataDirNode ) {
					DataModelTree l_mn = (DataModelTree) mn;
					l_mn.setBodyText( dlg.standardEditor.getText() );
				}
			}
			
			// The view is refreshed before listeners are notified, and both happen only when a
			// node and model exist.
			gn.updateView();
			mn.notifyChanged();
		}
		
		// close on myself
		dlg.setVisible( false );
	}
	

	/**
	 * set content type to the specified node
	 * 
	 * @param gn
	 *   Target GraphNode
	 * @param isHtml
	 */
	private static void setNodeContentType( final GraphNode gn, final boolean isHtml ) {

		// A null node or model is ignored; otherwise the format is set to HTML when isHtml is true
		// and to None when it is false.
		if( gn == null ) return;
		final MapNode mapNode = (MapNode) gn.getModel();
		if (mapNode == null) return;
		if( isHtml ) {
			mapNode.setTextFormat( TextFormat.HTML );
		}
		else {
			mapNode.setTextFormat( TextFormat.None );
		}
	}
	

	/**
	 * Retrieve if the specified node is flagged as html node
	 *  
	 * @param gn
	 * @return
	 */
	public static boolean isHtmlNode( final GraphNode gn ) {
		
		// A null node or model counts as not HTML. The model must return a non-null format, since
		// equals is called on it.
		if( gn == null ) return false;
		final MapNode mapNode = (MapNode) gn.getModel();
		if (mapNode == null) return false;
		TextFormat format = mapNode.getTextFormat();
		if( format.equals( TextFormat.HTML ) ) {
			return true;
		}
		return false;		
	}
	

	/**
	 * Refresh all tabs according to the internal state
	 */ 
	public final synchronized void refreshOptions() {
		
		boolean enabled = Logger.isFeatureEnabled((byte)'F');

		// The feature flag is read on the calling thread, while FinishSyncTask runs later on the
		// Swing event thread.
		SwingUtilities.invokeLater( new FinishSyncTask( this, enabled ) );
	}

	/**
	 * @return whether the standard editor tab is selected
	 */
	public final boolean isStandardTabSelected() {
		
		boolean ret = false;
		int idx_t =  editorTabs.indexOfComponent( this.standardEditorScroll );
		int selectedIndex = editorTabs.getSelectedIndex();
		
		// Returns false when the standard tab is missing or nothing is selected, since both cases
		// report -1.
		if( idx_t >=0 && selectedIndex >= 0 ) {			
			ret = ( idx_t == selectedIndex );
		}
		return ret;
	}
	

	/**
	 * Sync JavaFX content to Swing-s
	 */
	public final synchronized void syncVisualToStandard() {
		
		if( this.visualEditor != null ) {
			// The content arrives through the CaptureContentTask callback, not as a return value.
			visualEditor.requestToGetEditContent( new CaptureContentTask( this ) );
		}
	}
	

	/**
	 * Sync Swing htmlEnabled to JavaFX htmlEnabled
	 */
	public final synchronized void syncStandardToVisual() {
		
		if( this.visualEditor != null ) {
			// Copies the Swing body into the visual editor directly; unlike setVisualContent, this
			// leaves bodyModified unchanged.
			String syncedHtmlContent = this.standardEditor.getText();
			visualEditor.setEditContent( syncedHtmlContent );
		}	
	}
	
	
	/**
	 * Enables or disables the editors on the event thread
	 */
	private synchronized void setEditorsEnabled( boolean flag ) {
		
		StackTraceElement[] func = new Throwable().getStackTrace();

        if( func[1] != null ) {
        	Logger.log("Called from = " + func[1].getClassName() + "::" + func[1].getMethodName() + "() at " + func[1].getLineNumber(), 1 );
        }

		// The change is queued on the event thread, so calls apply in the order they were made;
		// loadNode relies on this order to end read-only nodes as disabled.
		SwingUtilities.invokeLater( new ApplyFlagTask( this, flag ) );
	}


	/**
	 * 
	 * @param flag
	 */
	final synchronized void setHtmlCheckbox( boolean flag ) {
		
		// inhibit recursive callback
		if( this.enableHtmlCheck.isSelected() != flag ) {
			// Changes the checkbox only when its state differs, and setSelected fires no action
			// event, so ViewModeCheckListener is not triggered again.
			this.enableHtmlCheck.setSelected( flag );
		}else {
			Logger.log("ckbHTML: no change (" + flag + "/" + this.enableHtmlCheck.isSelected() + ")", 1 );
		}
	}


	/**
	 * Logs the state of an undo manager
	 */
	final void logUndoState( String title, UndoManager manager ) {
		// Logs the presentation name and the undo/redo availability of the given manager, under a
		// caller-chosen title.
		Logger.log("\n\nTitle: " + title + "\nPresentationName: " + manager.getPresentationName() + "\nCanUndo: "
				+ manager.canUndo() + "\nCanRedo: " + manager.canRedo(), 1 );
	}

	
}
