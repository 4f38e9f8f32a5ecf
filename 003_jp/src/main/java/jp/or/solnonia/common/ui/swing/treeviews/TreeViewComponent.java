/*
 * Hosts an interactive node map in a Swing panel and routes all user interaction through one
 * shared MapController, which lays out, scrolls and paints the node views. Pointer hits arrive in
 * setHoverNodeInfo, which updates the status bar, the hover highlight, the attached popup menu and
 * a fading mini tool box. Arrow-key style navigation goes through moveFocus, and scrolling goes
 * through centerOn, adjustLocation and ensureVisible, all of which rewrite mapController.offset
 * and read the controller's selection, currentNode and savedNode. Because almost every method
 * dereferences mapController, initializeComponent must have run first; stopIntervalWorker tears
 * the controller down and sets it to null. Each new selection is recorded in a bounded history
 * that historyBack and historyForward walk.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.plaf.FontUIResource;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.gantt.ChartModel;
import jp.or.solnonia.common.gantt.TimeScale;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.file.FileWatcher;
import jp.or.solnonia.common.link.scan.FileLinkScanner;
import jp.or.solnonia.common.exceptions.SeedException;
import jp.or.solnonia.common.ui.ArrowInfo;
import jp.or.solnonia.common.ui.UnfilteredNodeSearcher;
import jp.or.solnonia.common.ui.ViewContext;
import jp.or.solnonia.common.ui.ZoomAnimator;
import jp.or.solnonia.common.ui.map.MapController;
import jp.or.solnonia.common.ui.model.ConfigFile;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.EditorModeProvider;
import jp.or.solnonia.common.ui.model.HitPart;
import jp.or.solnonia.common.ui.model.MapLock;
import jp.or.solnonia.common.ui.model.NodeCallbacks;
import jp.or.solnonia.common.ui.model.TextInputProvider;
import jp.or.solnonia.common.ui.resources.ResourceNode;
import jp.or.solnonia.common.ui.style.EditorMode;
import jp.or.solnonia.common.ui.style.FillStyle;
import jp.or.solnonia.common.ui.style.StyleLevel;
import jp.or.solnonia.common.ui.swing.events.TreeViewListener;
import jp.or.solnonia.common.ui.swing.laf.LookAndFeelSupport;
import jp.or.solnonia.common.ui.swing.menus.PopupMenuFactory;
import jp.or.solnonia.common.ui.swing.nodeedit.EditorModeChecker;
import jp.or.solnonia.common.ui.swing.nodeedit.FileLinkDialog;
import jp.or.solnonia.common.ui.swing.nodeedit.NameEditor;
import jp.or.solnonia.common.ui.swing.nodeedit.NodeDetailDialog;
import jp.or.solnonia.common.ui.swing.nodeedit.NodeLinkDialog;
import jp.or.solnonia.common.ui.swing.nodeedit.NodeStyleDialog;
import jp.or.solnonia.common.ui.swing.nodeedit.QuickEditDialog;
import jp.or.solnonia.common.ui.swing.nodeedit.ToolPanel;
import jp.or.solnonia.common.ui.swing.support.ActionMenuManager;
import jp.or.solnonia.common.ui.swing.support.ActionMenuRegistry;
import jp.or.solnonia.common.ui.swing.support.ActionStates;
import jp.or.solnonia.common.ui.swing.support.DialogHelper;
import jp.or.solnonia.common.ui.swing.actions.WindowStyle;
import jp.or.solnonia.common.ui.swing.actions.timer.OpacityFader;
import jp.or.solnonia.common.ui.swing.actions.timer.TaskScheduler;
import jp.or.solnonia.common.ui.swing.actions.timer.tasks.AutoScrollTask;
import jp.or.solnonia.common.ui.swing.actions.timer.tasks.ExternalLinkCheckTask;
import jp.or.solnonia.common.ui.swing.actions.timer.tasks.ScrollAnimationTask;
import jp.or.solnonia.common.ui.swing.transfer.NodeTransferHandler;
import jp.or.solnonia.common.ui.swing.treeviews.chart.ChartPanel;
import jp.or.solnonia.common.ui.swing.treeviews.chart.SearchDialogHolder;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.LinkChoiceDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.LinkOpenDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.SearchDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dnd.TreeViewDropHandler;
import jp.or.solnonia.common.ui.swing.treeviews.dnd.TreeViewInputHandler;
import jp.or.solnonia.common.ui.swing.treeviews.dnd.VirtualNodeImporter;
import jp.or.solnonia.common.ui.tree.DocumentWindow;
import jp.or.solnonia.common.ui.tree.HoverPainter;
import jp.or.solnonia.common.ui.tree.NodeWrapper;
import jp.or.solnonia.common.ui.tree.SelectionModel;
import jp.or.solnonia.common.ui.tree.SiblingOffsetAdjuster;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.CursorRingBuffer;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;
import jp.or.solnonia.common.util.edit.EditCommands;
import jp.or.solnonia.common.util.node.NodeQuery;
import jp.or.solnonia.common.util.node.ReplaceScope;
import jp.or.solnonia.common.util.node.StringNode;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

public final class TreeViewComponent extends JPanel implements ConfigFile {
	/**
	 * These resource subtrees are resolved once, when the class loads, so AppEnv's UI resources
	 * must already be available by then; statusBarMessages supplies the hover text, fileMessages
	 * the open-error dialogs and menuBarCommands the search dialog title.
	 */
	private static ResourceNode menuBarCommands = AppEnv.getUiResources().getRoot().getChild("/Main/Desktop/MenuBar");
	private static ResourceNode statusBarMessages = AppEnv.getUiResources().getRoot().getChild("/Main/Desktop/StatusBar/Messages");
	private static ResourceNode fileMessages = AppEnv.getUiResources().getRoot().getChild("/Messages/File");
	/**
	 * Counts how many interval workers this instance has created; it is read only by the log line
	 * in initializeComponent.
	 */
	private int initTimes = 0;

	private static final long serialVersionUID = 1L;
	/**
	 * Dirty flag. addLeafNode and duplicateView write it directly, while setAnyChanged also
	 * notifies viewSettingsListener.
	 */
	private boolean anyChanged = false;

	/** マップ描画コントローラ */
	public MapController mapController = null;

	/** 現在描画中のルートオブジェクト */
	private Labeled rootNode = null;
	private Labeled anchorNode = null;

	public NameEditor nameEditor = null;
	public JPopupMenu canvasPopupMenu = null;

	private JPopupMenu editPopupMenu = null;
	public JPopupMenu viewPopupMenu = null;
	private JPopupMenu windowPopupMenu = null;

	private ToolPanel toolPanel = null;
	private NodeStyleDialog nodeStyleDialog = null;
	private SearchDialog searchDialog = null;

	public JScrollPane scrollPane = null;
	public JInternalFrame internalFrame = null;
	private final Toolkit toolkit = Toolkit.getDefaultToolkit();
	private EditorModeChecker modeChecker = null;
	private EditorModeProvider editorMode = null;
	private boolean popupAttached = false;

	// アクションフィールド
	private Action undoAction = null;
	private Action redoAction = null;
	private Action cutAction = null;
	private Action copyAction = null;
	private Action deleteAction = null;
	private Action addChildAction = null;
	private Action insertParentAction = null;
	private Action editAction = null;
	private Action nodeDetailAction = null;
	private Action commentAction = null;
	public Action pasteAction = null;
	private Action copyFormatAction = null;
	private Action editNodeAction = null;
	private Action nodeStyleAction = null;
	private Action zoomInAction = null;
	private Action zoomOutAction = null;
	private Action selectAllAction = null;
	private Action findAction = null;
	private Action replaceAction = null;
	private Action historyBackAction = null;
	private Action historyForwardAction = null;
	private Action showPreviewAction = null;
	private Action closeAction = null;
	private Action refreshAction = null;
	private Action escAction = null;
	private Action focusAction = null;

	private ActionMenuRegistry actionMenus = null;
	public MiniToolBox miniToolBox = null;
	private MiniToolBox miniToolBoxSmall = null;
	private MiniToolBox miniToolBoxLarge = null;

	private boolean useLargeToolBox = false;
	private OpacityFader miniToolBoxAnimator = null;
	private Window ownerWindow = null;

	private boolean layoutInitialized = false;
	/**
	 * Placeholder until setBindedFilePath runs. Its parent directory is the base for relative link
	 * resolution, the link scanner and the search dialog.
	 */
	public String bindedFilePath = "名称未設定";
	private boolean ready = false;
	/**
	 * An alias of this panel that each instance sets for itself, so in a duplicated view it points
	 * to the copy, not to the source; the code uses it interchangeably with this.
	 */
	public TreeViewComponent mapPanel = this;
	/**
	 * When false, most user-triggered dialogs and link actions return at once; setActive also
	 * turns the canvas popup and the drop target on or off.
	 */
	private boolean active = true;
	/**
	 * Gates zoomTo, zoomIn and zoomOut; it is exposed as isVisibleAreaSet and setVisibleAreaSet
	 * and has nothing to do with visibleArea.
	 */
	private boolean navigationEnabled = true;
	private boolean readOnly = false;
	private DropTarget dropTarget = null;
	private DragSource dragSource = null;
	private boolean treeActive = true;
	/**
	 * Set by setHoverNodeInfo to the node under the pointer when a popup is attached for it;
	 * getHoveredNode and getNodeUnderPointer return it, and clearSelection resets it.
	 */
	public ConfigSource focusedNode = null;
	public ConfigSource selectedNode = null;
	/**
	 * Path that goes with selectedNode for the ConfigFile interface; setSelectedNodeAndPath sets
	 * both, and clearPath nulls it whatever argument is given.
	 */
	private String pendingId = null;
	private UnfilteredNodeSearcher nodeSearcher = null;
	private MapLock mapLock = null;
	/**
	 * Static, so every view shares one timer; the static block creates and initializes it once,
	 * with the value 500.
	 */
	public static IntervalTimer intervalTimer = null;
	private JPanel previewPanel = null;
	/**
	 * Cleared while the mini tool box is shown over a node body and set again when the pointer
	 * leaves the nodes.
	 */
	public boolean animating = true;
	private SearchDialogHolder searchDialogHolder = null;
	private TaskScheduler intervalWorker = null;
	private static Image upIcon = null;
	private static Image downIcon = null;
	private static Image leftIcon = null;
	private static Image rightIcon = null;
	static {
		// The four arrow icons are loaded once for the class and handed to AxisLabelPainter the
		// first time a view paints.
		upIcon = WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/up32.png");
		downIcon = WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/down32.png");
		leftIcon = WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/left32.png");
		rightIcon = WindowStyle.loadIcon("/jp/or/solnonia/common/resources/icons/right32.png");

		intervalTimer = new IntervalTimer();
		intervalTimer.initialize(500);

	}

	/**
	 * Each of these three tasks is created once by initializeIntervalWorker and registered with
	 * intervalWorker.
	 */
	private ScrollAnimationTask taskInfoUpdater = null;
	private ExternalLinkCheckTask linkCheckTask = null;
	private AutoScrollTask autoScrollTask = null;
	private ZoomAnimator zoomAnimator = new ZoomAnimator();
	public ConfigSource hoverTarget = null;

	private boolean overlayMode = false;
	private QuickEditDialog quickEditDialog = null;
	/** for D&D */
	public NodeTransferHandler transferHandler = null;
	private SiblingOffsetAdjuster siblingOffsetAdjuster = null;
	private boolean dataLoaded = false;
	/**
	 * When this holds a non-empty id at loadRoot time, that node is focused instead of the root.
	 */
	private String focusIdPath = null;
	private FileWatcher fileWatcher = null;
	private FileLinkScanner exportSettings = null;
	private ConfigSource arrowNode = null;
	/**
	 * Suppresses the mini tool box and the MoreButton quick edit in setHoverNodeInfo. It is
	 * separate from readOnly, which setReadOnly only stores.
	 */
	private boolean readonlyFlag = false;
	private boolean touchPanelMode = false;
	/**
	 * Stays 0 until setTouchPanelMode sets it to 10 (touch) or 3; findDropTarget passes it to the
	 * controller's hitTest.
	 */
	public int wheelStep;
	private boolean intervalEnabled = false;
	private boolean drawEnabled = true;
	private Image previewImage = null;
	/**
	 * When set, overrides the viewport rectangle in getVisibleArea, and captureImage crops to it
	 * instead of capturing the whole root layout.
	 */
	private Rectangle visibleArea = null;
	private PreviewDialog previewWindow = null;
	public TreeViewListener viewSettingsListener = null;
	private TreeViewInputHandler inputHandler = null;
	private NodeCallbacks viewSettings = null;
	private EditCommands editCommands = null;
	private ConfigSource dropTargetNode = null;
	private PopupMenuFactory popupMenuFactory = null;
	private JPopupMenu arrowEditPopupMenu = null;
	private VirtualNodeImporter treeViewDragHandler = null;
	private AxisLabelPainter axisLabelPainter = null;


	/**
	 * Holds Labeled data objects rather than views. initializeComponent sets its capacity to 100
	 * or 5, depending on AppEnv.checkLicense.
	 */
	private CursorRingBuffer navigationHistory = new CursorRingBuffer();


	/**
	 * Switches paintComponent between a translucent background taken from the Middle style level
	 * and an opaque one from the Base level.
	 */
	public final void setOverlayMode(boolean overlay) {
		this.overlayMode = overlay;
	}

	@Override
	public final ConfigSource getTargetNode() {
		return this.selectedNode;
	}
	/**
	 * Sets the target node and its path together; setTargetNode alone leaves pendingId as it is.
	 */
	public final void setSelectedNodeAndPath(ConfigSource tnode, String path) {
		this.selectedNode = tnode;
		this.pendingId = path;
	}
	@Override
	public final void setTargetNode(ConfigSource tnode) {
		this.selectedNode = tnode;
	}
	@Override
	public final String getPathString() {
		return this.pendingId;
	}
	@Override
	public final void clearPath(String string) {
		this.pendingId = null;
	}
	@Override
	public final boolean isActive() {
		return this.active;
	}
	/**
	 * canvasPopupMenu and dropTarget are created in initializeListeners, so this must not be
	 * called before initialization has finished.
	 */
	public final void setActive(boolean active) {
		this.active = active;
		this.canvasPopupMenu.setEnabled(active);
		this.dropTarget.setActive(active);

	}

	public TreeViewComponent() {

		// Builds everything at once. rootNode is still null here, so the first Main lock has no
		// root, and intervalEnabled is false, so no interval worker starts yet.
		super();

		this.initializeComponent();
	}

	public final void loadRoot(Labeled root, boolean intervalEnable) {

		// The root and the interval setting are stored before a possible reinitialization, because
		// initializeComponent reads both.
		this.rootNode = root;
		this.intervalEnabled = intervalEnable;
		// A root without a view has not been set up in this component yet. Rerunning
		// initializeComponent installs a Main lock bound to this root and, if intervalEnabled is
		// now true, starts the interval worker once.
		if (root.getView() == null) {

			this.initializeComponent();
			if (this.taskInfoUpdater != null) {
				this.taskInfoUpdater.setTitle(this.rootNode.getName());
			}
		}
		// A stored focus id takes priority, and the return skips the root fallback. Both paths
		// call focusById with false, so sibling offsets are not force-cleared.
		if (this.focusIdPath != null && !this.focusIdPath.equals("")) {
			AppEnv.logAtLevel("Initial focused node-id:" + this.focusIdPath, 1);
			this.focusById(this.focusIdPath, false);
			return;
		}
		this.focusById(this.rootNode.getId(), false);
		AppEnv.logAtLevel("Initial focused node-id: null", 1);

	}
	@Override
	public final void setRootNode(Labeled root) {
		this.rootNode = root;
	}
	public final Labeled getRootNode() {
		return this.rootNode;
	}
	@Override
	public final MapLock getLock(String name) {

		// Returns null before the controller exists and after stopIntervalWorker has cleared it.
		if (this.mapController == null) {
			return null;
		}
		return this.mapController.getLock(name);
	}
	public final void setBindedFilePath(String path) {
		// Changing the map file moves the controller's working directory and the file watcher's
		// base to the file's parent directory, so linked files resolve against the new location.
		AppEnv.logAtLevel(String.format("### BindedFilePath=[%s]", path), 1);
		this.bindedFilePath = path;
		if (this.mapController != null) {
			this.mapController.currentWorkingDirectory = FileUtils.getParentDirectory(this.bindedFilePath);
			AppEnv.logAtLevel(String.format("### mCurrentWorkingDirectory=[%s]", this.mapController.currentWorkingDirectory), 1);

			this.fileWatcher.setBasePath(this.mapController.currentWorkingDirectory);
		}

		// The Main lock keeps its own copy of the path, and the virtual node importer is told
		// about the change afterwards.
		final MapLock mainLock = this.mapController.getLock("Main");
		mainLock.setPath(path);
		if (this.treeViewDragHandler != null) {
			this.treeViewDragHandler.updateMapPath();

		}
	}
	@Override
	public final String getBindedFilePath() {

		return this.bindedFilePath;
	}

	// フィールド値と、ウィンドウ構成要素を構築、初期化する
	private void initializeComponent() {

		// May run more than once: from the constructor and again from loadRoot. ready stays false
		// while the helpers are rebuilt, and existing helpers are reused or reset rather than
		// replaced.
		this.ready = false;
		LookAndFeelSupport.install(this);

		// The command object outlives reinitialization; it is only pointed at this view again.
		if (this.editCommands == null) {
			this.editCommands = new EditCommands(this);
		} else {
			this.editCommands.setView(this);
		}
		if (this.fileWatcher == null) {
			this.fileWatcher = new FileWatcher();
		}
		// A reused controller is reset instead of recreated, so code that holds a reference to it
		// keeps a valid one.
		if (this.mapController == null) {
			this.mapController = new MapController(this);
		} else {
			this.mapController.reset();

		}
		this.mapController.setup(this);
		// A fresh ViewContext becomes the Main lock on every run, bound to the current rootNode
		// (null on the first run) and to the controller; it replaces the lock from any earlier
		// run.
		final MapLock mainLock = new ViewContext();
		mainLock.setRootNode(this.rootNode);
		mainLock.setContext(this.mapController);
		this.mapController.setLock("Main", mainLock);

		this.setSize(AppEnv.getMaxWindowSize());
		// A null layout means children such as the mini tool box and the name editor panel stay
		// where they are placed by setLocation.
		this.setLayout(null);

		// The worker is created at most once, and only after loadRoot asked for intervals; its
		// tasks must be registered by initializeIntervalWorker before start is called.
		if (this.intervalEnabled && this.intervalWorker == null) {
			AppEnv.logAtLevel(String.format("Interval Worker initialize. times=(%d) file=[%s]",
					this.initTimes, this.bindedFilePath), 1);
			this.intervalWorker = new TaskScheduler(100);
			this.initTimes++;

			this.initializeIntervalWorker();
			this.intervalWorker.start();
		}

		if (this.treeViewDragHandler == null) {
			this.treeViewDragHandler = new VirtualNodeImporter(this);
		}

		// Listeners, the drop target and the popup menus are installed only on the first run, so
		// repeated initialization does not stack duplicate handlers.
		if (!this.layoutInitialized) {
			this.layoutInitialized = true;

			this.initializeListeners();
		}
		this.ready = true;
		this.mapController.start();
		// A new transfer handler replaces the previous one on every run.
		this.transferHandler = new NodeTransferHandler();
		this.setTransferHandler(this.transferHandler);

		if (this.nodeSearcher == null) {
			this.nodeSearcher = new UnfilteredNodeSearcher();
		}

		DialogHelper.init(this);

		// History depth depends on this AppEnv check: 100 entries when it passes, 5 otherwise.
		if (AppEnv.checkLicense((byte)70)) {
			this.navigationHistory.setCapacity(100);
		} else {
			this.navigationHistory.setCapacity(5);
		}
		// Every selection change is recorded through recordHistory. The listener is added on every
		// run, and recordHistory skips a node equal to the last entry, so repeated notifications
		// for one node add nothing.
		this.mapController.selection.addListener(n -> recordHistory(n));
	}

	private void initializeListeners() {
		// Creates the name editor and schedules its panel to be installed later on the event
		// thread.
		this.getNameEditor();

		// Replaces every font resource in the UIManager defaults, which affects all Swing
		// components created afterwards in the application, not only this view.
		setDefaultFont(new FontUIResource("SunSerif", Font.PLAIN, (int) (12)));
		// With focus traversal keys off, Tab reaches the key listener instead of moving focus
		// away.
		this.setFocusTraversalKeysEnabled(false);
		this.mapPanel.addKeyListener(new jp.or.solnonia.common.ui.swing.treeviews.EmptyKeyListener(this));

		// The modal EditorModeChecker is created lazily and is later returned by
		// getEditorModeProvider.
		this.modeChecker = this.getSearchFrame();
		if (this.dropTarget == null) {
			final TreeViewDropHandler dropHandler = new TreeViewDropHandler();
			dropHandler.setTreeView(this);
			this.dropTarget = new DropTarget(this, dropHandler);
		}
		if (this.inputHandler == null) {
			this.inputHandler = new TreeViewInputHandler();
			this.inputHandler.install(this);
		}
		if (this.popupMenuFactory == null) {
			this.popupMenuFactory = new PopupMenuFactory();

		}

		// The arrow edit menu is attached for RefLink hits and for a two-node selection; the
		// canvas menu for node bodies; and the view menu for empty space.
		this.arrowEditPopupMenu = this.popupMenuFactory.createArrowEditMenu(this.mapPanel);
		this.canvasPopupMenu = this.popupMenuFactory.createCanvasMenu(this.mapPanel);

		this.viewPopupMenu = this.popupMenuFactory.createViewMenu(this.mapPanel);
		// MapEdit, NodeEdit and NodeOp actions go onto the canvas popup, and Window and View
		// actions onto the view popup; clearActionPopups later detaches these groups again.
		if (this.actionMenus == null) {
			this.actionMenus = new ActionMenuManager(this);
			this.actionMenus.group("MapEdit").attach(this.canvasPopupMenu, null);
			this.actionMenus.group("NodeEdit").attachPopup(this.canvasPopupMenu);
			this.actionMenus.group("NodeOp").attachPopup(this.canvasPopupMenu);
			this.actionMenus.group("Window").attach(this.viewPopupMenu, null);
			this.actionMenus.group("View").attachPopup(this.viewPopupMenu);
		}
		this.mapPanel.dataLoaded = true;
	}

	private void initializeIntervalWorker() {

		// Each of the three tasks is created once, with intervals 3, 150 and 0 in the scheduler's
		// own units. The first updates the task info and can be paused by setTreeActive.
		if (this.taskInfoUpdater == null) {
			this.taskInfoUpdater = new ScrollAnimationTask();
			this.taskInfoUpdater.view = this;
			this.taskInfoUpdater.setInterval(3);
			this.intervalWorker.addTask(this.taskInfoUpdater);
			this.animating = true;
		}

		if (this.linkCheckTask == null) {
			this.linkCheckTask = new ExternalLinkCheckTask();
			this.linkCheckTask.setInterval(150);
			this.linkCheckTask.setTarget(this.fileWatcher);
			// Only when this check passes does the file watcher get a FileChangeHandler callback;
			// otherwise an UnlicensedNotice runnable is posted to the event thread instead.
			if (AppEnv.checkLicense((byte) 70)) {
				this.fileWatcher.setCallback(new FileChangeHandler(this));
			} else {
				SwingUtilities.invokeLater(new UnlicensedNotice(this));
			}

			this.intervalWorker.addTask(this.linkCheckTask);
		}

		if (this.autoScrollTask == null) {
			// AutoScrollTask drives zoomAnimator, which moveFocus starts when a new selection
			// lands off screen.
			this.zoomAnimator.setView(this);
			this.autoScrollTask = new AutoScrollTask();
			this.autoScrollTask.setInterval(0);
			this.autoScrollTask.setTarget(this.zoomAnimator);
			this.intervalWorker.addTask(this.autoScrollTask);
		}

	}

	/** Mouse collision detection */
	public final void setHoverNodeInfo(ConfigSource node) {
		// The selection count is kept so that the empty-canvas branch can tell when exactly two
		// nodes are selected and offer arrow creation.
		final SelectionModel selection = this.mapController.selection;
		int status = 0;
		if (selection != null) {
			status = selection.getCount();
		}

		String str = null;
		// The memory statistics become the idle status text only when the layout is not dirty;
		// otherwise the status bar is cleared when the pointer is on no node.
		if (!this.mapPanel.mapController.layoutDirty) {
			str = AppEnv.getMemoryStat();
		}

		if (node != null) {

			// For any hit node the cursor turns to a hand first; later branches may reset it.
			this.mapController.component.setCursor(LookAndFeelSupport.handCursor);
			final Labeled obj = (Labeled) node.getObject();

			// The status line lists name, external link, id, content kind and type, and the old id
			// and parent id when present, for example "選択ノード： [A]  , ID： [n1]  CT: [...]". A
			// URLLink is shown in preference to a FileLink.
			StringBuilder buffer = new StringBuilder(statusBarMessages.getText("選択ノード", "SelectedNode") +"： [" + obj.getName() + "] ");
			String link = obj.getProperty("System.Link", "URLLink");
			if (link==null) {
				link = obj.getProperty("System.Link", "FileLink");
			}
			String vlink;
			// Only in development mode does the status line show the origin link of a virtual
			// node.
			if (AppEnv.isDevel() && (vlink = obj.getProperty("System.UI.VirtualNode", "LinkToOrgNode")) != null) {
				buffer.append("VLink: " + vlink);

			}

			if (link != null) {
				buffer.append("  , "+statusBarMessages.getText("外部リンク", "ExternalLink") +"： [" + link + "] ");
			}

			buffer.append("  , ID： [" + obj.getId() + "] ");
			buffer.append(" CT: [" + obj.getContentKind() + "(" + obj.getProperty("System.Edit", "ContentType") + ")]");
			if (obj.getOldId() != null) {
				buffer.append(" OLD: [" + obj.getOldId() + "]");
			}

			if (obj.getParentNode() == null) {
				buffer.append("  , ! Parent node is NULL.");
			} else {
				final Labeled p = obj.getParentNode();
				buffer.append("  ,   Parent:[" + p.getId() + "]");
				// The parent is cast to TwmDataDirNode, and a warning is appended when that parent
				// does not list the hovered node among its children.
				if (!((TwmDataDirNode) p).hasChild(obj)) {
					buffer.append(",[#Parent-Child link is broken!]");
				}

			}
			// ステータスバーの表記更新

			if (this.mapPanel.drawEnabled) {
				AppEnv.setStatusMessage(buffer.toString());
			}
			// setFocusNode moves the hover tracker, detaches the action popups and starts the
			// focus highlight.
			this.setFocusNode(node);

		} else {
			if (str != null) {
				if (this.mapPanel.drawEnabled) {
					AppEnv.setStatusMessage(str);
				}
			} else {
				if (this.mapPanel.drawEnabled) {
					AppEnv.setStatusMessage("");
				}
			}

			this.setFocusNode(null);
		}

		// Node body hit in an active, writable view: the canvas popup is attached and the mini
		// tool box is placed next to the node.
		if (this.active && node != null && node.getHitPart() == HitPart.Body && !this.readonlyFlag) {
			// マウスポインタがノードの上にあるとき、ミニツールボックスを表示する
			this.mapController.component.setComponentPopupMenu(this.canvasPopupMenu);
			// If the box is not fully shown and the tree is inactive, the name editor is open or a
			// mouse button is held, the box is hidden and the method returns; this skips the
			// action updates and popupNode bookkeeping below.
			if (this.miniToolBox == null || this.miniToolBox.getOpacity() != 1.0f
					|| !this.miniToolBox.isVisible()) {
				if (!this.treeActive || this.nameEditor.isVisible() || this.mapController.pressed) {
					this.mapPanel.stopAnimation();
					AppEnv.logAtLevel("stop miniTBX animation. (component inactive) ", 2);
					if (this.miniToolBox != null) {
						this.miniToolBox.setVisible(false);
					}
					return;
				}
			}

			this.actionMenus.group("MapEdit").action("pasteAction").setEnabled(true);
			this.animating = false;
			this.mapController.component.setCursor(LookAndFeelSupport.handCursor);
			Rectangle bounds = MapController.getBounds(node);
			final int x = bounds.x;
			final int y = bounds.y;
			final String tagName = ((Labeled) node.getObject()).getName();
			// A pinned quick edit dialog follows the hovered node, except while the state shows
			// links.
			if (this.quickEditDialog != null && this.quickEditDialog.isVisible()
					&& this.quickEditDialog.isKeepVisible() && !this.mapController.getState().showLinks) {
				this.updateLinkPopup(node);
			}

			// Makes sure the animator and the box of the right size exist before the box is
			// positioned.
			this.updateMiniToolBox();
			// The node's handle point in map coordinates; the box goes 20 pixels to the right of
			// it.
			Point p = this.toMapPoint(TreeViewInputHandler.getHandlePoint(node));

			// If the box is already showing for the same node, nothing moves. For a different node
			// the fade is stopped and hidden and the box relocated; a hidden box is simply
			// relocated. Only a relocation restarts the fade below.
			if (this.miniToolBoxAnimator != null) {
				final EditorMode mode = this.mapController.getState();
				boolean canAdd;
				if (mode != null && node.canAddChild(mode, node)) {
					canAdd = true;
				} else {
					canAdd = false;
				}
				AppEnv.logAtLevel("*** miniTBX Animator started.", 3);
				boolean moved = false;
				if (this.miniToolBox instanceof JPanel) {
					if (this.miniToolBox.isVisible()) {
						final ConfigSource shownNode = this.miniToolBox.getNode();
						if (shownNode != null) {
							if (shownNode.equals(node)) {
								AppEnv.logAtLevel("focused same node.", 1);
							} else {
								AppEnv.logAtLevel("focused else node.", 1);
								this.miniToolBoxAnimator.stop();
								this.miniToolBoxAnimator.hide();
								this.miniToolBox.setLocation(new Point(p.x + 20, p.y));
								moved = true;
							}
						}
					} else {
						this.miniToolBox.setLocation(new Point(p.x + 20, p.y));
						moved = true;
					}
				}
				// After a move the buttons are reconfigured. Detail shows only when
				// NodeDetailDialog has detail for the node, add-child only when canAddChild allows
				// it, and paste is hidden when the paste action is disabled and the clipboard
				// holds no text; otherwise it is hidden only on virtual nodes.
				if (moved) {
					if (NodeDetailDialog.getDetail(node) == null) {
						this.miniToolBox.detailButton.setVisible(false);
					} else {
						this.miniToolBox.detailButton.setVisible(true);
					}
					this.miniToolBox.addChildButton.setVisible(canAdd);
					this.miniToolBox.setObject((Labeled) node.getObject());
					this.miniToolBox.setNode(node);
					this.pasteAction = this.actionMenus.action("pasteAction");
					final Labeled nodeObject = (Labeled) node.getObject();
					boolean notVirtual = !nodeObject.hasFlag("System.UI", "VirtualNode");
					if (!this.pasteAction.isEnabled() && getClipboardText() == null) {
						this.miniToolBox.pasteButton.setVisible(false);
					} else {
						this.miniToolBox.pasteButton.setVisible(notVirtual);
					}
					this.miniToolBoxAnimator.start();
				}
			}

			// The add-child menu action follows the same canAddChild test, whether or not the box
			// moved.
			final EditorMode mode = this.mapController.getState();
			boolean childAddValid = false;
			if (mode != null && node.canAddChild(mode, node)) {
				childAddValid = true;
			}
			this.addChildAction = this.actionMenus.action("addChildAction");
			this.addChildAction.setEnabled(childAddValid);

			this.mapController.component.setComponentPopupMenu(this.canvasPopupMenu);
			AppEnv.logAtLevel(String.format("/ add Popup Listener. at Object=(%s)", tagName), 3);
			// Popup actions and the controller read the node from focusedNode and popupNode.
			this.focusedNode = node;

			this.mapController.popupNode = node;
			this.popupAttached = true;
			return;
		}
		// A hit on a reference arrow attaches the arrow edit menu and keeps the node in arrowNode,
		// where getArrowNode exposes it for deletion.
		if (this.active && node != null && node.getHitPart() == HitPart.RefLink) {
			this.mapController.component.setCursor(LookAndFeelSupport.handCursor);

			this.arrowNode = node;
			this.mapController.component.setComponentPopupMenu(this.arrowEditPopupMenu);
			AppEnv.logAtLevel("/ add ArrowEdit Popup Listener(for delete). ", 1);

			this.focusedNode = node;

			this.mapController.popupNode = node;
			this.popupAttached = true;
			return;
		}
		// Hits beside a node's left or right edge stop the fade and clear savedNode and the
		// pressed state. Where the node is not a logical terminal on that side, the hand cursor
		// stays and the method returns; otherwise nothing more happens, because the final else is
		// not reached.
		if (this.active && node != null && node.getHitPart() == HitPart.OutLeft) {
			this.stopAnimation();

			this.mapController.savedNode = null;
			this.mapController.pressed = false;
			if (!MapController.isLogicalLeft(node)) {
				this.mapController.component.setCursor(LookAndFeelSupport.handCursor);
				return;
			}

		} else if (this.active && node != null && node.getHitPart() == HitPart.OutRight) {
			this.stopAnimation();
			this.mapController.savedNode = null;
			this.mapController.pressed = false;
			if (!MapController.isLogicalRight(node)) {
				this.mapController.component.setCursor(LookAndFeelSupport.handCursor);
				return;
			}
		} else {
			// The MoreButton opens or refreshes the quick edit dialog for the node, unless the
			// read-only flag is set.
			if (node != null && node.getHitPart() == HitPart.MoreButton && !this.readonlyFlag) {
				this.stopAnimation();

				this.updateLinkPopup(node);
				return;
			}
			// Empty canvas or a part with no action: the pressed state is cleared and the default
			// cursor restored.
			this.mapController.pressed = false;

			this.mapController.component.setCursor(LookAndFeelSupport.defaultCursor);
			// With exactly two nodes selected, a right-click on empty space offers the arrow edit
			// menu with create enabled and delete disabled; it is attached only if it is not
			// already the component's popup.
			if (this.active && selection != null && status == 2) {
				this.popupMenuFactory.arrowCreateItem.setEnabled(true);
				this.popupMenuFactory.arrowDeleteItem.setEnabled(false);

				this.mapController.component.setCursor(LookAndFeelSupport.defaultCursor);
				final JPopupMenu popup = this.mapController.component.getComponentPopupMenu();
				if (popup == null || !popup.equals(this.arrowEditPopupMenu)) {
					this.mapController.component.setComponentPopupMenu(this.arrowEditPopupMenu);
					this.popupAttached = true;
					AppEnv.logAtLevel("/ add ArrowEdit Popup Listener(for creation). ", 1);
				}
			} else {

				// In every other case the view menu becomes the popup.
				this.mapController.component.setCursor(LookAndFeelSupport.defaultCursor);
				this.mapController.component.setComponentPopupMenu(this.viewPopupMenu);

			}
			this.animating = true;
			this.mapController.savedNode = null;

		}
	}



	public final void updateMiniToolBox() {
		// The fader is created once with the current box, which may still be null on the first
		// call, and is retargeted at the end of every call.
		if (this.miniToolBoxAnimator == null) {
			this.miniToolBoxAnimator = new OpacityFader(60, this.miniToolBox);
			this.miniToolBoxAnimator.enableOpacity(false);
			this.miniToolBoxAnimator.setStartTick(20);
			this.miniToolBoxAnimator.setThreshold(20);
			this.miniToolBoxAnimator.setRate(0.01f);

		}

		// The large box (touch mode) and the small box are each created once, on first need, fully
		// transparent, and added as children of this panel. The other one is hidden, so that after
		// a mode switch only the active size can appear.
		if (this.useLargeToolBox && this.miniToolBoxLarge == null) {
			AppEnv.logAtLevel("Initiate miniToolBox Large-panel.", 1);
			this.miniToolBox = this.miniToolBoxLarge = new MiniToolBox(true);

			this.miniToolBox.setOpacity(0.0f);
			this.miniToolBox.setView(mapPanel);
			this.mapPanel.add(this.miniToolBox);

		} else if (!this.useLargeToolBox && this.miniToolBoxSmall == null) {
			AppEnv.logAtLevel("Initiate miniToolBox Large-panel.", 1);
			this.miniToolBox = this.miniToolBoxSmall = new MiniToolBox(false);

			this.miniToolBox.setOpacity(0.0f);

			this.miniToolBox.setView(mapPanel);

			this.mapPanel.add(this.miniToolBox);
		}
		if (this.useLargeToolBox) {
			if (this.miniToolBoxSmall != null) {
				this.miniToolBoxSmall.setVisible(false);
			}
			this.miniToolBox = this.miniToolBoxLarge;

		} else {
			if (this.miniToolBoxLarge != null) {
				this.miniToolBoxLarge.setVisible(false);
			}
			this.miniToolBox = this.miniToolBoxSmall;

		}

		this.miniToolBoxAnimator.setPanel(this.miniToolBox);

	}


	/**
	 * Paints a background, then the map, then the axis labels. In overlay mode the alpha is 255
	 * minus the Middle fill alpha, for example 255 - 55 = 200, or white at 220 when no state
	 * exists. Otherwise the Base fill color is used, or opaque white when it is null.
	 */
	@Override
	protected final void paintComponent(Graphics ig) {

		if (this.overlayMode) {
			if (this.mapController != null && this.mapController.getState() != null) {
				final EditorMode state = this.mapController.getState();
				final FillStyle fill = state.getLevelStyle(StyleLevel.Middle).fill;
				final Color _bgColor = fill.color;
				ig.setColor(new Color(_bgColor.getRed(), _bgColor.getGreen(), _bgColor.getBlue(),
						255 - fill.alpha));
			} else {
				ig.setColor(new Color(255, 255, 255, 220));
			}
			ig.fillRect(0, 0, getSize().width, getSize().height);
		} else {
			final Color _bgColor = this.mapController.getState().getLevelStyle(StyleLevel.Base).fill.color;

			if (_bgColor != null) {
				ig.setColor(_bgColor);
			} else {
				ig.setColor(new Color(255, 255, 255, 255));
			}
			ig.fillRect(0, 0, getSize().width, getSize().height);
		}

		// Views with drawing disabled, such as duplicates from duplicateView, only fill the
		// background.
		if (this.drawEnabled) {
			this.mapController.paint(ig);
			Graphics2D g2d = ((Graphics2D) ig);

			// A development marker: a red dot at mapOrigin shifted by offset minus prevOffset. For
			// example, origin (100,50), offset (30,0) and prevOffset (10,0) put the dot at
			// (120,50).
			if (AppEnv.isDevel() && ig != null) {

				int fx = this.mapController.mapOrigin.x;
				int fy = this.mapController.mapOrigin.y;
				Point fp = new Point(fx, fy);
				fp.translate(this.mapController.offset.x - this.mapController.prevOffset.x,
						this.mapController.offset.y - this.mapController.prevOffset.y);

				Color color = ig.getColor();
				ig.setColor(Color.RED);
				ig.drawOval(fp.x, fp.y, 1, 1);
				ig.setColor(color);
				AppEnv.setStatusMessage(String.format("ofx,ofy=%d , %d", this.mapController.offset.x, this.mapController.offset.y));

			}

			// レイアウト完了済みの構造データを描画
			final int ofx = this.mapController.offset.x;
			final int ofy = this.mapController.offset.y;
			g2d.translate(ofx, ofy);

			// The first paint only creates the painter and lays out the labels, using a temporary
			// Graphics that is disposed afterwards; labels appear from the second paint on. Each
			// label text has a built-in fallback.
			if (this.axisLabelPainter == null) {
				this.axisLabelPainter = new AxisLabelPainter();

				ResourceNode settings = AppEnv.getUiResources().getRoot().getChild("/Main/System/Map/AxisLabels");
				this.axisLabelPainter.setIcons(leftIcon, rightIcon, upIcon, downIcon);
				final Graphics lg = this.getGraphics();
				this.axisLabelPainter.layoutLabels(lg, 12,
						settings.getText("Priority-Hi", "X-Axis/X-Axis-Left"),
						settings.getText("Priority-Low", "X-Axis/X-Axis-Right"),
						settings.getText("Abstractive", "Y-Axis/Y-Axis-Hi"),
						settings.getText("Concrete", "Y-Axis/Y-Axis-Low"));
				if (lg != null) {
					lg.dispose();
				}
				this.axisLabelPainter.setContext(this.mapController);
				this.axisLabelPainter.setFlipped(true);

			} else {
				// Setting the origin to minus the offset keeps the labels fixed against the
				// visible viewport while the map scrolls.
				if (this.scrollPane != null) {
					this.axisLabelPainter.setOrigin(new Point(-ofx, -ofy));
					this.axisLabelPainter.setSize(this.scrollPane.getVisibleRect().getSize());
					this.axisLabelPainter.paint(g2d);
				}
			}

			g2d.translate(-ofx, -ofy);

		}

	}

	public final JTextField getNameEditor() {
		// Created once, at 321 by 22 pixels, inside a wrapper panel. The panel is installed later
		// on the event thread by EditorPanelInstaller, so the editor may not be in the hierarchy
		// yet when this returns.
		if (this.nameEditor == null) {
			this.nameEditor = new NameEditor();
			this.nameEditor.setBounds(new Rectangle(0, 0, 321, 22));
			this.nameEditor.setText("");
			this.nameEditor.setName("エディットエリア");

			final JPanel editorPanel = new JPanel();

			editorPanel.setPreferredSize(this.nameEditor.getPreferredSize());
			editorPanel.add(this.nameEditor);
			editorPanel.setVisible(true);

			SwingUtilities.invokeLater(new EditorPanelInstaller(this, editorPanel));

		}
		return this.nameEditor;
	}

	private EditorModeChecker getSearchFrame() {

		if (this.modeChecker == null) {
			this.modeChecker = new EditorModeChecker();
			this.modeChecker.setModal(true);
		}
		return this.modeChecker;
	}


	private static void setDefaultFont(FontUIResource font) {
		// Walks every key in the UIManager defaults and replaces each FontUIResource value with
		// the given font; other value types stay untouched.
		final Enumeration<Object> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			final Object key = keys.nextElement();
			final Object value = UIManager.get(key);
			if (value instanceof FontUIResource) {
				UIManager.put(key, font);
			}
		}
	}

	public final void openNodeLink(ConfigSource node) {
		AppEnv.logAtLevel("", 1);
		// An explicit node takes priority over savedNode. Locked nodes are ignored, and a FileLink
		// is checked before a URLLink. With no link the quick edit dialog opens; the callees
		// receive the original argument and, when it is null, fall back to currentNode themselves.
		if (!this.active) {
			return;
		}
		ConfigSource obj = this.mapController.savedNode;
		if (node != null) {

			obj = node;
		}
		if (obj == null) {
			AppEnv.logAtLevel("obj is null.", 1);
			return;
		}
		AppEnv.logAtLevel("obj detected.", 1);
		final Labeled labeledObject = (Labeled) obj.getObject();

		if (labeledObject.isLocked()) {
			return;
		}
		// Assumes the data object is a TwmDataDirNode.
		TwmDataDirNode node2 = (TwmDataDirNode) labeledObject;
		String extLink = node2.getProperty("System.Link", "FileLink");
		if (extLink == null) {
			extLink = node2.getProperty("System.Link", "URLLink");
		}

		if (extLink == null) {
			AppEnv.logAtLevel("showDetail", 1);

			this.showQuickEdit(node);
			return;
		}
		AppEnv.logAtLevel("openExtLink", 1);
		this.openExternalLink(node);
	}
	public final void zoomTo(int num) {

		// Zooms to an absolute level. The displayed selection becomes the controller's selected
		// node before the zoom, the layout is rebuilt, and adjustLocation(null) moves savedNode
		// back to where it was on screen.
		if (!this.navigationEnabled) {
			return;
		}

		if (this.nameEditor != null) {
			this.nameEditor.setVisible(false);
		}
		this.mapController.zoomRequested = true;
		this.mapController.scrollMode = true;
		ConfigSource cnode = this.getActiveNode();
		this.stopAnimation();

		this.mapController.setMousePosition(this.getMousePosition());
		if (cnode != null) {

			this.mapController.setSelectedNode(cnode);
		}
		this.mapController.setZoom(num);
		this.mapController.relayout();
		this.mapController.updateView(null, true);
		this.adjustLocation(null, false);

		final int olx = this.mapController.offset.x;
		final int oly = this.mapController.offset.y;
		AppEnv.logAtLevel(String.format("ofst=(%d,%d)", olx, oly), 3);
		this.repaint();

		notifyViewSettingsChanged();

	}
	public final void zoomIn() {

		// Same sequence as zoomTo, but with one zoom-in step and no explicit relayout. With
		// lockSelection, savedNode is kept in place; otherwise the selection is read again after
		// the step and anchored.
		if (!this.navigationEnabled) {
			return;
		}

		if (this.nameEditor != null) {
			this.nameEditor.setVisible(false);
		}

		this.mapController.zoomRequested = true;
		this.mapController.scrollMode = true;
		ConfigSource cnode = this.getActiveNode();
		this.stopAnimation();

		this.mapController.setMousePosition(this.getMousePosition());
		if (cnode != null) {

			this.mapController.setSelectedNode(cnode);
		}
		this.mapController.zoomInStep();
		this.mapController.updateView(null, true);
		final EditorMode state = this.mapController.getState();

		if (state.lockSelection) {

			this.adjustLocation(null, false);
		} else {
			cnode = this.getActiveNode();

			this.adjustLocation(cnode, false);
		}

		final int olx = this.mapController.offset.x;
		final int oly = this.mapController.offset.y;
		AppEnv.logAtLevel(String.format("ofst=(%d,%d)", olx, oly), 3);
		this.repaint();

		notifyViewSettingsChanged();
	}
	public final void zoomOut() {

		// Mirror of zoomIn, using one zoom-out step.
		if (!this.navigationEnabled) {
			return;
		}

		if (this.nameEditor != null) {
			this.nameEditor.setVisible(false);
		}

		this.mapController.zoomRequested = true;
		this.mapController.scrollMode = true;
		ConfigSource cnode = this.getActiveNode();
		this.stopAnimation();
		this.mapController.setMousePosition(this.getMousePosition());
		if (cnode != null) {

			this.mapController.setSelectedNode(cnode);
		}
		this.mapController.zoomOutStep();
		this.mapController.updateView(null, true);
		final EditorMode state = this.mapController.getState();

		if (state.lockSelection) {

			this.adjustLocation(null, false);
		} else {
			cnode = this.getActiveNode();

			this.adjustLocation(cnode, false);
		}

		final int olx = this.mapController.offset.x;
		final int oly = this.mapController.offset.y;
		AppEnv.logAtLevel(String.format("ofst=(%d,%d)", olx, oly), 3);
		this.repaint();

		notifyViewSettingsChanged();
	}


	public final boolean isEditingName(String type) {
		// Toggles one boolean attribute of the focused node, chosen by type, and returns its new
		// value. The editNode command is run with a description before the change; an unknown type
		// still runs it and marks the map changed but returns false. Returns false without a focus
		// node or when the node is not editable.
		final ConfigSource node = this.getFocusNode();
		boolean result = false;
		if (node == null) {
			return false;
		}
		final Labeled ll = (Labeled) node.getObject();
		AppEnv.logAtLevel(String.format("CMD:%s [%s]", type, ll.getName()), 3);

		if (ll != null && ll.isEditable()) {
			final TwmDataDirNode tn = (TwmDataDirNode)ll;
			this.editCommands.run("editNode", node, null, false, String.format("toggle node attribute:[%s].", type), true);
			switch(type) {
			case "TreatAsContentBody":
				AppEnv.logAtLevel("System.Serialize.TreatAsContentBody", 3);
				tn.setTreatAsContentBody(!tn.isTreatAsContentBody());
				result = tn.isTreatAsContentBody();
				break;

			case "IgnoreInSerialize":
				AppEnv.logAtLevel("System.Serialize.IgnoreInSerialize", 3);
				tn.setIgnoreInSerialize(!tn.isIgnoreInSerialize());
				result = tn.isIgnoreInSerialize();
				break;

			case "Checked":
				AppEnv.logAtLevel("System.UI.Checked", 1);
				tn.setChecked(!tn.isChecked());
				result = tn.isChecked();
				break;

			case "Attention":
				AppEnv.logAtLevel("System.UI.Attention", 1);
				tn.setAttention(!tn.isAttention());
				result = tn.isAttention();
				break;

			default:
				break;
			}

			this.setAnyChanged(true);
			this.repaint();
			return result;
		}
		return false;

	}

	/**
	 * Acts only once both the fader and a box exist: it stops the fade and hides the box.
	 */
	@Override
	public final void stopAnimation() {
		if (this.miniToolBoxAnimator != null && this.miniToolBox != null) {
			this.miniToolBoxAnimator.stop();
			this.miniToolBoxAnimator.hide();
			this.repaint();
		}
	}

	public final QuickEditDialog getQuickEdit() {

		// Created once with no owner window and reused for every node.
		if (this.quickEditDialog == null) {
			this.quickEditDialog = new QuickEditDialog(null);
			this.quickEditDialog.setTreeView(this);
		}
		return this.quickEditDialog;
	}
	public final QuickEditDialog showQuickEdit(ConfigSource node) {
		// Falls back to currentNode when node is null and returns null when inactive or when no
		// node is found. A pinned dialog keeps its position; otherwise it moves to the node's
		// rectangle plus the map offset. Every call records the node in the history.
		if (!this.active) {
			return null;
		}

		this.stopAnimation();
		ConfigSource obj = this.mapController.currentNode;
		if (node != null) {
			obj = node;
		}
		if (obj == null) {
			return null;
		}
		final Labeled labeledObject = (Labeled) obj.getObject();

		if (obj != null && labeledObject != null) {
			this.getQuickEdit();
			final int x = obj.getRect().x;
			final int y = obj.getRect().y;

			if (!this.quickEditDialog.isKeepVisible()) {
				this.quickEditDialog.setLocation(x + this.mapController.offset.x,
						y + this.mapController.offset.y);
			}
			this.quickEditDialog.setNode(obj);

			this.recordHistory(obj);

			if (!this.quickEditDialog.isVisible()) {
				this.quickEditDialog.setVisible(true);
			}

		}
		return this.quickEditDialog;
	}

	public final void showNodeDetail(ConfigSource node) {
		// Falls back to the focus node. The modal dialog opens at the pointer position, converted
		// to this panel's coordinates, and blocks until it is closed.
		if (!this.active) {
			return;
		}
		ConfigSource obj = this.getFocusNode();
		if (node != null) {

			obj = node;
		}
		if (obj == null) {
			return;
		}
		final Labeled labeledObject = (Labeled) obj.getObject();

		if (obj != null && labeledObject != null) {
			final NodeDetailDialog dialog = new NodeDetailDialog();
			dialog.setNode(obj);
			dialog.setTreeView(this);
			dialog.setLocation(this.toLocalPoint(MouseInfo.getPointerInfo().getLocation()));
			dialog.setResizable(false);
			dialog.setModal(true);
			dialog.setVisible(true);

		}

	}
	public final void openExternalLink(ConfigSource node) {


		// Clearing pressed first keeps the hover logic from treating the next move as a drag.
		this.mapController.pressed = false;

		ConfigSource obj = this.mapController.currentNode;
		if (node != null) {
			obj = node;
		}
		if (obj == null) {
			return;
		}

		this.stopAnimation();
		try {
			final Labeled obj2 = (Labeled) obj.getObject();

			String path2 = null;
			// A file link takes precedence over a URL link.
			String path5 = TwmDataDirNode.getFileLink(obj2);
			String path6 = TwmDataDirNode.getUrlLink(obj2);

			// With no file link, a URL is opened through FileOpener.openLink and recorded in the
			// history; with neither, nothing happens.
			if (path5 == null) {
				if (path6 != null) {
					String file2 = path6;


					AppEnv.logAtLevel(String.format("/ Open link=(%s)", file2), 1);
					FileOpener.openLink(file2);

					this.recordHistory(obj);

				}
				return;
			}

			// The file link is resolved against the map file's location; only an absolute result
			// is opened, and anything else ends in the error dialog below.
			path2 = TreeEditor.resolveName(this.bindedFilePath, path5);
			AppEnv.logAtLevel(String.format("/ Open path=(%s)　,Mappath=(%s)", path2, this.bindedFilePath), 1);
			if (FileUtils.isAbsolute(path2)) {
				final String extension = FileUtils.getExtension(path2);



				final boolean isTarget = FileUtils.isTargetType(extension, true);

				// For target file types the open mode is asked once through openWithMode when none
				// is stored. Only OpenWithAnotherWindow then opens the file here; import choices
				// are handled inside openWithMode.
				if (isTarget) {
					String mode = obj2.getProperty("System.Link", "OpenMode");
					if (mode == null) {
						this.openWithMode(obj2);
					}

					mode = obj2.getProperty("System.Link", "OpenMode");
					switch (mode == null ? "" : mode) {
					case "OpenWithAnotherWindow":
						FileOpener.openFileDefault(path2);
						break;
					default:
						break;
					}

				} else {
					// Images open in an internal LinkOpenDialog when the AppEnv check passes, and
					// in the system default application otherwise.
					if (FileUtils.isImageFile(path2)) {
						if (AppEnv.checkLicense((byte)70)) {
							final LinkOpenDialog frame = new LinkOpenDialog();
							frame.setLocationRelativeTo(TreeViewComponent.this);
							frame.setPath(path2);
							frame.setNode(obj);
							frame.loadContent();
							frame.setVisible(true);
						} else {
							FileOpener.openFileDefault(path2);
						}

					} else {
						FileOpener.openFileDefault(path2);
					}

				}
				this.recordHistory(obj);
				return;
			}

			// Reached only when the resolved path is not absolute.
			String msg = String.format(fileMessages.getText( "ファイルパスが特定できません。（%s）", "Open/Errors/FileNotFound"), "Failed to get absolute-path");
			AppEnv.showMessage(msg,
					fileMessages.getText( "エラー", "Open/Errors/FileNotFound/Title"));
		} catch (final IOException e2) {

			AppEnv.logAtLevel("failed to open a extlink." + e2.getLocalizedMessage(), 1);
			e2.printStackTrace();
		} catch (final Exception e) {
			AppEnv.logAtLevel("failed to open a extlink." + e.getLocalizedMessage(), 1);
			e.printStackTrace();
		}

	}
	public final void openVirtualNodeLink(ConfigSource node) {


		this.mapController.pressed = false;
		ConfigSource obj = this.mapController.currentNode;
		if (node != null) {
			obj = node;
		}
		if (obj == null) {
			return;
		}

		this.stopAnimation();
		try {
			final Labeled obj2 = (Labeled) obj.getObject();

			AppEnv.logAtLevel(String.format("Open the link on the virtual node=(%s)", obj2.getName()), 1);

			String path2 = null;

			String path5 = obj2.getProperty("System.UI.VirtualNode", "LinkToOrgNode");
			AppEnv.logAtLevel(String.format("System.UI.VirtualNode:LinkToOrgNode = [%s]", path5), 1);
			if (path5 == null) {
				return;
			}

			path2 = TreeEditor.resolveName(this.bindedFilePath, path5);
			AppEnv.logAtLevel(String.format("/ Open path=(%s)　,Mappath=(%s)", path2, this.bindedFilePath), 1);
			if (FileUtils.isAbsolute(path2)) {

				FileOpener.openFileDefault(path2);
			} else {

				String msg = String.format(fileMessages.getText( "ファイルパスが特定できません。（%s）", "Open/Errors/FileNotFound"), "Failed to get absolute-path for virtual origin.");
				AppEnv.showMessage(msg,
						fileMessages.getText( "エラー", "Open/Errors/FileNotFound/Title"));
			}
		} catch (final IOException e2) {

			AppEnv.logAtLevel("failed to open a extlink." + e2.getLocalizedMessage(), 1);
			e2.printStackTrace();
		} catch (final Exception e) {
			AppEnv.logAtLevel("failed to open a extlink." + e.getLocalizedMessage(), 1);
			e.printStackTrace();
		}

	}
	public final void showLinkDialog(ConfigSource node) {
		// Falls back to the focus node and opens a modal NodeLinkDialog at the node's position,
		// converted through the controller's toMapPosition.
		if (!this.active) {
			return;
		}

		ConfigSource obj = this.getFocusNode();
		if (node != null) {

			obj = node;
		}
		if (obj == null) {
			return;
		}
		final Labeled labeledObject = (Labeled) obj.getObject();

		if (obj != null && labeledObject != null) {
			final NodeLinkDialog dialog = new NodeLinkDialog();
			dialog.setNode(obj);
			dialog.setTreeView(this);
			dialog.setLocation(this.toMapPosition(obj.getRect().x, obj.getRect().y));
			dialog.setResizable(false);
			dialog.setModal(true);
			dialog.setVisible(true);

		}

	}
	public final void showFileLinkDialog(ConfigSource node) {
		// Works only for nodes that already have a FileLink. The editNode command runs before the
		// modal dialog opens.
		if (!this.active) {
			return;
		}

		ConfigSource obj = this.getFocusNode();
		if (node != null) {

			obj = node;
		}
		if (obj == null) {
			return;
		}
		final Labeled labeledObject = (Labeled) obj.getObject();

		if (labeledObject.getProperty("System.Link", "FileLink")==null) {
			// ファイルリンク設定済みのノードのみリンクダイアログ表示
			return;
		}

		if (obj != null && labeledObject != null) {

			this.editCommands.run("editNode", obj, null, false);
			final FileLinkDialog dialog = new FileLinkDialog();
			dialog.setTreeView(this);
			dialog.setNode(obj);
			dialog.setLocation(this.toMapPosition(obj.getRect().x, obj.getRect().y));
			dialog.setModal(true);
			dialog.setVisible(true);

		}

	}


	public final void showStyleDialog(ConfigSource node) {
		// The style dialog is created once, with its title from resources, and reused. With more
		// than one node selected, the selection set is passed so the style applies to all of them;
		// otherwise a null set clears a selection left from an earlier call.
		if (!this.active) {
			return;
		}

		ConfigSource obj = this.getFocusNode();
		if (node != null) {

			obj = node;
		}
		if (obj == null) {
			return;
		}
		final Labeled labeledObject = (Labeled) obj.getObject();

		if (obj != null && labeledObject != null) {
			if (this.nodeStyleDialog == null) {
				final ResourceNode dialogNode = AppEnv.getUiResources().getRoot()
						.getChild("/Main/Desktop/MenuBar/Edit/NodeStyle/Dialogs/NodeStyleEditDialog");

				this.nodeStyleDialog = new NodeStyleDialog();
				this.nodeStyleDialog.setTitle(dialogNode.getText( "ノードの書式設定", "Title"));
			}
			this.nodeStyleDialog.setTreeView(this);
			this.nodeStyleDialog.setNode(obj);

			SelectionModel selection = this.mapController.selection;
			if (this.active && selection != null && selection.getCount() > 1) {
				final Set sels = selection.getSelectedSet();
				if (!sels.isEmpty()) {
					this.nodeStyleDialog.setSelection(sels);
				}
			} else {
				this.nodeStyleDialog.setSelection((Set) null);
			}

			final int x = obj.getRect().x;
			final int y = obj.getRect().y;
			this.nodeStyleDialog.setLocation(this.toMapPosition(x, y));
			this.nodeStyleDialog.setResizable(false);
			this.nodeStyleDialog.setModal(true);
			this.nodeStyleDialog.setVisible(true);

		}

	}



	public final void addLeafNode(ConfigSource node) {
		// Appends an empty-named StringNode to both the data tree and the view tree, so the two
		// stay in step, then relays out and runs editNode on the new child. Casts assume a
		// TwmDataDirNode data object and a DocumentWindow view.
		if (!this.active) {
			return;
		}

		ConfigSource selectedObject = this.mapController.currentNode;
		if (node != null) {
			selectedObject = node;
		}
		AppEnv.logAtLevel(String.format("/ 葉追加.(%s)", this.rootNode.getName()), 3);
		if (selectedObject != null) {
			final Labeled selectedDataObject = (Labeled) selectedObject.getObject();
			if (selectedObject != null) {
				final StringNode newNode = new StringNode();
				newNode.setName("");
				newNode.updateTimestamps();

				TwmDataDirNode tdn = (TwmDataDirNode)selectedDataObject;

				tdn.addChild(newNode);

				NodeWrapper childNode = new NodeWrapper(newNode);
				((DocumentWindow)selectedObject).addChild(childNode);
				childNode.attachTo(selectedObject);
				this.mapController.updateView(null, true);

				this.editCommands.run("editNode", childNode, null, true);

				this.anyChanged = true;
			}
			this.repaint();

			AppEnv.logAtLevel(String.format("/ 葉追加.(%s)", selectedDataObject.getName()), 3);
		}
	}


	/**
	 * These three entry points differ only in the FocusTarget passed to moveFocus.
	 */
	public final void focusNodeSelf(String dir) {
		this.moveFocus(dir, FocusTarget.NodeSelf);

	}
	public final void focusNode(String dir) {
		this.moveFocus(dir, FocusTarget.Focus);

	}
	public final void nudgeNode(String dir) {
		// フォーカス移動用アニメーションが動作していた場合止める

		this.stopAnimation();

		// Requires a current node even though only the offset changes.
		final ConfigSource vnode = this.mapController.currentNode;
		if (vnode == null) {
			AppEnv.logAtLevel("vnode=NULL aborted.", 3);

			return;
		}
		// Scrolls the map by 30 pixels; for example "UP" lowers offset.y by 30. An unknown
		// direction changes nothing but still triggers a relayout.
		final int step = 30;
		switch (dir) {
		case "UP":
			this.mapController.offset.y -= step;
			break;
		case "DOWN":
			this.mapController.offset.y += step;
			break;
		case "LEFT":
			this.mapController.offset.x -= step;
			break;
		case "RIGHT":
			this.mapController.offset.x += step;
			break;
		default:
			break;
		}
		this.mapController.layoutDirty = true;
		this.mapController.updateView(null, true);
		this.repaint();
	}

	/** 縦横反転を考慮した方向制御 */
	private String flipDirection(String dir) {
		// In horizontal layout the tree's depth runs left to right, so the pairs swap: "RIGHT"
		// becomes "DOWN", which moveFocus treats as "go to a child". Vertical layout returns the
		// direction unchanged.
		boolean isHorizontal = this.mapController.getState().horizontal;

		if (isHorizontal) {
			switch (dir) {
			case "UP":
				dir = "LEFT";
				break;
			case "DOWN":
				dir = "RIGHT";
				break;
			case "LEFT":
				dir = "UP";
				break;
			case "RIGHT":
				dir = "DOWN";
				break;
			default:
				break;
			}
		}
		return dir;
	}

	public final void selectNodeMode(String dir) {
		this.moveFocus(dir, FocusTarget.Selection);
	}

	private void moveFocus(String dir, FocusTarget target) {
		// フォーカス移動用アニメーションが動作していた場合止める
		this.stopAnimation();

		// Moves the selection, the hover focus, or (NodeSelf) the node itself among its siblings.
		// NodeSelf acts only on left and right and returns for up and down. Selection starts from
		// the displayed selection or, failing that, selects the root; Focus and NodeSelf start
		// from the focus node, then the selection, or give up.
		ConfigSource oldSelection = null;
		final ConfigSource oldActiveNode = this.getActiveNode();
		ConfigSource targetNode;

		switch (target) {
		case Selection: {
			targetNode = this.getActiveNode();
			if (targetNode == null) {
				AppEnv.logAtLevel("vnode=NULL. try to substitute with root node.", 3);
				final ConfigSource root = this.mapController.getLock("Main").getRootView();
				this.mapController.selection.select(root, true);
				this.mapController.currentNode = root;
				targetNode = root;
			}

			this.mapController.layoutDirty = true;
			this.mapController.updateView(null, true);
			break;
		}
		case NodeSelf:
		case Focus: {
			targetNode = this.getFocusNode();
			if (targetNode == null) {
				AppEnv.logAtLevel("Focus : lastfocused==null", 1);
				targetNode = this.getActiveNode();
				if (targetNode == null) {

					AppEnv.logAtLevel("Focus : selected==null", 1);
					return;
				}
				break;
			}
			final Labeled obj = (Labeled) targetNode.getObject();
			AppEnv.logAtLevel(String.format("Focus : lastfocused=[%s]", obj.getName()), 1);
			break;
		}
		default:

			return;
		}
		// The parent is taken before the direction is mapped; left and right look for siblings
		// among its children.
		final ConfigSource parentNode = targetNode.getParentNode();
		dir = this.flipDirection(dir);

		switch (dir) {
		// Up goes to the parent. For Selection, unless lockSelection is on, the old node's parent
		// becomes the controller's anchor and is kept in oldSelection for the later adjustLocation
		// call.
		case "UP":
			if (parentNode != null) {
				switch (target) {
				case Selection: {
					if (!this.mapController.getState().lockSelection && oldActiveNode != null) {
						final ConfigSource oldParent = oldActiveNode.getParentNode();
						this.mapController.setSelectedNode(oldParent);
						oldSelection = oldParent;
					}
					this.mapController.selection.select(parentNode, true);
					this.mapController.currentNode = parentNode;
					break;
				}
				case NodeSelf:
					return;
				case Focus:
					this.setFocusNode(parentNode);
					break;
				default:
					break;
				}
			}

			break;
		case "DOWN": {
			// Down picks the middle child of the visible window from getVisibleStart up to
			// pageSize children. For example, start 0, pageSize 10 and 4 children give range 4,
			// index 2, and, since range is even, index 1; 5 children give index 2.
			if (targetNode.isTerminal()) {
				return;
			}
			final ConfigSource[] children = ((DocumentWindow)targetNode).getChildren(
					false, false, false, !targetNode.isFiltered());
			if (children != null) {
				final int len = children.length;
				int _firstVisibleRoot = ((DocumentWindow)targetNode).getVisibleStart();
				int limit = Math.min(_firstVisibleRoot
						+ this.mapController.getState().pageSize, len);
				int range = limit - _firstVisibleRoot;
				// 表示中の子ノードのうち中央のものを選ぶ
				int targetIndex = range / 2;
				if (targetIndex != 0 && range % 2 == 0) {
					targetIndex -= 1;
				}
				final ConfigSource child = children[_firstVisibleRoot + targetIndex];

				// A collapsed node is expanded instead of being moved into.
				if (!targetNode.isExpanded()) {
					// 折り畳まれていた場合
					this.setNodeSelectedFlag(targetNode, true);
					return;
				}
				if (child != null) {
					final Labeled obj = (Labeled) child.getObject();
					AppEnv.logAtLevel(String.format("Target: %s", obj.getName()), 1);
					// A child that is not visible from the root view under the current state stops
					// the move.
					if (!child.isVisibleFrom((ConfigSource) this.rootNode.getView(), this.mapController.getState())) {
						return;
					}

					switch (target) {
					case Selection: {
						if (!this.mapController.getState().lockSelection) {
							this.mapController.setSelectedNode(oldActiveNode);
							oldSelection = oldActiveNode;
						}

						this.mapController.selection.select(child, true);
						this.mapController.currentNode = child;
						break;
					}
					case NodeSelf:
						return;
					case Focus:
						this.setFocusNode(child);
						break;
					default:
						break;
					}
					break;
				}
				AppEnv.logAtLevel(String.format("ERROR: target node is null! mode=%s", target), 1);
				break;
			}
			// Reached only when the child list is null; in Focus mode the focus is set on the
			// current node again.
			final Labeled obj = (Labeled) targetNode.getObject();
			AppEnv.logAtLevel(String
					.format("NO CHILD. current=%s anim/cursor:%s",
							obj.getName(), this.animating), 1);

			if (target == FocusTarget.Focus) {

				this.setFocusNode(targetNode);
			}

			break;
		}
		case "RIGHT": {
			// A node that is the logical right end does not move. The root, having no parent,
			// counts as its own only sibling.
			if (MapController.isLogicalRight(targetNode)) {
				AppEnv.logAtLevel("Logical Right Terminal", 1);

				return;
			}
			final ConfigSource[] siblings = (parentNode != null) ? ((DocumentWindow)parentNode)
					.getChildren(false, false, false, !parentNode.isFiltered()) : new ConfigSource[] { targetNode };
			ConfigSource peerNode = null;
			if (siblings == null) {
				return;
			}
			boolean nextFlag = false;
			for (final ConfigSource _node : siblings) {
				if (nextFlag) {
					peerNode = _node;
					break;
				}
				if (_node.equals(targetNode)) {
					nextFlag = true;
				}
			}
			// When the next sibling lies past the visible window, the parent's window shifts right
			// by pageSize so that it becomes visible.
			if (peerNode != null && !MapController.isLogicalRight(targetNode)) {
				AppEnv.logAtLevel("Not Logical Right Terminal", 1);

				if (this.mapController.canShiftRight(targetNode)) {
					AppEnv.logAtLevel("Shiftable Right Visual Terminal", 1);

					final DocumentWindow curObj = (DocumentWindow)targetNode.getParentNode();
					if (curObj != null) {
						curObj.shiftRight(this.mapController.getState().pageSize);
					}
				} else {
					AppEnv.logAtLevel("Not Shiftable Right Visual Terminal", 1);

				}
			}
			if (peerNode != null) {
				switch (target) {
				case Selection: {
					if (!this.mapController.getState().lockSelection && oldActiveNode != null) {
						final ConfigSource oldParent = oldActiveNode.getParentNode();
						this.mapController.setSelectedNode(oldParent);
						oldSelection = oldParent;
					}

					this.mapController.selection.select(peerNode, true);
					this.mapController.currentNode = peerNode;
					break;
				}
				// moveNode gets the neighbour as drop node and the focused node as the node to
				// move, the same order findDropTarget uses. The neighbour's hit part is set to
				// Body only for the duration of the call.
				case NodeSelf: {
					final EditCommands commands = this.editCommands;
					peerNode.setHitPart(HitPart.Body);
					commands.run("moveNode", peerNode, targetNode, false);
					peerNode.setHitPart(null);
					break;
				}
				case Focus:
					this.setFocusNode(peerNode);
					break;
				default:
					break;
				}

			}
			break;
		}
		case "LEFT": {
			// Left finds the previous sibling by remembering the last node seen; on the first
			// sibling, peerNode stays null and nothing moves.
			if (MapController.isLogicalLeft(targetNode)) {
				AppEnv.logAtLevel("Logical Left Terminal", 1);

				return;
			}
			final ConfigSource[] siblings = (targetNode.getParentNode() != null) ? ((DocumentWindow)targetNode.getParentNode())
					.getChildren(false, false, false, !parentNode.isFiltered()) : new ConfigSource[] { targetNode };
			ConfigSource peerNode = null;
			if (siblings == null) {
				return;
			}
			ConfigSource last = null;
			for (final ConfigSource _node : siblings) {
				if (_node.equals(targetNode)) {
					peerNode = last;
					break;
				}
				last = _node;
			}

			if (peerNode != null && !MapController.isLogicalLeft(targetNode)) {
				AppEnv.logAtLevel("Not Logical Left Terminal", 1);

				if (this.mapController.canShiftLeft(targetNode)) {
					AppEnv.logAtLevel("Shiftable to Left!!", 1);

					final DocumentWindow curObj = (DocumentWindow)targetNode.getParentNode();
					if (curObj != null) {
						curObj.shiftLeft();
					}
				} else {
					AppEnv.logAtLevel("Not Shiftable Left Visual Terminal", 1);

				}
			}
			if (peerNode != null) {
				switch (target) {
				case Selection: {

					if (!this.mapController.getState().lockSelection && oldActiveNode != null) {
						final ConfigSource oldParent = oldActiveNode.getParentNode();
						this.mapController.setSelectedNode(oldParent);
						oldSelection = oldParent;
					}

					this.mapController.selection.select(peerNode, true);
					this.mapController.currentNode = peerNode;

					break;
				}
				case NodeSelf: {
					final EditCommands commands = this.editCommands;
					peerNode.setHitPart(HitPart.Body);
					commands.run("moveNode", peerNode, targetNode, false);
					peerNode.setHitPart(null);
					break;
				}
				case Focus:

					this.setFocusNode(peerNode);

					break;
				default:
					break;
				}

			}
			break;
		}
		default:
			break;
		}

		// After a selection move with lockSelection, the start node becomes the anchor and the
		// view recentres on the new selection. Otherwise, after a relayout, oldSelection is pinned
		// on the cross axis, and if the new node lies off screen by more than 20 times the UI
		// scale, zoomAnimator scrolls from the viewport's reference point to the node's centre.
		if (target == FocusTarget.Selection) {
			if (this.mapController.getState().lockSelection) {

				this.refreshGraphics((Graphics) null);
				this.mapController.setSelectedNode(targetNode);
				this.centerOn(null, false);
			} else {
				this.refreshGraphics((Graphics) null);
				this.repaint();
				this.mapController.layoutDirty = true;
				this.mapController.updateView(null, true);
				if (oldSelection != null) {
					this.adjustLocation(oldSelection, true);
				} else {
					AppEnv.logAtLevel("Adjusting node location was abandoned. ", 1);

				}

				this.repaint();

				final ConfigSource activeNode = this.getActiveNode();

				final boolean off = this.isOffScreen(activeNode, (int)(20.0f * AppEnv
						.getUiScale()));

				// マップ移動補助アニメーション
				if (off) {

					final Rectangle bounds = MapController.getBounds(activeNode);
					if (bounds != null) {
						final Point nodeCenter = new Point(
								bounds.x + bounds.width / 2, bounds.y
								+ bounds.height / 2);
						Point centerDest = this.getCenterPoint();
						nodeCenter.translate(this.mapController.offset.x,
								this.mapController.offset.y);
						this.zoomAnimator.start(centerDest.x, centerDest.y,
								nodeCenter.x, nodeCenter.y,
								2,
								1.0f);
					}

				}

			}
			this.repaint();
			// Only selection moves notify listeners and refresh a pinned quick edit dialog.
			this.updateAfterSelect(this.mapController.currentNode);
		}
	}


	private boolean isOffScreen(ConfigSource targetNode, int offset) {
		// Forces a layout, then widens the node's bounds to its subtree layout size across the
		// main axis and by 20 percent along it. For example, horizontal bounds (100,200,50,20)
		// with layout height 80 become (100,160,60,80). These are then shifted into view
		// coordinates, padded by WindowStyle.ensureVisible, and tested against the viewport
		// bounds.
		if (this.scrollPane != null && targetNode != null) {
			JViewport vp = this.scrollPane.getViewport();

			if (targetNode != null) {
				Graphics ig = this.getGraphics();
				if (ig != null) {
					this.mapController.layoutDirty = true;
					this.mapController.updateView(ig, true);
					ig.dispose();
				}

				final Rectangle viewport = vp.getBounds();

				final Rectangle node = MapController.getBounds(targetNode);
				final Dimension oldBounds = targetNode.getLayoutSize();


				boolean horizontal = this.mapController.getState().horizontal;
				if (horizontal) {
					node.y -= oldBounds.height / 2;
					node.height = oldBounds.height;
					node.width *= 1.2f;
				} else {
					node.x -= oldBounds.width / 2;
					node.width = oldBounds.width;
					node.height *= 1.2f;
				}


				node.translate(this.mapController.offset.x,
						this.mapController.offset.y);

				// 見切れ・オーバーラン警告ができるだけのマージンを設ける
				WindowStyle.ensureVisible(node, offset);

				AppEnv.logAtLevel(String.format(
						"vp:(%d,%d,%d,%d), node:(%d,%d,%d,%d)",
						viewport.x, viewport.y,
						viewport.width, viewport.height,
						node.x, node.y,
						node.width, node.height
						), 1);
				if (!viewport.contains(node)) {

					return true;
				}
			}
		}

		return false;
	}
	public final boolean isVisibleAreaSet() {
		return this.navigationEnabled;
	}

	public final void setVisibleAreaSet(boolean enabled) {
		this.navigationEnabled = enabled;
	}

	private Point getCenterPoint() {
		// Returns a point biased towards the start of the main axis instead of the true centre.
		// For an 800 by 600 viewport, horizontal gives (268,300) and vertical (400,141). Returns
		// null without a scroll pane.
		if (this.scrollPane == null) {
			return null;
		}
		boolean horizontal = this.mapController.getState().horizontal;


		JViewport vp = this.scrollPane.getViewport();
		final Dimension oldBounds = vp.getSize();

		Point centerDest = new Point(oldBounds.width / 2,
				oldBounds.height / 2);
		int ax = centerDest.x;
		int ay = centerDest.y;

		if (horizontal) {
			ax = (int) (centerDest.x * 0.67f);
		} else {
			ay = (int) (centerDest.y * 0.47f);
		}
		return new Point(ax, ay);
	}

	/**
	 * 指定ノード（null の場合は選択ノード、なければルート）を基準にマップの表示オフセットを決める
	 */
	public final void centerOn(ConfigSource targetNode, boolean isEscapeReturn) {

		// Without a displayed selection, the root is selected as a substitute. Unless
		// isEscapeReturn or lockSelection applies, the node is anchored through adjustLocation, or
		// the root's centre is moved onto the controller's focus point. Otherwise the offset is
		// set absolutely.
		Graphics g = (this.scrollPane != null) ? this.getGraphics() : null;

		ConfigSource nodeToBeAdjusted;
		if (targetNode == null) {
			nodeToBeAdjusted = this.getActiveNode();
		} else {
			nodeToBeAdjusted = targetNode;
		}

		if (nodeToBeAdjusted == null) {
			final ConfigSource root = this.mapController.getRootNode("Main");

			final Labeled savedNodeForPrevLoc = (Labeled) root.getObject();
			AppEnv.logAtLevel(String.format("selected node is null. choose root node for substitution. [%s]", savedNodeForPrevLoc
					.getName()), 1);
			nodeToBeAdjusted = root;
			this.setSelection(root);

		}

		if (this.scrollPane != null) {
			final JViewport viewport = this.scrollPane.getViewport();
			final Dimension oldBounds = viewport.getSize();

			if (g != null) {
				this.mapController.layoutDirty = true;
				this.mapController.updateView(g, true);
				g.dispose();
			}

			if (!isEscapeReturn && !this.mapController.getState().lockSelection) {
				this.mapController.scrollMode = true;
				if (nodeToBeAdjusted != null && nodeToBeAdjusted.isDisplayed()) {
					this.adjustLocation(nodeToBeAdjusted, false);
				} else {
					Point origin = this.mapController.getFocusPoint();
					if (origin != null) {

						MapLock mc = this.getLock("Main");
						ConfigSource rootNode = null;
						Dimension rs = null;
						if (mc != null) {
							rootNode = mc.getRootView();
						}
						if (rootNode != null) {
							rs = rootNode.getLayoutSize();
						}

						final Rectangle node = rootNode.getRect();

						if (rs != null) {
							final Point nodeCenter = new Point(node.x + node.width / 2, node.y
									+ rs.height / 2);

							Point ofst = this.mapController.getFocusPoint();
							if (ofst != null) {

								int dx = ofst.x - nodeCenter.x;
								int dy = ofst.y - nodeCenter.y;

								this.mapController.offset.x = dx;
								this.mapController.offset.y = dy;
								AppEnv.logAtLevel(" *****focusObjMode. tr(x,y)=(" + this.mapController.offset.x
										+ "," + this.mapController.offset.y + ") vp(w,h)=" + oldBounds.getWidth()
										+ "," + oldBounds.getHeight(), 1);
							}

						}
					}
				}

				AppEnv.logAtLevel("ObjCentering=false", 1);
			} else {

				// Absolute placement puts the node's leading edge at 55 percent (horizontal x) or
				// 42 percent (vertical y) of half the viewport and centres the other axis. For
				// example, an 800 by 600 viewport and a horizontal node at (1000,400,100,40) give
				// offset (-780,-120).
				this.mapController.scrollMode = false;
				AppEnv.logAtLevel("ObjCentering=true", 3);
				if (nodeToBeAdjusted != null) {

					AppEnv.logAtLevel("", 1);

					final Rectangle node = MapController.getBounds(nodeToBeAdjusted);

					boolean horizontal = this.mapController.getState().horizontal;

					final Point nodeCenter = new Point(node.x + node.width / 2, node.y
							+ node.height / 2);

					Point centerDest = new Point(oldBounds.width / 2,
							oldBounds.height / 2);

					int dx = centerDest.x - nodeCenter.x;
					int dy = centerDest.y - nodeCenter.y;
					if (horizontal) {
						dx = (int) (centerDest.x * 0.55f) - node.x;
					} else {
						dy = (int) (centerDest.y * 0.42f) - node.y;
					}
					this.mapController.offset.x = dx;
					this.mapController.offset.y = dy;
					AppEnv.logAtLevel(" *****focusObjMode. tr(x,y)=(" + this.mapController.offset.x
							+ "," + this.mapController.offset.y + ") vp(w,h)=" + oldBounds.getWidth()
							+ "," + oldBounds.getHeight(), 1);

					return;
				}
			}
		}

	}

	public final boolean isNodeInViewport(ConfigSource nodeC, int margin) {

		// The viewport is shrunk by margin on every side and moved into map coordinates by
		// subtracting the offset; any overlap counts as inside. For example, margin 50 turns
		// (0,0,800,600) into (50,50,700,500).
		if (nodeC == null) {
			return false;
		}

		if (this.scrollPane != null) {
			JViewport vp = this.scrollPane.getViewport();

			this.refreshGraphics((Graphics) null);

			final Rectangle viewPort = vp.getVisibleRect().getBounds();
			viewPort.x += margin;
			viewPort.y += margin;
			viewPort.width -= margin * 2;
			viewPort.height -= margin * 2;

			viewPort.translate(-this.mapController.offset.x, -this.mapController.offset.y);
			return viewPort.intersects(MapController.getBounds(nodeC));
		}

		return false;
	}
	private boolean isOutsideEdge(ConfigSource currentOneIn, int margin, boolean wide) {
		// Checks the vertical axis only, in map coordinates. With wide set it reports a node above
		// the top edge (top > node.y - margin); otherwise a node below the bottom (bottom < node.y
		// + margin). The layout is refreshed even when the node is null.
		if (this.scrollPane != null) {
			JViewport vp = this.scrollPane.getViewport();

			this.refreshGraphics((Graphics) null);

			if (currentOneIn == null) {
				return false;
			}

			AppEnv.logAtLevel("", 1);

			final Rectangle viewPort = vp.getVisibleRect().getBounds();

			viewPort.translate(-this.mapController.offset.x, -this.mapController.offset.y);
			final Rectangle node = MapController.getBounds(currentOneIn);

			final int vrect_y2 = viewPort.y + viewPort.height;
			AppEnv.logAtLevel(String.format("vrect.y2=%d, rect.y=%d", vrect_y2, node.y), 1);
			if (wide) {
				if (viewPort.y > (node.y - margin)) {

					return true;
				}
				return false;
			}
			if (vrect_y2 < (node.y + margin)) {

				return true;
			}
			return false;

		}

		return false;
	}
	private boolean isAboveViewport(ConfigSource currentLineRoot, int margin) {
		// Both helpers use a fixed margin of 100 map pixels.
		return this.isOutsideEdge(currentLineRoot, 100, true);
	}
	private boolean isBelowViewport(ConfigSource currentLineRoot,
			int margin) {
		return this.isOutsideEdge(currentLineRoot, 100, false);
	}


	/**
	 * 指定領域と対象ノードのサイズが合うまで、拡大縮小を繰り返す
	 *
	 * @param area
	 *            ここで指定されている領域に収めるべく拡大縮小する
	 * @param targetRootNode
	 *            サイズを測る対象のノード
	 */
	public final synchronized void zoomToFit(Rectangle area,
			ConfigSource targetRootNode) {

		// Starts a stack of ViewState snapshots with the target's current padded size, searches
		// for a zoom level that fits, then centres absolutely on the target through the
		// isEscapeReturn branch of centerOn.
		ObjectStack history = new ObjectStack();
		ViewState initialState = new ViewState(this);
		initialState.bounds = this.getNodeBounds(targetRootNode);
		history.push(initialState);
		this.zoomToFitLoop(area, history, targetRootNode);
		this.centerOn(targetRootNode, true);
	}
	private boolean zoomToFitLoop(Rectangle area, ObjectStack history,
			ConfigSource targetRootNode) {

		ViewState state=null;
		// The loop ends at once when zoom is below 10 or at least 200. Content that fits is zoomed
		// in step by step until it no longer fits, and then stepped back once; content that does
		// not fit is zoomed out until it fits. getNodeBounds rectangles sit at (0,0), so contains
		// compares size, plus position when area is not at the origin.
		while ((state = (ViewState) history.peek()) != null
				&& state.bounds != null) {

			final int zoom = this.mapController.getZoom();
			AppEnv.logAtLevel("ZoomFit:" + zoom, 1);

			if (zoom < 10 || zoom >= 200) {
				return true;
			}

			if (area.contains(state.bounds)) {
				this.zoomIn();
				final Rectangle bounds = this.getNodeBounds(targetRootNode);

				ViewState newState = new ViewState(this);
				newState.bounds = bounds;
				history.push(newState);
				if (area.contains(bounds)) {

					AppEnv.logAtLevel("拡大して収まった。"
							+ this.mapController.getZoom(), 1);
					continue;
				} else {
					AppEnv.logAtLevel("拡大してはみでた。"
							+ this.mapController.getZoom(), 1);
					this.zoomOut();
					return true;
				}
			} else {
				this.zoomOut();
				final Rectangle bounds = this.getNodeBounds(targetRootNode);

				ViewState newState = new ViewState(this);
				newState.bounds = bounds;
				history.push(newState);
				if (area.contains(bounds)) {
					AppEnv.logAtLevel("縮小して収まった。"
							+ this.mapController.getZoom(), 1);

					return true;
				} else {
					AppEnv.logAtLevel("縮小したけど収まってない。"
							+ this.mapController.getZoom(), 1);

				}
			}

		}

		return false;
	}

	public final Rectangle getNodeBounds(ConfigSource nodeC) {
		// Returns only a size, at the origin, padded along the main axis. For example, 500 by 300
		// becomes 600 by 300 in horizontal layout, or 500 by 330 in vertical layout (compound
		// assignment truncates).
		final Dimension oldBounds = nodeC
				.getLayoutSize();

		final Rectangle bounds = new Rectangle(oldBounds.width,
				oldBounds.height);


		boolean horizontal = this.mapController.getState().horizontal;
		if (horizontal) {
			bounds.width *= 1.2;
		} else {
			bounds.height *= 1.1;
		}

		AppEnv.logAtLevel("LBX=" + bounds.width + "," + bounds.height, 1);

		return bounds;
	}

	public final Rectangle getNodeViewBounds(ConfigSource node) {
		// Takes its position from the controller bounds and its size from the subtree layout size,
		// then shifts by minus the offset.
		final Dimension oldBounds = node.getLayoutSize();
		final Rectangle bounds = MapController.getBounds(node);
		final Rectangle newBounds = new Rectangle(bounds.x, bounds.y,
				oldBounds.width, oldBounds.height);

		newBounds.translate(-this.mapController.offset.x,
				-this.mapController.offset.y);
		return newBounds;
	}

	/**
	 * For a node outside the viewport with a 50 pixel margin: when a processed point exists and
	 * savedNode is visible, the node is anchored; otherwise it is centred horizontally and, if it
	 * lies more than 100 beyond the top or bottom edge, vertically too. A visible node is anchored
	 * only when it sits above a visible savedNode. False means nothing was adjusted, which leads
	 * selectAndCenter to call adjustCenterOffset.
	 */
	@Override
	public final boolean ensureVisible(ConfigSource nodeC) {

		if (this.scrollPane != null) {
			JViewport vp = this.scrollPane.getViewport();

			this.refreshGraphics((Graphics) null);

			if (nodeC != null) {

				AppEnv.logAtLevel("", 1);

				final Dimension oldBounds = vp.getSize();
				final Rectangle bounds = MapController.getBounds(nodeC);

				if (!this.isNodeInViewport(nodeC, 50)) {
					final Point lpp = this.mapController.getLastProcessedPoint();

					final ConfigSource lsNode = this.mapController.savedNode;
					if (lsNode == null) {
						return false;
					}

					final Labeled butNode = (Labeled) lsNode.getObject();
					AppEnv.logAtLevel("lsNode="
							+ butNode.getName(), 1);


					if (lpp != null && this.isNodeInViewport(lsNode, 50)) {
						AppEnv.logAtLevel("lpp(x,y)=(" + lpp.x + "," + lpp.y + ")", 1);

						AppEnv.logAtLevel("adjust new node location to lsNode existed.="
								+ butNode.getName(), 1);


						this.adjustLocation(nodeC, false);
					} else {
						AppEnv.logAtLevel("lpp is NULL", 1);

						final Point nodeCenter = new Point(bounds.x
								+ bounds.width / 2, bounds.y + bounds.height
								/ 2);

						Point centerDest = new Point(oldBounds.width / 2,
								oldBounds.height / 2);

						int dx = centerDest.x - nodeCenter.x;
						int dy = centerDest.y - nodeCenter.y;

						this.mapController.offset.x = dx;
						if (this.isBelowViewport(nodeC, 100)) {
							AppEnv.logAtLevel("new node is UnderOutsideOfVisibleArea.", 1);

							this.mapController.offset.y = dy;
						} else if (this.isAboveViewport(nodeC, 100)) {
							AppEnv.logAtLevel("new node is UpperOutsideOfVisibleArea.", 1);

							this.mapController.offset.y = dy;
						}
					}

					this.refreshGraphics((Graphics) null);

					AppEnv.logAtLevel(" ************************fixed. focusObjMode. tr(x,y)=("
							+ this.mapController.offset.x + ","
							+ this.mapController.offset.y + ")", 1);
					return true;

				}
				final Point lpp = this.mapController.getLastProcessedPoint();
				final ConfigSource lsNode = this.mapController.savedNode;
				if (lsNode == null) {
					return true;
				}
				final Labeled butNode = (Labeled) lsNode.getObject();
				AppEnv.logAtLevel("lsNode="
						+ butNode.getName(), 1);

				final Rectangle rect2 = nodeC.getRect();
				final Rectangle ldrect = lsNode.getRect();
				AppEnv.logAtLevel("target.y="
						+ rect2.y + ", savednode.y=" + ldrect.y, 1);
				if (lpp != null && this.isNodeInViewport(lsNode, 0)
						&& rect2.y < ldrect.y) {
					AppEnv.logAtLevel("lpp(x,y)=(" + lpp.x + "," + lpp.y + ")", 1);

					AppEnv.logAtLevel("adjust new node location to lsNode existed.="
							+ butNode.getName(), 1);


					this.adjustLocation(nodeC, false);
					return true;
				}
				AppEnv.logAtLevel(" ****** no need to adjust node to mid of view ", 1);
				return false;
			}
			AppEnv.logAtLevel(" ****** target node is NULL.", 1);
			return false;

		}

		AppEnv.logAtLevel(" ****** scroll panel which have viewport to be passed is NULL", 1);

		return false;
	}

	public final void recenter() {
		// Keeps savedNode where it was on screen after a layout change.
		this.adjustLocation(null, false);
	}

	/**
	 * 画面内に確認済みのノードについて、表示位置の微調整を行う。アニメーションは行わない
	 *
	 * @param nodeToBeAdjusted 調整の対象とするノード。null の場合は保存済みのノード
	 * @param startPointLocking true の場合、主軸方向のオフセットを動かさない
	 */
	public final void adjustLocation(ConfigSource nodeToBeAdjusted, boolean startPointLocking) {

		// Shifts the offset by how far the node's point lies from mapOrigin, minus the offset
		// change since the last call (prevOffset - offset), then stores the current offset as
		// prevOffset. For example, point (300,200), origin (250,200) and equal offsets shift
		// offset.x by -50.
		if (this.scrollPane == null) {
			return;
		}

		if (nodeToBeAdjusted == null) {
			nodeToBeAdjusted = this.mapController.savedNode;
		}

		if (nodeToBeAdjusted == null) {
			return;
		}

		final Labeled objectToBeAdjusted = (Labeled) nodeToBeAdjusted.getObject();
		AppEnv.logAtLevel("## Adjusting Location: Base: savedNodeForPrevLoc="
				+ objectToBeAdjusted.getName(), 1);

		AppEnv.logAtLevel("## Adjusting Location: Target: nodeToBeAdjusted="
				+ objectToBeAdjusted.getName(), 1);


		this.refreshGraphics((Graphics) null);

		AppEnv.logAtLevel("Node:"+ objectToBeAdjusted.getName(), 1);

		final Point nodePoint = MapController.toPoint(MapController.getBounds(nodeToBeAdjusted));

		int diffx = nodePoint.x - this.mapController.mapOrigin.x;
		int diffy = nodePoint.y - this.mapController.mapOrigin.y;

		int preserved_prev_dx = this.mapController.prevOffset.x - this.mapController.offset.x;
		int preserved_prev_dy = this.mapController.prevOffset.y - this.mapController.offset.y;
		this.mapController.prevOffset.x = this.mapController.offset.x;
		this.mapController.prevOffset.y = this.mapController.offset.y;

		boolean horizontal = this.mapController.getState().horizontal;
		if (horizontal) {
			if (!startPointLocking) {
				this.mapController.offset.x -= (diffx - preserved_prev_dx);
			}

			this.mapController.offset.y -= (diffy - preserved_prev_dy);

		} else {

			if (!startPointLocking) {
				this.mapController.offset.y -= (diffy - preserved_prev_dy);

			}
			this.mapController.offset.x -= (diffx - preserved_prev_dx);


		}

		AppEnv.logAtLevel(String.format("d-offset:(%d,%d), horizontal=%s", diffx, diffy, horizontal), 1);

	}

	private void adjustCenterOffset(ConfigSource nodeToBeAdjusted) {
		// Unlike adjustLocation, shifts both axes by the full distance from the node's point to
		// mapOrigin, ignoring prevOffset, and then relays out when a Graphics is available.
		AppEnv.logAtLevel("", 1);

		if (this.scrollPane == null) {
			return;
		}

		if (nodeToBeAdjusted == null) {
			nodeToBeAdjusted = this.mapController.savedNode;
		}

		if (nodeToBeAdjusted == null) {
			return;
		}

		AppEnv.logAtLevel("", 1);

		final Point nodePoint = MapController.toPoint(MapController.getBounds(nodeToBeAdjusted));
		final int diffNode2x = nodePoint.x - this.mapController.mapOrigin.x;
		final int diffNode2y = nodePoint.y - this.mapController.mapOrigin.y;

		this.mapController.offset.x -= diffNode2x;
		this.mapController.offset.y -= diffNode2y;

		AppEnv.logAtLevel(String.format("d-offset:(%d,%d)", diffNode2x, diffNode2y), 1);

		Graphics g = this.getGraphics();
		this.mapController.layoutDirty = true;
		if (g != null) {
			this.mapController.updateView(g, true);
			g.dispose();
		}

	}
	public final void resetView() {
		// Scrolls the viewport and the offset back to zero, then has the importer refresh the
		// views, the map path and all imports for the root. Does nothing without a scroll pane.
		if (this.scrollPane != null) {

			JViewport vp = this.scrollPane.getViewport();
			vp.setViewPosition(new Point(0, 0));
			this.mapController.offset.x = 0;
			this.mapController.offset.y = 0;
			this.treeViewDragHandler.refreshViews(this.rootNode);
			this.treeViewDragHandler.updateMapPath();
			this.treeViewDragHandler.importAll(this.rootNode);
		}
	}

	@Override
	public final MapController getMapController() {
		return this.mapController;
	}
	public final boolean isAnyChanged() {
		return this.anyChanged;
	}
	/**
	 * Notifies the listener on every call, including when the flag is set back to false.
	 */
	@Override
	public final void setAnyChanged(boolean anyChanged) {
		this.anyChanged = anyChanged;
		if (this.viewSettingsListener != null) {
			this.viewSettingsListener.onViewChanged(this);
		}
	}

	/**
	 * Repaints the enclosing internal frame rather than this panel; a view with no internalFrame,
	 * such as a duplicate, is never repainted through this method.
	 */
	@Override
	public final void repaint() {
		if (this.internalFrame != null) {
			this.internalFrame.repaint();
		}
	}

	public final void setVisibleArea(Rectangle rect) {
		this.visibleArea = rect;
	}
	@Override
	public final Rectangle getVisibleArea() {
		if (this.visibleArea == null) {
			if (this.scrollPane != null) {

				JViewport vp = this.scrollPane.getViewport();
				return vp.getVisibleRect().getBounds();
			} else {
				return null;
			}
		} else {
			return this.visibleArea;
		}

	}

	public final void updateAfterSelect(ConfigSource selectedObject) {

		this.fireViewChanged();

		if (this.quickEditDialog != null && this.quickEditDialog.isKeepVisible()) {
			// クイックエディットダイアログが表示維持されていれば新しいノードを表示する
			this.showQuickEdit(selectedObject);
		}
	}
	/**
	 * @param mousePoint
	 *            生のポイント
	 * @param dragNode
	 *            ドラッグしているオブジェクト
	 */
	public final void findDropTarget(Point mousePoint, ConfigSource dragNode) {
		// Hit-tests the raw mouse point in the Main lock and drops the dragged node onto any node
		// part except a reference arrow or the comment toggle icon, through the moveNode command
		// with one-element ordered sets.
		if (mousePoint == null || dragNode == null) {

			return;
		}
		LinkedHashSet<ConfigSource> orgNodes = new LinkedHashSet<>();
		orgNodes.add(dragNode);
		AppEnv.logAtLevel(String.format("ドラッグ先検出 at (%d,%d)", mousePoint.x, mousePoint.y), 1);

		ArrowInfo info = this.mapController.hitTest("Main", mousePoint,
				true, this.wheelStep);
		final ConfigSource dropNode = info.hitNode;
		if (dropNode != null && dropNode.getHitPart() != HitPart.RefLink
				&& dropNode.getHitPart() != HitPart.CommentShowHideIcon) {
			final Labeled nc = (Labeled) dropNode.getObject();
			final Rectangle rect = dropNode.getRect();
			AppEnv.logAtLevel(String.format("ドラッグ先[%s] (%d,%d,%d,%d) %s",
					nc.getName(), rect.x, rect.y, rect.width, rect.height, dropNode.getHitPart()), 1);

			LinkedHashSet<ConfigSource> dropNodes = new LinkedHashSet<>();
			dropNodes.add(dropNode);
			this.editCommands.run("moveNode", dropNodes, orgNodes, false, null, false);
			dropNodes.clear();
		}

	}

	/**
	 * Only "paste" is recognised; other commands are ignored.
	 */
	@Override
	public final void setActionEnabled(final String command, final boolean enabled) {
		switch (command) {
		case "paste":
			if (this.pasteAction != null) {
				this.pasteAction.setEnabled(enabled);
			}
			break;
		default:
			break;
		}

	}


	@Override
	public final void clearOverlay() {
		this.refreshGraphics((Graphics) null);

	}

	/**
	 * Marking the layout dirty makes updateView relay out; many callers do this before reading
	 * node bounds.
	 */
	public final void refreshGraphics(Graphics ig) {
		this.mapController.layoutDirty = true;
		this.mapController.updateView(ig, true);
	}

	@Override
	public final EditorModeProvider getEditorModeProvider() {

		return this.modeChecker;
	}

	@Override
	public final TextInputProvider getTextInput() {

		return this.nameEditor;
	}

	@Override
	public final int showConfirmDialog(String title, String msg) {
		return JOptionPane.showConfirmDialog(
				null, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	}

	@Override
	public final void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Pausing also hides the mini tool box and disables the task info updater; resuming enables
	 * both the animator and the updater again.
	 */
	public final void setTreeActive(boolean active) {
		this.treeActive = active;
		if (this.miniToolBox != null) {
			this.miniToolBox.setEnabled(active);
		}
		if (this.miniToolBoxAnimator != null) {
			this.miniToolBoxAnimator.setRunning(active);

		}
		AppEnv.logAtLevel(String.format("TWMTreeViewComponent active:%s", active), 1);
		if (active) {
			if (this.taskInfoUpdater != null) {
				this.taskInfoUpdater.setEnabled(true);
				AppEnv.logAtLevel("TaskInfoUpdater Restarted", 1);
			}
		} else {
			this.stopAnimation();

			if (this.taskInfoUpdater != null) {
				this.taskInfoUpdater.setEnabled(false);
				AppEnv.logAtLevel("TaskInfoUpdater Paused", 1);
			}
		}

	}

	/**
	 * A selection whose view is not displayed counts as no selection, so callers fall back to
	 * focus, savedNode or the root.
	 */
	@Override
	public final ConfigSource getActiveNode() {
		ConfigSource selected = null;
		if (this.mapController == null) {
			return null;
		}
		if (this.mapController.selection != null) {
			selected = this.mapController.selection.getSelected();
		}


		if (selected == null) {
			return null;
		}
		if (selected.isDisplayed()) {
			return selected;
		} else {
			return null;
		}
	}

	public final void reloadView() {
		this.updateSiblingOffset(false, false);

		this.notifyViewSettingsChanged();
	}

	public final void updateSiblingOffset(boolean forceClear,
			boolean reset) {
		final MapLock mainLock = this.getLock("Main");
		if (mainLock == null) {
			return;
		}

		final ConfigSource rootView = mainLock.getRootView();
		if (rootView == null) {
			return;
		}

		if (this.siblingOffsetAdjuster == null) {
			this.siblingOffsetAdjuster = new SiblingOffsetAdjuster();
			this.siblingOffsetAdjuster.setContext(this.mapController);
		}
		this.siblingOffsetAdjuster.setEnabled(forceClear);
		this.siblingOffsetAdjuster.setStrict(reset);
		AppEnv.logAtLevel("## reset sibview offset on selected path if needed.", 1);
		this.siblingOffsetAdjuster.adjust(rootView, 0);
	}

	@Override
	public final ConfigSource getHoveredNode() {

		return this.focusedNode;
	}

	/**
	 * getLocationOnScreen throws IllegalComponentStateException while the panel is not showing, so
	 * this works only for a visible view.
	 */
	@Override
	public final Point toLocalPoint(Point p) {
		Point locationOnScreen = this.getLocationOnScreen();
		return new Point(p.x - locationOnScreen.x, p.y - locationOnScreen.y);
	}

	private void setSelection(ConfigSource selectedObject) {
		// The model selection and currentNode are set before the relayout, and the controller's
		// selected node after it.
		if (selectedObject == null) {
			return;
		}

		this.mapController.selection.select(selectedObject, true);
		this.mapController.currentNode = selectedObject;
		this.mapController.layoutDirty = true;
		this.mapController.updateView(null, true);
		this.mapController.setSelectedNode(selectedObject);
		this.notifyViewSettingsChanged();
	}
	@Override
	public final void selectNode(ConfigSource selectedObject) {
		this.selectAndCenter(selectedObject, false, false);
	}

	public final void selectAndCenter(ConfigSource selectedObject, boolean reset, boolean skipCenter) {

		if (selectedObject == null) {
			return;
		}
		this.setSelection(selectedObject);

		this.updateSiblingOffset(reset, false);

		if (this.mapController.getState().lockSelection && !skipCenter) {
			this.centerOn(null, true);
		} else {

			if (!this.ensureVisible(this.mapController.currentNode)) {
				AppEnv.logAtLevel(" $$$ ADJ CENTERING", 1);
				this.adjustCenterOffset(selectedObject);
			}
		}
		this.repaint();
		this.notifyViewSettingsChanged();
	}

	@Override
	public final boolean focusNodeById(String id) {
		return this.focusNodeOrVirtual(id, false, false);
	}
	public final boolean focusById(String id, boolean none) {
		return this.focusNodeOrVirtual(id, none, false);
	}
	/** ID で検索し、見つからなければ仮想ノードの元 ID で検索する */
	public final boolean focusNodeOrVirtual(final String id, final boolean isVirtual, boolean skipAdjust) {
		// A direct id lookup comes first. The fallback scans every node for a matching OrgNodeId
		// property, and the first match in the map's iteration order wins. isVirtual becomes
		// selectAndCenter's reset flag.
		if (id == null) {
			return false;
		}
		AppEnv.logAtLevel(String.format("Id to Focus:[%s]", id), 1);

		final MapLock lock = this.mapController.getLock("Main");
		final Labeled selectedDataObject = (Labeled) lock.getNodeMap().get(id);
		if (selectedDataObject != null) {
			this.selectAndCenter((ConfigSource)selectedDataObject.getView(), isVirtual, skipAdjust);
			return true;
		}

		AppEnv.logAtLevel(String.format("Id not found. attempt to find with original-Id on virtual-node: %s", id), 1);

		final MapLock maplock = this.getLock("Main");
		Map map = maplock.getNodeMap();
		for (Object node : map.values()) {
			Labeled tnode = (Labeled) node;
			String tobjid = tnode.getProperty("System.UI.VirtualNode", "OrgNodeId");
			if (tobjid != null) {
				AppEnv.logAtLevel(String.format("OrgId=%s",tobjid), 1);
				if (tobjid.equals(id)) {
					this.selectAndCenter((ConfigSource)tnode.getView(), isVirtual, skipAdjust);
					return true;
				}
			}
		}

		AppEnv.logAtLevel(String.format("Finally failed the Id search with OrgId. %s", id), 1);

		return false;

	}

	private void selectNodeFrom(Labeled linkedObject) {

		if (linkedObject == null) {
			return;
		}

		final ConfigSource node = (ConfigSource) linkedObject.getView();
		if (node == null) {
			return;
		}
		this.selectAndCenter(node, true, false);
	}



	public final void setFocusIdPath(String id) {
		this.focusIdPath = id;
	}
	public final String getFocusIdPath() {
		return this.focusIdPath;
	}

	@Override
	public final FileWatcher getFileWatcher() {
		return this.fileWatcher;

	}

	/** @return マップ内Point */
	public final Point toMapPoint(Point globalPoint) {
		return this.mapController.toMapPoint(globalPoint);
	}

	/** @return マップ内Point */
	private Point toMapPosition(int x, int y) {
		return this.mapController.toMapPosition(x, y);
	}

	@Override
	public final FileLinkScanner getLinkScanner() {
		// One scanner is reused and fully reconfigured on every call with the current map
		// directory and Main lock.
		if (this.exportSettings == null) {
			this.exportSettings = new FileLinkScanner();
		}

		this.exportSettings.setBasePath(FileUtils
				.getParentDirectory(this.bindedFilePath));
		this.exportSettings.setRecursive(true);
		this.exportSettings.setDepth(0);
		this.exportSettings.setMapLock(this.getLock("Main"));
		this.exportSettings.setCheckExistence(true);
		this.exportSettings.setIncludeHidden(false);
		this.exportSettings.setFollowSymlinks(false);
		this.exportSettings.setSyncNonExistence(true);
		return this.exportSettings;
	}

	/**
	 * Clears only the hover, popup and drag references; the selection model is not touched.
	 */
	@Override
	public final void clearSelection() {
		this.focusedNode = null;

		this.mapController.popupNode = null;
		this.mapController.dragNode = null;
	}
	public final void stopIntervalWorker() {
		// Teardown order: worker, search dialog, controller scheduler, controller, then onClose on
		// the listener, which is then dropped. After this, any method that uses mapController
		// fails.
		AppEnv.logAtLevel("....", 1);
		if (this.intervalWorker != null) {
			this.intervalWorker.shutdown();
			AppEnv.logAtLevel(String.format("Stopped Interval worker:[%s]", this.bindedFilePath), 1);
		}
		if (this.searchDialog != null) {
			this.searchDialog.setVisible(false);
		}
		this.searchDialog = null;
		final MapController controller = this.mapController;
		controller.scheduler.shutdown();
		controller.scheduler = null;
		this.mapController = null;

		if (this.viewSettingsListener != null) {
			this.viewSettingsListener.onClose();
			this.viewSettingsListener = null;
		}

		if (this.searchDialogHolder != null) {
			this.searchDialogHolder.setVisible(false);
			this.searchDialogHolder = null;
		}

	}
	@Override
	public final void setHighlightNode(ConfigSource node, int duration) {
		HoverPainter painter = this.mapController.highlightPainter;
		if (painter != null) {
			painter.setNode(node);
			painter.setDelay(duration);
		}
	}
	@Override
	public final void clearHighlight() {
		HoverPainter painter = this.mapController.highlightPainter;
		if (painter != null) {
			painter.clear();
			painter.setDelay(-1);
		}
	}


	/**
	 * A null node clears the hover but starts no highlight. Action popups are detached every time.
	 */
	@Override
	public final void setFocusNode(ConfigSource node) {
		this.mapController.focusTracker.setHover(node);

		this.clearActionPopups();

		if (node != null) {
			this.highlightNode(node, 3000);
		}
	}

	@Override
	public final void clearHoverNode() {
		this.mapController.focusTracker.setHover(null);
	}

	private void highlightNode(ConfigSource node, int duration) {
		// Always sets the focus painter's delay to 3000.
		HoverPainter painter = this.mapController.focusPainter;
		if (painter != null) {
			painter.setNode(node);
			painter.setDelay(3000);
		}
	}

	@Override
	public final ConfigSource getHoverNode() {
		return this.mapController.focusTracker.getHover();
	}
	@Override
	public final ConfigSource getFocusNode() {
		return this.mapController.focusTracker.getFocus();
	}

	public final boolean isReadonlyFlag() {
		return this.readonlyFlag;
	}

	public final void setReadonlyFlag(boolean readonlyFlag) {
		this.readonlyFlag = readonlyFlag;
	}

	public final boolean isTouchPanelMode() {
		return this.touchPanelMode;
	}

	/**
	 * Besides the status message, this switches the mini tool box size, which takes effect at the
	 * next updateMiniToolBox, and the hit-test wheel step.
	 */
	public final void setTouchPanelMode(boolean touchPanelMode) {
		AppEnv.logAtLevel(String.format("Touch-Panel mode = %s", touchPanelMode), 1);
		this.touchPanelMode = touchPanelMode;
		if (touchPanelMode) {
			if (this.mapPanel.drawEnabled) {
				AppEnv.setStatusMessage("タッチパネルモードON");
			}
			this.useLargeToolBox = true;
			this.wheelStep = 10;
		} else {
			if (this.mapPanel.drawEnabled) {
				AppEnv.setStatusMessage("タッチパネルモードOFF");
			}
			this.useLargeToolBox = false;
			this.wheelStep = 3;
		}

	}

	public final void openSearch() {
		this.showSearchDialog(null,  null);
	}
	public final void searchWith(String key) {
		this.showSearchDialog(key,  null);
	}
	public final void showSearchDialog(String key, Labeled[] nodes) {
		// The dialog is reused. It searches either an explicit node list, with the node cleared,
		// or below the active node. It is non-modal and stays on top where supported, and it
		// starts searching at once only when a key is given.
		if (this.searchDialog == null) {
			this.searchDialog = new SearchDialog();
			this.searchDialog.setTitle(menuBarCommands.getText( "ノードの検索", "Edit/Search/Dialogs/SearchDialog/Title"));
		}
		ConfigSource node = this.getActiveNode();
		String basePath = FileUtils.getParentDirectory(this.bindedFilePath);

		this.searchDialog.setBasePath(basePath);
		this.searchDialog.setTreeView(this.mapPanel);
		if (nodes != null) {
			this.searchDialog.setNode((ConfigSource)null);
			this.searchDialog.setNodes(nodes);
		} else {
			this.searchDialog.setNodes((Labeled[])null);
			this.searchDialog.setNode(node);
		}

		this.searchDialog.setResizable(true);
		this.searchDialog.setModal(false);

		if (this.searchDialog.isAlwaysOnTopSupported()) {
			this.searchDialog.setAlwaysOnTop(true);
		}

		this.searchDialog.setKeyword(key);
		this.searchDialog.setVisible(true);
		if (key != null) {
			this.searchDialog.startSearch();
		}
	}
	/**
	 * システムのクリップボードからテキストデータを取り出す
	 * @return テキストデータ。取得できない場合は null
	 */
	public static String getClipboardText() {
		// Any failure yields null: non-text content, an unavailable clipboard, or null contents,
		// which ends in the general catch.
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable contents = null;
		String ss = null;
		try {
			contents = clipboard.getContents(null);
			ss = (String) contents.getTransferData(DataFlavor.stringFlavor);
		} catch (final UnsupportedFlavorException | IOException e) {

		} catch (Exception e) {
		}
		return ss;
	}

	public final void copyStateFrom(TreeViewComponent view) {
		// Copies the listed display settings, the selected node (by id) and the zoom from another
		// view. The other view must have a displayed selection, because its data object is read
		// without a null check.
		this.resetView();

		EditorMode thisState = this.mapController.getState();
		EditorMode viewState = view.mapController.getState();
		thisState.fontSettings = viewState.fontSettings;
		thisState.gridVisible = viewState.gridVisible;
		thisState.pageSize = viewState.pageSize;
		thisState.lineWidth = viewState.lineWidth;
		thisState.showIcons = viewState.showIcons;
		thisState.showLinks = viewState.showLinks;
		thisState.showTitles = viewState.showTitles;
		thisState.alignMode = viewState.alignMode;
		thisState.lockSelection = viewState.lockSelection;
		thisState.showComments = viewState.showComments;
		thisState.horizontal = viewState.horizontal;
		thisState.apply();

		final ConfigSource focusedSelection = view.getActiveNode();
		final Labeled focusedObject = (Labeled) focusedSelection
				.getObject();
		this.focusNodeById(focusedObject.getId());

		this.mapController.setZoom(view.mapController.getZoom());
		this.mapController.getState().apply();
		this.centerOn(null, false);
		this.repaint();
	}

	/** マップのコピーを生成する場合に使用 */
	public final void applyMapLock(MapLock mapLock) {
		// Installs the duplicate of the given lock as Main, points the root object and view at it,
		// and loads that root with intervals off.
		final MapLock copy = mapLock.duplicate();
		this.mapController.setLock("Main", copy);
		this.mapController.setRootObject("Main", copy.getRootObject());
		this.mapController.setRootView("Main", copy.getRootView());
		this.loadRoot(copy.getRootObject(), false);
	}

	/** マップのコピーを生成する */
	public final TreeViewComponent duplicateView() {
		// Builds a 600 by 600 copy that does not draw, is inactive and starts clean. The lock is
		// applied before the state because copyStateFrom looks ids up through the Main lock, and
		// the file path is set afterwards so that the watcher base matches.
		final TreeViewComponent view = new TreeViewComponent();
		view.setLayout(new GridBagLayout());
		view.setPreferredSize(new Dimension(600, 600));
		view.setLocation(new Point(0, 0));

		view.applyMapLock(this.getLock("Main"));
		view.copyStateFrom(this);
		view.drawEnabled = false;
		view.anchorNode = null;
		view.setBindedFilePath(this.bindedFilePath);
		view.active = false;
		view.anyChanged = false;
		return view;
	}

	public final synchronized Image captureImage(boolean silent) {
		// A non-silent capture turns the controller cache off and back on around it. The warm-up
		// paint and relayout make sure the root's layout size is current before it is measured. If
		// allocation fails, the error is shown and the previously captured image is returned.
		if (!silent) {
			this.mapController.cacheEnabled = false;
		}

		BufferedImage warmUpImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		this.mapController.paint(warmUpImage.getGraphics());
		this.refreshGraphics((Graphics) null);

		try {
			BufferedImage bufferedImage = null;
			final MapLock mainLock = this.getLock("Main");
			final ConfigSource rootNode = mainLock.getRootView();
			if (rootNode != null) {
				final Dimension rootBounds = rootNode.getLayoutSize();
				if (rootBounds != null) {
					final Labeled object = (Labeled) rootNode.getObject();
					AppEnv.logAtLevel("**** dnode=" + object.getName()
							+ "w=" + rootBounds.width
							+ ", h=" + rootBounds.height, 1);

					if (this.visibleArea == null) {
						bufferedImage = new BufferedImage(rootBounds.width,
								rootBounds.height, BufferedImage.TYPE_INT_ARGB);
						AppEnv.logAtLevel(
								"Captured map image by whole LBX size.", 1);

					} else {
						bufferedImage = new BufferedImage(
								this.visibleArea.width,
								this.visibleArea.height,
								BufferedImage.TYPE_INT_ARGB);
						AppEnv.logAtLevel(
								"Captured map image by current visible area size.", 1);
					}
				}
			}

			if (bufferedImage != null) {
				final Graphics g = bufferedImage.getGraphics();

				if (this.visibleArea == null) {
					this.mapController.paint(g);
				} else {
					// Translating by the area's origin maps that region onto the image's (0,0), so
					// only the visible area is captured.
					g.translate(-this.visibleArea.x, -this.visibleArea.y);
					AppEnv.logAtLevel(String.format("draw offset :%d,%d",
							this.mapController.offset.x, this.mapController.offset.y), 1);

					this.mapController.paint(g);
					g.translate(this.visibleArea.x, this.visibleArea.y);
				}

			}

			if (bufferedImage != null) {

				AppEnv.logAtLevel(String.format("Preview image size = %d,%d", bufferedImage.getWidth(), bufferedImage.getHeight()), 1);
			}
			this.previewImage = bufferedImage;

		} catch (final OutOfMemoryError oome) {

			DialogHelper.showError(this, "CEM01: Memory fault for preview.", "Error");
		}

		if (!silent) {
			this.mapController.cacheEnabled = true;
		}
		return this.previewImage;
	}
	public final void showPreviewWindow() {
		// The preview window is created once. It is refreshed on each call, the listener is
		// notified when it becomes visible, and the toggle action's selected state follows its
		// visibility.
		if (this.previewWindow == null) {
			this.previewWindow = new PreviewDialog();
			this.previewWindow.setTreeView(this);
			this.previewWindow.setAlwaysOnTop(true);

			this.previewWindow.refreshPreview();

		}

		if (this.previewWindow.isVisible()) {
			this.previewWindow.refreshPreview();
		} else {
			this.previewWindow.setVisible(true);
			if (this.viewSettingsListener != null) {
				this.viewSettingsListener.onViewChanged(this);
			}
			this.previewWindow.refreshPreview();
		}

		this.previewWindow.repaint();
		ActionStates.setSelected(
				(AbstractAction) this.actionMenus.action( "showPreviewWindowAction"),
				this.previewWindow.isVisible());

	}
	public final void hidePreviewWindow() {
		if (this.previewWindow != null) {
			this.previewWindow.setVisible(false);
		}
	}
	public final boolean isPreviewWindowVisible() {
		if (this.previewWindow == null) {
			return false;
		} else {
			return this.previewWindow.isVisible();
		}
	}
	/**
	 * The three notifiers map to onSettingsChanged, onSelectionChanged and onNodeToggled; each
	 * does nothing without a listener.
	 */
	public final void notifyViewSettingsChanged() {

		if (this.viewSettingsListener != null) {
			AppEnv.logAtLevel("** calling back srcViewSettingsChanged(): Updated view settings.", 1);

			this.viewSettingsListener.onSettingsChanged(this);
		}
	}

	private void fireViewChanged() {

		if (this.viewSettingsListener != null) {
			this.viewSettingsListener.onSelectionChanged(this);

		}
	}
	private void fireNodeToggled(ConfigSource node) {

		if (this.viewSettingsListener != null) {
			AppEnv.logAtLevel("** calling back srcViewNodeOpenedOrClosed()", 1);


			this.viewSettingsListener.onNodeToggled(node);

		}
	}

	@Override
	public final boolean isDrawEnabled() {
		return this.drawEnabled;
	}

	public final boolean isRootFocused(ConfigSource selectedNode) {
		// Compares against the Main lock's root view and returns false whenever the node, lock or
		// root is missing.
		ConfigSource root = null;
		if (selectedNode == null) {
			return false;
		}

		MapLock mainMapLock = this.getLock("Main");
		if (mainMapLock == null) {
			return false;
		} else {
			root = mainMapLock.getRootView();
			if (root == null) {
				return false;
			}
		}

		return selectedNode.equals(root);
	}

	@Override
	public final ConfigSource getNodeUnderPointer() {

		return this.focusedNode;
	}

	public final ToolPanel getToolPanel() {

		if (this.toolPanel == null) {
			this.toolPanel = new ToolPanel();
		}
		return this.toolPanel;
	}

	public final ActionMenuRegistry getActionManager() {

		return this.actionMenus;
	}
	@Override
	public final void clearActionPopups() {
		// Detaches all six action groups, including History, which this class never attaches.
		this.actionMenus.group("MapEdit").attach((JComponent)null);
		this.actionMenus.group("NodeEdit").attach((JComponent)null);
		this.actionMenus.group("NodeOp").attach((JComponent)null);
		this.actionMenus.group("History").attach((JComponent)null);
		this.actionMenus.group("Window").attach((JComponent)null);
		this.actionMenus.group("View").attach((JComponent)null);

	}
	@Override
	public final NodeCallbacks getCallbacks() {

		return this.viewSettings;
	}
	public final void setCallbacks(NodeCallbacks callbacks) {
		this.viewSettings = callbacks;
	}

	/** @return 実行処理が行われたかどうか */
	public final boolean openWithMode(Labeled obj2) {
		// When release is not allowed, the node is set to open in another window without asking.
		// Otherwise a modal dialog chooses: another window (clearing a previous import first), a
		// temporary import, or a permanent import. Any other choice returns false and changes
		// nothing.
		AppEnv.checkLicense((byte)70);


		if (!AppEnv.isReleaseAllowed()) {
			obj2.setProperty("System.Link", "OpenMode", "OpenWithAnotherWindow");
			return true;
		}

		final LinkChoiceDialog dialog = new LinkChoiceDialog();
		dialog.setAlwaysOnTop(true);
		dialog.setNode(obj2);
		dialog.setModal(true);
		dialog.setVisible(true);
		boolean done;
		switch (dialog.getChoice()) {
		case OpenWithAnotherWindow: {
			String uuid = TwmDataDirNode.getImportId(obj2);
			if (uuid != null) {

				final ConfigSource peerNode = (ConfigSource) obj2.getView();
				TreeEditor.clearImported(peerNode, this.getLock("Main"));

				this.repaint();

			}

			obj2.setProperty("System.Link", "OpenMode", "OpenWithAnotherWindow");
			done = true;
			this.setAnyChanged(true);
			break;
		}
		case ImportTemporarily:
			done = this.treeViewDragHandler.importNode(obj2, true);
			break;
		case Import:
			done = this.treeViewDragHandler.importNode(obj2, false);
			break;
		default:
			return false;
		}
		if (done) {
			this.setAnyChanged(true);
		}
		return done;
	}

	public final boolean hasMultipleSelection() {
		// More than one selected node counts as multiple selection.
		if (this.mapController.selection != null
				&& this.mapController.selection.getCount() > 1) {
			return true;
		}
		return false;
	}
	@Override
	public final void hideNameEditor(boolean force) {
		if (this.nameEditor != null) {
			this.nameEditor.setVisible(false);
		}

	}
	@Override
	public final EditCommands getEditCommands() {

		return this.editCommands;
	}
	@Override
	public final boolean isNodeEditorVisible() {

		// Expects the name editor to exist, which initializeListeners ensures.
		return this.nameEditor.isVisible();
	}
	@Override
	public final ConfigSource getArrowNode() {

		return this.arrowNode;
	}
	@Override
	public final void setFocusNode2(ConfigSource selectedObject) {
		this.mapController.focusTracker.setHover(selectedObject);
	}

	public final JPopupMenu getArrowEditPopupMenu() {
		return this.arrowEditPopupMenu;
	}

	public final ActionMenuRegistry getActionManagerRef() {
		return this.actionMenus;
	}

	public final SearchDialogHolder getSearchDialogRef() {
		return this.searchDialogHolder;
	}
	public final boolean isSearchDialogVisible() {
		if (this.searchDialogHolder == null) {
			return false;
		} else {
			return this.searchDialogHolder.isVisible();
		}
	}
	public final void setSearchDialogVisible(boolean visible) {
		// The first show builds the holder and a half-year chart panel sized by the UI scale; for
		// example, scale 1.5 gives a 1200 by 600 holder and a 1200 by 1200 panel. Later shows
		// refill the chart from the current selection only when the holder was hidden.
		if (this.searchDialogHolder == null && visible) {

			final SearchDialogHolder holder = new SearchDialogHolder();
			this.searchDialogHolder = holder;
			this.searchDialogHolder.setView(this);

			float scale = AppEnv.getUiScale();

			Dimension size = new Dimension((int)(800 * scale), (int)(400 * scale));

			final Dimension fullSize = new Dimension((int)(800 * scale), (int)(800 * scale));

			holder.setSize(size);
			holder.setPreferredSize(holder.getSize());
			holder.setMaximumSize(fullSize);
			ChartModel chart = new ChartModel(fullSize.width, fullSize.height, TimeScale.HalfYear);
			this.setupChart(chart);
			final ChartPanel panel = new ChartPanel(chart);

			panel.setSize(fullSize);
			panel.setPreferredSize(fullSize);
			panel.setView(this);
			chart.addChangeListener(new ChartResizeListener(this, chart, chart));

			chart.getAxis().reset();
			chart.getAxis().setRange(10, 120);

			holder.setPanel(panel);
			holder.pack();

			holder.setVisible(true);
			return;
		}
		if (this.searchDialogHolder != null) {

			if (visible && !this.isSearchDialogVisible()) {
				this.setupChart(this.searchDialogHolder.getPanel().getChart());
			}
			this.searchDialogHolder.setVisible(visible);
		}
	}

	public final boolean closeSearchDialog() {
		// A holder reported as closed is hidden and dropped; the result says whether a holder
		// still exists.
		if (this.searchDialogHolder != null && this.searchDialogHolder.isClosed()) {
			this.searchDialogHolder.setVisible(false);
			this.searchDialogHolder = null;
		}
		if (this.searchDialogHolder == null) {

			return false;
		} else {

			return true;
		}
	}

	public final void setupChart(ChartModel chart) {
		// Gathers the subtree below the active node, or below the Main root, with a recursive
		// query and an empty title filter. Each result is wrapped as a chart item, and items that
		// fail are skipped. Rows are 40 pixels, so 25 items give a 1000-pixel canvas.
		ConfigSource selected = this.getActiveNode();
		if (selected == null) {
			selected = this.mapPanel.getLock("Main").getRootView();
		}
		Labeled labeledRoot = (Labeled)selected.getObject();

		NodeQuery query = new NodeQuery();
		query.setRoot(labeledRoot);
		query.setRecursive(true);
		query.setFilter("", ReplaceScope.TitleOnly);
		query.execute();

		Set<Labeled> result = query.getResults();
		chart.clear();
		for (Labeled node : result) {
			try {
				HtmlLinkConverter chartNode = new HtmlLinkConverter(node);
				chart.addItem(chartNode);

			} catch (SeedException e) {
				e.printStackTrace();
			}
		}

		if (chart.getAxis() != null) {
			chart.getAxis().setRowHeight(40);
			chart.setCanvasSize(chart.getCanvasSize().width, 40 * chart.getItems().size());
		}

	}

	@Override
	public final void setNodeCallback(ConfigSource node) {
		this.dropTargetNode = node;

	}
	public final VirtualNodeImporter getTreeViewDragHandler() {
		return this.treeViewDragHandler;
	}
	private void updateLinkPopup(ConfigSource obj) {
		// Reopens quick edit only for a different node or a hidden dialog, so hovering the same
		// node does not move the dialog.
		if (this.quickEditDialog != null) {
			ConfigSource oldObj = this.quickEditDialog.getNode();

			if (oldObj == null || !oldObj.equals(obj)
					|| !this.quickEditDialog.isVisible()) {
				this.showQuickEdit(obj);
			}
		} else {
			this.showQuickEdit(obj);
		}

	}
	public final void closeInternalFrame() {
		AppEnv.logAtLevel("ESC", 1);


		this.stopAnimation();

		// Climbs exactly six parents to reach the internal frame, so it depends on that nesting.
		// It then dispatches a closing event straight to the frame's listeners, which decide
		// whether the frame actually closes.
		JInternalFrame intframe = (JInternalFrame) this.mapPanel
				.getParent().getParent().getParent()
				.getParent().getParent().getParent();
		InternalFrameEvent event = new InternalFrameEvent(intframe,
				InternalFrameEvent.INTERNAL_FRAME_CLOSING);
		InternalFrameListener[] listeners = intframe
				.getInternalFrameListeners();
		if (listeners != null) {

			AppEnv.logAtLevel("Internal frame closing... listenercount:"
					+ listeners.length, 1);

			for (InternalFrameListener listener : listeners) {
				if (listener != null) {
					listener.internalFrameClosing(event);
				}
			}
		}

	}

	/** 表示中の子ノードのタイトルをログに出力する */
	public final void logChildNames(ConfigSource node) {

		// Logs the names in the same visible window that moveFocus uses for down, for example
		// "|A|B|C|".
		if (node == null) {
			return;
		}
		if (node.isTerminal()) {
			return;
		}
		final ConfigSource[] siblings = ((DocumentWindow)node).getChildren(
				false, false, false, !node.isFiltered());
		if (siblings == null) {
			return;
		} else {
			final int len = siblings.length;
			int _firstVisibleRoot = ((DocumentWindow)node).getVisibleStart();

			int limit = Math.min(_firstVisibleRoot
					+ this.mapController.getState().pageSize, len);




			final StringBuilder buf = new StringBuilder();
			buf.append("|");

			for (int i = _firstVisibleRoot; i < limit; i++) {

				Labeled obj = (Labeled) siblings[i].getObject();

				buf.append(obj.getName());
				buf.append("|");
			}
			AppEnv.logAtLevel(buf.toString(), 1);
		}
	}

	/**
	 * ノードの展開状態を設定し、マップを再描画する
	 *
	 * @param selectedObject 対象のノード
	 * @param forceDrawEntireMap 展開状態
	 */
	public final void setNodeSelectedFlag(ConfigSource selectedObject, boolean forceDrawEntireMap) {
		// The second parameter is the expanded state. The node becomes the controller's selected
		// node and is relaid out, savedNode is kept in place by recenter, and listeners are told
		// the node was toggled.
		if (selectedObject == null) {

			return;
		}

		selectedObject.setExpanded(forceDrawEntireMap);

		this.mapController.setSelectedNode(selectedObject);
		this.mapController.updateView(null, true);
		this.recenter();

		this.repaint();

		this.fireNodeToggled(selectedObject);
	}

	/** 選択ノードを履歴に記録する */
	@Override
	public final void recordHistory(ConfigSource selectedObject) {
		// Stores the data object and skips a node equal to the last entry, so consecutive repeats
		// add nothing. selectedObject must not be null. historyBack and historyForward set the
		// buffer's navigating flag around their own selection changes, which reach this method
		// through the selection listener.
		Labeled obj = (Labeled) selectedObject.getObject();
		if (obj == null) {
			return;
		}
		Labeled lastObj = (Labeled)this.navigationHistory.getLast();
		if (lastObj == null) {
			this.navigationHistory.add(obj);

			if (AppEnv.isDevel()) {
				this.printHistory();
			}

		} else {
			if (!lastObj.equals(obj)) {
				AppEnv.logAtLevel(String.format("REG HISTORY: [%s]", obj.getName()), 1);
				this.navigationHistory.add(obj);

				if (AppEnv.isDevel()) {
					this.printHistory();
				}

			}
		}

	}
	private final void printHistory() {
		// Normalizes the buffer before reading it and prints to standard output; it is called only
		// in development mode.
		this.navigationHistory.normalize();
		Labeled lastObj = (Labeled)this.navigationHistory.getLast();
		Labeled nowObj = (Labeled)this.navigationHistory.getCurrent();
		if (lastObj != null) {
			System.out.println(" Last=[" + lastObj.getName() + "](" + this.navigationHistory.getLastIndex() + ")\n");
			if (nowObj != null) {
				System.out.println(" CursorPos= [" + nowObj.getName() + "]" + this.navigationHistory.getCursorIndex() + ")\n");
			}
		}

	}
	public final void historyBack() {

		AppEnv.logAtLevel("HISTORY BACK", 1);
		this.navigationHistory.setNavigating(true);
		this.navigationHistory.back();
		final Labeled recent = (Labeled) this.navigationHistory.getCurrent();
		final MapLock lock = this.getLock("Main");
		if (lock.contains(recent)) {
			this.selectNodeFrom(recent);
		}
		if (AppEnv.isDevel()) {
			this.printHistory();
		}
		this.navigationHistory.setNavigating(false);

	}

	public final void historyForward() {
		// Forward counterpart of historyBack, with the same containment check.
		AppEnv.logAtLevel("HISTORY FORWARD", 1);

		this.navigationHistory.setNavigating(true);
		this.navigationHistory.forward();
		final Labeled recent = (Labeled)this.navigationHistory.getCurrent();
		final MapLock lock = this.getLock("Main");
		if (lock.contains(recent)) {

			this.selectNodeFrom(recent);
		}
		if (AppEnv.isDevel()) {
			this.printHistory();
		}
		this.navigationHistory.setNavigating(false);

	}
	public final Labeled[] getHistorySnapshot() {
		// toArray receives a one-element Labeled array so that the result has the Labeled runtime
		// type.
		return (Labeled[]) this.navigationHistory.toArray(new Labeled[1]);
	}

	public final boolean hasFocusOrPaste() {
		// True while the panel has keyboard focus or the callbacks report editing; setCallbacks
		// must have been called first.
		if (this.hasFocus()) return true;
		if (this.viewSettings.isEditing()) return true;
		return false;

	}
}
