/*
 * Dialog that shows one tree node's title and body and hosts an interactive find-and-replace over
 * them. setNode loads a node and picks the display: plain nodes use a scrolled text area, HTML
 * nodes use an HTML editor pane that is created once and reused. While that pane is first loading,
 * jfxBusy makes setNode ignore further nodes until showEditor clears the flag. replaceAll walks
 * the matches in the body and/or title and asks the user about each one. Confirmed replacements
 * are written back to the node and reported through the edit callback. The small listener classes
 * in this package write back into the package-private fields here, such as keepVisible,
 * mouseBoundaryPoint and pendingShow.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import ex.swing.uiparts.javafx.TWMJFXHTMLEditorPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.util.Date;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.gantt.CalendarDate;
import jp.or.solnonia.common.key.LicenseUtils;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.prefs.PreferenceNode;
import jp.or.solnonia.common.ui.editor.ConfigSource;
import jp.or.solnonia.common.ui.editor.EditCallback;
import jp.or.solnonia.common.ui.editor.EditDialog;
import jp.or.solnonia.common.ui.swing.actions.WindowStyle;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.NodeInfoDialog;
import jp.or.solnonia.common.util.StringReplacer;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.node.ReplaceScope;
import jp.or.solnonia.common.util.node.TaskNode;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * NodeProper エディター.
 */

public
class NodeEditDialog
	    extends
	        JDialog
	    implements
	        EditDialog {

	private static final long serialVersionUID = -3396062488799236707L;

	/**
	 * 詳細表示ダイアログのリソースキー.
	 */
	@SuppressWarnings ("unused")
    private static MessageBundle detailDialogKeys = AppEnv.getUiResources().getRoot ().getBundle ("/Main/Desktop/MenuBar/Nodes/ShowDetail/Dialogs/DetailDialog");

	/**
	 * 検索ダイアログ.
	 */
	@SuppressWarnings ("unused")
	private static MessageBundle searchDialogKeys = AppEnv.getUiResources().getRoot ().getBundle ("/Main/Desktop/MenuBar/Edit/Search/Dialogs/SearchDialog");

	/**
	 * 単語リソースキー.
	 */
	@SuppressWarnings ("unused")
	private static MessageBundle wordsKeys = AppEnv.getUiResources().getRoot ().getBundle ("/Common/Words");

	/**
	 * Bundle for the task-edit dialog. showNodeInfo reads labels from it for pending, progress,
	 * person in charge and memo.
	 */
	@SuppressWarnings ("unused")
	private static MessageBundle taskEditDialogKeys = AppEnv.getUiResources().getRoot ().getBundle ("/Main/Desktop/MenuBar/Edit/EditTask/Dialogs/TaskEditDialog");

	/**
	 * ノード本文編集エリア.
	 */
	EditorTextArea bodyArea = null;

	/**
	 * エディターフォントサイズ.
	 */
	int fontSize = 18;

	/**
	 * ズーミングベース.
	 */
	private float zoomBase = 1.0f;

	/**
	 * Editorのズーミング用スライダー.
	 */
	JSlider zoomSlider = null;

	/**
	 * ノード見出し編集エリア.
	 */
	private EditorTextArea titleArea = null;

	/**
	 * Created as null and never assigned in the code here.
	 */
	private EditorTextArea spareArea = null;

	/**
	 * 表示状態を維持するフラグ.
	 */
	private JCheckBox keepVisibleBox = null;

	/**
	 * 編集ダイアログのサイズ変更
	 */

	Point lastMousePosition = null;

	/**
	 * マウス境界判定.
	 */
	Point mouseBoundaryPoint = null;

	/**
	 * 表示状態を維持するフラグ.
	 */
	boolean keepVisible = false;

	/**
	 * 編集対象ノード.
	 */
	ConfigSource currentNode = null;

	/**
	 * テキスト探索ルーチン
	 */
	private StringReplacer textSearcher =  new StringReplacer();

	/**
	 * Text match pos
	 */
	@SuppressWarnings ("unused")
	private int matchIndex = -1;

	/**
	 * Search text.
	 */
	@SuppressWarnings ("unused")
	private String searchText = null;

	/**
	 * Replacement.
	 */
	private String replaceText = null;

	/**
	 * openEditor resets both search bounds to 0.
	 */
	private int searchStart = -1; // 検索開始位置
	private int searchEnd = -1; // 検索終了位置

	/**
	 * 置換スコープ. TitleOnly, BodyOnly or TitleAndBody
	 */
	private ReplaceScope replaceScope = ReplaceScope.TitleOnly;
	/**
	 * Optional edit callback. replaceAll calls beforeEdit once per run, and replaceInArea calls
	 * afterEdit after each accepted replacement. A null callback skips both calls.
	 */
	private EditCallback editCallback = null;

	private JPanel centerPanel = null;

	/**
	 * JavaFX Editor
	 */
	TWMJFXHTMLEditorPane htmlEditor = null;

	/**
	 * ツリービュー.
	 */
	private TreeViewComponent treeView = null;

	public final void setTreeView (TreeViewComponent treeView) {
		this.treeView = treeView;
	}

	/**
	 * Builds an unowned dialog. The full component tree is built in initComponents, so the dialog
	 * is ready for setNode straight after construction.
	 */
	public  NodeEditDialog () {
		this.initComponents();
	}

	@Override
    public
    void setLocation ( int x , int y) {
		super.setLocation (x, y);
		// self is still null while the JDialog constructor runs, because field initialisers run
		// after the superclass constructor. This check keeps a location change made during
		// construction from failing.
		if (this.self != null) {
			if (this.self.getMousePosition() != null) {
				// getMousePosition returns null when the pointer is not over the dialog. In that
				// case the last recorded position is kept.
				this.lastMousePosition = new Point (this.self.getMousePosition());
			}
		}
	}

	boolean pendingShow = false;
	@Override
    public
    void setVisible (boolean b) {
		// Every show or hide clears the pendingShow flag that NodeInfoActionListener sets.
		pendingShow = false;
		self.setFocusable(true);
		if (b) {
			// The focus request is queued with invokeLater, so it runs after super.setVisible
			// below has shown the window. HTML nodes send focus to the editor pane, plain nodes to
			// the body area.
			if (EditorModeChecker.isHtmlNode(currentNode)) {
				SwingUtilities.invokeLater(new FocusEditorTask (this));

			} else {
				SwingUtilities.invokeLater (new FocusBodyTask (this));
			}
		} else {
			// Ownerにフォーカス.
			if (this.treeView != null) {
				// On hide, keyboard focus goes back to the tree view, if one has been set.
				this.treeView.requestFocusInWindow();
			}

		}
		super.setVisible (b);
	}

	private boolean disposed = false;

	NodeEditDialog self = this;

	/**
	 * Scroll for bodyText.
	 */
	JScrollPane bodyScroll = null;

	/**
	 * JavaFXスレッドビジーフラグ.
	 */
	private boolean jfxBusy = false;

	private void  initComponents () {

		// Turning off focus traversal keys lets Tab reach the dialog's own key listeners instead
		// of moving focus.
		this.setFocusTraversalKeysEnabled (false);

		this.addComponentListener (new DialogComponentListener (this));
		// The undecorated look is used only when WindowStyle requests it and the platform is not a
		// Mac.
		if (WindowStyle.isUndecoratedStyle () && ! AppEnv.isMac ()) {
			this.setUndecorated(true);
		} else {
			this.setUndecorated(false);
		}
		this.setIconImage (WindowStyle.getIconImage());
		this.addWindowFocusListener (new DialogWindowFocusListener (this));
		this.addKeyListener (new DialogKeyListener (this));

		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().addKeyListener(new ContentPaneKeyListener (this));

		self.addKeyListener (new SelfKeyListener (this));
		self.setFocusTraversalKeysEnabled(false);

		this.centerPanel = new JPanel ();
		getContentPane().add(this.centerPanel);
		this.centerPanel.setLayout(new BorderLayout(0, 0));
		this.centerPanel.addKeyListener(new CenterPanelKeyListener (this));

		// The title area is read-only and sits at the top of the centre panel. Its text comes from
		// setNode and from title replacements.
		titleArea = new EditorTextArea (this);
		titleArea.addMouseMotionListener(new TitleMouseMotionListener (this));
		titleArea.setBackground(new Color(255, 255, 204));
		titleArea.setFont(new Font ("MS UI Gothic", Font.BOLD, 20));
		titleArea.setEditable(false);
		this.centerPanel.add(titleArea, BorderLayout.NORTH);

		// The body area is read-only and wrapped in bodyScroll. setNode shows this scroll pane for
		// non-HTML nodes and hides it when the HTML editor is used.
		bodyArea = new EditorTextArea (this);
		bodyArea.setFont(new Font ("SansSerif", Font.PLAIN, 18));
		bodyArea.setEditable(false);
		bodyArea.setBackground(Color.WHITE);
		bodyArea.addKeyListener(new EscapeTextListener (this));
		bodyScroll = new JScrollPane (bodyArea);
		this.centerPanel.add(bodyScroll);
		bodyScroll.setViewportBorder(new LineBorder(new Color(0, 0, 0)));
		bodyScroll.addKeyListener(new EscapeScrollListener (this));

		JPanel panel = new JPanel ();
		getContentPane().add(panel, BorderLayout.SOUTH);

		// Falls back to a fixed Japanese label if the detail-dialog bundle is unavailable.
		if (detailDialogKeys == null) {
			keepVisibleBox = new JCheckBox("表示したままにする");
		} else {
			keepVisibleBox = new JCheckBox (detailDialogKeys.getText ("Keep Visible", "ckbKeepThisVisible"));
		}

		keepVisibleBox.setHorizontalAlignment(SwingConstants.LEFT);
		keepVisibleBox.addChangeListener(new KeepVisibleListener (this));

		// This label with its resize icon acts as the resize grip. Dragging it resizes the dialog
		// through ResizeDragListener.
		JLabel sizeIndicator = new JLabel ("");
		sizeIndicator.setAlignmentX (JLabel.RIGHT_ALIGNMENT);
		sizeIndicator.addMouseListener(new MouseBoundaryListener (this));
		sizeIndicator.addMouseMotionListener (new ResizeDragListener (this));
		sizeIndicator.setHorizontalAlignment(SwingConstants.RIGHT);
		sizeIndicator.setIcon (new ImageIcon (NodeEditDialog.class.getResource ("/jp/or/solnonia/common/resources/icons/resize16.png")));

		JButton btnNodeInfo = new JButton (wordsKeys.getText ("Node Information", "Node/NodeInfo"));
		btnNodeInfo.addActionListener(new NodeInfoActionListener (this));

		panel.setLayout(new BorderLayout(0, 0));

		Box messageBox = Box.createHorizontalBox();

		panel.add(messageBox, BorderLayout.WEST);

		messageBox.add(keepVisibleBox);
		messageBox.add(btnNodeInfo);
		messageBox.add(Box.createHorizontalStrut(20));

		zoomSlider = new JSlider ();

		// JSlider's default range is 0–100. applyZoom treats a value of 10 as 1x, so the slider
		// starts at the base zoom.
		zoomSlider.setValue(10);
		zoomSlider.addChangeListener(new ZoomSliderListener (this));

		JLabel zoomMinusLabel = new JLabel ("-");
		zoomMinusLabel.setFont(new Font ("MS UI Gothic", Font.BOLD, 18));
		messageBox.add(zoomMinusLabel);
		messageBox.add(zoomSlider);
		JLabel zoomPlusLabel = new JLabel ("+");
		zoomPlusLabel.setFont(new Font ("MS UI Gothic", Font.BOLD, 18));
		messageBox.add(zoomPlusLabel);

		panel.add(sizeIndicator, BorderLayout.EAST);

		// Initial size is 550 x 300 pixels.
		this.setSize (550, 300);
		this.invalidate ();
	}

	public
	final
	void applyZoom () {
		// Zoom is zoomBase multiplied by the slider value divided by 10. For example, with a UI
		// scale of 2.0, showEditor sets zoomBase to 1.7: a slider value of 10 gives 1.7, and 20
		// gives 3.4. htmlEditor must already exist, because this dereferences it.
		float zoomValue = this.zoomBase * (float) (this.zoomSlider.getValue ()) / 10.0f;
		this.htmlEditor.setWebViewZoom (zoomValue);
	}

	/**
	 * @param owner 親ウインドウ
	 * @throws java.awt.HeadlessException
	 */
	public
	NodeEditDialog (Window owner) {
		super (owner);
		this.initComponents ();
	}

	public final boolean isKeepVisible (){
		return this.keepVisible;
	}

	/**
	 * ノード情報を取得.
	 */
	public
	final
	ConfigSource getNode () {
		return this.currentNode;
	}

	/**
	 * HTMLエディター表示.
	 */
	public final void showEditor () {
		// Hides the plain-text scroll pane and shows the HTML pane in its place.
		this.bodyScroll.setVisible(false);
		this.self.invalidate ();

		this.htmlEditor.setVisible(true);

		Labeled node = (Labeled) this.currentNode.getItem();
		if (node != null) {
			// The body goes through bodyArea first, and the editor content is taken from that text
			// area. This keeps the two views holding the same text.
			this.self.bodyArea.setText (node.getBody ());
			this.htmlEditor.setEditContent (this.self.bodyArea.getText ());

			// #### Zoom.
			this.zoomBase = AppEnv.getUiScale() * 0.85f;
			this.applyZoom();
			AppEnv.logAtLevel ("Set node-content.", 1);
		}
		// Clearing jfxBusy here lets setNode accept new nodes again. It is cleared even when the
		// node item is null.
		this.jfxBusy = false;
		SwingUtilities.invokeLater (new EditorShownTask (this));

	} // --- end showEditor ()

	/**
	 * ノード情報を設定.
	 * @param item ノード情報
	 */
	@Override
    public
    final
    synchronized
    void setNodeItem (Labeled item) {
		// The item's config source is cast to ConfigSource and handed to setNode.
		this.setNode ((ConfigSource) item.getConfigSource ());
	}

	/**
	 * ノード情報を設定.
	 * @param cSource ノード情報
	 */
	public
	synchronized
	final
	void setNode (ConfigSource cSource) {
		// While a newly created HTML editor is still loading, any node passed in is dropped, not
		// queued.
		if (this.jfxBusy) {
			AppEnv.logAtLevel ("Already jfx-process is runnning. ignored.", 1);
			return;
		}
		// #### null-Check
		if (cSource == null) return;

		// Takes the node's title, body and content mode from cSource.getItem(), which must be a
		// Labeled.
		this.currentNode = (ConfigSource) cSource;
		Labeled node = (Labeled) cSource.getItem();

		// 表題設定.
		String title =  node.getTitle ();

		NodeEditDialog self = this;

		self.titleArea.setText(title);

		// On a Mac, the window title also shows the node title.
		if (AppEnv.isMac()) {
			if (self.currentNode != null) {
				String nodeName = ((Labeled) self.currentNode.getItem()).getTitle();
				self.setTitle(nodeName);

			}
		}
		String bodyText = node.getBody ();
		// A null body is shown as an empty string, and the caret is moved to the start.
		if (bodyText == null) bodyText = "";

		// #### 本文表示.
		String aBody = bodyText;
		self.bodyScroll.setAutoscrolls(true);
		self.bodyArea.setText(aBody);
		self.bodyArea.setCaretPosition(0);

		if (EditorModeChecker.isHtmlNode (cSource)) {
			// #### Set Basedir.
			TreeViewComponent tree = this.treeView;

			// Relative links in the HTML resolve against the folder of the tree's bound file. If
			// that folder comes back empty, the current directory is used instead.
			String baseUri = FileUtils.getParentDirectory (tree.bindedFilePath);

			String moduleUrl = TWMJFXHTMLEditorPane.getSystemAjaxLibPath ();
			String contentUrl =  moduleUrl + "/treeviews/" + AppEnv.localizeFileName ("htmlview.html");

			if (baseUri.equals("")) {
				baseUri = FileUtils.getCurrentDir();
			}
			final String baseUri3 = baseUri;

			this.bodyScroll.setVisible(false);
			// #### JavaFX Editorパネルがすでに生成済みであれば, Editorコンテントのみを再セットする.
			if (this.htmlEditor != null) {
				// When the editor pane already exists, it is re-added and showEditor loads the new
				// content right away. No new page load or listeners are set up.
				this.centerPanel.add (this.htmlEditor);
				this.self.invalidate ();
				this.showEditor();
				return;
			}
			// First HTML node: the pane is created and its page loaded. jfxBusy stays true until
			// showEditor clears it, and showEditor is not called on this path.
			this.jfxBusy = true;

			this.htmlEditor = new TWMJFXHTMLEditorPane ();
			PreferenceNode pn = AppEnv.getUiOptions().getRoot().getNode ("/");
			// Math rendering is configured only when the ViewAndEdit options node exists. The
			// default setting is "Enable".
			if (pn.exists("./Options/ViewAndEdit/")) {
				String defaultValue = "Enable";
				String query = "./Options/ViewAndEdit/HTML/MathExtension";
				boolean mathEnabled = pn.getBoolean(query, null, defaultValue);
				this.htmlEditor.setMathJaxEnabled (mathEnabled);
			}
			this.htmlEditor.setCallbackOnReadyToEdit(new ReadyToEditCallback (this));

			this.htmlEditor.setBaseURI (baseUri);
			AppEnv.logAtLevel ("#### Set baseURI=" + baseUri, 1);
			this.htmlEditor.init (true);
			this.htmlEditor.loadHTML (contentUrl, baseUri3);
			this.centerPanel.add (this.htmlEditor);
			this.self.invalidate ();
			// Focus and key listeners are added only when the pane is created, so reusing the pane
			// does not add duplicate listeners.
			this.htmlEditor.addFocusListener (new EditorFocusListener (this));
			this.htmlEditor.addKeyListener (new EditorKeyListener (this));
		} else {
			// For a non-HTML node, any existing HTML pane is hidden (not removed), and the scroll
			// pane is added back and shown.
			if (this.htmlEditor != null) {
				this.htmlEditor.setVisible(false);
			}
			this.centerPanel.add (this.bodyScroll);
			this.bodyScroll.setVisible (true);
			this.bodyArea.setVisible (true);
			this.self.invalidate ();
		}
	} // --- END setNode() -----------------------------------------/

	/**
	 * 編集ダイアログ表示.
	 */
	@Override
	public
	final
	void openEditor () {
		// Clears the search state from any earlier session, forces keep-visible and always-on-top,
		// then shows the dialog.
		this.matchIndex = 0;
		this.searchEnd = 0;
		this.searchStart = 0;
		this.searchText = null;
		this.replaceText = null;
		this.self.keepVisible = true;
		this.setAlwaysOnTop (true);
		this.setVisible (true);
	}

	/**
	 * エディター画面を非表示に.
	 */
	@Override
	public
	final
	void closeEditor () {
		// Hiding takes keepVisible from the checkbox again, undoing the true value that openEditor
		// set.
		this.self.keepVisible = keepVisibleBox.isSelected();
		this.setVisible (false);
	}

	private int confirmReplace () {
		// Returns YES_OPTION, NO_OPTION or CANCEL_OPTION, or CLOSED_OPTION if the user closes the
		// confirmation box.
		int answer = JOptionPane.showConfirmDialog (this,
				searchDialogKeys.getText ("置き換えますか？","BtnSearch/ConfirmationDialog/Message"),
				searchDialogKeys.getText ("確認","BtnSearch/ConfirmationDialog/Title"),
				JOptionPane.YES_NO_CANCEL_OPTION);
		return answer;
	}

	/**
	 * 一致部の置換実行.
	 * @param editArea  編集エリア
	 * @param position  置換位置
	 * @param replacer  置換処理クラス
	 * @param node      編集対象ノード
	 * @param scope     置換対象 BodyOnly or TitleOnly
	 * @return  true/false
	 */
	private boolean replaceInArea (
			EditorTextArea editArea, int position,
			StringReplacer replacer, Labeled node, ReplaceScope scope) {
		// 対象範囲のHighlightを適用.
		editArea.setCaretPosition(position);
		// Highlights the match, searchText.length() characters starting at position, while the
		// user decides.
		LicenseUtils.setTextHighlight(editArea, position, this.searchText.length(), true);
		int answer = this.confirmReplace();
		switch (answer) {
		  case JOptionPane.YES_OPTION:
			  // On YES, the replacer's current match is replaced, the text area is updated in
			  // place, and the replacer's whole result string becomes the node's title or body.
			  // The scope argument decides which one.
			  replacer.replaceCurrent ();
			LicenseUtils.setTextHighlight(editArea, position, this.searchText.length(), false);
			LicenseUtils.replaceText(
						editArea, position, this.searchText.length(),
					this.replaceText);
			switch (scope) {
			  case TitleOnly:
				  node.setTitle(replacer.getResult());
				  break;
			  case BodyOnly:
				  node.setBody(replacer.getResult());
				  break;
			  default:
				  break;
			}
			// afterEdit runs once for each replacement the user accepts.
			if (this.editCallback != null) {
				this.editCallback.afterEdit((ConfigSource) node.getConfigSource());
			}
		    AppEnv.logAtLevel ("OK", 1);
		    break;

		  // NO only removes the highlight, and true is returned below, so the caller moves on to
		  // the next match.
		  case JOptionPane.NO_OPTION:
			switch (scope) {
			  case TitleOnly:
				  LicenseUtils.setTextHighlight(titleArea, position, this.searchText.length(), false);
				  break;
			  case BodyOnly:
				  LicenseUtils.setTextHighlight(bodyArea, position, this.searchText.length(), false);
				  break;
			  default:
				  break;
			}
			AppEnv.logAtLevel ("NO", 1);
			break;

		// CANCEL removes the highlight and returns false. replaceAll then stops at once, and
		// replacements already accepted are kept.
		case JOptionPane.CANCEL_OPTION:
			switch (scope) {
			  case TitleOnly:
				  LicenseUtils.setTextHighlight(titleArea, position, this.searchText.length(), false);
				  break;
			  case BodyOnly:
				  LicenseUtils.setTextHighlight(bodyArea, position, this.searchText.length(), false);
				  break;
			  default:
				  break;
			}

			AppEnv.logAtLevel ("CANCEL", 1);
			return false;
	    // Any other answer, such as closing the box, is handled like NO except that the highlight
	    // stays, and scanning continues.
	    default: break;
		} // --- END switch ------/
		return true;
	}

	@Override
	public final boolean replaceAll (String stringToFind, String stringToReplace) {
		boolean result = false;

		// Returns false at once if either string is null. Before that check, both strings are
		// stored for replaceInArea to use.
		this.searchText = stringToFind;
		this.replaceText = stringToReplace;
		if (this.searchText == null
					||
		    this.replaceText == null) return result;

		ConfigSource configSource = this.currentNode;
		// currentNode must be set (by setNode) before replacing, because it is used without a null
		// check.
		Labeled node = (Labeled) configSource.getItem();
		if (this.editCallback != null) {
			this.editCallback.beforeEdit((ConfigSource) node.getConfigSource());
		}
		// TitleAndBody falls through: the body is scanned first, then the title. BodyOnly breaks
		// after the body.
		switch (this.replaceScope) {
		  case BodyOnly:
		  case TitleAndBody:
			// #### 本文置換.
			// 検索オブジェクト設定.
			this.textSearcher.reset();
			this.textSearcher.setSearchText (this.searchText);
			this.textSearcher.setReplacement (this.replaceText);
			int matchPos = -1;
			String bodyText = node.getBody ();
			if (bodyText != null) {
				this.textSearcher.setSource (bodyText);
				// Each match offset from findNext goes to replaceInArea. findNext returning -1
				// ends the section, and a cancel ends the whole run with false.
				while ((matchPos = this.textSearcher.findNext()) != -1) {
					if (! this.replaceInArea (
								this.bodyArea,
								matchPos, this.textSearcher,
							node, ReplaceScope.BodyOnly)) {
						return result;
					}
				}
			}
			if (this.replaceScope == ReplaceScope.BodyOnly) break;

		  case TitleOnly:
			// #### 見出し置換.
			// 検索オブジェクト設定.
			this.textSearcher.reset();
			this.textSearcher.setSearchText (this.searchText);
			this.textSearcher.setReplacement (this.replaceText);
			String titleText = node.getTitle ();
			if (titleText != null) {
				this.textSearcher.setSource(titleText);
				matchPos = -1;
				while ((matchPos = this.textSearcher.findNext ()) != -1) {
					if (! this.replaceInArea (
								this.titleArea,
								 matchPos, this.textSearcher,
							node, ReplaceScope.TitleOnly)) {
						return result;
					}
				}
			}
			break;
		  // Any other scope reaches here and replaces nothing.
		  default:
			  break;

		}
		// Returns true when every match was handled without cancel. This includes a body or title
		// with no matches, or a null one.
		return true;
	}

	@Override
	public
	final
	void setReplaceScope (ReplaceScope scope) {
		this.replaceScope = scope;
	}

	@Override
	public
	final
	void setEditCallback (EditCallback callback) {
		this.editCallback = callback;
	}

	public final void closeOnEscape () {
		AppEnv.logAtLevel ("ESC", 1);
		// Only hides the dialog. The keepVisible flag and the checkbox are left unchanged.
		this.self.setVisible(false);
	}


	/**
	 * ノード情報.
	 * @param node  対象ノード
	 * @param owner 親ウインドウ.
	 * @return NodeInfoDialog
	 */
	public
	static
	NodeInfoDialog showNodeInfo (Labeled node, Component owner) {
		// Collects the node's details into one multi-line string for a read-only info dialog.
		StringBuilder buff = new StringBuilder ();

		// 日付取得.
		java.util.Date now = null;

		Date cDate = node.getCreatedDate();
		Date mDate = node.getModifiedDate();

		// #### 作成日時.
		if (node.getCreatedTime() != 0) {
			now = cDate;
			CalendarDate cal = new CalendarDate (now);
			buff.append (wordsKeys.getText ("作成日時", "Created") + ": " + cal.format() + "\n");
		}

		// #### 最終更新.
		if (node.getModifiedTime() != 0) {
			now = mDate;
			CalendarDate cal = new CalendarDate (now);
			buff.append (wordsKeys.getText ("最終更新", "Modified") + ": " + cal.format() + "\n");
		}

		// #### タスク.
		TaskNode task = TaskNode.loadTask (node);
		if (task != null) {
			buff.append ("[" + wordsKeys.getText ("TaskInfo", "Node/TaskInfo") + "] ");
			// The separator depends on what is already written. Done and pending gives " : Done,
			// Pending", and pending alone gives " : Pending".
			if (task.isDone ()) {
				buff.append (" : " + wordsKeys.getText ("Done", "Status/Done"));
			}
			if (task.isPending ()) {
				if (task.isDone ()) {
					buff.append (", ");
				} else {
					buff.append (" : ");
				}
				buff.append (taskEditDialogKeys.getText ("Pending", "CheckBox/Pending"));
			}
			// Progress is shown only when it is above 0, for example "ProgressLevel:40%".
			if (task.getProgressLevel() > 0) {
				buff.append (taskEditDialogKeys.getText ("ProgressLevel", "CheckBox/ProgressLv") + ":" + task.getProgressLevel() + "%\n");
			}
			String pic = task.getPersonInCharge();
			if (pic != null) {
				buff.append (taskEditDialogKeys.getText ("Person In Charge", "Label/PersonInCharge") + ":" + pic + "\n");
			}

			String memo = task.getMemo();
			if (memo != null) {
				buff.append ("[" + taskEditDialogKeys.getText ("Memo", "Label/Memo") + "] :\n" + memo + "\n");
			}
		}

		// #### パス.
		buff.append ("\n" + wordsKeys.getText ("Path", "Node/NodeInfo/Path") + ": [" + TwmDataDirNode.getNodePath (node) + "]");
		// --- ID
		buff.append ("\n" + wordsKeys.getText ("Id", "Node/NodeInfo/Id") + ": [" + node.getId() + "]");
		// #### ContentType.
		buff.append ("\n" + wordsKeys.getText ("ContentType", "Node/NodeInfo/ContentType") + ": ");
		buff.append (node.getContentType());
		buff.append ("\n\n");

		// #### 仮想マップ関連.
		boolean vmNode = TwmDataDirNode.isVirtualNode (node);
		// The virtual-map block is added only for virtual nodes. It reads link and original-node
		// values from the System.UI.VirtualNode property group.
		if (vmNode) {
			String orgId = null;
			buff.append ("--------------------\n");
			boolean isVMMRoot = TwmDataDirNode.isVirtualRoot (node);
			buff.append (wordsKeys.getText ("Virtual Branch Root", "Node/NodeInfo/VMM/VirtualRoot") + ": " );
			if (isVMMRoot) {
				buff.append (wordsKeys.getText ("Yes", "Status/Yes") + "\n");
				// #### リンク情報.
				String linkPath = node.getProperty ("System.UI.VirtualNode", "LinkedOriginalPath");

				buff.append (wordsKeys.getText ("Location of linked real map", "Node/NodeInfo/VMM/VirtualRoot/LocationOfLinkedRealMap"));
				buff.append (": ");
				buff.append ("[" + linkPath + "]\n");

				// #### 原物マップの最終変更日時.
				String mapLastModified = node.getProperty ("System.UI.VirtualNode", "MapLastModified");
				long lastModified = StringUtil.parseLong (mapLastModified);
				// The linked map's modified time is shown only when the stored value parses to a
				// non-zero number.
				if (lastModified != 0) {
					buff.append (wordsKeys.getText ("Last modified of linked real map", "Node/NodeInfo/VMM/VirtualRoot/LastModifiedOfLinkedRealMap"));
					buff.append (": ");
					buff.append (StringUtil.formatDate (new Date (lastModified)) + "\n");
				}
			} else {
				buff.append (wordsKeys.getText ("No", "Status/No") + "\n");
			}

			// #### Original.
			orgId = node.getProperty ("System.UI.VirtualNode", "OrgNodeId");
			buff.append (wordsKeys.getText ("Original Id", "Node/NodeInfo/VMM/VirtualNode/OriginalId"));
			buff.append (": ");
			buff.append ("[" + orgId + "]\n");

			// #### 原物位置.
			String originalLink = node.getProperty ("System.UI.VirtualNode", "LinkToOrgNode");
			buff.append (wordsKeys.getText ("Location of real node", "Node/NodeInfo/VMM/VirtualNode/LocationOfRealNode"));
			buff.append (": ");
			buff.append ("[" + originalLink + "]\n");
		}

		NodeInfoDialog dialogNodeInfo = new NodeInfoDialog ();
		dialogNodeInfo.setTitle (wordsKeys.getText ("Node Information", "Node/NodeInfo"));
		dialogNodeInfo.setInfoText (buff.toString());
		dialogNodeInfo.setAlwaysOnTop(true);
		float zoom = AppEnv.getUiScale();
		// The dialog is 400 x 200 scaled by the UI scale. For example, a scale of 1.5 gives 600 x
		// 300, centred on owner.
		dialogNodeInfo.setBounds (0, 0, (int) (400f * zoom) , (int) (200f * zoom));
		dialogNodeInfo.setLocationRelativeTo (owner);
		dialogNodeInfo.setEditable (false);
		dialogNodeInfo.setVisible (true);
		return dialogNodeInfo;
	} // --- ShowNodeInfo ----------------------------

}
