/*
 * Shows one graph node's title and body in a read-only dialog. Plain bodies go in a text area, and
 * HTML bodies go in a JavaFX HTML pane that is created once and reused. loadNode picks the view
 * for each node; setVisible queues focus to that view; showDialog and hideDialog manage the
 * keep-visible state. confirm runs an interactive search and replace over the node's body and
 * title and writes accepted changes back into the node. Package-private fields are shared with the
 * helper listener and task classes that hold this dialog.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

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

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.license.LicenseUtil;
import jp.or.solnonia.common.core.path.PathUtil;
import jp.or.solnonia.common.fileopen.timeline.CalendarDate;
import jp.or.solnonia.common.ui.config.ConfigNode;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.ConfirmDialog;
import jp.or.solnonia.common.ui.model.EditHandle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TextAreaDialog;
import jp.or.solnonia.common.util.TextReplacer;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.Reminder;
import jp.or.solnonia.common.util.search.SearchMode;
import jp.or.solnonia.common.util.search.node.MapNode;

public class NodeDetailDialog extends JDialog implements ConfirmDialog
{

	private static final long serialVersionUID = -3396062488799236707L;

	private static MessageBundle detailBundle = Logger.getLanguageManager().getCurrentLanguage().getBundle("/Main/Desktop/MenuBar/Nodes/ShowDetail/Dialogs/DetailDialog");
	private static MessageBundle searchBundle = Logger.getLanguageManager().getCurrentLanguage().getBundle("/Main/Desktop/MenuBar/Edit/Search/Dialogs/SearchDialog");
	private static MessageBundle wordsBundle = Logger.getLanguageManager().getCurrentLanguage().getBundle("/Common/Words");
	private static MessageBundle taskBundle = Logger.getLanguageManager().getCurrentLanguage().getBundle("/Main/Desktop/MenuBar/Edit/EditTask/Dialogs/TaskEditDialog");
	/**
	 * Plain-text body view; showJfxView also passes the body through it on the way to the HTML
	 * pane.
	 */
	EditorTextArea bodyEditor = null;
	/**
	 * Base point size of the plain body; ZoomSliderListener scales it by the slider value / 10.
	 */
	int fontSize = 18;
	/**
	 * Multiplier for the HTML pane's zoom, set in showJfxView from the global scale factor.
	 */
	private float baseFontScale = 1.0F;

	JSlider zoomSlider = null;
	private EditorTextArea titleEditor;
	private EditorTextArea unusedEditor = null;
	private JCheckBox keepVisibleBox = null;
	Point mousePosition = null;
	Point anchorPoint = null;
	/**
	 * Read by isKeepVisible; set by showDialog, hideDialog and the check box listener.
	 */
	boolean keepVisible = false;
	GraphNode node = null;
	private TextReplacer replacer = new TextReplacer();

	private int searchState = -1;
	private String searchText = null;
	private String replaceText = null;
	private int titleCursor = -1;
	private int bodyCursor = -1;

	/**
	 * Selects which fields confirm searches; the title only by default.
	 */
	private SearchMode searchMode = SearchMode.TitleOnly;

	/**
	 * Optional; told before confirm edits and after each accepted replacement.
	 */
	private EditHandle editHandle = null;
	private JPanel contentPanel = null;
	/**
	 * Created on the first HTML node and reused for later ones; null until then.
	 */
	TWMJFXHTMLEditorPane jfxEditor = null;
	private TreeViewPanel treeView = null;
	boolean pendingFocus = false;
	private boolean disposed = false;
	NodeDetailDialog self = this;
	JScrollPane bodyScroll = null;
	/**
	 * True from creating the HTML pane until showJfxView runs; while it is set, loadNode ignores
	 * calls.
	 */
	private boolean jfxBusy = false;

	public final void setTreeView(TreeViewPanel treeView)
	{
		this.treeView = treeView;
	}

	public NodeDetailDialog()
	{
		initComponents();
	}

	/**
	 * Records where the pointer sits inside the dialog after each move; getMousePosition yields
	 * null when the pointer is outside, and the old value is then kept.
	 */
	@Override
	public void setLocation(int x, int y)
	{
		super.setLocation(x, y);
		// self is still null while the JDialog constructor runs, because field initialisers run
		// after super(), so this guard covers any call made then.
		if (self != null && self.getMousePosition() != null)
		{
			mousePosition = new Point(self.getMousePosition());
		}
	}

	@Override
	public void setVisible(boolean visible)
	{
		pendingFocus = false;
		self.setFocusable(true);

		if (visible)
		{
			boolean isHtml = NodeEditDialog.isHtmlNode(node);
			if (isHtml)
			{
				// Focus is requested through invokeLater, so it runs on the event thread after
				// this method, including super.setVisible, has returned; the HTML pane or the text
				// view gets it according to the node's type.
				SwingUtilities.invokeLater(new FocusEditorTask(this));
			}
			else
			{
				SwingUtilities.invokeLater(new FocusTextViewTask(this));
			}
		}
		else
		{
			if (treeView != null)
			{
				treeView.requestFocusInWindow();
			}
		}
		super.setVisible(visible);
	}

	private void initComponents()
	{
		// Disabling traversal keys lets Tab reach the key listeners as ordinary key events instead
		// of moving focus.
		setFocusTraversalKeysEnabled(false);
		addComponentListener(new DialogComponentListener(this));

		// The window is undecorated only when translucency is supported and debug mode is off;
		// debug mode keeps the title bar, which loadNode fills with the node title.
		boolean useUnDecoratedMode = DrawingUtils.isTranslucencySupported() && !Logger.isDebugMode();
		if (useUnDecoratedMode)
		{
			setUndecorated(true);
		}
		else
		{
			setUndecorated(false);
		}

		this.setIconImage(DrawingUtils.getLogoImage());

		addWindowFocusListener(new DialogWindowFocusListener(this));
		addKeyListener(new DialogKeyListener(this));

		getContentPane().setLayout(new BorderLayout(0, 0));

		getContentPane().addKeyListener(new ContentPaneKeyListener(this));
		self.addKeyListener(new SelfKeyListener(this));
		self.setFocusTraversalKeysEnabled(false);

		contentPanel = new JPanel();
		getContentPane().add(contentPanel);
		contentPanel.setLayout(new BorderLayout(0, 0));

		contentPanel.addKeyListener(new ContentPanelKeyListener(this));

		titleEditor = new EditorTextArea(this);
		titleEditor.addMouseMotionListener(new TitleMouseMotionListener(this));
		titleEditor.setBackground(new Color(255, 255, 204));
		titleEditor.setFont(new Font("MS UI Gothic", Font.BOLD, 20));
		titleEditor.setEditable(false);
		contentPanel.add(titleEditor, BorderLayout.NORTH);

		// Set font
		bodyEditor = new EditorTextArea(this);
		bodyEditor.setFont(new Font("SansSerif", Font.PLAIN, fontSize));

		// Make read-only
		bodyEditor.setEditable(false);

		bodyEditor.setBackground(Color.WHITE);
		bodyEditor.addKeyListener(new BodyEditorKeyListener(this));
		// The scroll pane and, for HTML nodes, the HTML pane are both added to contentPanel's
		// centre; loadNode re-adds whichever one should be laid out and toggles visibility.
		bodyScroll = new JScrollPane(bodyEditor);
		contentPanel.add(bodyScroll);
		bodyScroll.setViewportBorder(new LineBorder(new Color(0, 0, 0)));

		bodyScroll.addKeyListener(new BodyScrollKeyListener(this));

		// South pane

		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.SOUTH);

		if (detailBundle == null)
		{
			keepVisibleBox = new JCheckBox("表示したままにする");
		}
		else
		{
			keepVisibleBox = new JCheckBox(detailBundle.getString("Keep Visible", "ckbKeepThisVisible"));
		}
		keepVisibleBox.setHorizontalAlignment(SwingConstants.LEFT);
		keepVisibleBox.addChangeListener(new KeepVisibleListener(this));

		JLabel label = new JLabel("");
		label.setAlignmentX(Component.RIGHT_ALIGNMENT);
		// The icon-only label in the bottom-right corner acts as a resize grip through these mouse
		// listeners.
		label.addMouseListener(new ResizeMouseListener(this));
		label.addMouseMotionListener(new ResizeMouseMotionListener(this));
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setIcon(new ImageIcon(NodeDetailDialog.class.getResource("/jp/or/solnonia/common/resources/icons/resize16.png")));

		JButton button = new JButton(wordsBundle.getString("Node Information", "Node/NodeInfo"));
		button.addActionListener(new NodeInfoButtonListener(this));

		panel.setLayout(new BorderLayout(0, 0));

		Box horizontalBox = Box.createHorizontalBox();
		panel.add(horizontalBox, BorderLayout.WEST);
		horizontalBox.add(keepVisibleBox);

		horizontalBox.add(button);

		horizontalBox.add(Box.createHorizontalStrut(20));

		zoomSlider = new JSlider();
		// Value 10 means 100%: both body views divide the slider value by 10, so the default 0 to
		// 100 range spans 0 to 10 times.
		zoomSlider.setValue(10);
		zoomSlider.addChangeListener(new ZoomSliderListener(this));

		JLabel label_1 = new JLabel("-");
		label_1.setFont(new Font("MS UI Gothic", Font.BOLD, 18));
		horizontalBox.add(label_1);
		horizontalBox.add(zoomSlider);
		JLabel label_2 = new JLabel("+");
		label_2.setFont(new Font("MS UI Gothic", Font.BOLD, 18));
		horizontalBox.add(label_2);

		panel.add(label, BorderLayout.EAST);

		this.setSize(550, 300);
		this.invalidate();
	}

	/**
	 * Zoom is baseFontScale × slider / 10; e.g. a scale factor of 1.0 makes baseFontScale 0.85,
	 * and slider 20 then gives 1.7. jfxEditor must already exist.
	 */
	public final void applyZoom()
	{
		float zoom = baseFontScale * zoomSlider.getValue() / 10F;
		jfxEditor.setWebViewZoom(zoom);
	}

	public NodeDetailDialog(Window owner)
	{
		super(owner);
		initComponents();
	}

	public final boolean isKeepVisible()
	{
		return this.keepVisible;
	}

	public final GraphNode getNode()
	{
		return this.node;
	}

	/**
	 * Swaps the plain view for the HTML pane and loads the node's body into it, passing the text
	 * through bodyEditor first. loadNode calls it when the pane already exists; it ends the busy
	 * state and queues focus on the pane.
	 */
	public final void showJfxView()
	{
		bodyScroll.setVisible(false);
		self.invalidate();

		jfxEditor.setVisible(true);
		MapNode mapNode = (MapNode) node.getMapNode();
		if (mapNode != null)
		{
			self.bodyEditor.setText(mapNode.getBody());
			jfxEditor.setEditContent(self.bodyEditor.getText());

			// テキストビューのベースフォントの倍率に
			//ダイアログ設定の基本倍率0.85＝85%をかけて基本倍率とする
			baseFontScale = Logger.getScaleFactor() * 0.85F;
			applyZoom();
			Logger.log("Set node-content.", 1);
		}
		// Cleared even when there is no map node, so loadNode never stays blocked after this runs.
		jfxBusy = false;
		SwingUtilities.invokeLater(new FocusJfxViewTask(this));
	}

	/**
	 * Resolves the graph node behind a map node and loads it, under the same lock as loadNode.
	 */
	@Override
	public final synchronized void setNodeFromMap(MapNode mapNode)
	{
		GraphNode gnode = (GraphNode) mapNode.getGraphNode();
		loadNode(gnode);
	}

	/**
	 * Sets the title, fills the plain editor with the body, then either brings up the HTML pane or
	 * restores the plain view. Calls are dropped, not queued, while the HTML pane is being
	 * created; a null node is ignored and the current node stays.
	 */
	public final synchronized void loadNode(GraphNode gNode)
	{
		if (jfxBusy)
		{
			Logger.log("Already jfx-process is runnning. ignored.", 1);
			return;
		}
		if (gNode == null)
		{
			return;
		}
		this.node = gNode;
		MapNode mapNode = (MapNode) node.getMapNode();

		// Title
		String title = mapNode.getTitle();
		NodeDetailDialog dialog = self;
		dialog.titleEditor.setText(title);

		// In debug mode the window keeps its decoration, so the node title also goes to the title
		// bar.
		if (Logger.isDebugMode())
		{
			if (dialog.node != null)
			{
				MapNode mnode = (MapNode) dialog.node.getMapNode();
				String itle = mnode.getTitle();
				dialog.setTitle(itle);
			}
		}

		// Body

		// Set text to Text-plain-edit-panel
		String body = mapNode.getBody();
		if (body == null)
		{
			body = "";
		}
		boolean isHtml = NodeEditDialog.isHtmlNode(node);
		String bodyText = body;

		NodeDetailDialog dialog2 = self;
		dialog2.bodyScroll.setAutoscrolls(true);
		dialog2.bodyEditor.setText(bodyText);
		dialog2.bodyEditor.setCaretPosition(0);

		if (isHtml)
		{
			// HTML nodes need treeView set through setTreeView; its bound file path gives the base
			// URI for relative links, and the default base is used when that yields an empty
			// string.
			TreeViewPanel tp = treeView;
			String baseUri = PathUtil.toBaseUri(tp.bindedFilePath);
			String ajaxLibPath = TWMJFXHTMLEditorPane.getSystemAjaxLibPath();
			String htmlUrl = ajaxLibPath + "/treeviews/" + Logger.getResourceFileName("htmlview.html");

			if (baseUri.equals(""))
			{
				baseUri = PathUtil.getDefaultBaseUri();
			}
			String htmlBase = baseUri;

			bodyScroll.setVisible(false);
			// First HTML node: create the pane, mark it busy, configure it and start loading the
			// page. The body is not filled in this branch, and jfxBusy stays true until
			// showJfxView runs.
			if (jfxEditor == null)
			{
				jfxBusy = true;
				jfxEditor = new TWMJFXHTMLEditorPane();

				ConfigNode prefs = Logger.getSettingsManager().getRootNode().getNode("/");
				Shell shell = prefs;
				// MathJax is set from settings only when the options node exists; otherwise the
				// pane keeps its own default.
				if (prefs.hasNode("./Options/ViewAndEdit/"))
				{
					String enable = "Enable";
					String mathPath = "./Options/ViewAndEdit/HTML/MathExtension";
					ConfigNode prefsCast = (ConfigNode) shell;
					boolean mathEnabled = shell.getBoolean(mathPath, null, enable);
					jfxEditor.setMathJaxEnabled(mathEnabled);
				}

				jfxEditor.setCallbackOnReadyToEdit(new ReadyToEditCallback(this));

				jfxEditor.setBaseURI(baseUri);
				Logger.log("#### Set baseURI=" + baseUri, 1);
				jfxEditor.init(true);
				jfxEditor.loadHTML(htmlUrl, htmlBase);

				this.contentPanel.add(jfxEditor);
				self.invalidate();

				jfxEditor.addFocusListener(new JfxFocusListener(this));

				jfxEditor.addKeyListener(new JfxKeyListener(this));
			}
			else
			{
				this.contentPanel.add(jfxEditor);
				self.invalidate();
				showJfxView();
			}
		}
		else
		{
			// Plain node: hide any HTML pane and put the scroll pane back as the centre component.
			if (jfxEditor != null)
			{
				jfxEditor.setVisible(false);
			}
			this.contentPanel.add(bodyScroll);
			bodyScroll.setVisible(true);
			bodyEditor.setVisible(true);
			self.invalidate();
		}

	}

	/**
	 * Resets search progress and forces keepVisible to true with always-on-top before showing,
	 * whatever the check box says; hideDialog later takes keepVisible back from the box.
	 */
	@Override
	public final void showDialog()
	{
		this.searchState = 0; // initialized
		this.bodyCursor = 0;
		this.titleCursor = 0;
		this.searchText = null;
		this.replaceText = null;

		boolean keep = true;
		NodeDetailDialog dialog = self;
		dialog.keepVisible = keep;

		setAlwaysOnTop(true);
		setVisible(true);
	}

	@Override
	public final void hideDialog()
	{
		boolean selected = this.keepVisibleBox.isSelected();

		NodeDetailDialog dialog = self;
		dialog.keepVisible = selected;

		setVisible(false);
	}

	/**
	 * Returns YES_OPTION, NO_OPTION or CANCEL_OPTION, or CLOSED_OPTION when the prompt is closed.
	 */
	private int confirmReplace()
	{
		int result = JOptionPane.showConfirmDialog(this, searchBundle.getString("置き換えますか？", "BtnSearch/ConfirmationDialog/Message"), searchBundle.getString("確認", "BtnSearch/ConfirmationDialog/Title"),
				JOptionPane.YES_NO_CANCEL_OPTION);
		return result;
	}

	/**
	 * Handles one match: highlights it at caretPosititon in the given editor and asks the user.
	 * Yes replaces it in the replacer, in the editor and in the node field chosen by targetMode,
	 * then notifies editHandle; No and Cancel only clear the highlight. Returns false only on
	 * Cancel, which stops confirm; a closed prompt matches no case, keeps the highlight and
	 * continues.
	 */
	private boolean replaceInEditor(EditorTextArea editor, int caretPosititon, TextReplacer replacer, MapNode mapNode, SearchMode targetMode)
	{
		editor.setCaretPosition(caretPosititon);

		int length = this.searchText.length();
		boolean select = true;
		LicenseUtil.highlightText(editor, caretPosititon, length, select);

		int choice = confirmReplace();
		switch (choice)
		{
			case JOptionPane.YES_OPTION:
				// replace must run before getResult, so the node receives the text with this match
				// replaced.
				replacer.replace(); // Replace text in replacer object
				length = this.searchText.length();
				select = false;
				LicenseUtil.highlightText(editor, caretPosititon, length, select); // Select cleared.

				length = this.searchText.length();
				// The editor text is changed in place at the same offset, separately from the
				// node's stored text.
				LicenseUtil.replaceText(editor, caretPosititon, length, this.replaceText);

				switch (targetMode)
				{
					case BodyOnly:
						mapNode.setBody(replacer.getResult());
						break;
					case TitleOnly:
						mapNode.setTitle(replacer.getResult());
						break;
					default:
						break;
				}

				if (editHandle != null)
				{
					editHandle.afterEdit((GraphNode) mapNode.getGraphNode());
				}
				Logger.log("OK", 1);
				break;
			case JOptionPane.NO_OPTION:
				switch (targetMode)
				{
					case TitleOnly:
						length = this.searchText.length();
						select = false;
						LicenseUtil.highlightText(this.titleEditor, caretPosititon, length, select);
						break;
					case BodyOnly:
						length = this.searchText.length();
						select = false;
						LicenseUtil.highlightText(this.bodyEditor, caretPosititon, length, select);
						break;
					default:
						break;
				}
				Logger.log("NO", 1);
				break;
			case JOptionPane.CANCEL_OPTION:
				switch (targetMode)
				{
					case TitleOnly:
						length = this.searchText.length();
						select = false;
						LicenseUtil.highlightText(this.titleEditor, caretPosititon, length, select);
						break;
					case BodyOnly:
						length = this.searchText.length();
						select = false;
						LicenseUtil.highlightText(this.bodyEditor, caretPosititon, length, select);
						break;
					default:
						break;
				}
				Logger.log("CANCEL", 1);
				return false;
		}
		return true;
	}

	/**
	 * Runs an interactive replace over the loaded node and returns false if either text is null or
	 * the user cancels, true otherwise. editHandle.beforeEdit is called once, before any match is
	 * visited. BodyOnly searches the body and TitleOnly the title; TitleAndBody searches the body,
	 * then falls through to the title.
	 */
	@Override
	public final boolean confirm(String searchText, String replaceText)
	{
		this.searchText = searchText;
		this.replaceText = replaceText;

		if (this.searchText == null || this.replaceText == null)
		{
			return false;
		}

		MapNode mapNode = (MapNode) this.node.getMapNode();

		if (this.editHandle != null)
		{
			this.editHandle.beforeEdit((GraphNode) mapNode.getGraphNode());
		}
		switch (searchMode)
		{
			case BodyOnly:
			case TitleAndBody:
			{
				// Set-up replacer
				replacer.reset();
				replacer.setSearchText(this.searchText);
				replacer.setReplaceText(this.replaceText);

				String body = mapNode.getBody();
				if (body != null)
				{
					replacer.setSource(body);
					int caretPosititon = -1;
					// findNext yields successive match offsets in the source until -1; each offset
					// doubles as the caret position in the editor, whose text was loaded from the
					// same field.
					while ((caretPosititon = replacer.findNext()) != -1)
					{
						if (!this.replaceInEditor(this.bodyEditor, caretPosititon, replacer, mapNode, SearchMode.BodyOnly))
						{
							return false;
						}
					}
				}
				// TitleAndBody continues into the title case below.
				if (searchMode == SearchMode.BodyOnly)
				{
					break;
				}
			}
			case TitleOnly:
			{
				// Set-up replacer
				replacer.reset();
				replacer.setSearchText(this.searchText);
				replacer.setReplaceText(this.replaceText);

				String title = mapNode.getTitle();
				if (title != null)
				{
					replacer.setSource(title);
					int caretPosititon = -1;
					while ((caretPosititon = replacer.findNext()) != -1)
					{
						if (!this.replaceInEditor(this.titleEditor, caretPosititon, replacer, mapNode, SearchMode.TitleOnly))
						{
							return false;
						}
					}
				}
			}
			default:
				break;
		}
		return true;
	}

	@Override
	public final void setSearchMode(SearchMode searchMode)
	{
		this.searchMode = searchMode;
	}

	@Override
	public final void setEditHandle(EditHandle editHandle)
	{
		this.editHandle = editHandle;
	}

	/**
	 * Hides through setVisible, so focus returns to the tree view; unlike hideDialog, it leaves
	 * keepVisible unchanged.
	 */
	public final void closeByEscape()
	{
		Logger.log("ESC", 1);
		self.setVisible(false);
	}

	/**
	 * Builds a text summary of a node, shows it in a new always-on-top text dialog centred on
	 * owner and returns that dialog. The lines run in order: creation and modification dates, task
	 * details when the node has a reminder, then path, id and content type, and for virtual nodes
	 * the linked-map details.
	 */
	public static TextAreaDialog showNodeInfo(MapNode mapNode, Component owner)
	{
		StringBuilder sb = new StringBuilder();
		Date createdDate = mapNode.getCreatedDate();
		Date lastModDate = mapNode.getModifiedDate();
		if (mapNode.getCreatedTime() != 0)
		{
			CalendarDate calendar = new CalendarDate(createdDate);
			sb.append(wordsBundle.getString("作成日時", "Created") + ": " + calendar.toDisplayString() + "\n");
		}
		if (mapNode.getModifiedTime() != 0)
		{
			CalendarDate calendar = new CalendarDate(lastModDate);
			sb.append(wordsBundle.getString("最終更新", "Modified") + ": " + calendar.toDisplayString() + "\n");
		}
		Reminder reminder = Reminder.fromNode(mapNode);

		if (reminder != null)
		{
			sb.append("[" + wordsBundle.getString("TaskInfo", "Node/TaskInfo") + "] ");
			if (reminder.isDone())
			{
				sb.append(" : " + wordsBundle.getString("Done", "Status/Done"));
			}
			// Pending is joined to Done with a comma, or follows " : " when the task is not done;
			// with both set the line reads " : Done, Pending" in the localized words.
			if (reminder.isPending())
			{
				if (reminder.isDone())
				{
					sb.append(", ");
				}
				else
				{
					sb.append(" : ");
				}
				sb.append(taskBundle.getString("Pending", "CheckBox/Pending"));
			}
			if (reminder.getProgressLevel() > 0)
			{
				sb.append(taskBundle.getString("ProgressLevel", "CheckBox/ProgressLv") + ":" + reminder.getProgressLevel() + "%\n");
			}
			String personInCharge = reminder.getPersonInCharge();
			if (personInCharge != null)
			{
				sb.append(taskBundle.getString("Person In Charge", "Label/PersonInCharge") + ":" + personInCharge + "\n");
			}
			String memo = reminder.getMemo();
			if (memo != null)
			{
				sb.append("[" + taskBundle.getString("Memo", "Label/Memo") + "] :\n" + memo + "\n");
			}
		}
		sb.append("\n" + wordsBundle.getString("Path", "Node/NodeInfo/Path") + ": [" + DataModelTree.getPath(mapNode) + "]");
		sb.append("\n" + wordsBundle.getString("Id", "Node/NodeInfo/Id") + ": [" + mapNode.getId() + "]");
		sb.append("\n" + wordsBundle.getString("ContentType", "Node/NodeInfo/ContentType") + ": ");
		sb.append(mapNode.getContentType());
		sb.append("\n\n");

		boolean isVMM = DataModelTree.isVirtualNode(mapNode);
		if (isVMM)
		{
			// Virtual-Map関連の情報参照
			sb.append("--------------------\n");

			boolean isVmRoot = DataModelTree.isVirtualRoot(mapNode);
			sb.append(wordsBundle.getString("Virtual Branch Root", "Node/NodeInfo/VMM/VirtualRoot") + ": ");
			if (isVmRoot)
			{
				sb.append(wordsBundle.getString("Yes", "Status/Yes") + "\n");
				String val = mapNode.getAttribute("System.UI.VirtualNode", "LinkedOriginalPath");

				sb.append(wordsBundle.getString("Location of linked real map", "Node/NodeInfo/VMM/VirtualRoot/LocationOfLinkedRealMap"));
				sb.append(": ");
				sb.append("[" + val + "]\n");

				val = mapNode.getAttribute("System.UI.VirtualNode", "MapLastModified");
				// A parsed time of 0 leaves the real map's last-modified line out.
				long tVal = TextUtils.toTime(val);
				if (tVal != 0)
				{
					sb.append(wordsBundle.getString("Last modified of linked real map", "Node/NodeInfo/VMM/VirtualRoot/LastModifiedOfLinkedRealMap"));
					sb.append(": ");
					sb.append(TextUtils.formatDate(new Date(tVal)) + "\n");
				}

			}
			else
			{
				sb.append(wordsBundle.getString("No", "Status/No") + "\n");
			}
			String val = mapNode.getAttribute("System.UI.VirtualNode", "OrgNodeId");
			sb.append(wordsBundle.getString("Original Id", "Node/NodeInfo/VMM/VirtualNode/OriginalId"));
			sb.append(": [" + val + "]\n");

			val = mapNode.getAttribute("System.UI.VirtualNode", "LinkToOrgNode");
			sb.append(wordsBundle.getString("Location of real node", "Node/NodeInfo/VMM/VirtualNode/LocationOfRealNode"));
			sb.append(": [" + val + "]\n");
		}
		TextAreaDialog dialog = new TextAreaDialog();
		dialog.setTitle(wordsBundle.getString("Node Information", "Node/NodeInfo"));
		dialog.showText(sb.toString());
		dialog.setAlwaysOnTop(true);
		float scale = Logger.getScaleFactor();
		// The size follows the global scale; e.g. scale 1.5 gives 600 × 300.
		dialog.setBounds(0, 0, (int) (400f * scale), (int) (200f * scale));

		dialog.setLocationRelativeTo(owner);
		dialog.hideCopyButton(false);
		dialog.setVisible(true);
		return dialog;
	}
}
