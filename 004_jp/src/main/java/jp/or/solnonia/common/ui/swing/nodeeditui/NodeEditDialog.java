/*
 * Edits one tree node in a dialog. setTarget loads the node's name, its value or body text, and
 * its serialize options into the editors. save writes them back to the node and hides the dialog.
 * The body is edited either as plain text in a JEditorPane or as HTML in a JavaFX-based visual
 * editor on a second tab. switchContentType changes the node's content type at once and builds
 * that visual editor on first use, and invokeLater tasks keep the tabs and dirty flags in step.
 * Modification state is held in bodyModified, serializeOptModified and the htmlMode snapshot, and
 * requestClose reads them through isDisplayed. setController must run before the visual editor is
 * first built, because building it reads the controller's bound file path.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import ex.swing.uiparts.javafx.TWMJFXHTMLEditorPane;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.undo.UndoManager;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIPopupIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.StringNode;
import jp.or.solnonia.common.util.treemodel.content.ContentType;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeType;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * Implements the popup contract of the tree view. Nearly every listener and task built here
 * receives this instance, and several of them reach the package-private fields directly, so those
 * fields are shared state rather than internals.
 */
public final class NodeEditDialog extends JDialog  implements TWMUIPopupIntf {

    /**
     * Both shells are resolved once per instance by the field initializers, which run before the
     * constructor body, so every localize call in the constructor can already use dialogMessages.
     */
    private        TWMUIMessageShell dialogMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Edit/EditNode/Dialogs/NodeEditDialog");
    /**
     * Used only by switchContentType, for the confirmation shown when a node changes from HTML
     * back to plain text.
     */
    private        TWMUIMessageShell        confirmMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Edit/EditNode/Dialogs/HTMLDisableConfirmationDialog");
    
    /**
     * Shown only for folded elements; save writes its text as the StringNode's value.
     */
    private JTextField valueField;
    /**
     * Written only through setBodyModified. isDisplayed reads it to decide whether to ask before
     * closing, and refreshContent reads it to choose between the editor text and the node text.
     */
    private        boolean        bodyModified = false;
    /**
     * Package-private so other classes in this package can raise it. Both setTarget and
     * setVisible(true) clear it after reloading the check boxes.
     */
    boolean                 serializeOptModified = false;

	/**
	 * 編集対象のTWMUIViewTreeElemIntf
	 */
	TWMUIViewTreeElemIntf treeElement = null;
	
	/**
	 * Alias of this used by the later methods; the constructor declares its own local of the same
	 * name, which hides this field.
	 */
	NodeEditDialog self = this;
	
	/**
	 * コントローラとなるTWMTreeViewComponent
	 */
	private TWMTreeViewComponent treeComponent = null;
	
	private javax.swing.JLabel nameLabel = null;
	private javax.swing.JLabel valueLabel;
	private javax.swing.JLabel memoLabel;
	private javax.swing.JButton okButton = null;
	private javax.swing.JButton cancelButton = null;
	
	/**
	 * Holds the body text of unfolded nodes, and the raw HTML source when the node's content type
	 * is HTML.
	 */
	JEditorPane                  bodyEditor = null;
        /**
         * Both managers are cleared by setTarget after new text is loaded, so undo cannot step
         * back into the previous node's content.
         */
        UndoManager bodyUndoManager = new UndoManager();
        UndoManager memoUndoManager = new UndoManager();

        private        JPopupMenu    bodyPopupMenu = new JPopupMenu();
        private        JPopupMenu    namePopupMenu = new JPopupMenu();

        /**
         * Hosts bodyEditor as the first tab; its index is looked up by component rather than
         * assumed to be 0.
         */
        JScrollPane   bodyScrollPane = null;

// ここからタイトル編集領域の定義
	JEditorPane nameEditor = null;
	/**
	 * Kept as a field but used only in the constructor; the name row is placed at gridx 0, gridy
	 * 0, the same cell as the empty title box.
	 */
	private java.awt.GridBagConstraints editorConstraints = null;
	JCheckBox lineFeedCheckBox     = null;


	JScrollPane     nameScrollPane  = null;


	private javax.swing.JCheckBox htmlCheckBox   = null;


        /**
         * Vertical box in grid row 1 that stacks, in insertion order, the memo row, the tab pane
         * and valueField.
         */
        private javax.swing.Box editorBox = null;
	JTabbedPane       editorTabs = null;
	/**
	 * Stays null until initVisualEditor first runs. fetchVisualContent and pushTextToVisual check
	 * for null, but refreshContent and setTabsEnabled require it to exist.
	 */
	TWMJFXHTMLEditorPane  visualEditor = null;
        /**
         * When true, setTarget also pushes the loaded body into the visual editor.
         */
        boolean                 bodyEditing = false;

 
 	// ボディの編集コンテンツがHTMLか否かを格納するフラグ
	private boolean htmlMode = false;

	/**
	 * Set by setTarget to the visual tab's index for HTML nodes or the text tab's index otherwise.
	 * It is -1 when that component is not in the tab pane, for example before the visual tab has
	 * been added.
	 */
	int activeTabIndex = -1;
	
	/**
	 * OKボタンの座標。
	 * 
	 * OKボタンへの位置設定時に参照する。
	 */
	private Point okButtonLocation = null;
	/**
	 * Recorded in the constructor right after the buttons are added, before pack, and reapplied on
	 * every setTarget.
	 */
	private Point cancelButtonLocation = null;

	/**
	 * Mirror DataDirNode serialize flags. treatAsSectionCheckBox is the inverse of
	 * isTreatAsContentBody, so a ticked box stores false.
	 */
	JCheckBox treatAsSectionCheckBox = null;
	JCheckBox noSectionNumCheckBox = null;
        JCheckBox ignoreCheckBox = null;

	/**
	 * Re-enabled or disabled on each setVisible call from the same license check that gates the
	 * visual tab.
	 */
	private JButton         taskButton     = null;
	TaskEditDialog          taskDialog     = null;


/**
 * For HTML nodes the text lives in the visual editor, so this only requests it asynchronously with
 * an UpdateLaterTask and returns. It does not save or hide here. Plain nodes are saved, and the
 * dialog hidden, at once.
 */
public final void applyChanges() {
    if (isHtmlNode(this.treeElement)) {
        visualEditor.requestToGetEditContent(new UpdateLaterTask(this));
        return;
    }
    this.save();
}

    /**
     * Scaled size of 570 by 600. The constructor calls pack afterwards, and setVisible applies
     * this size again only when the height has dropped below 200.
     */
    private void sizeDialog() {
        SwingDialogUtil.setScaledSize(this, 570, 600);
    }

	@Override
	public final void setTarget(TWMUIViewTreeElemIntf element){
		{
			// The user object is cast to TWMNode with no check, so every element passed in must
			// carry one.
			this.treeElement = element;
			TWMNode               node       = (TWMNode) element.getUserObject();
			
			// タイトルエディタに名前を設定
			this.nameEditor.setText(node.getName());
                        // Cleared after setText, so loading the name is itself not an undoable
                        // edit.
                        this.memoUndoManager.discardAllEdits();

                        // The setSelected calls in updateSerializeOptions fire the check boxes'
                        // change listeners, which is why the flag is cleared only afterwards.
                        updateSerializeOptions();
                        serializeOptModified = false;

			// Folded elements show the value field above the body; unfolded ones hide it and
			// relabel the memo label as the body.
			if(this.treeElement.isFolded()) {
				this.valueLabel.setText("値");
                                String val;
				if((val = node.getText()) != null) {
                                        this.valueField.setText(val);
				} else {
					this.valueField.setText("");
				}
                                Point okP = new Point(this.okButtonLocation);
                                Point canP = new Point(this.cancelButtonLocation);
				this.okButton.setLocation(okP);
                                this.cancelButton.setLocation(canP);
				this.valueField.setVisible(true);
				this.memoLabel.setText("メモ");
				this.valueLabel.setText("値");
				this.valueLabel.setVisible(true);
				this.bodyScrollPane.setVisible(true);
			}
			else {
				// ノードがコンテンツbodyを持つ場合は、bodyテキストボックスを表示する
                            this.okButton.setLocation(this.okButtonLocation);
                            this.cancelButton.setLocation(this.cancelButtonLocation);
                            this.valueField.setVisible(false);
                            this.bodyScrollPane.setVisible(true);
                            String bodyText;
                            // When the text is present it is loaded first and its undo history
                            // discarded after, so the first Undo cannot blank the editor. A null
                            // text leaves an empty editor instead.
                            if(((bodyText=node.getText()) != null)){
                                this.bodyEditor.setText(bodyText);
                                // The body undo history is reset once the text is loaded.
                                this.bodyUndoManager.discardAllEdits();
                                this.bodyEditor.setEditable(true);
                                if(this.bodyEditing)
                                    this.setVisualContent(node.getText());
                            }else {
                                this.bodyEditor.setText("");
                                this.bodyUndoManager.discardAllEdits();
                            }
                            this.memoLabel.setText(this.dialogMessages.localize("本文","lbNodeBodyName"));
                            this.valueLabel.setVisible(false);
			} 

                        // Queued through invokeLater, so it runs on the event thread after
                        // setTarget returns and after any Swing events already queued.
                        this.setBodyDirtyLater(!node.isPlainText());
			// Snapshot of the content type at load time. isDisplayed compares the node's current
			// type against it to notice a switch made while the dialog was open.
			this.htmlMode = isHtmlNode(this.treeElement);
                        // Called with the node's own type, so no conversion happens. An HTML node
                        // builds or refreshes the visual editor; a plain node falls through to
                        // disabling the visual tab.
                        this.switchContentType(this.htmlMode);

                        // Returns -1 for the visual editor when it is still null or was never
                        // added as a tab.
                        final int visualIdx = this.editorTabs.indexOfComponent(this.visualEditor);
                        final int textIdx = this.editorTabs.indexOfComponent(this.bodyScrollPane);
                        if (this.htmlMode) {
                            this.activeTabIndex = visualIdx;
                        } else {
                            this.activeTabIndex = textIdx;
                        }
                        // Cleared last, so any flag raised while the node was loaded above does
                        // not count as a user edit.
                        this.setBodyModified(false);
                        
		}
	}

	/**
	 * フィールド {@link #treeElement} を取得する
	 * @return {@link #treeElement}
	 */
	public final TWMUIViewTreeElemIntf getTreeElement() {
		return this.treeElement;
	}
	
	/**
	 * エディタの状態を判定して、OK/キャンセルのポップアップを出す。
	 */
    public final void requestClose() {
        // Asks only when isDisplayed reports a change or the visual editor says it was modified;
        // otherwise the dialog simply hides.
        AppEnvironment.logDebug("ESC",1);
        if (this.isDisplayed() || (this.visualEditor != null && this.visualEditor.isModified())) {
            AppEnvironment.logDebug("StandardEditor modified:" + this.isDisplayed(),1);
            if (this.visualEditor != null) {
                AppEnvironment.logDebug("VisualEditor modified:" + this.visualEditor.isModified(),1);
            }
            // YES goes through applyChanges, which saves and hides, or for HTML starts the
            // asynchronous fetch. Any other answer, for example Cancel or closing the prompt,
            // leaves the dialog open.
            switch (SwingDialogUtil.showApplyChangesDialog(this)) {
                case JOptionPane.YES_OPTION:
                    this.applyChanges();
                    return;
                case JOptionPane.NO_OPTION:
                    // Writes the htmlMode snapshot back to the node. Because switchContentType
                    // changes the node at once, this undoes a content-type switch made in this
                    // session. The case then falls through to default and returns.
                    this.applyIfModified();
                    this.setVisible(false);
                default:
                    return;
            }
        }
        this.setVisible(false);
    }
	
	/**
	 * This is the default constructor
	 */
	public NodeEditDialog() {
                // Builds the whole widget tree once. Layout is a three-row GridBag: name row,
                // editor box, and the options and buttons box.
                this.addWindowListener(new EditDialogWindowListener(this));
                this.addKeyListener(new EditDialogEscapeTypedListener(this));
                this.setIconImage(AppIconProvider.getAppIcon());
                this.setBackground(UIManager.getColor("Panel.background"));
                NodeEditDialog self = this;
                Border paddingBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
                Container contentPane = self.getContentPane();
                // The padding border can only be set on a JPanel, so any other kind of content
                // pane is left without it.
                if (contentPane instanceof JPanel) {
                    JPanel contentPanel = (JPanel)self.getContentPane();
                    contentPanel.setBorder(paddingBorder);
                }
                self.setTitle(self.dialogMessages.localize("NULL", "Title"));
                self.getContentPane().setBackground(UIManager.getColor("Panel.background"));

                final java.awt.GridBagLayout gbl_contentPane;
                (gbl_contentPane = new java.awt.GridBagLayout()).columnWidths = new int[]{623, 0, 0};
                gbl_contentPane.rowHeights = new int[]{29, 376, 75, 0};
                gbl_contentPane.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
                gbl_contentPane.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
                self.getContentPane().setLayout(gbl_contentPane);

                final javax.swing.Box    title_row_Box   = javax.swing.Box.createHorizontalBox();
                final java.awt.GridBagConstraints title_constraints;
                (title_constraints = new java.awt.GridBagConstraints()).anchor = GridBagConstraints.WEST;
                title_constraints.insets = new Insets(0, 0, 5, 0);
                title_constraints.gridx = 0;
                title_constraints.gridy = 0;
                // The title box is empty and shares cell (0,0) with the name row added next.
                self.getContentPane().add(title_row_Box, title_constraints);

                final javax.swing.Box    name_edit_line = Box.createHorizontalBox();
                self.editorConstraints = new GridBagConstraints();
                // GridBag takes each row's largest weighty, so spare height is split 30 to 40
                // between the name row and the editor box. For example, 70 spare pixels become 30
                // and 40.
                self.editorConstraints.weighty = 30.0;
                self.editorConstraints.fill = GridBagConstraints.BOTH;
                self.editorConstraints.anchor = GridBagConstraints.WEST;

                self.editorConstraints.insets = new Insets(0, 0, 5, 0);
                self.editorConstraints.gridx = 0;
                self.editorConstraints.gridy = 0;
                self.getContentPane().add(name_edit_line, self.editorConstraints);
                self.nameLabel = new javax.swing.JLabel(self.dialogMessages.localize("ノード名", "lbNodeName"));

                self.nameLabel.setAlignmentX(0.5f);
                name_edit_line.add(self.nameLabel);

                // ノード名入力ボックス
                self.nameScrollPane = new JScrollPane();
                // The name field starts with no vertical scroll bar. lineFeedCheckBox carries the
                // VerticalScrollPolicyListener attached below.
                self.nameScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                name_edit_line.add(self.nameScrollPane);
                self.nameScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                self.nameScrollPane.setViewportBorder(new LineBorder(new Color(0, 0, 0), 1, true));
                self.nameEditor = new JEditorPane();

                final JMenuItem copy_menu;
                (copy_menu = new JMenuItem(self.dialogMessages.localize("Copy", "StdCtxMenuForTextEdit/Copy"))).addActionListener(new TitleCopyListener(self));
                // Accelerators use the platform menu shortcut mask from AppEnvironment, so the
                // shown key follows the platform rather than being fixed to Ctrl.
                copy_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, AppEnvironment.getMenuShortcutMask()));
                self.namePopupMenu.add(copy_menu);

                final JMenuItem cut_menu;
                (cut_menu = new JMenuItem(self.dialogMessages.localize("Cut", "StdCtxMenuForTextEdit/Cut"))).addActionListener(new TitleCutListener(self));
                cut_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, AppEnvironment.getMenuShortcutMask()));
                self.namePopupMenu.add(cut_menu);

                final JMenuItem paste_menu;
                (paste_menu = new JMenuItem(self.dialogMessages.localize("Paste", "StdCtxMenuForTextEdit/Paste"))).addActionListener(new TitlePasteListener(self));
                paste_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, AppEnvironment.getMenuShortcutMask()));
                self.namePopupMenu.add(paste_menu);

                final JMenuItem undo_menu;
                (undo_menu = new JMenuItem(self.dialogMessages.localize("Undo","StdCtxMenuForTextEdit/Undo"))).addActionListener(new TitleUndoListener(self));
                undo_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, AppEnvironment.getMenuShortcutMask()));
                self.namePopupMenu.add(undo_menu);

                final JMenuItem redo_menu;
                (redo_menu = new JMenuItem(self.dialogMessages.localize("Redo","StdCtxMenuForTextEdit/Redo"))).addActionListener(new TitleRedoListener(self));
                redo_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, AppEnvironment.getMenuShortcutMask()));
                self.namePopupMenu.add(redo_menu);

                self.nameEditor.setComponentPopupMenu(self.namePopupMenu);

                // The name editor feeds MemoUndoableEditListener and two listeners of its own.
                // TitleDocumentListener is also reused for valueField further down.
                self.nameEditor.getDocument().addUndoableEditListener(new MemoUndoableEditListener(self));
                self.nameEditor.addKeyListener(new EditDialogKeyListener(self));
                self.nameEditor.getDocument().addDocumentListener(new TitleDocumentListener(self));
                self.nameEditor.setDragEnabled(true);
                self.nameScrollPane.setViewportView(self.nameEditor);

                self.lineFeedCheckBox = new JCheckBox(self.dialogMessages.localize("Allow Line-feed","lbNodeName/ckbAllowLineFeed"));
                self.lineFeedCheckBox.addChangeListener(new VerticalScrollPolicyListener(self));
                
                name_edit_line.add(self.lineFeedCheckBox);
                
                self.editorBox = javax.swing.Box.createVerticalBox();
                final java.awt.GridBagConstraints    editor_constraints = new java.awt.GridBagConstraints();
                editor_constraints.fill = java.awt.GridBagConstraints.BOTH;
                editor_constraints.weightx = 100.0;
                editor_constraints.weighty = 40.0;
                editor_constraints.anchor = java.awt.GridBagConstraints.WEST;
                editor_constraints.insets =    new Insets(0, 0, 5, 0);
                editor_constraints.gridx = 0;
                editor_constraints.gridy = 1;
                self.getContentPane().add(self.editorBox, editor_constraints);
                
                // Must run before the tab pane is added, so the memo row sits above the tabs in
                // editorBox. It also creates memoLabel, valueLabel and htmlCheckBox, which
                // setTarget needs.
                self.buildMemoRow();
                
                // The standard editor becomes the first tab here; initVisualEditor appends the
                // visual tab later.
                self.editorTabs = new javax.swing.JTabbedPane(javax.swing.JTabbedPane.TOP);
                self.editorTabs.addChangeListener(new EditorTabChangeListener(self));
                self.editorBox.add(self.editorTabs);

                self.bodyScrollPane        = new JScrollPane();
                self.editorTabs.addTab(self.dialogMessages.localize("Standard Editor", "EditorTabs/StandardEditor"), self.bodyScrollPane);
                self.bodyScrollPane.setAlignmentX(0.0f);
                // Both scroll bars are always shown, so the viewport size does not change as text
                // grows.
                self.bodyScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                self.bodyScrollPane.addComponentListener(new ViewportResizeListener(self));
                self.bodyScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                self.bodyScrollPane.setViewportBorder(new LineBorder(new Color(0, 0, 0), 1, true));
                // Created as text/plain, so HTML bodies appear as raw markup, which
                // pushTextToVisual and refreshContent hand to the visual editor.
                self.bodyEditor = new JEditorPane("text/plain", "");

                final JMenuItem body_copy_menu;
                (body_copy_menu = new JMenuItem(self.dialogMessages.localize("Copy","StdCtxMenuForTextEdit/Copy"))).addActionListener(new EditorCopyListener(self));
                body_copy_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, AppEnvironment.getMenuShortcutMask()));
                self.bodyPopupMenu.add(body_copy_menu);

                final JMenuItem body_cut_menu;
                (body_cut_menu = new JMenuItem(self.dialogMessages.localize("Cut","StdCtxMenuForTextEdit/Cut"))).addActionListener(new EditorCutListener(self));
                body_cut_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, AppEnvironment.getMenuShortcutMask()));
                self.bodyPopupMenu.add(body_cut_menu);

                final JMenuItem body_paste_menu;
                (body_paste_menu = new JMenuItem(self.dialogMessages.localize("Paste","StdCtxMenuForTextEdit/Paste"))).addActionListener(new EditorPasteListener(self));
                body_paste_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, AppEnvironment.getMenuShortcutMask()));
                self.bodyPopupMenu.add(body_paste_menu);

                final JMenuItem body_undo_menu;
                (body_undo_menu = new JMenuItem(self.dialogMessages.localize("Undo","StdCtxMenuForTextEdit/Undo"))).addActionListener(new EditorUndoListener(self));
                body_undo_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, AppEnvironment.getMenuShortcutMask()));
                self.bodyPopupMenu.add(body_undo_menu);

                final JMenuItem body_redo_menu;
                (body_redo_menu = new JMenuItem(self.dialogMessages.localize("Redo","StdCtxMenuForTextEdit/Redo"))).addActionListener(new EditorRedoListener(self));
                body_redo_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, AppEnvironment.getMenuShortcutMask()));
                self.bodyPopupMenu.add(body_redo_menu);

                self.bodyEditor.setComponentPopupMenu(self.bodyPopupMenu);

                // bodyEditorに、テキスト変更監視リスナを追加する。
                self.bodyEditor.getDocument().addUndoableEditListener(new EditorUndoableEditListener(self));
                self.bodyEditor.addKeyListener(new NodeEditKeyListener(self));
                self.bodyEditor.getDocument().addDocumentListener(new EditorDocumentListener(self));
                self.bodyEditor.setDragEnabled(true);

                self.bodyScrollPane.setViewportView(self.bodyEditor);


                // Added after the tabs, so the value field appears beneath them; it is hidden
                // again by setTarget for unfolded elements.
                self.valueField = new javax.swing.JTextField();
                self.editorBox.add(self.valueField);
                self.valueField.setColumns(10);
                self.valueField.getDocument().addDocumentListener(new TitleDocumentListener(self));

                // okボタン、cancelボタン
                javax.swing.Box    buttonBox =    Box.createVerticalBox();
                final java.awt.GridBagConstraints    gbc_buttonBox = new java.awt.GridBagConstraints();
                gbc_buttonBox.anchor = java.awt.GridBagConstraints.NORTH;
                gbc_buttonBox.fill = java.awt.GridBagConstraints.HORIZONTAL;
                gbc_buttonBox.gridx = 0;
                gbc_buttonBox.gridy = 2;
                self.getContentPane().add(buttonBox, gbc_buttonBox);

                javax.swing.Box    csBox = Box.createVerticalBox();
                buttonBox.add(csBox);
                csBox.setAlignmentX(1f);

                final javax.swing.JLabel serialize_options = new JLabel(self.dialogMessages.localize("シリアライズ・テキスト化オプション","lbSerializeOptions"));
                serialize_options.setAlignmentX(1f);
                csBox.add(serialize_options);

                
                javax.swing.Box criteria = Box.createHorizontalBox();
                csBox.add(criteria);
                
                self.treatAsSectionCheckBox = new javax.swing.JCheckBox(self.dialogMessages.localize("このノードをセクションの見出しとして扱う","lbTreatAsSection"));
                self.treatAsSectionCheckBox.addChangeListener(new TreatAsContentBodyChangeListener(self));
                criteria.add(self.treatAsSectionCheckBox);

                self.ignoreCheckBox = new JCheckBox(self.dialogMessages.localize("このノードを無視する", "lbIgnore"));
                self.ignoreCheckBox.addChangeListener(new IgnoreInSerializeChangeListener(self));

                self.noSectionNumCheckBox = new JCheckBox(self.dialogMessages.localize("No section num with title","CkbNoSectionNum"));
                self.noSectionNumCheckBox.addChangeListener(new NoSecNumWithTitleChangeListener(self));
                criteria.add(self.noSectionNumCheckBox);
                criteria.add(self.ignoreCheckBox);

                
                javax.swing.Box    buttonRow    = Box.createHorizontalBox();
                buttonBox.add(buttonRow);

                self.okButton = new javax.swing.JButton(self.dialogMessages.localize("OK","lbOK"));
                self.okButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
                buttonRow.add(self.okButton);
                self.cancelButton = new javax.swing.JButton(self.dialogMessages.localize("キャンセル","lbCancel"));
                self.cancelButton.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
                buttonRow.add(self.cancelButton);

                self.taskButton = new JButton(self.dialogMessages.localize("タスク管理","lbTaskEdit"));
                buttonRow.add(self.taskButton);
                self.taskButton.addActionListener(new TaskEditButtonListener(self));
                
                // キャンセルボタンにリスナをセット　---------------------
                self.cancelButton.addActionListener(new ApplyAndCloseListener(self));

                // OK, Cancelボタンの位置を記憶しておく
                self.cancelButtonLocation = self.cancelButton.getLocation();
                // Read before pack has laid anything out, so these are the buttons' locations at
                // this point in the constructor, not after layout.
                self.okButtonLocation = self.okButton.getLocation();

                // OKボタンにリスナをセット　---------------------
                self.okButton.addActionListener(new ApplyButtonListener(self));

                AppIconProvider.applyIcon(self, null);
                self.sizeDialog();
		// pack runs after the scaled size is set, so the dialog ends at the layout's preferred
		// size.
		this.pack();

	} // End Of the constructor NodeEditDialog() {

	/* コントローラをセットする。
	 * (非 Javadoc)
	 * @see jp.or.solnonia.common.ui.interfaces.TWMUIPopupIntf#setController(jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf)
	 */
	@Override
	public final void setController(TWMUIViewIntf controller) {
		// コントローラをTreeViewComponentにキャスト
		TWMTreeViewComponent treeComp = (TWMTreeViewComponent) controller;
		// フィールド treeComponenet に、コントローラをセット。
		this.treeComponent = treeComp;
	}

	/* (非 Javadoc)
	 * ダイアログを本文エディタ領域に合わせて配置する。
	 * @see jp.or.solnonia.common.ui.interfaces.TWMUIPopupIntf#dismiss()
	 */
	@Override
	public final void dismiss() {
		// Only repositions the dialog, centred on the body scroll pane; it does not hide it.
		if((this.bodyScrollPane != null))
			this.setLocationRelativeTo(this.bodyScrollPane);
	}

	
	@Override
	public final void setVisible(boolean visible){
        // Reloads the check boxes on both show and hide. Only showing clears serializeOptModified,
        // so a hide keeps any pending option edit visible to isDisplayed.
        updateSerializeOptions();
        if (visible) {
            this.serializeOptModified = false;
        }
		if(this.taskButton != null) {
			// The same license code is checked here, in setTabsEnabled and in updateLater; only
			// the enabled state of the task button depends on it here.
			boolean checked = AppEnvironment.validateLicense((byte) 70);
			this.taskButton.setEnabled(checked);
		}
		if(visible) {
			// Runs before super.setVisible, so the visual tab's enabled state already matches the
			// node when the dialog appears.
			this.refreshTabs();
		}
		if(this.getSize().height < 200) {
			this.sizeDialog();
		}
		super.setVisible(visible);
		if(visible) {
			// Focus is requested only after the window is shown, since a hidden component cannot
			// take focus.
			this.nameEditor.requestFocus();
		}
	}

    /**
     * Acts only on directory nodes, casting them to DataDirNode. For any other node the check
     * boxes keep whatever the previous node left in them.
     */
    private void updateSerializeOptions() {
        if (this.treeElement != null) {
            TWMNode baseNode = (TWMNode)this.treeElement.getUserObject();
            if ((baseNode != null) && (baseNode.isDirectory())) {
                DataDirNode dn = (DataDirNode)baseNode;
                AppEnvironment.logDebug("** TreatedAsContentBody:"+dn.isTreatAsContentBody(),1);
                AppEnvironment.logDebug("** Ignore:"+dn.isIgnoreInSerialize(),1);
                this.treatAsSectionCheckBox.setSelected(!dn.isTreatAsContentBody());
                this.ignoreCheckBox.setSelected(dn.isIgnoreInSerialize());
                this.noSectionNumCheckBox.setSelected(dn.getBoolAttribute("System.Serialize","NoSecNumWithTitle"));
            }
        }
    }
    
    /**
     * When marking true it also logs the caller, taken from stack frame index 1, the method that
     * called this one.
     */
    public final void setBodyModified(boolean b) {
        this.bodyModified = b;
        AppEnvironment.logDebug("body text was modified.",1);
        if (b) {
            AppEnvironment.logDebug("body text was modified as true.",1);
            StackTraceElement[] ste = new Throwable().getStackTrace();
            if (ste[1] != null) {
                AppEnvironment.logDebug("Called from = " + ste[1].getClassName()+"::" + ste[1].getMethodName() +"() at "+ste[1].getLineNumber(),1);
            }
        }
    }

    /**
     * Reports whether the body, the serialize options or the content type (switched on the node at
     * once) were modified, not whether the dialog is showing.
     */
    @Override
    public final boolean isDisplayed() {
        // For example, htmlMode was false at setTarget and the user ticked HTML. switchContentType
        // has already made the node HTML, so isHtmlNode is true, differs from false, and this
        // returns true with no text edited.
        boolean result = false;
        AppEnvironment.logDebug("*** ttl/bdy modified: " + this.bodyModified + " , serialize opt modified: " + this.serializeOptModified,1);
        if (this.bodyModified || this.serializeOptModified || isHtmlNode(this.treeElement) != this.htmlMode) {
            result = true;
        }
        return result;
    }

        /**
         * Clears bodyModified after pushing, so loading text into the visual editor never counts
         * as an edit.
         */
        private synchronized void setVisualContent(String value) {
            if (this.visualEditor != null) {
                this.visualEditor.setEditContent(value);
            }
            setBodyModified(false);
        }

        /**
         * The HTML box listens for actions, which fire on user clicks but not on setSelected, so
         * setHtmlCheckBox can change it without converting anything.
         */
        private synchronized void buildMemoRow() {
            final javax.swing.Box mainMemoLine = Box.createHorizontalBox();
            this.editorBox.add(mainMemoLine);

            this.memoLabel = new javax.swing.JLabel(dialogMessages.localize("メモ","lbMemoName"));
            mainMemoLine.add(this.memoLabel);
            this.memoLabel.setAlignmentX(1f);
            this.valueLabel = new javax.swing.JLabel(dialogMessages.localize("本文","lbNodeBodyName"));
            mainMemoLine.add(this.valueLabel);
            this.valueLabel.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);

            this.htmlCheckBox = new javax.swing.JCheckBox(dialogMessages.localize("Enable HTML","ckbHTMLEdit"));
            mainMemoLine.add(this.htmlCheckBox);
            mainMemoLine.add(javax.swing.Box.createHorizontalGlue());
            this.htmlCheckBox.addActionListener(new ContentTypeCheckBoxListener(this));
        }

        /**
         * Four cases. Plain to HTML converts the editor text with CharTypes.textToHtml and marks
         * the body modified. HTML to HTML only refreshes the visual editor. HTML to plain asks for
         * confirmation. Plain to plain, like a confirmed switch, ends at the tail and disables the
         * visual tab.
         */
        final synchronized void switchContentType(boolean isHtml) {
            if (this.treeElement == null) {
                return;
            }
            TWMNode baseNode = (TWMNode) this.treeElement.getUserObject();
            if (baseNode == null) {
                return;
            }
            if (this.treeElement == null){
                return;
            }
            boolean isHtmlBefore = isHtmlNode(this.treeElement);
            if (isHtml) {
                if (!isHtmlBefore) {
                    setHtmlFlag(this.treeElement,true);
                    String curStr = this.bodyEditor.getText();
                    String bodyStr = CharTypes.textToHtml(curStr);
                    this.bodyEditor.setText(bodyStr);
                    this.setBodyModified(true);
                    AppEnvironment.logDebug("Exsiting Text->HTML",1);
                }
                this.setBodyDirtyLater(true);
                this.initVisualEditor();
                return;
            } else {
                if (isHtmlBefore) {
                    // The node is still HTML while the prompt is open, so refusing leaves it
                    // unchanged and re-enters the visual editor.
                    int rc = JOptionPane.showConfirmDialog(this, confirmMessages.localize("Do you want to change the content type from HTML to Plain-Text?\r\nThis operation might remove all the decorations of HTML.", "Message"), confirmMessages.localize("Confirmation", "Title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                    switch (rc) {
                        case JOptionPane.CANCEL_OPTION:
                            this.setBodyDirtyLater(true);
                            this.initVisualEditor();
                            return;
                        case JOptionPane.OK_OPTION:
                            TWMUIViewTreeElemIntf _elem2 = this.treeElement;
                            if (_elem2 != null) {
                                TWMNode _node = (TWMNode) _elem2.getUserObject();
                                if (_node != null) {
                                    _node.setContentType(ContentType.None);
                                }
                            }
                            if (this.visualEditor != null) {
                                // The visual editor still holds the current text, so it is fetched
                                // asynchronously through EditContentFetchTask rather than read
                                // here.
                                this.visualEditor.requestToGetEditContent(new EditContentFetchTask(this));
                                break;
                            }
                            break;
                        // Catches any other result, such as the prompt being closed, which keeps
                        // HTML in the same way as Cancel but without queuing the dirty flag.
                        default:
                            this.initVisualEditor();
                            return;
                        }
                }
            }
            // Reached only when the body ends as plain text: the visual tab is disabled and the
            // dirty flag cleared later on the event thread.
            this.setTabsEnabled(false);
            this.setBodyDirtyLater(false);
            self.invalidate();
        }

    /**
     * The first call builds the editor, adds its tab and returns without loading content. Each
     * later call refreshes the content instead.
     */
    private synchronized void initVisualEditor() {
        if (this.visualEditor == null) {
            this.visualEditor = new TWMJFXHTMLEditorPane();
            this.visualEditor.addKeyListener(new NodeEditKeyListener(this));
            this.visualEditor.setCallbackOnReadyToEdit(new EditorEnableTask(this));
            this.visualEditor.setCallbackOnFinishedSetContent(new ResetModifiedTask(this));
            String baseURI = FileHelper.getParentPath(this.treeComponent.bindedFilePath);
            // When the bound file has no parent path, FileHelper's parent directory is used, so
            // relative links in the HTML still have a base.
            if (baseURI.equals("")) {
                baseURI = FileHelper.getParentDirectory();
            }
            this.visualEditor.setBaseURI(baseURI);
            AppEnvironment.logDebug("#### Set baseURI=" + baseURI, 1);
            this.visualEditor.init(false);
            this.editorTabs.addTab(this.dialogMessages.localize("Visual Editor", "EditorTabs/VisualEditor"), this.visualEditor);
            self.invalidate();
            return;
        }
        this.refreshContent(true);
    }

    /**
     * The tabs are enabled first. The zoom is the DPI scale times 0.8, so a scale of 1.5 gives
     * 1.2. If the body was edited, the editor text is used, or the node text when the editor is
     * empty. Otherwise the editor is reloaded from the node.
     */
    public final synchronized void refreshContent(boolean updateHTMLContent) {
        this.setTabsEnabled(true);
        if (isHtmlNode(this.treeElement)) {
            this.setBodyDirtyLater(true);
            this.visualEditor.setVisible(true);
            this.visualEditor.invalidate();
        }
        float dpiScale = AppEnvironment.getDpiScale();
        this.visualEditor.setWebViewZoom(dpiScale * 0.8f);
        TWMNode baseNode = (TWMNode) this.treeElement.getUserObject();
        if (baseNode != null) {
            if (self.bodyModified) {
                String myBody = this.bodyEditor.getText();
                if (myBody == null || myBody.equals("")) {
                    setVisualContent(baseNode.getText());
                } else {
                    setVisualContent(myBody);
                }
            } else {
                self.bodyEditor.setText(baseNode.getText());
                setVisualContent(baseNode.getText());
            }
        }
        this.editorTabs.repaint();
        self.invalidate();
    }

        private synchronized void refreshTabs() {
            // Enables the visual tab only for HTML nodes.
            boolean isHtml = isHtmlNode(this.treeElement);
            this.setTabsEnabled(isHtml);
        }

        private synchronized void setTabsEnabled(boolean b) {
            boolean licenseOK = false;
            final int visualIdx = this.editorTabs.indexOfComponent(this.visualEditor);
            final int textIdx = this.editorTabs.indexOfComponent(this.bodyScrollPane);
            // The visual tab is usable only when both the request and the license check pass. A
            // failed check disables it even for HTML nodes.
            if ((licenseOK = AppEnvironment.validateLicense((byte) 70)) && b) {
                this.visualEditor.setVisible(true);
            }
            if (visualIdx >= 0) {
                this.editorTabs.setEnabledAt(visualIdx, b && licenseOK);
                if (licenseOK && b) {
                    // Selecting the text tab first makes the next selection a real change, so
                    // EditorTabChangeListener is notified even if the visual tab was already
                    // selected.
                    this.editorTabs.setSelectedIndex(textIdx);
                    this.editorTabs.setSelectedIndex(visualIdx);
                    AppEnvironment.logDebug("Visual Editor enabled.", 1);
                    AppEnvironment.logDebug("VE state: enabled:" + this.visualEditor.isEnabled() + ", visible:" + this.visualEditor.isVisible() + ", tabEnabled:" + this.editorTabs.isEnabledAt(visualIdx), 1);
                }
            }
            // The text tab is always enabled, and it is selected whenever the visual tab is
            // unavailable.
            if (textIdx >= 0) {
                this.editorTabs.setEnabledAt(textIdx, true);
                if (!licenseOK || !b) {
                    AppEnvironment.logDebug("Visual Editor disabled.", 1);
                    this.editorTabs.setSelectedIndex(textIdx);
                }
            }
            this.setBodyDirtyLater(b);
        }

    /**
     * Does nothing when isDisplayed is false, because then the node's content type already equals
     * htmlMode.
     */
    public final void applyIfModified() {
        if (isDisplayed()) {
            setHtmlFlag(this.treeElement, this.htmlMode);
        }
    }

    public final void save() {
        TWMUIViewTreeElemIntf _elem = this.treeElement;
        TWMNode baseNode = (TWMNode) _elem.getUserObject();
        if (this.treeElement != null && baseNode != null) {
            // Name and serialize flags are saved only for directory nodes. The section box is
            // stored inverted, as loaded.
            if (baseNode.isDirectory()) {
                DataDirNode dnode = (DataDirNode) baseNode;
                baseNode.setName(this.nameEditor.getText());
                dnode.setTreatAsContentBody(!this.treatAsSectionCheckBox.isSelected());
                dnode.setIgnoreInSerialize(this.ignoreCheckBox.isSelected());
                dnode.setBoolAttribute("System.Serialize", "NoSecNumWithTitle", this.noSectionNumCheckBox.isSelected());
                AppEnvironment.logDebug("** TreatedAsContentBody:" + dnode.isTreatAsContentBody(), 1);
                AppEnvironment.logDebug("** Ignore:" + dnode.isIgnoreInSerialize(),1);
            }
            // A folded element saves value and body only for string nodes; a string node keeps
            // its text in the value, so the value field is written last and wins. An unfolded one
            // saves the body only for data directory nodes.
            if (_elem.isFolded()) {
                if (baseNode.getNodeType() == NodeType.TWMString) {
                    StringNode my_str_node = (StringNode) baseNode;
                    my_str_node.setText(this.bodyEditor.getText());
                    my_str_node.setValue(this.valueField.getText());
                }
            } else if (baseNode.getNodeType() == NodeType.TWMDataDirNode) {
                DataDirNode my_dd_node = (DataDirNode) baseNode;
                my_dd_node.setText(this.bodyEditor.getText());
            }
            // The element is refreshed and the node marked modified after every field is written,
            // and the dialog is hidden whether or not anything was saved.
            _elem.refresh();
            baseNode.markModified();
        }
        this.setVisible(false);
    }

    /**
     * Maps true to HTML and false to None. A null element or user object is ignored.
     */
    private static void setHtmlFlag(TWMUIViewTreeElemIntf _elem, boolean isHtml) {
        if (_elem == null) {
            return;
        }
        TWMNode baseNode = (TWMNode) _elem.getUserObject();
        if (baseNode == null) {
            return;
        }
        if (isHtml) {
            baseNode.setContentType(ContentType.HTML);
        } else {
            baseNode.setContentType(ContentType.None);
        }
    }

    /**
     * A null element or user object counts as not HTML. Any content type other than HTML, None
     * included, returns false.
     */
    public static boolean isHtmlNode(TWMUIViewTreeElemIntf _elem) {
        if (_elem == null) {
            return false;
        }
        TWMNode baseNode = (TWMNode) _elem.getUserObject();
        if (baseNode == null) {
            return false;
        }
        ContentType dialect = baseNode.getContentType();
        if (dialect.equals(ContentType.HTML)) {
            return true;
        }
        return false;
    }

    public final synchronized void updateLater() {
        // The license is checked on the calling thread, and the result is handed to an
        // EditorRefreshTask that runs later on the event thread.
        boolean enabled = AppEnvironment.validateLicense((byte) 70);
        SwingUtilities.invokeLater(new EditorRefreshTask(this,enabled));
    }

    /**
     * False when either index is -1, for example when the text tab is missing or no tab is
     * selected.
     */
    public final boolean isBodyTabSelected() {
        boolean res = false;
        final int textIdx = this.editorTabs.indexOfComponent(this.bodyScrollPane);
        int index = this.editorTabs.getSelectedIndex();
        if (textIdx >= 0 && index >= 0) {
            res = textIdx == index;
        }
        return res;
    }

    /**
     * Asynchronous; the text arrives later through EditorContentSyncTask. Before the visual editor
     * exists this does nothing.
     */
    public final synchronized void fetchVisualContent() {
        if (this.visualEditor != null) {
            this.visualEditor.requestToGetEditContent(new EditorContentSyncTask(this));
        }
    }

    /**
     * Unlike setVisualContent, this leaves bodyModified as it is.
     */
    public final synchronized void pushTextToVisual() {
        if (this.visualEditor != null) {
            this.visualEditor.setEditContent(this.bodyEditor.getText());
        }
    }

    /**
     * Logs the caller, then queues an EditorFlagTask, so several calls in one method take effect
     * on the event thread in the order they were made.
     */
    private synchronized void setBodyDirtyLater(boolean dirty) {
        StackTraceElement[] ste = new Throwable().getStackTrace();
        if (ste[1] != null) {
            AppEnvironment.logDebug("Called from = " + ste[1].getClassName()+"::" + ste[1].getMethodName() +"() at "+ste[1].getLineNumber(),1);
        }
        SwingUtilities.invokeLater(new EditorFlagTask(this,dirty));
    }

    final synchronized void setHtmlCheckBox(boolean b) {
        // Changes the box only when its state differs and otherwise logs that nothing changed;
        // setSelected fires no action event, so no content switch follows.
        if (this.htmlCheckBox.isSelected() != b) {
            this.htmlCheckBox.setSelected(b);
        } else {
            AppEnvironment.logDebug("ckbHTML: no change ("+b+"/"+this.htmlCheckBox.isSelected()+")",1);
        }
    }
    
    /**
     * Writes the manager's presentation name and undo and redo availability, under the given
     * title, to the debug log.
     */
    private static void logUndoState(String msg, UndoManager mgr) {
        AppEnvironment.logDebug("\n\nTitle: "+msg+"\nPresentationName: "+mgr.getPresentationName()+"\nCanUndo: "+mgr.canUndo()+"\nCanRedo: "+mgr.canRedo(),1);
    }

} // End of the class NodeEditDialog
