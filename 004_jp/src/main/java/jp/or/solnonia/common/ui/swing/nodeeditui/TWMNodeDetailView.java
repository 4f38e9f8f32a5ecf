/*
 * A dialog that shows one tree node's title and body and can walk the user through search and
 * replace on them. init builds the layout once: a read-only title pane at the top, a scrollable
 * body pane in the centre, and a bottom bar with a keep-visible checkbox, a node-information
 * button, a zoom slider and a resize icon. setTargetNode fills in the content. For HTML nodes it
 * puts a JavaFX editor pane in the centre, and on first use it loads that pane asynchronously;
 * onJFXHTMLEditReady finishes the load. Where Windows touch gestures are supported, a native wheel
 * and pinch handler steps the zoom slider.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef.HWND;

import ex.swing.uiparts.javafx.TWMJFXHTMLEditorPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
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
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.TWMWindowsSystemEnv;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.system.timeline.CalendarDate;
import jp.or.solnonia.common.ui.config.PreferenceTree;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMEditCallBackIntf;
import jp.or.solnonia.common.ui.interfaces.TWMSubstitutionIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMTextAreaDialog;
import jp.or.solnonia.common.ui.swing.treeviews.handlers.TWMWin32MouseWheelHandler;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.TWMStringSearchAndReplace;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.TWMDataNodeFinder.FindType;
import jp.or.solnonia.common.util.treemodel.TaskInfo;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
*  編集ウィンドウ（又はテキスト詳細表示）クラス
**/
public class TWMNodeDetailView extends JDialog implements TWMSubstitutionIntf {
	private static final long serialVersionUID = -3396062488799236707L;

	/**
	 * Localisation shells are looked up once, when the class loads, by their path in the settings
	 * store; each localize call passes a default text and a key.
	 */
	private static TWMUIMessageShell detailsMsg = AppEnvironment.getSettings().getAlphaStore().findShell(
		"/Main/Desktop/MenuBar/Nodes/ShowDetail/Dialogs/DetailDialog"
	);
	private static TWMUIMessageShell srchMsg = AppEnvironment.getSettings().getAlphaStore().findShell(
		"/Main/Desktop/MenuBar/Edit/Search/Dialogs/SearchDialog"
	);
	private static TWMUIMessageShell commonWords = AppEnvironment.getSettings().getAlphaStore().findShell(
		"/Common/Words"
	);
	
	private static TWMUIMessageShell taskMsg = AppEnvironment.getSettings().getAlphaStore().findShell(
		"/Main/Desktop/MenuBar/Edit/EditTask/Dialogs/TaskEditDialog"
	);

	/**
	 * Body pane. For HTML nodes it still receives the node text, and onJFXHTMLEditReady reads that
	 * text back to fill the editor.
	 */
	TWMTextPane txtNodeText = null;
	int nodeTextFontSz = 18;

	private TWMTextPane txtNodeTitle ;
	/**  属性領域  */
	private TWMTextPane attributeInfoPane = null;

	/**  キープボタン */
	private JCheckBox ckbKeepVisible = null;
	
	/**  ウィンドウ位置変更用の前回座標  */
	Point prevPoint = null;

	/**  フォーカス移動用のウィンドウ座標  */
	Point resizeGripPoint = null;

	/**  「表示したまま」ならあtrue, そうでなければfalse を指定する。 */
	boolean keepVisible = false;
	
	//  編集対象ツリーノード
	TWMUIViewTreeElemIntf targetNode = null;
	
	/**
	 * One search engine is shared by every doSubstitution pass; each pass resets it and sets its
	 * keys again before setting a new source.
	 */
	private TWMStringSearchAndReplace ssar = new TWMStringSearchAndReplace();
	/**
	 * Substitution counters start at -1 and stay there until initSubstitution sets them to zero,
	 * so getHitCount and getReplacedCount return -1 before the first init.
	 */
	private int substitutionCursorPosition = -1;
	private String substitutionSearchKey = null;
	private String substitutionReplaceKey = null;
	private int substitutionSearchHitCount = -1;
	private int substitutionReplacedCount = -1;
	/**
	 * Chooses which texts doSubstitution scans: the title only (the default), the body only, or
	 * the body followed by the title.
	 */
	private FindType findType = FindType.TitleOnly;
	private TWMEditCallBackIntf editCallBack = null;
	private JPanel mainpanel = null;
	
	// JavaFX Components:
	TWMJFXHTMLEditorPane jfxWebView = null;
	
	private TWMTreeViewComponent targetComponent = null;
	
	/**
	 * Cleared on every setVisible call, whether the dialog is being shown or hidden.
	 */
	boolean disableOnCloseOnce = false;
	
	public TWMTreeViewComponent getTargetComponent() {
		return targetComponent;
	}

	public void setTargetComponent(TWMTreeViewComponent targetComponent) {
		this.targetComponent = targetComponent;
	}
	
	//
	//  IME使用状態保持用フラグ
	//
	private boolean inputContextIMEComposition = false;

	/**
	 * Alias of this, used in place of this throughout the class.
	 */
	TWMNodeDetailView self = this;

	/**  本文表示領域(JScrollPane)  */
	JScrollPane scrollPaneForNodeText = null;
	
	/**
	*  super クラスオーバライドメソッド
	**/
	@Override
	public void setLocation(int x, int y) {
		super.setLocation(x, y);
		// getMousePosition returns null when the pointer is not over the dialog, so prevPoint is
		// updated only when the pointer is inside it after the move.
		if(self != null && self.getMousePosition() != null) {
			prevPoint = new Point(self.getMousePosition());
		}
	}

	/**
	 * Set while the JavaFX editor is being created and loaded; setTargetNode ignores every call
	 * until onJFXHTMLEditReady clears it.
	 */
	boolean alreadyRunningJfx = false;
	
	/**
	*  super クラスオーバライドメソッド
	**/
	@Override
	public void setVisible(boolean visible) {
		disableOnCloseOnce = false;
		self.setFocusable(true);
		// Always-on-top is applied on each call, for hide as well as show.
		if(self.isAlwaysOnTopSupported()) {
			self.setAlwaysOnTop(true);
		}
		
		if (visible == true) {
			// Focus is requested through invokeLater, so the request runs after super.setVisible
			// below has shown the window. HTML nodes send focus to the editor pane and other nodes
			// to the text pane.
			if (NodeEditDialog.isHtmlNode(targetNode)) {
				SwingUtilities.invokeLater(new JfxFocusTask(this));
			} else {
				SwingUtilities.invokeLater(new TextViewFocusTask(this));
			}
		} else {
			// On hide, keyboard focus goes back to the tree view the dialog belongs to, if one is
			// set.
			if (targetComponent != null) {
				targetComponent.requestFocusInWindow();
			}
		}
		super.setVisible(visible);
	}
	
	/**
	*  初期化処理
	**/
	public void init() {
		
		setFocusTraversalKeysEnabled(false);
		addComponentListener(new DetailViewHideListener(this));
		
		// The window has no frame only when transparency is supported and the platform is not Mac;
		// otherwise it keeps the system title bar.
		if(AppIconProvider.isTransparencySupported() && ! AppEnvironment.isMac()) {
			setUndecorated(true);
		} else {
			setUndecorated(false);
		}
		
		setIconImage(AppIconProvider.getAppIcon());
		
		// ウィンドウフォーカスイベントリスナーを登録
		//
		addWindowFocusListener(new DetailViewFocusListener(this));
		
		//  キーリスナーを登録
		addKeyListener(new DetailViewKeyListener(this));
		
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		// ESCにてウィンドウをクローズする
		// (ただし，タイトルバー上では機能しない)
		//
		this.getContentPane().addKeyListener(new DetailViewEscapeKeyHandler(this));
		// Escape handlers are attached to the dialog, the content pane, the main panel and the
		// text panes, because Swing sends key events to whichever of them has focus.
		self.addKeyListener(new DetailViewEscapeKeyListener(this));
		
		self.setFocusTraversalKeysEnabled(false);
		
		mainpanel = new JPanel();
		getContentPane().add(mainpanel);
		mainpanel.setLayout(new BorderLayout(0, 0));
		mainpanel.addKeyListener(new DetailViewEscapeKeyAdapter(this));
		
		// Title pane: read-only, with bold text on a pale yellow background. The mouse-motion
		// listener added here lets the user drag on the title.
		txtNodeTitle = new TWMTextPane(this);
		txtNodeTitle.addMouseMotionListener(new DetailViewDragListener(this));
		txtNodeTitle.setBackground(new Color(255, 255, 204));
		txtNodeTitle.setFont(new Font("MS UI Gothic", Font.BOLD, 20));
		txtNodeTitle.setEditable(false);
		mainpanel.add(txtNodeTitle, BorderLayout.NORTH);
		
		txtNodeText = new TWMTextPane(this);
		txtNodeText.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));

		txtNodeText.setEditable(false);
		txtNodeText.setBackground(Color.WHITE);

		txtNodeText.addKeyListener(new DetailEscapeKeyListener(this));
		
		// Without a constraint the scroll pane goes into the BorderLayout centre of mainpanel, the
		// slot that the HTML editor later takes.
		scrollPaneForNodeText = new JScrollPane(txtNodeText);
		mainpanel.add(scrollPaneForNodeText);
		scrollPaneForNodeText.setViewportBorder(new LineBorder(new Color(0, 0, 0)));
		scrollPaneForNodeText.addKeyListener(new EscapeKeyDismissListener(this));

		{
			JPanel buttonBar = new JPanel();
			getContentPane().add(buttonBar, BorderLayout.SOUTH);

			{
				// Keep-This-Visible ボタン
				if(detailsMsg == null) {
					// Default label used when the dialog's message shell was not found.
					ckbKeepVisible = new JCheckBox(
							"表示したままにする"
					);
				} else {
					ckbKeepVisible = new JCheckBox(
							detailsMsg.localize("Keep Visible", "ckbKeepThisVisible")
					);
				}
				
				ckbKeepVisible.setHorizontalAlignment(SwingConstants.LEFT);
				ckbKeepVisible.addChangeListener(new KeepVisibleChangeListener(this));
				
				// ボタン画像ラベル
				JLabel resizeLabel  = new JLabel("");
				resizeLabel.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
				resizeLabel.addMouseListener(new MouseHoverPointListener(this));
				resizeLabel.addMouseMotionListener(new WindowResizeDragListener(this));
				resizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				// The resize icon is loaded from the classpath and placed at the east end of the
				// button bar.
				resizeLabel.setIcon(new ImageIcon(TWMNodeDetailView.class.getResource("/jp/or/solnonia/common/resources/icons/resize16.png")));
				
				
				JButton nodeInfoButton = new JButton(
					commonWords.localize("Node Information", "Node/NodeInfo")
				);
				nodeInfoButton.addActionListener(new ShowNodeInfoActionListener(this));

				{
					buttonBar.setLayout(new BorderLayout(0, 0));
					Box box = Box.createHorizontalBox();
					buttonBar.add(box, BorderLayout.WEST);

					box.add(ckbKeepVisible);
					box.add(nodeInfoButton);
					box.add(Box.createHorizontalStrut(20));

					{
						// A JSlider created with no arguments runs from 0 to 100.
						// setJFXViewZoomBySliderValue divides the value by 10, so the initial
						// value 10 means 1x the default ratio, 20 means 2x, and 0 means zero zoom.
						zoomSlider = new JSlider();
						zoomSlider.setValue(10);
						zoomSlider.addChangeListener(new ZoomSliderChangeListener(this));
						{
							JLabel lblMinus = new JLabel("-");
							lblMinus.setFont(new Font("MS UI Gothic", Font.BOLD, 18));
							box.add(lblMinus);
						}
						box.add(zoomSlider);
						{
							JLabel lblPlus = new JLabel("+");
							lblPlus.setFont(new Font("MS UI Gothic", Font.BOLD, 18));
							box.add(lblPlus);
						}
					}
				}
				buttonBar.add(resizeLabel, BorderLayout.EAST);
			}
		}


		// Initial size is 500 by 300, passed through SwingDialogUtil.setScaledSize.
		SwingDialogUtil.setScaledSize(this, 500, 300);
		invalidate();
	}
	
	public void setJFXViewZoomBySliderValue() {
		// The multiplication is done in float, so the division by 10 does not truncate. For
		// example, a default ratio of 1.275 (DPI scale 1.5 times 0.85) with the slider at 15 gives
		// 1.9125. The editor pane must already exist.
		final float ratio = nodeTextDefaultRatio * zoomSlider.getValue() / 10;
		jfxWebView.setWebViewZoom(ratio);
	}
	
	public void setNodeTitle(String titleText) {
		txtNodeTitle.setText(titleText);
		// On Mac the window is decorated, so the node name is also shown as the window title.
		if(AppEnvironment.isMac() && targetNode != null) {
			setTitle(((TWMNode)targetNode.getUserObject()).getName());
		}
	}
	
	public void setNodeText(String bodyText) {
		// The caret is reset to 0 after the text is set, so each new node opens scrolled to the
		// top.
		scrollPaneForNodeText.setAutoscrolls(true);
		txtNodeText.setText(bodyText);
		txtNodeText.setCaretPosition(0);
	}

	public TWMNodeDetailView() {
		// Every constructor calls the matching JDialog constructor and then init, so all of them
		// build the same components.
		init();
	}

	public TWMNodeDetailView(Frame owner) {
		super(owner);
		init();
	}

	public TWMNodeDetailView(Dialog owner) {
		super(owner);
		init();
	}

	public TWMNodeDetailView(Window owner) {
		super(owner);
		init();
	}

	public TWMNodeDetailView(Frame owner, boolean modal) {
		super(owner, modal);
		init();
	}

	public TWMNodeDetailView(Frame owner, String title) {
		super(owner, title);
		init();
	}

	public TWMNodeDetailView(Dialog owner, boolean modal) {
		super(owner, modal);
		init();
	}

	public TWMNodeDetailView(Dialog owner, String title) {
		super(owner, title);
		init();
	}

	public TWMNodeDetailView(Window owner, ModalityType modalityType) {
		super(owner, modalityType);
		init();
	}

	public TWMNodeDetailView(Window owner, String title) {
		super(owner, title);
		init();
	}

	public TWMNodeDetailView(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		init();
	}

	public TWMNodeDetailView(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
		init();
	}

	public TWMNodeDetailView(Window owner, String title, ModalityType modalityType) {
		super(owner, title, modalityType);
		init();
	}

	public TWMNodeDetailView(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
		init();
	}

	public TWMNodeDetailView(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
		init();
	}

	public TWMNodeDetailView(Window owner, String title, ModalityType modalityType, GraphicsConfiguration gc) {
		super(owner, title, modalityType, gc);
		init();
	}
	
	/**
	 * The flag is not bound to the checkbox directly. finishSubstitution copies the checkbox state
	 * back into it after a search forced it on.
	 */
	public boolean isKeepVisible() {
		return keepVisible;
	}

	public void setKeepVisible(boolean keepVisible) {
		this.keepVisible = keepVisible;
	}
	
	public TWMUIViewTreeElemIntf getTargetNode() {
		return targetNode;
	}
	
	//
	//  HTMLEditorコンポーネント変更ヘルパーメソッド
	//
	public void onJFXHTMLEditReady() {
		
		//  テキストコンポーネントを非表示にする。
		scrollPaneForNodeText.setVisible(false);
		// Called through the editor's ready callback after the first load, and called directly
		// when the editor is reused. The node text goes into txtNodeText first and is then read
		// back into the editor. targetNode must not be null.
		self.invalidate();
		jfxWebView.setVisible(true);
		
		TWMNode node = null;
		if( (node = (TWMNode)targetNode.getUserObject()) != null) {
			self.txtNodeText.setText(node.getText());
			jfxWebView.setEditContent(self.txtNodeText.getText());
			
			// The default zoom is 85% of the DPI scale, so with DPI scale 2.0 and the slider at 10
			// the editor zoom is 1.7.
			nodeTextDefaultRatio = AppEnvironment.getDpiScale() * 0.85f;
			setJFXViewZoomBySliderValue();
			AppEnvironment.logDebug("Set node-content.", 1);
		}

		// Clearing the flag lets setTargetNode accept the next node again.
		alreadyRunningJfx = false;
		SwingUtilities.invokeLater(new JfxFocusLogTask(this));

	}
	
	/**
	*   編集対象ノードをセット
	**/
	@Override
	public synchronized void setTargetNode(TWMNode inNode) {
		// Works through the node's view element, so both overloads share one path.
		setTargetNode(inNode.getViewElement());
	}

	public synchronized void setTargetNode(TWMUIViewTreeElemIntf inNode) {

		// A call made while the editor is loading is dropped, not queued, so the dialog keeps
		// showing the node that started the load.
		if (alreadyRunningJfx) {
			AppEnvironment.logDebug("Already jfx-process is runnning. ignored.", 1);
			return;
		}
		
		// A null node returns early and keeps the previous target and its content.
		if(inNode != null) {
			targetNode = inNode;
		} else {
			return;
		}

		final TWMNode nodeObject = ((TWMNode)inNode.getUserObject());
		setNodeTitle(nodeObject.getName());
		String nodeText = nodeObject.getText();
		// A node without text is shown as empty.
		if (nodeText == null) {
			nodeText = "";
		}
		setNodeText(nodeText);
		if (NodeEditDialog.isHtmlNode(inNode)) {
			// Common code:
			TWMTreeViewComponent treecomp = targetComponent;
			// HTML content is loaded relative to the folder of the tree's bound file. If that path
			// is empty, FileHelper.getParentDirectory is used instead. targetComponent must be set
			// for HTML nodes.
			String baseURI = FileHelper.getParentPath(treecomp.bindedFilePath);
			String systemAjaxLibPath = TWMJFXHTMLEditorPane.getSystemAjaxLibPath();
			String initialContentPath = systemAjaxLibPath
					+ "/treeviews/" +
					AppEnvironment.localizeFileName("htmlview.html");
			if (baseURI.equals("")) {
				baseURI = FileHelper.getParentDirectory();
			}
			final String loadBaseDir = baseURI;
			scrollPaneForNodeText.setVisible(false);
			
			// First HTML node: the editor is created, the page loads, and the node content arrives
			// later through OnJfxEditReadyTask. After that, the existing editor is put back in the
			// centre and filled at once.
			if (jfxWebView == null) {
				alreadyRunningJfx = true;
				jfxWebView = new TWMJFXHTMLEditorPane();
				// Sets math-setting:
				{
					PreferenceTree prefs = AppEnvironment.getTreeModel().getMainStore()
							.findShell("/");
					Shell nodeBase = prefs;
					// MathJax is set only when the options branch exists in the preferences;
					// otherwise the editor keeps its own default.
					if (prefs.exists("./Options/ViewAndEdit/")) {
						String mathjaxSetting = "Enable";
						boolean result = nodeBase.getBoolAttribute(
								"./Options/ViewAndEdit/HTML/MathExtension", 
								null, mathjaxSetting);
						
						jfxWebView.setMathJaxEnabled(result);
					}
				}

				jfxWebView.setCallbackOnReadyToEdit(new OnJfxEditReadyTask(this));
				jfxWebView.setBaseURI(baseURI);
				AppEnvironment.logDebug("#### Set baseURI="+baseURI, 1);
				jfxWebView.init(true);
				jfxWebView.loadHTML(
						initialContentPath,
						loadBaseDir
				);

				// Adding without a constraint puts the component in the BorderLayout centre, so it
				// takes the centre slot from the text pane. The else branch below does the reverse for
				// plain text nodes.
				mainpanel.add(jfxWebView);
				self.invalidate();
				jfxWebView.addFocusListener(new NoOpFocusListener());
				
				jfxWebView.addKeyListener(new EscapeForwardKeyAdapter(this));
			} else {
				// Adding a component that is already a child moves it, so this puts the editor
				// back in the centre if a text node had replaced it.
				mainpanel.add(jfxWebView);
				self.invalidate();
				onJFXHTMLEditReady();
			}
		} else {
			if(jfxWebView != null) {
				jfxWebView.setVisible(false);
			}
			// Puts the text pane back in the centre of mainpanel and shows it; the editor is only
			// hidden and stays available for the next HTML node.
			mainpanel.add(scrollPaneForNodeText);
			scrollPaneForNodeText.setVisible(true);
			txtNodeText.setVisible(true);
			self.invalidate();
		}
		
		// Checked on every target change, but the handler is registered only until
		// windowsTouchGestureHandlerInitialized becomes true.
		if (requiredInitWindowsTouchGestureHandler()) {
			initWindowsTouchGestureHandler();
		}
	}

	
	// **********************************
	//  文字列の置き換え・検索等
	// **********************************
	@Override
	public void initSubstitution() {
		// Resets the counters and both keys, then forces keep-visible and always-on-top and shows
		// the dialog for the search session.
		substitutionCursorPosition = 0;
		substitutionReplacedCount = 0;
		substitutionSearchHitCount = 0;
		substitutionSearchKey = null;
		substitutionReplaceKey = null;
		setKeepVisible(true);
		setAlwaysOnTop(true);
		setVisible(true);
	}

	@Override
	public void finishSubstitution() {
		// Gives keepVisible back the user's checkbox choice, which initSubstitution had
		// overridden, then hides the dialog.
		setKeepVisible(ckbKeepVisible.isSelected());
		setVisible(false);
	}
	
	/**
	* 確認ダイアログ
	**/
	private int _askChoice() {
		// Returns YES_OPTION, NO_OPTION or CANCEL_OPTION, or CLOSED_OPTION if the dialog is
		// closed. CLOSED_OPTION matches no case in _doSubstitution, so the search goes on and the
		// highlight stays in place.
		return JOptionPane.showConfirmDialog(this,
			srchMsg.localize(
				"置き換えますか？",
				"BtnSearch/ConfirmationDialog/Message"
			), // メッセージ
			srchMsg.localize(
				"確認",
				"BtnSearch/ConfirmationDialog/Title"
			), // タイトル
			JOptionPane.YES_NO_CANCEL_OPTION // オプション(YES_NO_CANCEL)
		);
	}

	public boolean doSubstitution() {
		// Both keys must be set; otherwise nothing is searched and false is returned. preEdit is
		// called once per run, while postEdit is called once per accepted replacement.
		if(substitutionSearchKey != null && substitutionReplaceKey != null) {
			TWMNode nodeObject = (TWMNode)targetNode.getUserObject();
			if(editCallBack != null) {
				editCallBack.preEdit(nodeObject.getViewElement());
			}
			
			// TitleAndBody falls through: the body is scanned first, then the title. The check on
			// findType after the body pass stops BodyOnly before the title.
			switch(findType) {
				case TitleAndBody:
				case BodyOnly:
					ssar.reset();
					ssar.setSearchText(substitutionSearchKey);
					ssar.setReplaceText(substitutionReplaceKey);
					{
						String sourceBuff = nodeObject.getText();
						if(sourceBuff != null) {
							ssar.setSource(sourceBuff);
							int pos = -1;
							// findNext returns the next hit position in the source, or -1 when
							// there are no more. The hit is highlighted in the pane at the same
							// position, so the pane must show the same text as the node.
							while( (pos = ssar.findNext()) != -1 ) {
								if(! this._doSubstitution(txtNodeText, pos, ssar, nodeObject, FindType.BodyOnly) ) {
									// Cancel stops the whole run at once. Replacements already
									// accepted stay applied, and no remaining hits are visited.
									return false;
								}
							}
						}
					}
					if(findType == FindType.BodyOnly) {
						break;
					}
				case TitleOnly:
					ssar.reset();
					ssar.setSearchText(substitutionSearchKey);
					ssar.setReplaceText(substitutionReplaceKey);
					{
						String sourceBuff = nodeObject.getName();
						if(sourceBuff != null) {
							ssar.setSource(sourceBuff);
							int pos = -1;
							while( (pos = ssar.findNext()) != -1 ) {
								if(! _doSubstitution(txtNodeTitle, pos, ssar, nodeObject, FindType.TitleOnly) ) {
									return false;
								}
							}
						}
					}
					break;
			}
			
			// Returns true when no hit was cancelled, including when there were no hits at all.
			return true;
		}
		
		return false;
	}
	
	private boolean _doSubstitution(TWMTextPane pane, int pos, TWMStringSearchAndReplace ssar, TWMNode nodeObject, FindType findType) {
		// Each hit is shown by moving the caret to it and highlighting as many characters as the
		// search key has.
		pane.setCaretPosition(pos);
		TWMWindowsSystemEnv.highlightText(pane, pos, substitutionSearchKey.length(), true);
		// Every hit shown is counted, whether it is replaced, skipped or cancelled.
		substitutionSearchHitCount++;
		
		int choice = this._askChoice();
		
		switch (choice) {
			case JOptionPane.YES_OPTION: { // 置き換え
				// The replacement is applied in three places: the engine's result, the visible
				// pane (same position and length) and the node, which receives the engine's whole
				// result string. Callers pass only TitleOnly or BodyOnly here, so the inner switch
				// always matches.
				ssar.replaceCurrent();
				substitutionReplacedCount++;
				
				// 置き換え部分のHighlight-reset
				TWMWindowsSystemEnv.highlightText(pane, pos, substitutionSearchKey.length(), false);

				TWMWindowsSystemEnv.replaceText(pane, pos, substitutionSearchKey.length(), substitutionReplaceKey);
				
				switch(findType) {
					case TitleOnly:
						nodeObject.setName(ssar.getResult());
						break;
					case BodyOnly:
						nodeObject.setText(ssar.getResult());
						break;
				}
				
				if(editCallBack != null) {
					editCallBack.postEdit(nodeObject.getViewElement());
				}
				
				AppEnvironment.logDebug("OK", 1);
				
				break;
			}
			case JOptionPane.NO_OPTION: { // 飛ばす
				switch(findType) {
					case TitleOnly:
						// Skip removes only the highlight; the engine moves on to the next hit on
						// the next findNext call.
						TWMWindowsSystemEnv.highlightText(txtNodeTitle, pos, substitutionSearchKey.length(), false);
						break;
					case BodyOnly:
						TWMWindowsSystemEnv.highlightText(txtNodeText, pos, substitutionSearchKey.length(), false);
						break;
				}

				AppEnvironment.logDebug("NO", 1);
				break;
			}
			case JOptionPane.CANCEL_OPTION: { // 終了
				switch(findType) {
					case TitleOnly:
						TWMWindowsSystemEnv.highlightText(txtNodeTitle, pos, substitutionSearchKey.length(), false);
						break;
					case BodyOnly:
						TWMWindowsSystemEnv.highlightText(txtNodeText, pos, substitutionSearchKey.length(), false);
						break;
				}
				AppEnvironment.logDebug("CANCEL", 1);
				// false tells doSubstitution to stop.
				return false;
			}
		}
		return true;
	}
	
	public int getHitCount() {
		return substitutionSearchHitCount;
	}
	
	public int getReplacedCount() {
		return substitutionReplacedCount;
	}
	
	public void setSearchKey(String findWord) {
		substitutionSearchKey = findWord;
	}
	
	public void setReplaceKey(String replaceWord) {
		substitutionReplaceKey = replaceWord;
	}
	
	@Override
	public boolean doSubstitution(String key, String replace) {
		setSearchKey(key);
		setReplaceKey(replace);
		return doSubstitution();
	}
	
	@Override
	public void setFindType(FindType findType) {
		this.findType = findType;
	}

	@Override
	public void setPreEditCallBack(TWMEditCallBackIntf callback) {
		editCallBack = callback;
	}
	
	public void onEscapeKeyHit() {
		AppEnvironment.logDebug("ESC", 1);
		// Hiding through setVisible(false) also sends focus back to the tree view.
		self.setVisible(false);
	}
	
	
	/**
	 * Stays at 1.0 until onJFXHTMLEditReady sets it from the DPI scale.
	 */
	private float nodeTextDefaultRatio = 1.0f;
	JSlider zoomSlider = null;
	
	/**
	*  対象ノードの情報を表示する。
	**/
	public static TWMTextAreaDialog showNodeInformationDialog(
			TWMNode n,
			Component owner) {
		StringBuilder buff = new StringBuilder();
		
		// A created or modified value of 0 means the time is unset, and its line is left out.
		Date creating = new Date(n.getCreated());
		Date lastMod = new Date(n.getLastModified());
		
		if(n.getCreated() != 0) {
			CalendarDate tmp = new CalendarDate(creating);
			buff.append(commonWords.localize("作成日時", "Created") + ": "
					+ tmp.formatDefault() + "\n");
		}
		if(n.getLastModified() != 0) {
			CalendarDate tmp = new CalendarDate(lastMod);
			buff.append(commonWords.localize("最終更新", "Modified") + ": "
					+ tmp.formatDefault() + "\n");
		}
		
		// Display TaskInfo
		TaskInfo tInfo = TaskInfo.fromNode(n);
		if(tInfo != null) {
			buff.append("[" + commonWords.localize("TaskInfo", "Node/TaskInfo") + "] ");
			// When a task is both done and pending, the two labels are joined as " : Done,
			// Pending"; when only pending, it reads " : Pending".
			if (tInfo.isDone() == true) {
				 buff.append(" : "
						 + commonWords.localize("Done", "Status/Done")
				 );
			}
			if (tInfo.isPending() == true) {
				if (tInfo.isDone()) {
					buff.append(", ");
				} else {
					buff.append(" : ");
				}
				buff.append(
						taskMsg.localize("Pending", "CheckBox/Pending")
				);
			}
			// Progress is listed only when it is above zero.
			if (tInfo.getProgressLevel() > 0) {
				buff.append(taskMsg.localize("ProgressLevel", "CheckBox/ProgressLv") 
							+ ":" + tInfo.getProgressLevel()
							+ "%\n"
				);
			}
			String value = tInfo.getPersonInCharge();
			if (value != null) {
				buff.append(taskMsg.localize("Person In Charge", "Label/PersonInCharge")
						+ ":" + value + "\n"
				);
			}
			value = tInfo.getMemo();
			if (value != null) {
				buff.append("["
						+ taskMsg.localize("Memo", "Label/Memo")
						+ "] :\n" + value + "\n"
				);
			}
		}
		
		// Show path to parent node.
		buff.append("\n" + commonWords.localize("Path", "Node/NodeInfo/Path")
				+ ": [" + DataDirNode.getNodePath(n) + "]");
		
		buff.append("\n" + commonWords.localize("Id", "Node/NodeInfo/Id") 
				+ ": [" + n.getId() + "]");
		
		// Show content-type.
		buff.append("\n" + commonWords.localize("ContentType", "Node/NodeInfo/ContentType") + ": ");
		buff.append(n.getContentType());
		buff.append("\n\n");
		
		boolean isVirtual = false;
		// For virtual nodes, attributes from the "System.UI.VirtualNode" group are appended below
		// a separator line: link details for a virtual root, then the original id and location for
		// any virtual node.
		if ((isVirtual = DataDirNode.isVirtualNode(n)) == true) {
			buff.append("--------------------\n");
			
			boolean isVirtualRootContainer = DataDirNode.isVirtualRoot(n);
			buff.append(
				commonWords.localize("Virtual Branch Root", "Node/NodeInfo/VMM/VirtualRoot")
				+ ": "
			);

			if (isVirtualRootContainer) {
				buff.append(commonWords.localize("Yes", "Status/Yes")+ "\n");
			
				String locationOfOriginalMap = n.getAttribute(
					"System.UI.VirtualNode",
					"LinkedOriginalPath"
				);
				
				buff.append(
					commonWords.localize("Location of linked real map", 
						"Node/NodeInfo/VMM/VirtualRoot/LocationOfLinkedRealMap")
				);
				
				buff.append(": ");
				buff.append(
					"[" + locationOfOriginalMap + "]\n"
				);
				
				
				String prevLastModOfOriginalMap = n.getAttribute(
					"System.UI.VirtualNode",
					"MapLastModified"
				);
				
				// A parsed value of 0 leaves out the linked map's last-modified line.
				long lastModMillis = CharTypes.parseLong(prevLastModOfOriginalMap);
				if (lastModMillis != 0) {
					buff.append(
						commonWords.localize("Last modified of linked real map", 
							"Node/NodeInfo/VMM/VirtualRoot/LastModifiedOfLinkedRealMap")
					);
					buff.append(": ");
					buff.append(
						CharTypes.formatDate(new Date(lastModMillis)) + "\n"
					);
				}
			} else {
				buff.append(commonWords.localize("No", "Status/No")+ "\n");
			}
			
			String originalNodeId = n.getAttribute(
				"System.UI.VirtualNode",
				"OrgNodeId"
			);
			
			buff.append(
				commonWords.localize("Original Id", "Node/NodeInfo/VMM/VirtualNode/OriginalId")
			);
			
			buff.append(": [" + originalNodeId + "]\n");

			
			String locationOfOriginalNodeId = n.getAttribute(
				"System.UI.VirtualNode",
				"LinkToOrgNode"
			);
			
			buff.append(
				commonWords.localize("Location of real node", 
					"Node/NodeInfo/VMM/VirtualNode/LocationOfRealNode")
			);
			
			buff.append(
				": [" + locationOfOriginalNodeId + "]\n"
			);
		}
		
		TWMTextAreaDialog nodeinfoDialog = new TWMTextAreaDialog();
		nodeinfoDialog.setTitle(commonWords.localize("Node Information",
				"Node/NodeInfo"));
		nodeinfoDialog.setText(buff.toString());
		nodeinfoDialog.setAlwaysOnTop(true);
		float ratio = AppEnvironment.getDpiScale();
		// The size is 400 by 200 scaled by DPI, so scale 1.5 gives 600 by 300; the dialog is then
		// centred on owner. It is shown before it is returned.
		nodeinfoDialog.setBounds(0, 0, (int)(400.0f * ratio), (int)(200.0f * ratio));
		nodeinfoDialog.setLocationRelativeTo(owner);
		nodeinfoDialog.setEditable(false);
		nodeinfoDialog.setVisible(true);
		
		return nodeinfoDialog;
	}
	
	// 詳細Dialog
	//-------------------------------------
	
	/**
	 * Edit-Dialog に Windows Touch Gesture を初期登録するかだけを
	 * 判定する。
	 * 
	 * @return true: 初期登録要件が存在する。false: 要件は不足している。
	 */
	protected boolean requiredInitWindowsTouchGestureHandler() {
		// Returns true only when the system supports touch gestures and this dialog has not
		// registered a handler yet.
		if (TWMWindowsSystemEnv.isWmtgSupported()
			&& windowsTouchGestureHandlerInitialized == false
		) {
			return true;
		}
		
		return false;

	}

	/**
	 * windows環境において、マウスの各種Gesture-Touch を登録する
	 */
	protected synchronized void initWindowsTouchGestureHandler() {
		if (TWMWindowsSystemEnv.isWmtgSupported()) {
			AppEnvironment.logDebug(
					"START: Initialaize for Windows Touch Gesture Handler.", 1);
			
			// Add Touch Gesture Listener to native-windows
			AppEnvironment.logDebug("Register Touch Gesture Listener for Windows.", 1);
			// Runs later on the event thread. If no native window handle is available it stops
			// without setting the flag, so the next setTargetNode tries again.
			SwingUtilities.invokeLater(
				() -> {
					final Pointer p;
					if ((p = TWMWindowsSystemEnv.getNativeHandle(this)) ==
							 null) {
						AppEnvironment.logDebug(
							"Abort. Can't get target window's handle. ", 1);
						return;
					}

					final HWND hwnd = new HWND(p);
	
					// Win32 Mouse-wheel listener.
					final TWMWin32MouseWheelHandler mouseWheelListener
							 = new TWMWin32MouseWheelHandler();
					
					// Treat pinch gestures as zoom.
					mouseWheelListener.overridePintchAsZoom(true);

					// Each zoom event moves the slider by one step, which is a tenth of the
					// default ratio; pinch gestures are handled as zoom here.
					mouseWheelListener.setZoomListener((isZoomIn) -> {
						SwingUtilities.invokeLater(() -> {
							int value = this.zoomSlider.getValue();
							this.zoomSlider.setValue(value + (isZoomIn ? 1
									 : -1));
						});
						
						// 常にtrue を返却する
						return true;
					}, 1);

					// Keeps the object returned by the native listener setup for as long as the
					// dialog exists.
					this.keptWinProc = mouseWheelListener
							.setAndStartNewMouseWheelListener(hwnd);
					
					windowsTouchGestureHandlerInitialized = true;
					AppEnvironment.logDebug(
						"OK: Initialaize for Windows Touch Gesture Handler.", 1);
				}
			);
		}
	}

	protected Object keptWinProc = null;
	
	protected boolean windowsTouchGestureHandlerInitialized = false;

	/**
	 * JTextPane subclass whose constructor takes the owning view and does nothing with it.
	 */
	public static class TWMTextPane extends JTextPane {
		private static final long serialVersionUID = -4062400195465495744L;
		
		public TWMTextPane(TWMNodeDetailView view) {
			
		}
	}
}
