/*
 * Editing window for one tree node. It shows the node's name, its body as plain text or HTML, a
 * memo for key-value nodes and two serialization flags, and on OK it writes them back to the
 * node's user object. setNode loads a node into the widgets and picks plain or HTML mode from the
 * node's content type; setVisible resyncs the checkboxes and tabs on every show. A Swing text pane
 * is always present, while the JavaFX-backed visual editor tab is built the first time HTML mode
 * is entered and reused on later calls. For HTML bodies, saving waits for the visual editor's
 * content to arrive through a callback; the standardModified flag tracks unsaved edits and decides
 * whether Escape asks before closing.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import ex.swing.uiparts.javafx.TWMJFXHTMLEditorPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.tree.NodeStateListener;
import jp.or.solnonia.common.ui.tree.NodeWindow;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.tree.TreeView;
import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;
import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;
import jp.or.solnonia.common.ui.swing.treeviews.DocumentTreeView;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.node.StringNode;
import jp.or.solnonia.common.util.nodeapi.DataType;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import jp.or.solnonia.common.util.nodelink.ContentType;

/**
 * ノード編集ダイアログ
 * 1)ノード名の変更
 * 2)ノード本文の編集
 * を行う
 */
public final class NodeEditDialog extends JDialog implements NodeWindow {
	private boolean bodyChanged = false;
	
	//UI文字列ローカライズ
	private LangEntry messages = AppEnvironment.getUiSettings().getLanguage().getEntry("/Main/Desktop/MenuBar/Edit/EditNode/Dialogs/NodeEditDialog");
	
	//警告メッセージ文字列ローカライズ
	private LangEntry confirmMessages = AppEnvironment.getUiSettings().getLanguage().getEntry("/Main/Desktop/MenuBar/Edit/EditNode/Dialogs/HTMLDisableConfirmationDialog");
	private JTextField memoField;
	private NodeStateListener nodeListener = null;
	/**
	 * Unsaved-edit flag, read by handleEscape, restoreBodyFormat and showVisualEditor and written
	 * only through setBodyModified; loading a node or pushing text into the visual editor clears
	 * it.
	 */
	private boolean standardModified = false;

	/**
	 * Node under edit: null until setNode runs, and set back to null by the Cancel action. It is
	 * package-private so the helper listeners in this package can reach it.
	 */
	TreeNode node = null;
	/**
	 * Alias of this, used as the parent component for prompts and by the helper classes.
	 */
	NodeEditDialog self = this;

	//直近に編集を開始したJTree ドキュメントツリーへのリファレンス
	private DocumentTreeView treeNode = null;
	
	private JLabel nodeNameLabel = null;
	private JLabel titleLabel = null;
	private JLabel bodyLabel;
	private JLabel placeholderLabel = null;
	private JLabel memoLabel;
	
	private JButton okButton = null;
	private JButton cancelButton = null;
	
	/**
	 * Holds the body in both modes (the HTML source in HTML mode), and applyChanges always takes
	 * the body text from this pane.
	 */
	JEditorPane standardBodyEditor = null;
	JScrollPane standardScroll = null;
	
	//ノード名
	JEditorPane nodeNameEditor = null;

	private GridBagConstraints gridConstraints = null;
	/**
	 * When this box is unchecked, NodeBodyKeyAdapter swallows Enter in the name field.
	 */
	JCheckBox allowLineFeedBox  = null;
	JScrollPane nodeNameScroll = null;
	private JCheckBox htmlEnableBox = null;
	private Box editorArea = null;
	
	JTabbedPane editorTabs = null;
	TWMJFXHTMLEditorPane visualEditor = null;
	/**
	 * When true, setNode also pushes a non-null body text into the visual editor.
	 */
	boolean pendingVisualSet = false;
	private boolean htmlMode = false;

	/**
	 * Recomputed by setNode: the visual tab's index in HTML mode, otherwise the standard tab's
	 * index; indexOfComponent gives -1 for a tab that was never added.
	 */
	int visualTabIndex = -1;

	/**
	 * Captured in the constructor right after the buttons are added and before the dialog is
	 * sized; setNode moves the buttons back to these points.
	 */
	private Point okButtonLocation = null;

	private Point cancelButtonLocation = null;

	/**
	 * プロパティ編集のエントリ
	 */
	JCheckBox treatAsSectionBox = null;

	/**
	 * プロパティ編集のエントリ
	 */
	JCheckBox ignoreBox = null;

	private JButton taskButton = null;

	TaskEditDialog taskDialog = null;

	/**
	 * Base size of 12 pt, multiplied by the UI scale once when the class loads; for example, a
	 * scale of 1.5 gives 18 pt for both editors.
	 */
	private static float fontSize = 12.0f;
	
	static {
		fontSize = 12.0f * AppEnvironment.getUiScale();
	}

	/**
	 * 編集状態を保存する
	 */
	public final void saveEdits() {
		// An HTML body lives in the visual editor, whose content arrives asynchronously, so saving
		// waits for the fetch callback; a plain body is applied at once.
		if (isHtmlContent(node)) {
			visualEditor.requestToGetEditContent(new SaveAfterFetchCallback(this));
		} else {
			applyChanges();
		}
	}

	/**
	 * Scales a 570 x 600 base by the UI scale, with scales below 0.7 treated as 1.0; for example,
	 * 1.25 gives 712 x 750, and 0.5 gives 570 x 600.
	 */
	private void adjustSizeToScale() {
		float s = AppEnvironment.getUiScale();
		
		if (s < 0.7f) {
			s = 1.0f;
		}
		
		Dimension nd = new Dimension((int)(570.0f * s), (int)(600.0f * s));
		setPreferredSize(nd);
		setSize(nd);
	}
	
	/**
	 * 編集対象のノードを設定し、表示を更新する
	 */
	@Override
	public final void setNode(TreeNode node) {
		this.node = node;
		NodeLinkApi nl = (NodeLinkApi) node.getUserObject();
		nodeNameEditor.setText(nl.getNodeName());
		// Syncs the section and ignore checkboxes from a data-dir node before the body is shown.
		refreshContentFlags();

		// A key-value node shows the memo field and labels its body "value"; any other node hides
		// the memo field and reuses the memo label as the body heading.
		if (node.isKeyValue()) {
			bodyLabel.setText("値");

			String memo;
			if ((memo = nl.getDescription()) != null) {
				memoField.setText(memo);
			} else {
				memoField.setText("");
			}

			String kv = nl.getBodyText();
			standardBodyEditor.setText(kv != null ? kv : "");

			Point op = new Point(okButtonLocation);
			Point cp = new Point(cancelButtonLocation);
			
			okButton.setLocation(op);
			cancelButton.setLocation(cp);
			memoField.setVisible(true);
			memoLabel.setText("メモ");
			bodyLabel.setText("値");
			bodyLabel.setVisible(true);
			standardScroll.setVisible(true);
		} else {
			okButton.setLocation(okButtonLocation);
			cancelButton.setLocation(cancelButtonLocation);
			memoField.setVisible(false);
			standardScroll.setVisible(true);
			String bt;

			if ((bt = nl.getBodyText()) != null) {
				standardBodyEditor.setText(bt);
				standardBodyEditor.setEditable(true);
				// Runs only when the body text is non-null; an empty body leaves the visual editor
				// as it was.
				if (pendingVisualSet) {
					setVisualText(nl.getBodyText());
				}
			} else {
				standardBodyEditor.setText("");
			}
			
			memoLabel.setText(messages.localize("本文", "lbNodeBodyName"));
			bodyLabel.setVisible(false);
		}
		// Passes the inverted plain-content flag to setBodyEditable, which applies it later on the
		// event thread.
		setBodyEditable(!nl.isPlainContent());
		// The requested mode equals the node's current type here, so switchContentType neither
		// converts text nor asks for confirmation; it only sets up the editors for that mode.
		htmlMode = isHtmlContent(this.node);
		switchContentType(htmlMode);
		// These are -1 while the visual editor has not been added as a tab.
		int VisualTabIndex = editorTabs.indexOfComponent(visualEditor);
		int StandardTabIndex = editorTabs.indexOfComponent(standardScroll);
		if (htmlMode) {
			visualTabIndex = VisualTabIndex;
		} else {
			visualTabIndex = StandardTabIndex;
		}
		// A freshly loaded node counts as unmodified, so pressing Escape right after opening
		// closes the dialog without a prompt.
		setBodyModified(false);
	}

	/**
	 * 編集中のノードを返す
	 */
	public final TreeNode getNode() {
		return node;
	}
	
	/**
	 * Prompts only when the standard-editor flag is set or the visual editor reports changes;
	 * otherwise the dialog simply hides.
	 */
	public final void handleEscape() {
		AppEnvironment.logDebugAt("ESC", 1); 
		if (standardModified || ((visualEditor != null) && visualEditor.isModified())) {
			AppEnvironment.logDebugAt("StandardEditor modified:" + standardModified, 1);
			if (visualEditor != null) {
				AppEnvironment.logDebugAt("VisualEditor modified:" + visualEditor.isModified(), 1);
			}
			// Any answer other than yes or no, such as closing the prompt, falls to default and
			// leaves the dialog open.
			int result = UiUtils.confirmQuit(self);

			switch (result) {
			// A plain body is applied and the dialog hidden at once; an HTML body is applied only
			// after the visual content is fetched.
			case JOptionPane.YES_OPTION:
				//保存して閉じる
				saveEdits();
				break;
			case JOptionPane.NO_OPTION:
				//保存しないで閉じる
				restoreBodyFormat();
				setVisible(false);
				break;
			default:
				break;
			}
		} else {
			setVisible(false);
		}
	}

	/**
	 * コンストラクタ。GUIを構築する。
	 */
	public NodeEditDialog() {
		// Builds a three-row grid: the name row, the editor area (memo row, tabs, memo field),
		// then the options and buttons row.
		addWindowListener(new NodeEditWindowListener(this));
		addKeyListener(new NodeEditKeyListener(this));
		setIconImage(IconRegistry.getAppIcon());

		setBackground(UIManager.getColor("Panel.background"));
		
		{
			Border pb = BorderFactory.createEmptyBorder(5, 5, 5, 5);
			Container c;

			// A border can be set only on a JPanel content pane; with any other type the padding
			// is skipped.
			if ((c = this.getContentPane()) instanceof JPanel) {
				JPanel p = (JPanel) this.getContentPane();
				p.setBorder(pb);			
			}
		}

		this.setTitle(messages.localize("NULL", "Title"));
		getContentPane().setBackground(UIManager.getColor("Panel.background"));
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{623, 0, 0};
		gridBagLayout.rowHeights = new int[]{29, 376, 75, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		
		Box bodyNameBox = Box.createHorizontalBox();
		GridBagConstraints gbc_bodyNameBox = new GridBagConstraints();
		gbc_bodyNameBox.anchor = GridBagConstraints.WEST;
		gbc_bodyNameBox.insets = new Insets(0, 0, 5, 0);
		gbc_bodyNameBox.gridx = 0;
		gbc_bodyNameBox.gridy = 0;
		getContentPane().add(bodyNameBox, gbc_bodyNameBox);

		Box bodyCenter = Box.createHorizontalBox();
		gridConstraints = new GridBagConstraints();
		// Row weight is the largest weighty in each row, so extra height is split 30:40 between
		// the name row and the editor area, and the button row (weight 0) gets none.
		gridConstraints.weighty = 30.0;
		gridConstraints.fill = GridBagConstraints.BOTH;
		gridConstraints.anchor = GridBagConstraints.WEST;
		gridConstraints.insets = new Insets(0, 0, 5, 0);
		gridConstraints.gridx = 0;
		gridConstraints.gridy = 0;
		getContentPane().add(bodyCenter, gridConstraints);
		
		nodeNameLabel = new JLabel(messages.localize("ノード名", "lbNodeName"));
		nodeNameLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		bodyCenter.add(nodeNameLabel);
		nodeNameScroll = new JScrollPane();
		// The name is kept to one visual line, so only horizontal scrolling is offered.
		nodeNameScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		bodyCenter.add(nodeNameScroll);
		nodeNameScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		nodeNameScroll.setViewportBorder(new LineBorder(new Color(0, 0, 0), 1, true));
	
		{
			nodeNameEditor = new JEditorPane();
			nodeNameEditor.addKeyListener(new NodeBodyKeyAdapter(NodeEditDialog.this));
			nodeNameEditor.setFont(nodeNameScroll.getFont().deriveFont(fontSize));
			nodeNameEditor.getDocument().addDocumentListener(new NodeNameDocumentListener(NodeEditDialog.this));
			nodeNameEditor.setDragEnabled(true);
			nodeNameScroll.setViewportView(nodeNameEditor);
		}
		allowLineFeedBox = new JCheckBox(messages.localize("Allow Line-feed", "lbNodeName/ckbAllowLineFeed"));
		allowLineFeedBox.addChangeListener(new AllowLineFeedListener(this));
		bodyCenter.add(allowLineFeedBox);
		
		
		editorArea = Box.createVerticalBox();
		
		GridBagConstraints gbc_editorArea = new GridBagConstraints();
		gbc_editorArea.fill = GridBagConstraints.BOTH;
		gbc_editorArea.weightx = 100.0;
		gbc_editorArea.weighty = 40.0;
		gbc_editorArea.anchor = GridBagConstraints.WEST;
		gbc_editorArea.insets = new Insets(0, 0, 5, 0);
		gbc_editorArea.gridx = 0;
		gbc_editorArea.gridy = 1;
		getContentPane().add(editorArea, gbc_editorArea);
		
		//メモ欄を生成
		buildMemoRow();
		
		// buildMemoRow runs before the tabs are added, so the memo and HTML row sits above them in
		// the vertical box; memoField, added later, sits below the tabs.
		editorTabs = new JTabbedPane(JTabbedPane.TOP);
		editorTabs.addChangeListener(new EditorTabChangeListener(NodeEditDialog.this));
		editorArea.add(editorTabs);
		
		standardScroll = new JScrollPane();
		editorTabs.addTab(messages.localize("Standard Editor", "EditorTabs/StandardEditor"), standardScroll);
		standardScroll.setAlignmentX(Component.LEFT_ALIGNMENT);
		standardScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		standardScroll.addComponentListener(new StandardEditorResizeListener(this));
		standardScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		standardScroll.setViewportBorder(new LineBorder(new Color(0, 0, 0), 1, true));
		// Created as text/plain, so HTML markup appears as source text instead of being rendered.
		standardBodyEditor = new JEditorPane("text/plain", "");
		standardBodyEditor.addKeyListener(new StandardBodyKeyListener(NodeEditDialog.this));
		standardBodyEditor.setFont(standardBodyEditor.getFont().deriveFont(fontSize));
		standardBodyEditor.getDocument().addDocumentListener(new StandardBodyDocumentListener(NodeEditDialog.this));
		standardBodyEditor.setDragEnabled(true);
		standardScroll.setViewportView(standardBodyEditor);
				
		memoField = new JTextField();
		editorArea.add(memoField);
		memoField.setColumns(10);
		
		Box buttonRow = Box.createVerticalBox();
		GridBagConstraints gbc_buttonRow = new GridBagConstraints();
		gbc_buttonRow.anchor = GridBagConstraints.NORTH;
		gbc_buttonRow.fill = GridBagConstraints.HORIZONTAL;
		gbc_buttonRow.gridx = 0;
		gbc_buttonRow.gridy = 2;
		getContentPane().add(buttonRow, gbc_buttonRow);
		
		Box optionsBox = Box.createVerticalBox();
		buttonRow.add(optionsBox);
		optionsBox.setAlignmentX(Component.RIGHT_ALIGNMENT);

		JLabel lbSerializeOptions = new JLabel(messages.localize("シリアライズ・テキスト化オプション", "lbSerializeOptions"));
		lbSerializeOptions.setAlignmentX(Component.RIGHT_ALIGNMENT);
		optionsBox.add(lbSerializeOptions);

		Box checkBox = Box.createHorizontalBox();
		optionsBox.add(checkBox);

		treatAsSectionBox = new JCheckBox(messages.localize("このノードをセクションの見出しとして扱う", "lbTreatAsSection"));
		treatAsSectionBox.addChangeListener(new TreatAsSectionListener(NodeEditDialog.this));
		checkBox.add(treatAsSectionBox);

		ignoreBox = new JCheckBox(messages.localize("このノードを無視する", "lbIgnore"));
		ignoreBox.addChangeListener(new IgnoreBodyListener(NodeEditDialog.this));
		checkBox.add(ignoreBox);


		
		Box box = Box.createHorizontalBox();
		buttonRow.add(box);
		
		okButton = new JButton(messages.localize("OK", "lbOK"));
		okButton.setHorizontalAlignment(SwingConstants.LEFT);
		box.add(okButton);
		
		cancelButton = new JButton(messages.localize("キャンセル", "lbCancel"));		
		cancelButton.setHorizontalAlignment(SwingConstants.TRAILING);
		box.add(cancelButton);

		taskButton = new JButton(messages.localize("タスク管理", "lbTaskEdit"));
		box.add(taskButton);
		taskButton.addActionListener(new TaskEditAction(NodeEditDialog.this));

		cancelButton.addActionListener(new CancelEditAction(NodeEditDialog.this));
		
		// These points are read before adjustSizeToScale and before the dialog is laid out.
		cancelButtonLocation = cancelButton.getLocation();
		okButtonLocation = okButton.getLocation();

		okButton.addActionListener(new OkEditAction(NodeEditDialog.this));
		
		adjustSizeToScale();
	}

	/**
	 * JTreeドキュメントツリーへのリファレンスを得る
	 */
	@Override
	public final void setTreeView(TreeView treeView) {
		// Must run before ensureVisualEditor first builds the visual editor, which reads this
		// view's document path to set the base URI.
		DocumentTreeView tv = (DocumentTreeView) treeView;
		NodeEditDialog self = this;
		self.treeNode = tv;
	}

	@Override
	public final void adjustLocation() {
		if (standardScroll != null) {
			setLocationRelativeTo(standardScroll);
		}
	}

	@Override
	public final void setVisible(boolean visible) {
		// Runs on both show and hide: it resyncs the checkboxes and re-checks the license for the
		// task button, and only a show re-selects the tabs for the current content type.
		refreshContentFlags();

		//Task管理ボタンを有効化する
		if (taskButton != null) {
			boolean licenseOk = AppEnvironment.checkLicense((byte) 70);
			taskButton.setEnabled(licenseOk);
		}
		
		if (visible) {
			refreshEditorTabs();
		}

		// サイズ設定
		Dimension wSize = getSize();
		// A height below 200 is taken as collapsed and is reset to the scaled default size.
		if(wSize.height<200) {
			adjustSizeToScale();
		}

		super.setVisible(visible);

		if (visible) {
			// Focus is requested after super.setVisible, once the name editor is showing and can
			// take focus.
			nodeNameEditor.requestFocus();
		}
	}

	/**
	 * The section box is the inverse of treat-as-content-body, so checked means the node is a
	 * section heading. For a node that is not a data-dir node, both boxes keep their previous
	 * state.
	 */
	private void refreshContentFlags() {
		if (node != null) {
			NodeLinkApi nl;
			if ((nl = (NodeLinkApi) node.getUserObject()) != null) {
				if (nl.isDataDirNode()) {
					DataDirNode dd = (DataDirNode)nl;

					AppEnvironment.logDebugAt("** TreatedAsContentBody:" + dd.isTreatAsContentBody(), 1);
					AppEnvironment.logDebugAt("** Ignore:" + dd.isIgnoreInSerialize(), 1);
					treatAsSectionBox.setSelected(!dd.isTreatAsContentBody());
					ignoreBox.setSelected(dd.isIgnoreInSerialize());
				}
			}
		}
	}

	/**
	 * When marking the body modified, logs the caller taken from element 1 of a new stack trace;
	 * element 0 is this method.
	 */
	public final void setBodyModified(boolean value) {
		this.standardModified = value;
		AppEnvironment.logDebugAt("body text was modified.", 1);
		if (value) {
			AppEnvironment.logDebugAt("body text was modified as true.", 1);
			StackTraceElement[] stackTraceElements;
			if((stackTraceElements = (new Throwable()).getStackTrace())[1] != null){
				AppEnvironment.logDebugAt("Called from = " + stackTraceElements[1].getClassName() + "::" + stackTraceElements[1].getMethodName() + "() at " + stackTraceElements[1].getLineNumber(), 1);
			}
		}
	}

	@Override
	public final boolean isBodyModified() {
		return standardModified;
	}

	/**
	 * Text pushed from code is not a user edit, so the flag is cleared afterwards, even when no
	 * visual editor exists yet.
	 */
	private synchronized void setVisualText(String text) {
		if (visualEditor != null) {
			visualEditor.setEditContent(text);
		}
		setBodyModified(false);
	}

	/**
	 * Fills the row above the tabs with the memo label, the body label and the Enable HTML box,
	 * and glue keeps them at the left; editorArea must already exist.
	 */
	private synchronized void buildMemoRow() {
		Box bodyTypeBox = Box.createHorizontalBox();
		editorArea.add(bodyTypeBox);
		
		memoLabel = new JLabel(messages.localize("メモ", "lbMemoName"));
		bodyTypeBox.add(memoLabel);
		memoLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);

		bodyLabel = new JLabel(messages.localize("本文", "lbNodeBodyName"));
		bodyTypeBox.add(bodyLabel);
		bodyLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);

		htmlEnableBox = new JCheckBox(messages.localize("Enable HTML", "ckbHTMLEdit"));
		bodyTypeBox.add(htmlEnableBox);
		
		bodyTypeBox.add(Box.createHorizontalGlue());
		
		htmlEnableBox.addActionListener(new HtmlEnableActionListener(NodeEditDialog.this));
	}

	/**
	 * チェックボックスのON/OFF状態と、
	 * HTMLかプレーンテキストかに応じて、
	 * エディタウィンドウを操作する
	 */
	final synchronized void switchContentType(boolean htmlMode) {
		if (node == null) {
			return;
		}

		NodeLinkApi nl;
		if ((nl = (NodeLinkApi)node.getUserObject()) == null) {
			return;
		}
		
		if (node == null) {
			return;
		}
		
		// The node's stored type is compared with the requested mode; only a change from one to
		// the other converts text.
		boolean wasHtmlBody = isHtmlContent(node);
		boolean newHtmlState = htmlMode;
		
		if (newHtmlState) {
			if (!wasHtmlBody) {
				// Plain to HTML: the node is marked HTML and the existing text is escaped with
				// TextUtils.escapeHtml. The body is then flagged as modified, so Cancel or a "no"
				// at Escape brings back the old type through restoreBodyFormat.
				setBodyFormat(node, true);
				String ot = standardBodyEditor.getText();
				ot = TextUtils.escapeHtml(ot);
				standardBodyEditor.setText(ot);
				setBodyModified(true);
				AppEnvironment.logDebugAt("Exsiting Text->HTML", 1);
			}
			setBodyEditable(true);
			ensureVisualEditor();
			return;
		} else {
			if (wasHtmlBody) {
				int choice = JOptionPane.showConfirmDialog(
						self, // 親Frame
						confirmMessages.localize("Do you want to change the content type from HTML to Plain-Text?\r\n"
								+ "This operation might remove all the decorations of HTML.", "Message"), // メッセージ
						confirmMessages.localize("Confirmation", "Title"), // タイトル
						JOptionPane.OK_CANCEL_OPTION, // 選択肢
						JOptionPane.WARNING_MESSAGE // アイコン
						);

				// OK_OPTION has the same value as YES_OPTION, so OK reaches the first case and
				// continues. Cancel keeps HTML editing; closing the prompt also returns, and in
				// both cases the type is left unchanged.
				switch (choice) {
				case JOptionPane.YES_OPTION:
					break;
				case JOptionPane.CANCEL_OPTION:
					setBodyEditable(true);
					ensureVisualEditor();
					return;
				default:
					ensureVisualEditor();
					return;
				}

				TreeNode nn;
				NodeLinkApi nl2;
				if ((nn = node) != null) {
					if ((nl2 = (NodeLinkApi) nn.getUserObject()) != null) {
						// The node is marked plain right away; the visual editor's current content
						// is then fetched asynchronously and handed to VisualContentSaveCallback.
						nl2.setContentType(ContentType.None);
					}
				}
				
				if (visualEditor != null) {
					visualEditor.requestToGetEditContent(new VisualContentSaveCallback(this));
				}
			}
			
			// Plain mode disables the visual tab, selects the standard tab and passes false to
			// setBodyEditable.
			setEditorTabsEnabled(false);
			setBodyEditable(false);
			self.invalidate();
		}
	}

	/**
	 * 子ウィンドウを作成して追加する・すでに存在すれば再表示する
	 * (表示・非表示は別処理)
	 */
	private synchronized void ensureVisualEditor() {
		// The first call builds the editor, wires its key and readiness callbacks, sets the base
		// URI, initializes it and appends it as a tab; later calls only re-show it through
		// showVisualEditor.
		if (visualEditor == null) {
			visualEditor = new TWMJFXHTMLEditorPane();
			
			visualEditor.addKeyListener(new VisualBodyKeyListener(NodeEditDialog.this));
			visualEditor.setCallbackOnReadyToEdit(new VisualReadyCallback(this));
			visualEditor.setCallbackOnFinishedSetContent(new VisualContentSetCallback(this));
			String baseURIString;

			

			// Relative references in the HTML resolve against the document's folder; an empty
			// parent path falls back to the parent of the working directory.
			baseURIString = FileUtils.getParentPath(treeNode.documentPath);

			

			if (baseURIString.equals("")) {
				baseURIString = FileUtils.getParentOfWorkingDir();
			}
			visualEditor.setBaseURI(baseURIString);
			AppEnvironment.logDebugAt("#### Set baseURI=" + baseURIString, 1);
			visualEditor.init(false);
			
			editorTabs.addTab(messages.localize("Visual Editor", "EditorTabs/VisualEditor"), visualEditor);
			self.invalidate();
			return;
		}

		showVisualEditor(true);
	}

	/**
	 * VisualBodyを初期化済みで、再度表示する場合
	 * ensureVisualEditorから呼び出される
	 */
	public final synchronized void showVisualEditor(boolean refresh) {
		setEditorTabsEnabled(true);
		if(isHtmlContent(node)) {
			setBodyEditable(true);
			visualEditor.setVisible(true);
			visualEditor.invalidate();
		}
		
		float scale = AppEnvironment.getUiScale();
		// Web view zoom is 80% of the UI scale; for example, a scale of 1.25 gives a zoom of 1.0.
		visualEditor.setWebViewZoom(scale * 0.8f);
				
		NodeLinkApi nl;
		if ((nl =(NodeLinkApi) node.getUserObject()) != null) {
			// Unsaved text in the standard editor takes priority over the node's stored body
			// unless it is null or empty. The flag is set again because setVisualText clears it.
			if (self.standardModified) {
				String s = standardBodyEditor.getText();
				if (s != null && !s.equals("")) {
					setVisualText(s);
				} else {
					setVisualText(nl.getBodyText());
				}
				setBodyModified(true);
			} else {
				// With no pending edits, both editors are reloaded from the node's stored body.
				self.standardBodyEditor.setText(nl.getBodyText());
				setVisualText(nl.getBodyText());
			}
		}

		editorTabs.repaint();
		self.invalidate();
	}


	/**
	 * 編集タブの表示／非表示をリフレッシュする
	 */
	private synchronized void refreshEditorTabs() {
		boolean enabled = isHtmlContent(node);
		setEditorTabsEnabled(enabled);
	}

	private synchronized void setEditorTabsEnabled(boolean visualEditorEnabled) {
		int vi = editorTabs.indexOfComponent(visualEditor);
		int si = editorTabs.indexOfComponent(standardScroll);
		boolean lic = false;

		// The non-short-circuit & makes sure the license is checked and stored in lic even when
		// visual mode is off.
		if ((lic = AppEnvironment.checkLicense((byte) 70)) & visualEditorEnabled) {
			visualEditor.setVisible(true);
		}
		
		if (vi >= 0) {
			editorTabs.setEnabledAt(vi, visualEditorEnabled & lic);
			if (lic && visualEditorEnabled) {
				// Selecting the standard tab and then the visual one forces a real index change,
				// so change listeners fire even if the visual tab was already selected.
				editorTabs.setSelectedIndex(si);
				editorTabs.setSelectedIndex(vi);
				AppEnvironment.logDebugAt("Visual Editor enabled.", 1);
				AppEnvironment.logDebugAt("VE state: enabled:" + visualEditor.isEnabled() + ", visible:" + visualEditor.isVisible() + ", tabEnabled:" + editorTabs.isEnabledAt(vi), 1);
			}
		}
		if (si >= 0) {
			// The standard tab is always enabled, and it is selected whenever the visual editor is
			// unlicensed or off.
			editorTabs.setEnabledAt(si, true);
			if (!lic || !visualEditorEnabled) {
				AppEnvironment.logDebugAt("Visual Editor disabled.", 1);
				editorTabs.setSelectedIndex(si);
			}
		}
		
		setBodyEditable(visualEditorEnabled);
	}
	
	
	/**
	 * プレインテキスト・HTML本文に切り替える
	 */
	public final void restoreBodyFormat() {
		// htmlMode is set only in setNode, so this brings back the type the node had when it was
		// loaded. It acts only when there are unsaved edits, since a type switch always marks the
		// body modified.
		if (standardModified) {
			setBodyFormat(node, htmlMode);
		}
	}
	
	/**
	 * 編集した内容をノードに反映する
	 */
	public final void applyChanges() {
		final NodeEditDialog dialog = this;
		TreeNode nd;
		NodeLinkApi nl = (NodeLinkApi) (nd = dialog.node).getUserObject();
		
		if((nd != null) && (nl != null)) {
			//データディレクトリノードだったらダイアログの
			//各種チェックボックスチェック状態を反映する
			if (nl.isDataDirNode()) {
				DataDirNode dd = (DataDirNode)nl;
				// The name and both checkbox flags are written only for data-dir nodes; the
				// section box stores the inverse flag, mirroring refreshContentFlags.
				nl.setNodeName(dialog.nodeNameEditor.getText());
				dd.setTreatAsContentBody(!dialog.treatAsSectionBox.isSelected());
				dd.setIgnoreInSerialize(dialog.ignoreBox.isSelected());
				AppEnvironment.logDebugAt("** TreatedAsContentBody:" + dd.isTreatAsContentBody(), 1);
				AppEnvironment.logDebugAt("** Ignore:" + dd.isIgnoreInSerialize(), 1);
			}

			// A key-value string node takes the memo field as its text and the standard editor as
			// its body; a data-dir node takes only the body; other types get no body update.
			if (nd.isKeyValue()) {
				if (nl.getDataType() == DataType.TWMString) {
					StringNode sn = (StringNode) nl;
					sn.setText(dialog.memoField.getText());
					sn.setBodyText(dialog.standardBodyEditor.getText());
				}
			} else if (nl.getDataType() == DataType.TWMDataDirNode) {
				DataDirNode dln = (DataDirNode) nl;
				dln.setBodyText(dialog.standardBodyEditor.getText());
			}

			// Notification and touch run for every node that has a user object, including types
			// whose fields were not copied.
			nd.notifyChanged();
			nl.touch();
		}
		
		// The dialog is hidden even when nothing was written.
		dialog.setVisible(false);
	}

	/**
	 * 指定したノードの本文形式を設定する
	 * 
	 * @param n 対象のノード
	 * @param htmlMode HTMLモードにするかープレーンテキストモードにするか
	 */
	private static void setBodyFormat(TreeNode n, boolean htmlMode) {
		// A null node or user object is ignored; false maps to ContentType.None.
		if (n == null) {
			return;
		}

		NodeLinkApi ln;
		if ((ln = (NodeLinkApi) n.getUserObject()) == null) {
			return;
		}

		if (htmlMode) {
			ln.setContentType(ContentType.HTML);
		} else {
			ln.setContentType(ContentType.None);
		}
	}

	/**
	 * ノードからHTMLコンテンツかどうかを得る
	 * @param n ノード
	 */
	public static boolean isHtmlContent(TreeNode n) {
		// A null node or user object counts as not HTML, so callers may pass the dialog's node
		// before one has been set.
		if(n == null) {
			return false;
		}

		NodeLinkApi nl;
		if ((nl = (NodeLinkApi) n.getUserObject()) == null) {
			return false;
		}

		ContentType ht;
		if ((ht = nl.getContentType()).equals(ContentType.HTML)) {
			return true;
		}

		return false;
	}

	/**
	 * ライセンス状態を取得し、ビジュアルエディタの状態更新を
	 * GUIスレッドで実行する
	 */
	public final synchronized void updateVisualEditorState() {
		// The license is read on the calling thread, and the result is handed to a task that runs
		// on the event thread.
		boolean licened = AppEnvironment.checkLicense((byte) 70); 
		SwingUtilities.invokeLater(new VisualStateUpdateTask(this, licened));
	}


	/**
	 * 標準エディタのタブが選択されているかどうかを返す
	 */
	public final boolean isStandardEditorSelected() {
		// Returns false when no tab is selected or the standard tab is not found (-1).
		int si = editorTabs.indexOfComponent(standardScroll);
		int ti = editorTabs.getSelectedIndex();
		boolean ret = false;
		
		if ((si >= 0) && (ti >= 0)) {
			ret = (si == ti);
		}
		
		return ret;
	}

	public final synchronized void fetchVisualContent() {
		if (visualEditor != null) {
			visualEditor.requestToGetEditContent(new VisualContentFetchCallback(this));
		}
	}

	/**
	 * Copies the standard text into the visual editor without touching the modified flag, unlike
	 * setVisualText.
	 */
	public final synchronized void pushTextToVisual() {
		if (visualEditor != null) {
			visualEditor.setEditContent(standardBodyEditor.getText());
		}
	}

	private synchronized void setBodyEditable(boolean visualEditorEnabled) {
		//呼び出し元をログに出し、エディタの有効状態の更新はGUIスレッドで行う
		StackTraceElement[] stackTraceElements;
		if((stackTraceElements = (new Throwable()).getStackTrace())[1] != null) {
			AppEnvironment.logDebugAt("Called from = " + stackTraceElements[1].getClassName() + "::" + stackTraceElements[1].getMethodName() + "() at " + stackTraceElements[1].getLineNumber(), 1);
		}
		// Tasks queued with invokeLater run in call order, so the last call made is the one whose
		// state remains.
		SwingUtilities.invokeLater(new EditorEnabledUpdateTask(this, visualEditorEnabled));
	}

	final synchronized void syncHtmlCheckBox(boolean selected) {
		// The box changes only when its state differs; setSelected on a JCheckBox fires no
		// ActionEvent, so HtmlEnableActionListener is not triggered by this call.
		if (htmlEnableBox.isSelected() != selected) {
			htmlEnableBox.setSelected(selected);
			return;
		}
		AppEnvironment.logDebugAt("ckbHTML: no change (" + selected + "/" + htmlEnableBox.isSelected() + ")", 1);
	}
}
