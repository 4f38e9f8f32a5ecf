/*
 * Hosts one map (a DiagramView) inside a Swing panel: it paints the map, reacts to the node under
 * the pointer, and turns keyboard, menu and dialog commands into selection changes, zoom steps,
 * offset shifts, link launches and undo records. Most state lives in mapModel (offset,
 * previousOffset, origin, selection, detailTracker, savedNode, currentNode), and the zoom,
 * navigation and focus methods read and write it in turn. The usual order is: constructor, then
 * loadRootNode (which rebuilds through initComponents when the root has no view yet), then
 * setBindedFilePath, while popups, key handling and drag/drop are wired only once. The interval
 * worker and its three triggers exist only when loadRootNode was called with interval true.
 * disposeView sets mapModel to null, so the panel is not usable afterwards.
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
import java.awt.PointerInfo;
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
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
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

import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.linkscan.LinkScanner;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.core.file.print.PrintSettings;
import jp.or.solnonia.common.fileopen.timeline.ScaleType;
import jp.or.solnonia.common.fileopen.timeline.TimelineModel;
import jp.or.solnonia.common.exceptions.NodeCreationException;
import jp.or.solnonia.common.ui.AutoScroll;
import jp.or.solnonia.common.ui.NoFilterNodeFinder;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.NodeFigure;
import jp.or.solnonia.common.ui.drawing.NodeList;
import jp.or.solnonia.common.ui.drawing.SelectionModel;
import jp.or.solnonia.common.ui.drawing.SiblingOffsetResetter;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.DialogHost;
import jp.or.solnonia.common.ui.model.EditFieldHost;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.NodeStyle;
import jp.or.solnonia.common.ui.model.PreferenceNode;
import jp.or.solnonia.common.ui.swing.actions.ActionUtils;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.actions.GuiUtils;
import jp.or.solnonia.common.ui.swing.actions.MenuSet;
import jp.or.solnonia.common.ui.swing.actions.TreeViewMenuSet;
import jp.or.solnonia.common.ui.swing.interval.worker.IntervalWorker;
import jp.or.solnonia.common.ui.swing.interval.worker.MiniToolAnimator;
import jp.or.solnonia.common.ui.swing.interval.worker.trigger.AutoScrollTrigger;
import jp.or.solnonia.common.ui.swing.actions.worker.trigger.DirtyCheckTrigger;
import jp.or.solnonia.common.ui.swing.interval.worker.trigger.TaskInfoUpdater;
import jp.or.solnonia.common.ui.swing.cursor.CursorUtil;
import jp.or.solnonia.common.ui.swing.dialogs.EditDialog;
import jp.or.solnonia.common.ui.swing.dialogs.InlineTextField;
import jp.or.solnonia.common.ui.swing.dialogs.LinkEditDialog;
import jp.or.solnonia.common.ui.swing.dialogs.MiniMenu;
import jp.or.solnonia.common.ui.swing.dialogs.NodeEditDialog;
import jp.or.solnonia.common.ui.swing.dialogs.NodeStyleEditDialog;
import jp.or.solnonia.common.ui.swing.dialogs.ParentRelationDialog;
import jp.or.solnonia.common.ui.swing.dialogs.UpdateCheckPropertyDialog;
import jp.or.solnonia.common.ui.swing.events.ViewListener;
import jp.or.solnonia.common.ui.swing.popup.ArrowLinkPopup;
import jp.or.solnonia.common.ui.swing.transfer.TreeViewTransferHandler;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.ImagePreviewFrame;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.LinkOptionsDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.SearchDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dnd.MapImporter;
import jp.or.solnonia.common.ui.swing.treeviews.dnd.TreeViewDragSupport;
import jp.or.solnonia.common.ui.swing.treeviews.dnd.TreeViewDropHandler;
import jp.or.solnonia.common.ui.swing.treeviews.schedule.SchedulePanel;
import jp.or.solnonia.common.ui.swing.treeviews.schedule.ScheduleViewFrame;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.ViewType;
import jp.or.solnonia.common.ui.zoom.ZoomLayer;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.HistoryStack;
import jp.or.solnonia.common.util.Stack;
import jp.or.solnonia.common.util.freemind.TwmDocumentStore;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.NodeHit;
import jp.or.solnonia.common.util.search.SearchMode;
import jp.or.solnonia.common.util.search.Searcher;
import jp.or.solnonia.common.util.search.TextNode;
import jp.or.solnonia.common.util.search.node.MapNode;
import jp.or.solnonia.common.util.undo.UndoManager;

/**
 * The TreeViewPanel displays a mindmap and allows editing operation.
 */
public final class TreeViewPanel extends JPanel implements ClipRegion {

	/**
	 * Message bundles are looked up once when the class loads and are shared by every panel; the
	 * two-argument getText calls below pass an inline default text and a key.
	 */
	private static MessageBundle menuBarResource = Logger.getResourceManager().getMessages().getBundle("/Main/Desktop/MenuBar");
	private static MessageBundle statusBarResource = Logger.getResourceManager().getMessages().getBundle("/Main/Desktop/StatusBar/Messages");
	private static MessageBundle fileMenuResource = Logger.getResourceManager().getMessages().getBundle("/Messages/File");
	/**
	 * Counts how many interval workers this panel has created; it appears only in the log line
	 * written when a worker starts.
	 */
	private int initCount = 0;

	private static final long serialVersionUID = 1L;

	/**
	 * Written by setModified, which also notifies viewListener; cloneView resets it to false on
	 * the copy.
	 */
	private boolean modified = false;

	/**
	 * Created once by initComponents and reset in place on later calls, so code holding this
	 * reference keeps the same object; disposeView sets it to null.
	 */
	public DiagramView mapModel = null;

	private MapNode mapRoot = null;
	private MapNode pendingNode = null;

	/**
	 * Created by getEditField, which initPopupMenus calls during construction; isEditFieldVisible
	 * and updateHoverState read it without a null check and depend on that.
	 */
	public InlineTextField editField = null;

	/** mapPopupMenu is menu for blank space on map. */
	public JPopupMenu mapPopupMenu = null;
	private JPopupMenu nodeEditPopupMenu = null;
	public JPopupMenu windowPopupMenu = null;
	private JPopupMenu viewPopupMenu = null;

	/**
	 * Created on the first call to getEditDialog and reused after that.
	 */
	private EditDialog editDialog = null;
	/**
	 * Reused by showNodeStyleDialog; its title is set only when it is first created.
	 */
	private NodeStyleEditDialog nodeStyleDialog = null;
	/**
	 * Created on the first search and reused; disposeView disposes it and clears the field.
	 */
	private SearchDialog searchDialog = null;

	/**
	 * Public and set from outside; centerView, scrollIntoView, isNodeVisible, adjustOffsetToNode
	 * and the other viewport helpers do nothing, or return false or null, while it is null.
	 */
	public JScrollPane scrollPane = null;
	/**
	 * The overridden repaint() forwards to this frame, so the no-argument repaint does nothing
	 * while it is null.
	 */
	public JInternalFrame internalFrame = null;

	private final Toolkit toolkit = Toolkit.getDefaultToolkit();

	/**
	 * Dialog box for pending operation executed in separated thread.
	 */
	private NodeEditDialog waitDialog = null;
	private DialogHost dialogHost = null;

	/**
	 * Set to true each time updateHoverState installs a node or arrow popup menu on the canvas.
	 */
	private boolean popupArmed = false;

	private Action cutAction = null;
	private Action copyAction = null;
	private Action deleteAction = null;
	private Action selectAllAction = null;
	private Action zoomInAction = null;
	/**
	 * Fetched again from menuSet by updateHoverState on each body hover, before its enabled flag
	 * follows canAddChild.
	 */
	private Action addChildAction = null;
	private Action addSiblingAction = null;
	private Action undoAction = null;
	private Action redoAction = null;
	private Action refreshAction = null;

	/**
	 * Refreshed from menuSet when the mini toolbox moves to a new node; setMenuEnabled("paste")
	 * toggles it only after it has been assigned.
	 */
	public Action pasteAction = null;

	private Action expandAction = null;
	private Action collapseAction = null;
	private Action openLinkAction = null;
	private Action openFolderAction = null;

	private Action detailAction = null;
	private Action searchAction = null;

	private Action moveNodeAction = null;
	private Action editNodeAction = null;
	private Action sortAction = null;
	private Action filterAction = null;

	private Action attributeAction = null;
	private Action helpAction = null;
	private Action exitAction = null;
	private Action propertyAction = null;
	private Action printAction = null;

	/**
	 * Built once in initPopupMenus; its groups "MapEdit", "NodeEdit", "NodeOp", "Window" and
	 * "View" fill the popups, and clearMenuBindings also unbinds a "History" group.
	 */
	private MenuSet menuSet = null;

	/**
	 * Vertical or Horizontal toolbox implementation for mindmap-UI.
	 */
	public MiniToolBox miniToolBox = null;
	/**
	 * Each of the two toolbox variants is created at most once by updateMiniToolBox; miniToolBox
	 * points at the large one in touch mode and at the small one otherwise.
	 */
	private MiniToolBox smallToolBox = null;
	private MiniToolBox largeToolBox = null;
	/**
	 * Set by setTouchPanelMode; updateMiniToolBox reads it to choose which toolbox variant is
	 * current.
	 */
	private boolean touchMode = false;
	/**
	 * Created on the first updateMiniToolBox call; until then resetMiniToolBox does nothing.
	 */
	private MiniToolAnimator miniToolAnimator = null;

	private Window ownerWindow = null;

	/**
	 * Keeps initPopupMenus from running a second time when loadRootNode calls initComponents
	 * again, so key listeners, drop targets and menus are not added twice.
	 */
	private boolean popupsInitialized = false;

	/**
	 * Holds a default literal until setBindedFilePath is called; relative links, search, print and
	 * folder paths are all resolved against the directory of this path.
	 */
	public String bindedFilePath = "\u540d\u79f0\u672a\u8a2d\u5b9a";

	/**
	 * False while initComponents is rebuilding and true once popups are set up, just before
	 * mapModel.initialize runs.
	 */
	private boolean initialized = false;

	/**
	 * Alias of this; several methods reach fields and members through it instead of this.
	 */
	public TreeViewPanel self = this;

	/**
	 * Gates the dialogs and node commands, which return at once when it is false; setActive also
	 * switches mapPopupMenu and dropTarget, and cloned views start with it false.
	 */
	private boolean active = true;

	/**
	 * zoomTo, zoomIn and zoomOut return without doing anything while this is false.
	 */
	private boolean navigationEnabled = true;

	private boolean selectionLocked = false;

	/**
	 * Created once in initPopupMenus during construction; setActive calls it directly and relies
	 * on that.
	 */
	private DropTarget dropTarget = null;

	private DragSource dragSource = null;

	/**
	 * When false, updateHoverState hides a mini toolbox that is not fully shown instead of
	 * animating it in; setComponentActive writes it.
	 */
	private boolean componentActive = true;

	/**
	 * Node under the pointer when a node or arrow popup was armed; it is mirrored into
	 * mapModel.popupNode, cleared by clearPopupNode, and returned by both getPopupNode and
	 * getActiveNode.
	 */
	public GraphNode popupNode = null;

	/**
	 * focusNode and focusId are written together by setFocusNodeAndId; clearFocusId resets only
	 * the ID.
	 */
	public GraphNode focusNode = null;
	private String focusId = null;

	private NoFilterNodeFinder componentRegistry = null;

	private ComponentModel viewTree = null;

	/**
	 * One detector shared by every panel, set up in the static block with a 500 ms interval.
	 */
	public static DoubleClickDetector sharedTimer;

	private JPanel placeholderPanel = null;

	/**
	 * updateHoverState sets this to false while a node body is hovered and back to true when the
	 * pointer is over empty space.
	 */
	public boolean animating = true;

	/**
	 * Timeline window created by toggleOverview; closeOverview drops the reference once the frame
	 * reports it is closed.
	 */
	private ScheduleViewFrame scheduleFrame = null;

	/**
	 * Built with the argument 100 only when intervalEnabled is true at init time; disposeView
	 * stops it.
	 */
	private IntervalWorker intervalWorker = null;

	/**
	 * Arrow icons loaded once in the static block and handed to the axis-label renderer on the
	 * first paint.
	 */
	private static Image upIcon;
	private static Image downIcon;
	private static Image leftIcon;
	private static Image rightIcon;

	/**
	 * The three triggers are each created at most once by initIntervalWorkers and registered on
	 * the same intervalWorker.
	 */
	private TaskInfoUpdater taskInfoUpdater = null;
	private DirtyCheckTrigger dirtyCheckTrigger = null;
	private AutoScrollTrigger intervalAnimator = null;
	private AutoScroll zoomAnimator = new AutoScroll();

	public GraphNode detailNode = null;
	/**
	 * paintComponent fills with a semi-transparent color from the Middle zoom layer when this is
	 * true, and with the opaque Base layer color otherwise.
	 */
	private boolean translucent = false;

	/**
	 * Created by getMiniMenu; showMiniMenuIfNeeded and afterMove test it for null before use.
	 */
	private MiniMenu miniMenu = null;

	/**
	 * Replaced with a new handler every time initComponents runs.
	 */
	public TreeViewTransferHandler transferHandler = null;

	private SiblingOffsetResetter siblingOffsetResetter = null;

	/**
	 * Set to true at the end of initPopupMenus once all popup menus are filled.
	 */
	private boolean menusReady = false;

	/**
	 * When not null and not empty, loadRootNode focuses this ID instead of the root.
	 */
	private String initialFocusId = null;

	/**
	 * Created once; setBindedFilePath updates its base directory and the dirty-check trigger is
	 * given it as its scanner.
	 */
	private LinkScanner linkScanner = null;

	/**
	 * One instance is reused, but getPrintSettings overwrites every option on each call.
	 */
	private PrintSettings printSettings = null;

	/**
	 * Node whose reference link was last hovered; the arrow popup works on it through
	 * getArrowEditNode.
	 */
	private GraphNode arrowEditNode = null;

	/**
	 * When true, updateHoverState neither installs the node-body popup nor opens the mini menu
	 * from the more button.
	 */
	private boolean readOnly = false;

	private boolean touchPanelMode = false;

	/**
	 * 10 in touch-panel mode and 3 otherwise; dropNode passes it to findNode.
	 */
	public int touchZoomStep;

	/**
	 * Must be true before initComponents runs for the worker to start; the constructor runs with
	 * it false, so the worker can only start on the rebuild that loadRootNode triggers.
	 */
	private boolean intervalEnabled = false;

	/**
	 * Set to false on cloned views; it gates painting of the map and every status-bar update in
	 * this class.
	 */
	private boolean paintEnabled = true;

	/**
	 * Holds the last image made by capturePreview; it is left unchanged when capturing runs out of
	 * memory.
	 */
	private Image previewImage = null;

	/**
	 * When set, replaces the viewport bounds in getVisibleArea and fixes the size and origin of
	 * preview captures.
	 */
	private Rectangle visibleArea = null;

	private PreviewDialog previewWindow = null;

	public ViewListener viewListener = null;

	private TreeViewDragSupport dragSupport = null;

	/**
	 * Must be set before isFocusedOrActive is called, which uses it without a null check.
	 */
	private PreferenceNode callback = null;

	/**
	 * Created once and, on later initComponents calls, only re-bound to this panel.
	 */
	private UndoManager undoManager = null;

	private GraphNode hoveredNode = null;

	/**
	 * Builds the arrow, map and window popup menus and exposes the add-arrow and delete-arrow
	 * items that updateHoverState enables.
	 */
	private ArrowLinkPopup popupMenuFactory = null;

	/**
	 * Also returned by getNodePopupMenu.
	 */
	private JPopupMenu arrowPopupMenu = null;

	private MapImporter mapImporter = null;

	/**
	 * Built on the first paint and used to draw the axis labels on later paints.
	 */
	private NodeLabelRenderer axisLabelRenderer = null;

	/**
	 * Navigation history of MapNode objects; initComponents sets its capacity to 100 or 5
	 * depending on a feature flag.
	 */
	private HistoryStack historyStack = new HistoryStack();

	static {
		// Runs once per class load, so every panel shares the same four icons.
		upIcon = DrawingUtils.loadImage("/jp/or/solnonia/common/resources/icons/up32.png");
		downIcon = DrawingUtils.loadImage("/jp/or/solnonia/common/resources/icons/down32.png");
		leftIcon = DrawingUtils.loadImage("/jp/or/solnonia/common/resources/icons/left32.png");
		rightIcon = DrawingUtils.loadImage("/jp/or/solnonia/common/resources/icons/right32.png");

		// The detector is static, so a change to its interval affects every open panel.
		sharedTimer = new DoubleClickDetector();
		sharedTimer.setIntervalMillis(500);
	}

	/**
	 * Set the flag to show background as translucent.
	 * @param translucent flag
	 */
	public final void setTranslucent(boolean translucent) {
		this.translucent = translucent;
	}

	/**
	 * Get focused node for TWMTree-editing.
	 * @return focusNode
	 */
	@Override
	public final GraphNode getFocusNode() {
		return this.focusNode;
	}

	/**
	 * Set focused node-object and ID to supply next model-replace.
	 * @param vnode set focused node-object
	 * @param key set ID.
	 */
	public final void setFocusNodeAndId(GraphNode vnode, String key) {
		this.focusNode = vnode;
		this.focusId = key;
	}

	/**
	 * Set focused tree-node.
	 * @param vnode
	 */
	@Override
	public final void setFocusNode(GraphNode vnode) {
		this.focusNode = vnode;
	}

	/**
	 * Get focused node-ID.
	 * @return null if no ID set.
	 */
	@Override
	public final String getFocusId() {
		return this.focusId;
	}

	/**
	 * Clear focused node-Id.
	 * @param reason  reason ID will be cleared.
	 */
	@Override
	public final void clearFocusId(String reason) {
		this.focusId = null;
	}

	/**
	 * Get active status of current window.
	 * @return true if active.
	 */
	@Override
	public final boolean isActive() {
		return this.active;
	}

	/**
	 * Set active status
	 * @param active flag
	 */
	public final void setActive(boolean active) {
		// The map popup and the drop target follow the flag, so an inactive view shows no
		// blank-space menu and accepts no drops.
		this.active = active;
		this.mapPopupMenu.setEnabled(active);
		this.dropTarget.setActive(active);
	}

	/**
	 * Default Constructor.
	 */
	public TreeViewPanel() {
		// Runs with mapRoot null and intervalEnabled false, so the first Main tree has no root and
		// no interval worker starts yet.
		this.initComponents();
	}

	/**
	 * Load root mindmap-tree-node and focus the initial node.
	 * @param mapRoot
	 */
	public final void loadRootNode(MapNode mapRoot, boolean interval) {
		this.mapRoot = mapRoot;
		this.intervalEnabled = interval;

		//proceed initialize when needed.
		if (mapRoot.getView() == null) {
			// A root without a view has not been laid out in this panel yet, so the model is
			// rebuilt around it; intervalEnabled is already set, so the worker can start on this
			// pass.
			this.initComponents();

			// The updater exists only when an interval worker was started, so the title is passed
			// on only in that case.
			if (this.taskInfoUpdater != null) {
				this.taskInfoUpdater.setRootTitle(this.mapRoot.getTitle());
			}
		}

		// A non-empty initial ID takes precedence and ends the method; otherwise the root's own ID
		// is focused, both without sibling spreading and with centering allowed.
		if (this.initialFocusId != null && !this.initialFocusId.equals("")) {
			Logger.log("Initial focused node-id:" + this.initialFocusId, 1);
			this.focusNodeByIdOrOrg(this.initialFocusId, false, false);
			return;
		}
		this.focusNodeByIdOrOrg(this.mapRoot.getId(), false, false);
		Logger.log("Initial focused node-id: null", 1);
	}

	@Override
	public final void setRootNode(MapNode mapRoot) {
		this.mapRoot = mapRoot;
	}

	/**
	 * Get mindmap-root-node.
	 * @return root node.
	 */
	public final MapNode getRootNode() {
		return this.mapRoot;
	}

	/*
	 * Get tree model by key.
	 */
	@Override
	public final ComponentModel getTreeById(String key) {
		// Returns null before initialization and after disposeView has cleared the model.
		if (this.mapModel == null) {
			return null;
		}
		return this.mapModel.getTree(key);
	}

	/*
	 * Update binded file path.
	 */
	public final void setBindedFilePath(String fileName) {
		Logger.log("### BindedFilePath=[" + fileName + "]", 1);
		this.bindedFilePath = fileName;
		// The working directory is the directory part of the new path, and the link scanner is
		// rebased on it so relative links resolve against the map file.
		if (this.mapModel != null) {
			this.mapModel.workingDirectory = PathUtil.getDirectory(this.bindedFilePath);
			Logger.log("### mCurrentWorkingDirectory=[" + this.mapModel.workingDirectory + "]", 1);
			this.linkScanner.setBaseDirectory(this.mapModel.workingDirectory);
		}

		//Update absolute paths of the root-tree.
		ComponentModel mainTree = this.mapModel.getTree("Main");
		mainTree.setFilePath(fileName);

		// The importer is told to update its map path after the Main tree has the new path.
		if (this.mapImporter != null) {
			this.mapImporter.updateMapPath();
		}
	}

	/**
	 * Get binded file path.
	 * @return String filename
	 */
	@Override
	public final String getBindedFilePath() {
		return this.bindedFilePath;
	}

	/**
	 * Initialize this class.
	 */
	private void initComponents() {
		// Stays false for the whole rebuild and becomes true only after popups are ready.
		this.initialized = false;

		CursorUtil.install(this);
		// The undo manager survives rebuilds and is only re-bound to this panel.
		if (this.undoManager == null) {
			this.undoManager = new UndoManager(this);
		} else {
			this.undoManager.setView(this);
		}
		if (this.linkScanner == null) {
			this.linkScanner = new LinkScanner();
		}

		// The same DiagramView object is reset rather than replaced, so references already held to
		// mapModel remain the live model.
		if (this.mapModel == null) {
			this.mapModel = new DiagramView(this);
		} else {
			this.mapModel.reset();
		}
		this.mapModel.setHost(this);

		// <Main tree>
		ComponentModel mainTree = new TwmDocumentStore();
		// A new Main tree is built on every call around the current mapRoot (null during
		// construction) and registered under "Main", the key every lookup in this class uses.
		mainTree.setRootNode(this.mapRoot);
		mainTree.setView(this.mapModel);
		this.mapModel.putTree("Main", mainTree);

		this.setSize(Logger.getDefaultViewSize());
		// With a null layout, child components such as the mini toolbox and the edit field are
		// placed only by their own setLocation or setBounds calls.
		this.setLayout(null);

		// One thread for TWMTree.
		if (this.intervalEnabled && this.intervalWorker == null) {
			// A worker is created only once and only when interval mode is on; its triggers are
			// added before start is called.
			Logger.log("Interval Worker initialize. times=(" + this.initCount + ") file=[" + this.bindedFilePath + "]", 1);
			this.intervalWorker = new IntervalWorker(100);
			this.initCount++;
			this.initIntervalWorkers();
			this.intervalWorker.start();
		}

		if (this.mapImporter == null) {
			this.mapImporter = new MapImporter(this);
		}

		//Initialize popups only once.
		if (!this.popupsInitialized) {
			// The flag is set before initPopupMenus runs, so a second initComponents call skips it
			// even if this one has not finished.
			this.popupsInitialized = true;
			this.initPopupMenus();
		}

		// Marked initialized before mapModel.initialize runs.
		this.initialized = true;

		//initialize map context.
		this.mapModel.initialize();

		//create TransferHandler for copy-paste.
		this.transferHandler = new TreeViewTransferHandler();
		// A new transfer handler is installed on every rebuild.
		this.setTransferHandler(this.transferHandler);

		if (this.componentRegistry == null) {
			this.componentRegistry = new NoFilterNodeFinder();
		}

		GuiUtils.register(this);

		// Feature code 70 raises the history capacity from 5 to 100; the same flag decides later
		// how link scanning starts and whether images open in the built-in viewer.
		if (Logger.hasFeature((byte) 70)) {
			this.historyStack.setCapacity(100);
		} else {
			this.historyStack.setCapacity(5);
		}

		//Selection changes are recorded in the history.
		this.mapModel.selection.setListener(selectedNode -> recordHistory(selectedNode));
	}

	/**
	 * Initialize and register popup-menus.
	 */
	private void initPopupMenus() {
		// Called for its side effect: the inline edit field is created and its installation queued
		// before anything else is wired.
		this.getEditField();
		// Replaces every FontUIResource default in UIManager, which affects all Swing components
		// created afterwards, not just this panel.
		replaceFontDefaults(new FontUIResource("SansSerif", Font.PLAIN, 12));
		// With focus traversal keys disabled, Tab and Shift+Tab reach KeyHandler as key events
		// instead of moving focus away.
		this.setFocusTraversalKeysEnabled(false);
		this.self.addKeyListener(new KeyHandler(this));
		this.waitDialog = this.getWaitDialog();

		//Set DropTarget to get Map files.
		if (this.dropTarget == null) {
			// Dropped files arrive through this handler, which is given this view as its target.
			TreeViewDropHandler tvDropHandler = new TreeViewDropHandler();
			tvDropHandler.setView(this);
			this.dropTarget = new DropTarget(this, tvDropHandler);
		}

		//Set DragSource
		if (this.dragSupport == null) {
			this.dragSupport = new TreeViewDragSupport();
			this.dragSupport.setView(this);
		}

		if (this.popupMenuFactory == null) {
			this.popupMenuFactory = new ArrowLinkPopup();
		}

		// The three popup menus are built once, because initPopupMenus only runs once per panel.
		this.arrowPopupMenu = this.popupMenuFactory.createArrowPopupMenu((ClipRegion) this.self);
		this.mapPopupMenu = this.popupMenuFactory.createMapPopupMenu(this.self);
		this.windowPopupMenu = this.popupMenuFactory.createWindowPopupMenu(this.self);

		if (this.menuSet == null) {
			this.menuSet = new TreeViewMenuSet(this);

			// The first group is added with addTo and the following ones with appendTo, so the
			// call order here is the order of the menu sections.
			this.menuSet.getGroup("MapEdit").addTo(this.mapPopupMenu, null);
			this.menuSet.getGroup("NodeEdit").appendTo(this.mapPopupMenu);
			this.menuSet.getGroup("NodeOp").appendTo(this.mapPopupMenu);

			// The window popup, used when the pointer is over empty space, holds the Window and
			// View groups.
			this.menuSet.getGroup("Window").addTo(this.windowPopupMenu, null);
			this.menuSet.getGroup("View").appendTo(this.windowPopupMenu);
		}

		this.self.menusReady = true;
	}

	/**
	 * Initialize interval workers;
	 */
	private void initIntervalWorkers() {
		//Task-info updater.
		if (this.taskInfoUpdater == null) {
			// The task-info updater is registered with interval 3, and animating is set to true as
			// it starts.
			this.taskInfoUpdater = new TaskInfoUpdater();
			this.taskInfoUpdater.view = this;
			this.taskInfoUpdater.setInterval(3);
			this.intervalWorker.addTrigger(this.taskInfoUpdater);
			this.animating = true;
		}

		//Document dirty-check.
		if (this.dirtyCheckTrigger == null) {
			// The dirty-check trigger runs with interval 150 and uses the shared link scanner.
			this.dirtyCheckTrigger = new DirtyCheckTrigger();
			this.dirtyCheckTrigger.setInterval(150);
			this.dirtyCheckTrigger.setScanner(this.linkScanner);

			// With feature 70 a listener is attached to the scanner; otherwise a scan starter is
			// queued on the event dispatch thread.
			if (Logger.hasFeature((byte) 70)) {
				this.linkScanner.setListener(new LinkScanListener(this));
			} else {
				SwingUtilities.invokeLater(new LinkScanStarter(this));
			}
			this.intervalWorker.addTrigger(this.dirtyCheckTrigger);
		}

		//Auto scroll
		if (this.intervalAnimator == null) {
			// The scroller is bound to this view before it is wrapped in a trigger with interval 0
			// and registered.
			this.zoomAnimator.setView(this);
			this.intervalAnimator = new AutoScrollTrigger();
			this.intervalAnimator.setInterval(0);
			this.intervalAnimator.setScroller(this.zoomAnimator);
			this.intervalWorker.addTrigger(this.intervalAnimator);
		}
	}

	/**
	 * Update status-bar, cursor, popup-menu and mini-toolbox for the node under the mouse.
	 * @param vnode node under the mouse, or null.
	 */
	public final void updateHoverState(GraphNode vnode) {
		// The selection count is read once at the start; a count of exactly two later selects the
		// arrow-creation popup.
		SelectionModel selectionModel = this.mapModel.selection;
		int selectionCount = 0;
		if (selectionModel != null) {
			selectionCount = selectionModel.getCount();
		}
		String statusText = null;
		// The status text is fetched only when no layout is pending; it is what the bar shows
		// again once the pointer leaves all nodes.
		if (!this.self.mapModel.layoutRequired) {
			statusText = Logger.getStatusText();
		}

		if (vnode != null) {
			// Over a node, the status line lists the title, the URL link (falling back to the file
			// link), the debug virtual link, the ID, the content kind and type, any old ID, and
			// the parent ID.
			this.mapModel.canvas.setCursor(CursorUtil.nodeCursor);
			MapNode mnode = (MapNode) vnode.getModel();
			StringBuilder builder = new StringBuilder(statusBarResource.getText("\u9078\u629e\u30ce\u30fc\u30c9", "SelectedNode") + "\uff1a ["
					+ mnode.getTitle() + "] ");
			String link;
			// For display the URL link is preferred over the file link, which is the reverse of
			// the order openNode and openLink use.
			if ((link = mnode.getAttribute("System.Link", "URLLink")) == null) {
				link = mnode.getAttribute("System.Link", "FileLink");
			}
			String orgLink;
			if (Logger.isDebugMode() && (orgLink = mnode.getAttribute("System.UI.VirtualNode", "LinkToOrgNode")) != null) {
				builder.append("VLink: " + orgLink);
			}
			if (link != null) {
				builder.append("  , " + statusBarResource.getText("\u5916\u90e8\u30ea\u30f3\u30af", "ExternalLink") + "\uff1a [" + link + "] ");
			}
			builder.append("  , ID\uff1a [" + mnode.getId() + "] ");
			builder.append(" CT: [" + mnode.getContentKind() + "(" + mnode.getAttribute("System.Edit", "ContentType") + ")]");
			if (mnode.getOldId() != null) {
				builder.append(" OLD: [" + mnode.getOldId() + "]");
			}
			// A missing parent, or a parent that does not list this node among its children, is
			// reported in the status text.
			if (mnode.getParent() == null) {
				builder.append("  , ! Parent node is NULL.");
			} else {
				MapNode parent = mnode.getParent();
				builder.append("  ,   Parent:[" + parent.getId() + "]");
				if (!((DataModelTree) parent).containsChild(mnode)) {
					builder.append(",[#Parent-Child link is broken!]");
				}
			}
			// Cloned views, which have painting disabled, never write to the status bar.
			if (this.self.paintEnabled) {
				Logger.showStatus(builder.toString());
			}
			this.setDetailNode(vnode);
		} else {
			if (statusText != null) {
				if (this.self.paintEnabled) {
					Logger.showStatus(statusText);
				}
			} else if (this.self.paintEnabled) {
				Logger.showStatus("");
			}
			this.setDetailNode((GraphNode) null);
		}

		// The hit part decides the branch: Body (when not read-only) arms the map popup and mini
		// toolbox, RefLink arms the arrow popup, OutLeft and OutRight reset state, and anything
		// else handles the more button or empty space.
		if (this.active && vnode != null && vnode.getHitPart() == NodeStyle.Body && !this.readOnly) {
			this.mapModel.canvas.setComponentPopupMenu(this.mapPopupMenu);
			// A toolbox that is missing, hidden or not fully opaque is not brought in while the
			// component is inactive, the edit field is open, or the mouse is pressed; it is hidden
			// and the method returns.
			if (this.miniToolBox == null || this.miniToolBox.getAlpha() != 1.0F || !this.miniToolBox.isVisible()) {
				if (!this.componentActive || this.editField.isVisible() || this.mapModel.mousePressed) {
					this.self.resetMiniToolBox();
					Logger.log("stop miniTBX animation. (component inactive) ", 2);
					if (this.miniToolBox != null) {
						this.miniToolBox.setVisible(false);
					}
					return;
				}
			}
			// Paste is enabled each time a node body is hovered; the toolbox's paste button is
			// then decided separately below.
			this.menuSet.getGroup("MapEdit").getAction("pasteAction").setEnabled(true);
			this.animating = false;
			this.mapModel.canvas.setCursor(CursorUtil.nodeCursor);
			DiagramView.getNodeFrame(vnode);
			String title = ((MapNode) vnode.getModel()).getTitle();
			// A visible, pinned mini menu follows the hovered node unless the zoom style locks it.
			if (this.miniMenu != null && this.miniMenu.isVisible() && this.miniMenu.isPinned()
					&& !this.mapModel.getZoomStyle().miniMenuLocked) {
				this.showMiniMenuIfNeeded(vnode);
			}
			// Called before the animator is read below, because updateMiniToolBox creates the
			// animator when it is missing.
			this.updateMiniToolBox();
			// The toolbox is later placed 20 pixels to the right of this map point, at the same
			// height.
			Point location = this.toMapPoint(TreeViewDragSupport.getNodeLocation(vnode));

			if (this.miniToolAnimator != null) {
				ZoomStyle style = this.mapModel.getZoomStyle();
				boolean childAllowed = style != null && vnode.canAddChild(style, vnode);
				Logger.log("*** miniTBX Animator started.", 3);
				boolean moved = false;
				// A visible toolbox already on this node stays put; one on another node has its
				// animation stopped and reset and is moved; a hidden one is simply moved. A
				// visible toolbox with no node is left alone.
				if (this.miniToolBox instanceof JPanel) {
					if (this.miniToolBox.isVisible()) {
						GraphNode shownNode;
						if ((shownNode = this.miniToolBox.getNode()) != null) {
							if (shownNode.equals(vnode)) {
								Logger.log("focused same node.", 1);
							} else {
								Logger.log("focused else node.", 1);
								this.miniToolAnimator.stop();
								this.miniToolAnimator.reset();
								this.miniToolBox.setLocation(new Point(location.x + 20, location.y));
								moved = true;
							}
						}
					} else {
						this.miniToolBox.setLocation(new Point(location.x + 20, location.y));
						moved = true;
					}
				}
				// The buttons are set up only after a move: link shown only when the node has a
				// link target, add-child per canAddChild, and paste hidden when the paste action
				// is disabled and the clipboard holds no text, otherwise shown only for
				// non-virtual nodes.
				if (moved) {
					if (LinkEditDialog.getLinkTarget(vnode) == null) {
						this.miniToolBox.linkButton.setVisible(false);
					} else {
						this.miniToolBox.linkButton.setVisible(true);
					}
					this.miniToolBox.addChildButton.setVisible(childAllowed);
					this.miniToolBox.setModel((MapNode) vnode.getModel());
					this.miniToolBox.setNode(vnode);
					this.pasteAction = this.menuSet.getAction("pasteAction");
					boolean notVirtual = !((MapNode) vnode.getModel()).hasAttribute("System.UI", "VirtualNode");
					if (!this.pasteAction.isEnabled() && getClipboardText() == null) {
						this.miniToolBox.pasteButton.setVisible(false);
					} else {
						this.miniToolBox.pasteButton.setVisible(notVirtual);
					}
					this.miniToolAnimator.start();
				}
			}

			// The add-child menu action is enabled from the same canAddChild test, whether or not
			// the toolbox moved.
			ZoomStyle zoomStyle = this.mapModel.getZoomStyle();
			boolean canAdd = zoomStyle != null && vnode.canAddChild(zoomStyle, vnode);
			this.addChildAction = this.menuSet.getAction("addChildAction");
			this.addChildAction.setEnabled(canAdd);
			this.mapModel.canvas.setComponentPopupMenu(this.mapPopupMenu);
			Logger.log("/ add Popup Listener. at Object=(" + title + ")", 3);
			// The popup node is stored both here and in the model, so popup actions can read it
			// from either.
			this.popupNode = vnode;
			this.mapModel.popupNode = vnode;
			this.popupArmed = true;
			return;
		}
		// Hovering a reference link records the node as arrowEditNode so the arrow popup's delete
		// acts on that link.
		if (this.active && vnode != null && vnode.getHitPart() == NodeStyle.RefLink) {
			this.mapModel.canvas.setCursor(CursorUtil.nodeCursor);
			this.arrowEditNode = vnode;
			this.mapModel.canvas.setComponentPopupMenu(this.arrowPopupMenu);
			Logger.log("/ add ArrowEdit Popup Listener(for delete). ", 1);
			this.popupNode = vnode;
			this.mapModel.popupNode = vnode;
			this.popupArmed = true;
			return;
		}
		// On the outer left or right edge, the toolbox is reset and the saved node and pressed
		// state are cleared; a node that is not a terminal on that side also gets the node cursor.
		if (this.active && vnode != null && vnode.getHitPart() == NodeStyle.OutLeft) {
			this.resetMiniToolBox();
			this.mapModel.savedNode = null;
			this.mapModel.mousePressed = false;
			if (!DiagramView.isLeftTerminal(vnode)) {
				this.mapModel.canvas.setCursor(CursorUtil.nodeCursor);
				return;
			}
		} else if (this.active && vnode != null && vnode.getHitPart() == NodeStyle.OutRight) {
			this.resetMiniToolBox();
			this.mapModel.savedNode = null;
			this.mapModel.mousePressed = false;
			if (!DiagramView.isRightTerminal(vnode)) {
				this.mapModel.canvas.setCursor(CursorUtil.nodeCursor);
				return;
			}
		} else {
			// The more button opens the mini menu unless the view is read-only, and it reuses an
			// open menu already showing this node.
			if (vnode != null && vnode.getHitPart() == NodeStyle.MoreButton && !this.readOnly) {
				this.resetMiniToolBox();
				this.showMiniMenuIfNeeded(vnode);
				return;
			}
			this.mapModel.mousePressed = false;
			this.mapModel.canvas.setCursor(CursorUtil.defaultCursor);
			// With exactly two nodes selected, the arrow popup is installed with add enabled and
			// delete disabled; it is installed only if it is not already the canvas popup.
			if (this.active && selectionModel != null && selectionCount == 2) {
				//Two nodes selected: offer arrow creation.
				this.popupMenuFactory.addArrowItem.setEnabled(true);
				this.popupMenuFactory.deleteArrowItem.setEnabled(false);
				this.mapModel.canvas.setCursor(CursorUtil.defaultCursor);
				JPopupMenu componentPopupMenu;
				if ((componentPopupMenu = this.mapModel.canvas.getComponentPopupMenu()) == null
						|| !componentPopupMenu.equals(this.arrowPopupMenu)) {
					this.mapModel.canvas.setComponentPopupMenu(this.arrowPopupMenu);
					this.popupArmed = true;
					Logger.log("/ add ArrowEdit Popup Listener(for creation). ", 1);
				}
			} else {
				// With zero, one or three or more selected nodes over empty space, the window
				// popup is installed.
				this.mapModel.canvas.setCursor(CursorUtil.defaultCursor);
				this.mapModel.canvas.setComponentPopupMenu(this.windowPopupMenu);
			}
			// Leaving the nodes turns animating back on and clears the saved node.
			this.animating = true;
			this.mapModel.savedNode = null;
		}
	}

	/**
	 * Update the state of mini-toolbox.
	 * The mini-toolbox itself is animated by MiniToolAnimator.
	 */
	public final void updateMiniToolBox() {
		// On the first call the animator is built around whatever miniToolBox is at that moment
		// (possibly null); setTarget at the end points it at the current box on every call.
		if (this.miniToolAnimator == null) {
			this.miniToolAnimator = new MiniToolAnimator(60, this.miniToolBox);
			this.miniToolAnimator.setLoop(false);
			this.miniToolAnimator.setSteps(20);
			this.miniToolAnimator.setDelay(20);
			this.miniToolAnimator.setStep(0.01F);
		}

		// Each toolbox variant is created once, starts with alpha 0 and is added to the panel;
		// only the variant for the current touch mode is created here.
		if (this.touchMode && this.largeToolBox == null) {
			Logger.log("Initiate miniToolBox Large-panel.", 1);
			this.miniToolBox = this.largeToolBox = new MiniToolBox(true);
			this.miniToolBox.setAlpha(0.0F);
			this.miniToolBox.setView(this.self);
			this.self.add(this.miniToolBox);
		} else if (!this.touchMode && this.smallToolBox == null) {
			Logger.log("Initiate miniToolBox Large-panel.", 1);
			this.miniToolBox = this.smallToolBox = new MiniToolBox(false);
			this.miniToolBox.setAlpha(0.0F);
			this.miniToolBox.setView(this.self);
			this.self.add(this.miniToolBox);
		}

		// The variant not in use is hidden, and miniToolBox is switched to the one matching
		// touchMode.
		if (this.touchMode) {
			if (this.smallToolBox != null) {
				this.smallToolBox.setVisible(false);
			}
			this.miniToolBox = this.largeToolBox;
		} else {
			if (this.largeToolBox != null) {
				this.largeToolBox.setVisible(false);
			}
			this.miniToolBox = this.smallToolBox;
		}
		this.miniToolAnimator.setTarget(this.miniToolBox);
	}

	/**
	 * Paint target view on current panel.
	 */
	@Override
	protected final void paintComponent(Graphics g) {
		// With translucent on, the alpha is 255 minus the Middle layer's transparency; for example
		// a transparency of 35 gives alpha 220, the same as the white fallback used when no zoom
		// style exists.
		if (this.translucent) {
			if (this.mapModel != null && this.mapModel.getZoomStyle() != null) {
				ZoomLayer layer = this.mapModel.getZoomStyle().getLayer(ViewType.Middle);
				Color c2 = layer.fill.color;
				g.setColor(new Color(c2.getRed(), c2.getGreen(), c2.getBlue(), 255 - layer.transparency));
			} else {
				g.setColor(new Color(255, 255, 255, 220));
			}
			g.fillRect(0, 0, this.getSize().width, this.getSize().height);
		} else {
			// The opaque branch requires a zoom style; a Base layer without a fill color falls
			// back to opaque white.
			Color bgColor;
			if ((bgColor = this.mapModel.getZoomStyle().getLayer(ViewType.Base).fill.color) != null) {
				g.setColor(bgColor);
			} else {
				g.setColor(new Color(255, 255, 255, 255));
			}
			g.fillRect(0, 0, this.getSize().width, this.getSize().height);
		}

		// The background is always filled, but the map itself is painted only when painting is
		// enabled, which cloned views turn off.
		if (this.paintEnabled) {
			//paint view.
			this.mapModel.paint(g);

			Graphics2D g2d = (Graphics2D) g;

			// In debug mode the origin, shifted by how far the offset has moved since
			// previousOffset, is marked with a red dot, and the offset is shown in the status bar.
			if (Logger.isDebugMode() && g != null) {
				//Mark the origin of the map for debugging.
				Point vorg = new Point(this.mapModel.origin.x, this.mapModel.origin.y);
				vorg.translate(this.mapModel.offset.x - this.mapModel.previousOffset.x,
						this.mapModel.offset.y - this.mapModel.previousOffset.y);
				Color ocol = g.getColor();
				g.setColor(Color.RED);
				g.drawOval(vorg.x, vorg.y, 1, 1);
				g.setColor(ocol);
				Logger.showStatus("ofx,ofy=" + this.mapModel.offset.x + " , " + this.mapModel.offset.y);
			}

			// The graphics is moved by the map offset so the axis labels draw in map coordinates,
			// and it is moved back at the end so later painting is unaffected.
			int x = this.mapModel.offset.x;
			int y = this.mapModel.offset.y;
			g2d.translate(x, y);
			// The first paint only builds the renderer with icons, labels and view; labels are
			// drawn from the next paint on, and only when a scroll pane is attached.
			if (this.axisLabelRenderer == null) {
				this.axisLabelRenderer = new NodeLabelRenderer();
				MessageBundle axisLabels = Logger.getResourceManager().getMessages().getBundle("/Main/System/Map/AxisLabels");
				this.axisLabelRenderer.setIcons(leftIcon, rightIcon, upIcon, downIcon);
				this.axisLabelRenderer.setLabels(this.getGraphics(), 12,
						axisLabels.getText("Priority-Hi", "X-Axis/X-Axis-Left"),
						axisLabels.getText("Priority-Low", "X-Axis/X-Axis-Right"),
						axisLabels.getText("Abstractive", "Y-Axis/Y-Axis-Hi"),
						axisLabels.getText("Concrete", "Y-Axis/Y-Axis-Low"));
				this.axisLabelRenderer.setView(this.mapModel);
				this.axisLabelRenderer.setShowLabels(true);
			} else if (this.scrollPane != null) {
				// The renderer's origin is the negated offset and its size is the visible
				// rectangle, so the labels stay on the visible edges of the map.
				this.axisLabelRenderer.setOrigin(new Point(-x, -y));
				this.axisLabelRenderer.setViewSize(this.scrollPane.getVisibleRect().getSize());
				this.axisLabelRenderer.paint(g2d);
			}
			g2d.translate(-x, -y);
		}
	}

	/**
	 * Get or create inline-edit field.
	 * @return
	 */
	public final JTextField getEditField() {
		// The field is created once at 321 by 22 pixels and wrapped in its own panel; the panel is
		// installed later on the event dispatch thread, so the field is not yet in the hierarchy
		// when this returns.
		if (this.editField == null) {
			this.editField = new InlineTextField();
			this.editField.setBounds(new Rectangle(0, 0, 321, 22));
			this.editField.setText("");
			this.editField.setName("\u30a8\u30c7\u30a3\u30c3\u30c8\u30a8\u30ea\u30a2");

			final JPanel panel2 = new JPanel();
			panel2.setPreferredSize(this.editField.getPreferredSize());
			panel2.add(this.editField);
			panel2.setVisible(true);

			//Set inline-text-field to work-space.
			SwingUtilities.invokeLater(new EditFieldInstaller(this, panel2));
		}
		return this.editField;
	}

	private NodeEditDialog getWaitDialog() {
		// Created once; being modal, showing it blocks input to the main window.
		if (this.waitDialog == null) {
			this.waitDialog = new NodeEditDialog();
			//Do not allow input on main window.
			this.waitDialog.setModal(true);
		}
		return this.waitDialog;
	}

	private static void replaceFontDefaults(FontUIResource defaultFont) {
		// Only FontUIResource values are replaced, so fonts set explicitly as plain Font objects
		// keep their value.
		Enumeration fontEnum = UIManager.getDefaults().keys();
		while (fontEnum.hasMoreElements()) {
			Object key = fontEnum.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof FontUIResource) {
				UIManager.put(key, defaultFont);
			}
		}
	}

	/**
	 * Open the node: its external link when one is set, otherwise the mini-menu.
	 * @param sel
	 */
	public final void openNode(GraphNode sel) {
		Logger.log("", 1);
		// An inactive view, no target node or a locked node ends the call; the argument takes
		// precedence over the saved node.
		if (!this.active) {
			return;
		}
		GraphNode obj = this.mapModel.savedNode;
		if (sel != null) {
			obj = sel;
		}

		if (obj == null) {
			Logger.log("obj is null.", 1);
			return;
		}

		Logger.log("obj detected.", 1);
		MapNode mnode = (MapNode) obj.getModel();

		if (mnode.isLocked()) {
			return;
		}

		DataModelTree dataModel = (DataModelTree) mnode;

		//Check File, then http/https.
		String result = dataModel.getAttribute("System.Link", "FileLink");
		if (result == null) {
			result = dataModel.getAttribute("System.Link", "URLLink");
		}

		if (result == null) {
			Logger.log("showDetail", 1);
			this.showMiniMenu(obj);
			return;
		}
		//When link available, launch associated application on platform.
		Logger.log("openExtLink", 1);
		this.openLink(obj);
	}

	/**
	 * Zoom the map to the given level.
	 * @param level
	 */
	public final void zoomTo(int level) {
		// zoomTo, zoomIn and zoomOut share the same steps: hide the edit field, mark zooming and
		// keepCenter, reset the toolbox, remember the mouse position, save the selected node,
		// change zoom, lay out, shift the offset, repaint and notify.
		if (!this.navigationEnabled) {
			return;
		}

		if (this.editField != null) {
			this.editField.setVisible(false);
		}
		this.mapModel.zooming = true;
		this.mapModel.keepCenter = true;

		GraphNode obj = this.getSelectedNode();

		//Clear animating node
		this.resetMiniToolBox();

		// getMousePosition returns null when the pointer is not over this panel, so the stored
		// last point can be null.
		this.mapModel.setLastPoint(this.getMousePosition());

		if (obj != null) {
			this.mapModel.saveNode(obj);
		}
		// The zoom level is set and then the scale is refreshed before layout.
		this.mapModel.setZoom(level);
		this.mapModel.refreshScale();

		this.mapModel.layout(null, true);

		// A null node makes adjustOffsetToNode use the saved node, which is the selection saved
		// above, so that node keeps its screen position.
		this.adjustOffsetToNode(null, false);

		Logger.log("ofst=(" + this.mapModel.offset.x + "," + this.mapModel.offset.y + ")", 3);

		this.repaint();
		this.notifyViewSettingsChanged();
	}

	/**
	 * Zooming-in from current center of map.
	 * When selection exists, the map will centering by selected node.
	 */
	public final void zoomIn() {
		if (!this.navigationEnabled) {
			return;
		}

		if (this.editField != null) {
			this.editField.setVisible(false);
		}
		this.mapModel.zooming = true;
		this.mapModel.keepCenter = true;

		GraphNode obj = this.getSelectedNode();

		//Clear animating node
		this.resetMiniToolBox();

		this.mapModel.setLastPoint(this.getMousePosition());

		if (obj != null) {
			this.mapModel.saveNode(obj);
		}
		this.mapModel.zoomIn();

		this.mapModel.layout(null, true);

		// With a centering style the saved node anchors the offset; otherwise the current
		// selection does, and adjustOffsetToNode falls back to the saved node when there is none.
		if (this.mapModel.getZoomStyle().centering) {
			this.adjustOffsetToNode(null, false);
		} else {
			this.adjustOffsetToNode(this.getSelectedNode(), false);
		}

		Logger.log("ofst=(" + this.mapModel.offset.x + "," + this.mapModel.offset.y + ")", 3);

		this.repaint();
		this.notifyViewSettingsChanged();
	}

	/**
	 * Zooming-out from current center of map.
	 * When selection exists, the map will centering by selected node.
	 */
	public final void zoomOut() {
		if (!this.navigationEnabled) {
			return;
		}

		if (this.editField != null) {
			this.editField.setVisible(false);
		}
		this.mapModel.zooming = true;
		this.mapModel.keepCenter = true;

		GraphNode obj = this.getSelectedNode();

		//Clear animating node
		this.resetMiniToolBox();

		this.mapModel.setLastPoint(this.getMousePosition());

		if (obj != null) {
			this.mapModel.saveNode(obj);
		}
		// Same sequence as zoomIn, stepping the zoom out instead.
		this.mapModel.zoomOut();

		this.mapModel.layout(null, true);

		if (this.mapModel.getZoomStyle().centering) {
			this.adjustOffsetToNode(null, false);
		} else {
			this.adjustOffsetToNode(this.getSelectedNode(), false);
		}

		Logger.log("ofst=(" + this.mapModel.offset.x + "," + this.mapModel.offset.y + ")", 3);

		this.repaint();
		this.notifyViewSettingsChanged();
	}

	/**
	 * Toggle an attribute of the last focused node.
	 * @param attribute
	 * @return true if attribute enabled, false if disabled.
	 */
	public final boolean toggleNodeAttribute(String attribute) {
		// Works on the last focused node, which is the detail tracker's previous entry, not on the
		// selection.
		GraphNode astNode = this.getLastFocusedNode();
		boolean ret = false;
		if (astNode == null) {
			return false;
		}

		MapNode mnode = (MapNode) astNode.getModel();
		Logger.log("CMD:" + attribute + " [" + mnode.getTitle() + "]", 3);
		if (mnode != null && mnode.isEditable()) {
			DataModelTree dataModel = (DataModelTree) mnode;

			// The undo record is made before the attribute changes, so undo returns to the earlier
			// value.
			this.undoManager.recordWithMessage("editNode", astNode, null, false, "toggle node attribute:[" + attribute + "].", true);

			// Each known case flips its flag and returns the new value, for example Checked false
			// becomes true and true is returned; an unknown name still records undo and marks the
			// map modified but returns false.
			switch (attribute) {
			//Show as highlight-area on map
			case "TreatAsContentBody":
				Logger.log("System.Serialize.TreatAsContentBody", 3);
				dataModel.setTreatAsContentBody(!dataModel.isTreatAsContentBody());
				ret = dataModel.isTreatAsContentBody();
				break;
			//Do not deploy attributes for Serialize output.
			case "IgnoreInSerialize":
				Logger.log("System.Serialize.IgnoreInSerialize", 3);
				dataModel.setIgnoreInSerialize(!dataModel.isIgnoreInSerialize());
				ret = dataModel.isIgnoreInSerialize();
				break;
			case "Checked":
				Logger.log("System.UI.Checked", 1);
				dataModel.setChecked(!dataModel.isChecked());
				ret = dataModel.isChecked();
				break;
			case "Attention":
				Logger.log("System.UI.Attention", 1);
				dataModel.setAttention(!dataModel.isAttention());
				ret = dataModel.isAttention();
				break;
			default:
				break;
			}

			this.setModified(true);
			this.repaint();
			return ret;
		}
		return false;
	}

	/*
	 * Reset mini-tool-box for animation.
	 */
	@Override
	public final void resetMiniToolBox() {
		// Acts only when both the animator and a toolbox exist.
		if (this.miniToolAnimator != null && this.miniToolBox != null) {
			this.miniToolAnimator.stop();
			this.miniToolAnimator.reset();
			this.repaint();
		}
	}

	public final MiniMenu getMiniMenu() {
		// Created once and bound to this view.
		if (this.miniMenu == null) {
			this.miniMenu = new MiniMenu(null);
			this.miniMenu.setView(this);
		}
		return this.miniMenu;
	}

	/*
	 * Show the mini-menu for the node.
	 */
	public final MiniMenu showMiniMenu(GraphNode sel) {
		// The argument takes precedence over the model's current node; null is returned when the
		// view is inactive or there is no node.
		if (!this.active) {
			return null;
		}

		this.resetMiniToolBox();

		GraphNode obj = this.mapModel.currentNode;
		if (sel != null) {
			obj = sel;
		}

		if (obj == null) {
			return null;
		}
		MapNode mnode = (MapNode) obj.getModel();
		if (obj != null && mnode != null) {
			this.getMiniMenu();
			int x = obj.getBounds().x;
			int y = obj.getBounds().y;

			// An unpinned menu moves to the node's top-left corner plus the map offset; a pinned
			// one keeps its position but still switches node.
			if (!this.miniMenu.isPinned()) {
				this.miniMenu.setLocation(x + this.mapModel.offset.x, y + this.mapModel.offset.y);
			}
			this.miniMenu.setNode(obj);

			// Every time the menu is shown for a node, that node is recorded in the navigation
			// history.
			this.recordHistory(obj);

			if (!this.miniMenu.isVisible()) {
				this.miniMenu.setVisible(true);
			}
		}
		return this.miniMenu;
	}

	/*
	 * Show the pointer-dialog.
	 */
	public final void showPointerDialog(GraphNode sel) {
		if (!this.active) {
			return;
		}
		// The argument takes precedence over the last focused node.
		GraphNode obj = this.getLastFocusedNode();
		if (sel != null) {
			obj = sel;
		}

		if (obj == null) {
			return;
		}
		MapNode mnode = (MapNode) obj.getModel();
		if (obj != null && mnode != null) {
			LinkEditDialog internalDialog = new LinkEditDialog();
			internalDialog.setNode(obj);
			internalDialog.setView(this);
			PointerInfo info = MouseInfo.getPointerInfo();
			// The dialog opens at the pointer position converted from screen to panel coordinates;
			// because it is modal, setVisible blocks until it closes.
			internalDialog.setLocation(this.toLocal(info.getLocation()));
			internalDialog.setResizable(false);
			internalDialog.setModal(true);
			internalDialog.setVisible(true);
		}
	}

	/**
	 * Open target folder specified by Link-property.
	 * @param vnode target folder desktop-application will be launched.
	 */
	public final void openFolder(GraphNode vnode) {
		//Mark the paintArea as NOT down by mouse.
		this.mapModel.mousePressed = false;

		// The pressed state is cleared first, and the argument takes precedence over the model's
		// current node.
		GraphNode obj = this.mapModel.currentNode;
		if (vnode != null) {
			obj = vnode;
		}

		if (obj == null) {
			return;
		}

		try {
			MapNode mnode = (MapNode) obj.getModel();
			String result;
			// The node's file link is used when present, otherwise the virtual node's link to its
			// original node.
			if ((result = ((DataModelTree) mnode).getAttribute("System.Link", "FileLink")) == null) {
				//Look at the link of the virtual node.
				result = mnode.getAttribute("System.UI.VirtualNode", "LinkToOrgNode");
			}

			if (result != null) {
				String openPath;
				//The link always becomes relative path to the map-file.
				String absolutePath = PathUtil.resolve(PathUtil.getDirectory(this.bindedFilePath), result);

				// For a package file, the folder opened is its parent resolved with "../"; for any
				// other file it is the file's directory.
				if (PathUtil.isPackageFile(absolutePath)) {
					String parentDir = PathUtil.getParent(absolutePath);
					openPath = PathUtil.resolve(parentDir, "../");
				} else {
					openPath = PathUtil.getDirectory(absolutePath);
				}
				Logger.log("/ Open folder =(" + openPath + ")", 1);
				FileOpener.openFile(openPath);
			}
		} catch (Exception e) {
			//Failures to open the folder are logged and reported.
			Logger.log("failed to open a folder." + e.getLocalizedMessage(), 1);
			// Any failure is logged and shown to the user rather than thrown.
			GuiUtils.showMessage(this, "Failed to open the folder.", "Error");
		}
	}

	/**
	 * Open link file with desktop application.
	 */
	public final void openLink(GraphNode vnode) {
		//Mark the paintArea as NOT down by mouse.
		this.mapModel.mousePressed = false;

		// The argument takes precedence over the current node, and the toolbox is reset before any
		// link opens.
		GraphNode obj = this.mapModel.currentNode;
		if (vnode != null) {
			obj = vnode;
		}

		if (obj == null) {
			return;
		}

		this.resetMiniToolBox();

		try {
			MapNode mnode = (MapNode) obj.getModel();

			String extLinkPath = DataModelTree.getFileLink(mnode);
			String extUrlPath = DataModelTree.getUrlLink(mnode);

			// Without a file link, a URL link is opened and recorded in history; with neither,
			// nothing happens.
			if (extLinkPath == null) {
				if (extUrlPath != null) {
					Logger.log("/ Open link=(" + extUrlPath + ")", 1);
					FileOpener.openUrl(extUrlPath);
					this.recordHistory(obj);
				}
				return;
			}
			// The file link is resolved against the map file's path before the existence check.
			String absolutePath = TreeEditor.resolvePath(this.bindedFilePath, extLinkPath);
			Logger.log("/ Open path=(" + absolutePath + ")\u3000,Mappath=(" + this.bindedFilePath + ")", 1);
			if (PathUtil.exists(absolutePath)) {
				// For a linked map, openNodeWithMode asks once how to open it and stores the
				// answer on the node; only the OpenWithAnotherWindow mode launches it here.
				if (PathUtil.isMapExtension(PathUtil.getExtension(absolutePath), true)) {
					//Ask how a map file is opened when not decided yet.
					if (mnode.getAttribute("System.Link", "OpenMode") == null) {
						this.openNodeWithMode(mnode);
					}
					String openMode = mnode.getAttribute("System.Link", "OpenMode");
					if (openMode == null) {
						return;
					}
					switch (openMode) {
					case "OpenWithAnotherWindow":
						FileOpener.openFile(absolutePath);
						break;
					default:
						break;
					}
				} else if (PathUtil.isImageFile(absolutePath)) {
					//Use Image viewer
					if (Logger.hasFeature((byte) 70)) {
						ImagePreviewFrame imageDialog = new ImagePreviewFrame();
						imageDialog.setLocationRelativeTo(this);
						imageDialog.setImagePath(absolutePath);
						imageDialog.setNode(obj);
						imageDialog.load();
						imageDialog.setVisible(true);
					} else {
						FileOpener.openFile(absolutePath);
					}
				} else {
					//Use open-file desktop application.
					FileOpener.openFile(absolutePath);
				}
				// History is recorded only after an existing file has been handled.
				this.recordHistory(obj);
				return;
			}
			// A path that does not exist produces an error dialog; the format argument fills the
			// placeholder of the localized message.
			String msg = String.format(fileMenuResource.getText("\u30d5\u30a1\u30a4\u30eb\u30d1\u30b9\u304c\u7279\u5b9a\u3067\u304d\u307e\u305b\u3093\u3002\uff08%s\uff09",
					"Open/Errors/FileNotFound"), "Failed to get absolute-path");
			Logger.showError(msg, fileMenuResource.getText("\u30a8\u30e9\u30fc", "Open/Errors/FileNotFound/Title"));
		} catch (IOException ev) {
			Logger.log("failed to open a extlink." + ev.getLocalizedMessage(), 1);
			ev.printStackTrace();
		} catch (Exception ev) {
			Logger.log("failed to open a extlink." + ev.getLocalizedMessage(), 1);
			ev.printStackTrace();
		}
	}

	/**
	 * Open link file for the virtual node.
	 */
	public final void openVirtualOrigin(GraphNode vnode) {
		//Mark the paintArea as NOT down by mouse.
		this.mapModel.mousePressed = false;

		// Opens the virtual node's original file with the desktop application; unlike openLink it
		// does not record history.
		GraphNode obj = this.mapModel.currentNode;
		if (vnode != null) {
			obj = vnode;
		}

		if (obj == null) {
			return;
		}

		this.resetMiniToolBox();

		try {
			MapNode mnode = (MapNode) obj.getModel();

			Logger.log("Open the link on the virtual node=(" + mnode.getTitle() + ")", 1);

			//Check virtual-node attribute.
			String result = mnode.getAttribute("System.UI.VirtualNode", "LinkToOrgNode");
			Logger.log("System.UI.VirtualNode:LinkToOrgNode = [" + result + "]", 1);

			//Nothing to do without a path to the origin.
			if (result == null) {
				return;
			}

			// The link to the original is resolved against the map file path, and a missing target
			// shows the error dialog.
			String absolutePath = TreeEditor.resolvePath(this.bindedFilePath, result);
			Logger.log("/ Open path=(" + absolutePath + ")\u3000,Mappath=(" + this.bindedFilePath + ")", 1);
			if (!PathUtil.exists(absolutePath)) {
				String msg = String.format(fileMenuResource.getText("\u30d5\u30a1\u30a4\u30eb\u30d1\u30b9\u304c\u7279\u5b9a\u3067\u304d\u307e\u305b\u3093\u3002\uff08%s\uff09",
						"Open/Errors/FileNotFound"), "Failed to get absolute-path for virtual origin.");
				Logger.showError(msg, fileMenuResource.getText("\u30a8\u30e9\u30fc", "Open/Errors/FileNotFound/Title"));
				return;
			}

			//Use open-file desktop application.
			FileOpener.openFile(absolutePath);
		} catch (IOException ev) {
			Logger.log("failed to open a extlink." + ev.getLocalizedMessage(), 1);
			ev.printStackTrace();
		} catch (Exception ev) {
			Logger.log("failed to open a extlink." + ev.getLocalizedMessage(), 1);
			ev.printStackTrace();
		}
	}

	/**
	 * Show the parent-relation dialog for the node.
	 * @param sel target node, or null for the last focused node.
	 */
	public final void showNodeDetailDialog(GraphNode sel) {
		if (!this.active) {
			return;
		}

		// The argument takes precedence over the last focused node; the modal dialog opens at the
		// node's corner converted by toViewPoint.
		GraphNode obj = this.getLastFocusedNode();
		if (sel != null) {
			obj = sel;
		}
		if (obj == null) {
			return;
		}
		MapNode mnode = (MapNode) obj.getModel();
		if (obj != null && mnode != null) {
			ParentRelationDialog internalDialog = new ParentRelationDialog();
			internalDialog.setNode(obj);
			internalDialog.setView(this);
			internalDialog.setLocation(this.toViewPoint(obj.getBounds().x, obj.getBounds().y));
			internalDialog.setResizable(false);
			internalDialog.setModal(true);
			internalDialog.setVisible(true);
		}
	}

	/**
	 * Show dateDialog for modify updatecheck-property.
	 * @param sel editing targetnode.
	 */
	public final void showFileLinkDialog(GraphNode sel) {
		if (!this.active) {
			return;
		}

		// Only a node that has a file link gets the dialog; any other node returns silently.
		GraphNode obj = this.getLastFocusedNode();
		if (sel != null) {
			obj = sel;
		}

		if (obj == null) {
			return;
		}

		MapNode mnode = (MapNode) obj.getModel();

		//Only nodes with a file link.
		if (mnode.getAttribute("System.Link", "FileLink") == null) {
			return;
		}

		if (obj != null && mnode != null) {
			// The undo record is made before the modal dialog opens, so it exists even if the
			// dialog makes no change.
			this.undoManager.record("editNode", obj, null, false);

			UpdateCheckPropertyDialog internalDialog = new UpdateCheckPropertyDialog();
			internalDialog.setView(this);
			internalDialog.setNode(obj);
			internalDialog.setLocation(this.toViewPoint(obj.getBounds().x, obj.getBounds().y));
			internalDialog.setModal(true);
			internalDialog.setVisible(true);
		}
	}

	/**
	 * Show the node-style dialog.
	 * @param sel editing targetnode.
	 */
	public final void showNodeStyleDialog(GraphNode sel) {
		if (!this.active) {
			return;
		}

		GraphNode obj = this.getLastFocusedNode();
		if (sel != null) {
			obj = sel;
		}

		if (obj == null) {
			return;
		}

		MapNode mnode = (MapNode) obj.getModel();
		if (obj != null && mnode != null) {
			// The dialog is created once; its view and node are set again on every call.
			if (this.nodeStyleDialog == null) {
				MessageBundle dialogBundle = Logger.getResourceManager().getMessages()
						.getBundle("/Main/Desktop/MenuBar/Edit/NodeStyle/Dialogs/NodeStyleEditDialog");
				this.nodeStyleDialog = new NodeStyleEditDialog();
				this.nodeStyleDialog.setTitle(dialogBundle.getText("\u30ce\u30fc\u30c9\u306e\u66f8\u5f0f\u8a2d\u5b9a", "Title"));
			}

			this.nodeStyleDialog.setView(this);
			this.nodeStyleDialog.setNode(obj);

			SelectionModel sm = this.mapModel.selection;

			// With more than one node selected, the whole selected set is handed to the dialog;
			// otherwise its node set is cleared to null.
			if (this.active && sm != null && sm.getCount() > 1) {
				Set s = sm.getSelected();
				if (!s.isEmpty()) {
					this.nodeStyleDialog.setNodes(s);
				}
			} else {
				this.nodeStyleDialog.setNodes((Set) null);
			}

			int centerx = obj.getBounds().x;
			int centery = obj.getBounds().y;
			this.nodeStyleDialog.setLocation(this.toViewPoint(centerx, centery));
			this.nodeStyleDialog.setResizable(false);
			this.nodeStyleDialog.setModal(true);
			this.nodeStyleDialog.setVisible(true);
		}
	}

	/**
	 * Add child node for selected node in View.
	 * @param sel
	 */
	public final void addChildNode(GraphNode sel) {
		if (!this.active) {
			return;
		}

		// The argument takes precedence over the model's current node.
		GraphNode obj = this.mapModel.currentNode;
		if (sel != null) {
			obj = sel;
		}

		Logger.log("/ \u8449\u8ffd\u52a0.(" + this.mapRoot.getTitle() + ")", 3);

		if (obj != null) {
			MapNode mobj = (MapNode) obj.getModel();
			if (obj != null) {
				// insert free node
				TextNode mnode = new TextNode();
				mnode.setText("");
				mnode.initDefaults();
				((DataModelTree) mobj).addChild(mnode);

				NodeFigure vchild = new NodeFigure(mnode);

				//Attach relation.
				((ContentNode) obj).addChild(vchild);
				vchild.setVisualParent(obj);

				// Layout runs before the undo record, and the map is then marked modified.
				this.mapModel.layout(null, true);

				this.undoManager.record("editNode", vchild, null, true);
				this.setModified(true);
			}
			this.repaint();
			Logger.log("/ \u8449\u8ffd\u52a0.(" + mobj.getTitle() + ")", 3);
		}
	}

	/**
	 * Move the focused node in the given direction.
	 * @param direction UP, DOWN, RIGHT, LEFT
	 */
	public final void moveNodeByDirection(String direction) {
		// Delegates to navigate: NodeSelf moves the node, Focus changes only the detail node, and
		// Selection changes the selection and scroll position.
		this.navigate(direction, FocusMode.NodeSelf);
	}

	/**
	 * Move the focus in the given direction.
	 * @param direction UP, DOWN, RIGHT, LEFT
	 */
	public final void focusByDirection(String direction) {
		this.navigate(direction, FocusMode.Focus);
	}

	/**
	 * Nudge the map for given direction.
	 * @param direction UP, DOWN, RIGHT, LEFT
	 */
	public final void nudgeNode(String direction) {
		// Needs a current node; each call moves the offset 30 pixels, for example UP takes
		// offset.y from 100 to 70. An unknown direction changes nothing but still lays out and
		// repaints.
		this.resetMiniToolBox();

		if (this.mapModel.currentNode == null) {
			Logger.log("vnode=NULL aborted.", 3);
			return;
		}

		DiagramView mapModelRef = this.mapModel;
		switch (direction) {
		case "UP":
			mapModelRef.offset.y -= 30;
			break;
		case "DOWN":
			mapModelRef.offset.y += 30;
			break;
		case "LEFT":
			mapModelRef.offset.x -= 30;
			break;
		case "RIGHT":
			mapModelRef.offset.x += 30;
			break;
		default:
			break;
		}

		this.mapModel.layoutRequired = true;
		this.mapModel.layout(null, true);
		this.repaint();
	}

	/**
	 * Swap the axes of a direction on horizontal layouts.
	 */
	private String mirrorDirection(String dir) {
		// On horizontal layouts the axes swap (UP and LEFT, DOWN and RIGHT), so keys keep their
		// meaning along tree depth; for example DOWN becomes RIGHT. On vertical layouts the
		// direction is returned unchanged.
		if (this.mapModel.getZoomStyle().horizontal) {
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

	/**
	 * Select map-node by direction.
	 * @param direction
	 */
	public final void selectByDirection(String direction) {
		this.navigate(direction, FocusMode.Selection);
	}

	private void navigate(String direction, FocusMode mode) {
		this.resetMiniToolBox();

		GraphNode lastNode = null;
		// The selection before the move is kept so the offset can later be anchored to it or to
		// its parent.
		GraphNode lastselected = this.getSelectedNode();
		GraphNode vnode;

		switch (mode) {
		// With nothing selected, the Main tree's root is selected and becomes the starting node.
		case Selection: {
			if ((vnode = this.getSelectedNode()) == null) {
				Logger.log("vnode=NULL. try to substitute with root node.", 3);
				GraphNode activeRoot = this.mapModel.getTree("Main").getRootView();
				this.mapModel.selection.select(activeRoot, true);
				this.mapModel.currentNode = activeRoot;
				vnode = activeRoot;
			}
			this.mapModel.layoutRequired = true;
			this.mapModel.layout(null, true);
			break;
		}
		case NodeSelf:
		// Focus and NodeSelf start from the last focused node and fall back to the selection; with
		// neither they do nothing.
		case Focus: {
			if ((vnode = this.getLastFocusedNode()) == null) {
				Logger.log("Focus : lastfocused==null", 1);
				if ((vnode = this.getSelectedNode()) == null) {
					Logger.log("Focus : selected==null", 1);
					return;
				}
				break;
			}
			MapNode mnode = (MapNode) vnode.getModel();
			Logger.log("Focus : lastfocused=[" + mnode.getTitle() + "]", 1);
			break;
		}
		default:
			return;
		}

		GraphNode vparent = vnode.getVisualParent();

		// After mirroring, UP goes to the parent, DOWN into the children, and LEFT and RIGHT to
		// the previous and next sibling.
		switch (this.mirrorDirection(direction)) {
		case "UP":
			// Going up in Selection mode anchors the offset to the old selection's parent;
			// NodeSelf does not move up and returns.
			if (vparent != null) {
				switch (mode) {
				case Selection: {
					if (!this.mapModel.getZoomStyle().centering && lastselected != null) {
						GraphNode parent = lastselected.getVisualParent();
						this.mapModel.saveNode(parent);
						lastNode = parent;
					}
					this.mapModel.selection.select(vparent, true);
					this.mapModel.currentNode = vparent;
					break;
				}
				case NodeSelf:
					return;
				case Focus:
					this.setDetailNode(vparent);
					break;
				default:
					break;
				}
			}
			break;

		case "DOWN": {
			// A leaf has no children to go down into.
			if (vnode.isLeaf()) {
				return;
			}
			GraphNode[] children;
			if ((children = ((ContentNode) vnode).getChildren(false, false, false, !vnode.isFiltered())) != null) {
				int allCount = children.length;
				// Only the visible window of children counts, from the scroll index to the scroll
				// index plus columns, capped at the child count.
				int topNode = ((ContentNode) vnode).getScrollIndex();
				int bottomNode = Math.min(topNode + this.mapModel.getZoomStyle().columns, allCount);
				int visibleCount = bottomNode - topNode;
				//Pick the middle of the visible children, the earlier one on even counts.
				int skipPoint = visibleCount / 2;
				if (skipPoint != 0 && visibleCount % 2 == 0) {
					skipPoint--;
				}
				GraphNode nextfocused = children[topNode + skipPoint];
				// A collapsed node is expanded and the method returns, so a second key press is
				// needed to move down.
				if (!vnode.isExpanded()) {
					this.setNodeOpen(vnode, true);
					return;
				}
				if (nextfocused != null) {
					Logger.log("Target: " + ((MapNode) nextfocused.getModel()).getTitle(), 1);
					// A target that cannot be reached from the root view under the current zoom
					// style is not moved to.
					if (!nextfocused.isReachableFrom((GraphNode) this.mapRoot.getView(), this.mapModel.getZoomStyle())) {
						return;
					}
					switch (mode) {
					case Selection: {
						if (!this.mapModel.getZoomStyle().centering) {
							this.mapModel.saveNode(lastselected);
							lastNode = lastselected;
						}
						this.mapModel.selection.select(nextfocused, true);
						this.mapModel.currentNode = nextfocused;
						break;
					}
					case NodeSelf:
						return;
					case Focus:
						this.setDetailNode(nextfocused);
						break;
					default:
						break;
					}
					break;
				}
				// A null child in the array is logged and the selection is left unchanged.
				Logger.log("ERROR: target node is null! mode=" + mode, 1);
				break;
			}
			// When no child array is returned, Focus mode makes the node itself the detail node.
			MapNode mnode = (MapNode) vnode.getModel();
			Logger.log("NO CHILD. current=" + mnode.getTitle() + " anim/cursor:" + this.animating, 1);
			if (mode == FocusMode.Focus) {
				this.setDetailNode(vnode);
			}
			break;
		}

		case "RIGHT": {
			// A logical right terminal stops the move at once.
			if (DiagramView.isRightTerminal(vnode)) {
				Logger.log("Logical Right Terminal", 1);
				return;
			}

			// A node without a visual parent is treated as its own only sibling, so there is no
			// next sibling and nothing moves.
			GraphNode[] parentsChildren;
			if (vparent != null) {
				parentsChildren = ((ContentNode) vparent).getChildren(false, false, false, !vparent.isFiltered());
			} else {
				parentsChildren = new GraphNode[1];
				parentsChildren[0] = vnode;
			}
			GraphNode nextfocused = null;
			if (parentsChildren == null) {
				return;
			}

			// The loop picks the entry right after vnode; if vnode is last, the result stays null.
			boolean found = false;
			for (GraphNode obji : parentsChildren) {
				if (found) {
					nextfocused = obji;
					break;
				}
				if (obji.equals(vnode)) {
					found = true;
				}
			}

			if (nextfocused != null && !DiagramView.isRightTerminal(vnode)) {
				Logger.log("Not Logical Right Terminal", 1);
				// When the model allows a right shift, the parent's visible window scrolls forward
				// by one column count so the next sibling comes into view.
				if (this.mapModel.canShiftRight(vnode)) {
					Logger.log("Shiftable Right Visual Terminal", 1);
					ContentNode content;
					if ((content = (ContentNode) vnode.getVisualParent()) != null) {
						content.scrollForward(this.mapModel.getZoomStyle().columns);
						FocusMode shiftedMode = FocusMode.Selection;
					}
				} else {
					Logger.log("Not Shiftable Right Visual Terminal", 1);
				}
			}

			if (nextfocused != null) {
				switch (mode) {
				case Selection: {
					if (!this.mapModel.getZoomStyle().centering && lastselected != null) {
						GraphNode parent = lastselected.getVisualParent();
						this.mapModel.saveNode(parent);
						lastNode = parent;
					}
					this.mapModel.selection.select(nextfocused, true);
					this.mapModel.currentNode = nextfocused;
					break;
				}
				case NodeSelf: {
					//Move the node
					nextfocused.setHitPart(NodeStyle.Body);
					this.undoManager.record("moveNode", nextfocused, vnode, false);
					nextfocused.setHitPart((NodeStyle) null);
					break;
				}
				case Focus:
					this.setDetailNode(nextfocused);
					break;
				default:
					break;
				}
			}
			break;
		}

		case "LEFT": {
			if (DiagramView.isLeftTerminal(vnode)) {
				Logger.log("Logical Left Terminal", 1);
				return;
			}

			GraphNode[] parentsChildren2;
			if (vnode.getVisualParent() != null) {
				parentsChildren2 = ((ContentNode) vnode.getVisualParent()).getChildren(false, false, false, !vparent.isFiltered());
			} else {
				parentsChildren2 = new GraphNode[1];
				parentsChildren2[0] = vnode;
			}
			GraphNode nextfocused = null;
			if (parentsChildren2 == null) {
				return;
			}
			// The loop picks the entry right before vnode; the first sibling has none, so nothing
			// moves.
			GraphNode objBefore = null;
			for (GraphNode obji : parentsChildren2) {
				if (obji.equals(vnode)) {
					nextfocused = objBefore;
					break;
				}
				objBefore = obji;
			}

			if (nextfocused != null && !DiagramView.isLeftTerminal(vnode)) {
				Logger.log("Not Logical Left Terminal", 1);
				// When the model allows a left shift, the parent's visible window scrolls back.
				if (this.mapModel.canShiftLeft(vnode)) {
					Logger.log("Shiftable to Left!!", 1);
					ContentNode content;
					if ((content = (ContentNode) vnode.getVisualParent()) != null) {
						content.scrollBack();
						FocusMode shiftedMode = FocusMode.Selection;
					}
				} else {
					Logger.log("Not Shiftable Left Visual Terminal", 1);
				}
			}

			if (nextfocused != null) {
				switch (mode) {
				case Selection: {
					if (!this.mapModel.getZoomStyle().centering && lastselected != null) {
						GraphNode parent = lastselected.getVisualParent();
						this.mapModel.saveNode(parent);
						lastNode = parent;
					}
					this.mapModel.selection.select(nextfocused, true);
					this.mapModel.currentNode = nextfocused;
					break;
				}
				case NodeSelf: {
					//Move the node
					nextfocused.setHitPart(NodeStyle.Body);
					this.undoManager.record("moveNode", nextfocused, vnode, false);
					nextfocused.setHitPart((NodeStyle) null);
					break;
				}
				case Focus:
					this.setDetailNode(nextfocused);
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

		// Only Selection mode repositions the view: a centering style centers on the new
		// selection, otherwise the old anchor keeps its place and a new selection that left the
		// viewport triggers an animated scroll.
		if (mode == FocusMode.Selection) {
			if (this.mapModel.getZoomStyle().centering) {
				this.relayout((Graphics) null);
				this.mapModel.saveNode(vnode);
				this.centerView((GraphNode) null, false);
			} else {
				this.relayout((Graphics) null);
				this.repaint();
				this.mapModel.layoutRequired = true;
				this.mapModel.layout(null, true);

				//Keep the previous node at its screen location.
				if (lastNode != null) {
					// posFixed is true here, so the previous node keeps its place only along one
					// axis (y on horizontal layouts, x on vertical ones).
					this.adjustOffsetToNode(lastNode, true);
				} else {
					Logger.log("Adjusting node location was abandoned. ", 1);
				}
				this.repaint();

				//Scroll when the new selection left the visible area.
				GraphNode selected = this.getSelectedNode();
				// The margin scales with the display scale; at scale 1.5 a node within 30 pixels
				// of the edge counts as out of view.
				if (this.isOutOfView(selected, (int) (20.0F * Logger.getScale()))) {
					Rectangle newFrame;
					if ((newFrame = DiagramView.getNodeFrame(selected)) != null) {
						// The scroll goes from the viewport's anchor point toward the node's
						// center, converted to panel coordinates by adding the offset.
						Point targetSpot = new Point(newFrame.x + newFrame.width / 2, newFrame.y + newFrame.height / 2);
						Point currentSpot = this.getViewportCenter();
						targetSpot.translate(this.mapModel.offset.x, this.mapModel.offset.y);
						this.zoomAnimator.scrollTo(currentSpot.x, currentSpot.y, targetSpot.x, targetSpot.y, 2, 1.0F);
					}
				}
			}
			this.repaint();
			// Listeners are notified and a pinned mini menu is moved to the current node.
			this.afterMove(this.mapModel.currentNode);
		}
	}

	/**
	 * Check whether the node, grown by the buffer, leaves the viewport.
	 */
	private boolean isOutOfView(GraphNode vnode, int buffer) {
		// Returns false without a scroll pane or node, and lays out first whenever a Graphics is
		// available.
		if (this.scrollPane != null && vnode != null) {
			JViewport viewport = this.scrollPane.getViewport();
			if (vnode != null) {
				Graphics g;
				if ((g = this.getGraphics()) != null) {
					this.mapModel.layoutRequired = true;
					this.mapModel.layout(g, true);
				}

				Rectangle vrect = viewport.getBounds();
				Rectangle rect = DiagramView.getNodeFrame(vnode);
				Dimension bxdim = vnode.getDimension();

				// The node frame is re-shaped to the node's own size around its axis and stretched
				// by 20 percent along the growth direction; for example a width of 100 becomes 120
				// on horizontal layouts.
				if (this.mapModel.getZoomStyle().horizontal) {
					rect.y -= bxdim.height / 2;
					rect.height = bxdim.height;
					rect.width = (int) (rect.width * 1.2F);
				} else {
					rect.x -= bxdim.width / 2;
					rect.width = bxdim.width;
					rect.height = (int) (rect.height * 1.2F);
				}
				// The frame is shifted into panel coordinates and grown by the buffer on each side
				// before it is compared with the viewport bounds.
				rect.translate(this.mapModel.offset.x, this.mapModel.offset.y);
				DrawingUtils.inflate(rect, buffer);

				Logger.log("vp:(" + vrect.x + "," + vrect.y + "," + vrect.width + "," + vrect.height + "), node:("
						+ rect.x + "," + rect.y + "," + rect.width + "," + rect.height + ")", 1);
				if (!vrect.contains(rect)) {
					return true;
				}
			}
		}
		return false;
	}

	public final boolean isNavigationEnabled() {
		return this.navigationEnabled;
	}

	/**
	 * Set navigation-enabled for selection by arrow-keys.
	 * Navigation always stays enabled.
	 * @param b
	 */
	public final void setNavigationEnabled(boolean b) {
		this.navigationEnabled = true;
	}

	/**
	 * The point is off-center on purpose: for an 800 by 600 viewport it is (400, 141) on vertical
	 * layouts (y is 47 percent of 300) and (268, 300) on horizontal ones.
	 */
	private Point getViewportCenter() {
		if (this.scrollPane != null) {
			boolean horizontal = this.mapModel.getZoomStyle().horizontal;
			JViewport viewport = this.scrollPane.getViewport();
			Dimension dimension = viewport.getSize();
			Point center = new Point(dimension.width / 2, dimension.height / 2);
			int x = center.x;
			int y = center.y;
			if (horizontal) {
				x = (int) (center.x * 0.67F);
			} else {
				y = (int) (center.y * 0.47F);
			}
			return new Point(x, y);
		}
		return null;
	}

	/**
	 * Ensure currently selected node is visible in periphery.
	 */
	public final void centerOnSelection() {
		this.centerView((GraphNode) null, false);
	}

	/**
	 * Adjust the map offset for the node.
	 * If vobj is null, the selected node (or the root node) is used.
	 * @param vobj
	 * @param forceCentering center the node in the viewport.
	 */
	public final void centerView(GraphNode vobj, boolean forceCentering) {
		// The node to show is the argument, then the selection, then the Main root, which is also
		// selected.
		Graphics g = this.getGraphics();

		GraphNode ensureVisibleObj;
		if (vobj == null) {
			ensureVisibleObj = this.getSelectedNode();
		} else {
			ensureVisibleObj = vobj;
		}

		if (ensureVisibleObj == null) {
			GraphNode root = this.mapModel.getRootNode("Main");
			MapNode rmnode = (MapNode) root.getModel();
			Logger.log("selected node is null. choose root node for substitution. [" + rmnode.getTitle() + "]", 1);
			ensureVisibleObj = root;
			this.selectNode(root);
		}

		if (this.scrollPane != null) {
			JViewport viewport = this.scrollPane.getViewport();
			Dimension dim2 = viewport.getSize();

			// Layout runs only when the panel can provide Graphics, for example once it is
			// showing.
			if (g != null) {
				this.mapModel.layoutRequired = true;
				this.mapModel.layout(g, true);
			}

			// Without forced centering and without a centering style, a displayed node keeps its
			// screen position; otherwise the root's center is moved to the last remembered point.
			if (!forceCentering && !this.mapModel.getZoomStyle().centering) {
				this.mapModel.keepCenter = true;
				if (ensureVisibleObj != null && ensureVisibleObj.isDisplayed()) {
					this.adjustOffsetToNode(ensureVisibleObj, false);
				} else {
					if (this.mapModel.getLastPoint() != null) {
						//Place the root node at the last point.
						ComponentModel activeTwm = this.getTreeById("Main");
						GraphNode root = null;
						Dimension dimension = null;
						if (activeTwm != null) {
							root = activeTwm.getRootView();
						}
						if (root != null) {
							dimension = root.getDimension();
						}
						Rectangle rtRect = root.getBounds();
						if (dimension != null) {
							// The root center uses the middle of the bounds width but half of the
							// root's dimension height.
							Point rootCenter = new Point(rtRect.x + rtRect.width / 2, rtRect.y + dimension.height / 2);
							Point lastPoint;
							if ((lastPoint = this.mapModel.getLastPoint()) != null) {
								int dx = lastPoint.x - rootCenter.x;
								int dy = lastPoint.y - rootCenter.y;
								this.mapModel.offset.x = dx;
								this.mapModel.offset.y = dy;
								Logger.log(" *****focusObjMode. tr(x,y)=(" + this.mapModel.offset.x + "," + this.mapModel.offset.y
										+ ") vp(w,h)=" + dim2.getWidth() + "," + dim2.getHeight(), 1);
							}
						}
					}
				}
				Logger.log("ObjCentering=false", 1);
			} else {
				// In centering mode the node's middle goes to the viewport middle, then the growth
				// axis is replaced: for an 800 by 600 vertical view and frame (100, 50, 80, 20),
				// dx = 400 - 140 = 260 and dy = 126 - 50 = 76.
				this.mapModel.keepCenter = false;
				Logger.log("ObjCentering=true", 3);
				if (ensureVisibleObj != null) {
					Logger.log("", 1);
					Rectangle rect = DiagramView.getNodeFrame(ensureVisibleObj);
					boolean horizontal = this.mapModel.getZoomStyle().horizontal;
					Point textmid = new Point(rect.x + rect.width / 2, rect.y + rect.height / 2);
					Point nextOfst = new Point(dim2.width / 2, dim2.height / 2);
					int dx = nextOfst.x - textmid.x;
					int dy = nextOfst.y - textmid.y;
					if (horizontal) {
						dx = (int) (nextOfst.x * 0.55F) - rect.x;
					} else {
						dy = (int) (nextOfst.y * 0.42F) - rect.y;
					}
					this.mapModel.offset.x = dx;
					this.mapModel.offset.y = dy;
					Logger.log(" *****focusObjMode. tr(x,y)=(" + this.mapModel.offset.x + "," + this.mapModel.offset.y
							+ ") vp(w,h)=" + dim2.getWidth() + "," + dim2.getHeight(), 1);
				}
			}
		}
	}

	/**
	 * Returns whether the node is inside the visible area shrunk by the buffer.
	 * @param vnode
	 * @param buffer
	 * @return
	 */
	public final boolean isNodeVisible(GraphNode vnode, int buffer) {
		// Relays out, shrinks the visible rectangle by the buffer on each side and moves it into
		// map coordinates; any overlap counts, so a partly visible node is visible. For example a
		// buffer of 50 turns 800 by 600 into 700 by 500.
		if (vnode == null) {
			return false;
		}

		if (this.scrollPane != null) {
			JViewport viewport = this.scrollPane.getViewport();
			this.relayout((Graphics) null);

			Rectangle vrect = viewport.getVisibleRect().getBounds();
			Rectangle bounds = new Rectangle(vrect.x + buffer, vrect.y + buffer, vrect.width - 2 * buffer, vrect.height - 2 * buffer);
			bounds.translate(-this.mapModel.offset.x, -this.mapModel.offset.y);
			return bounds.intersects(DiagramView.getNodeFrame(vnode));
		}
		return false;
	}

	/**
	 * Check whether the node lies above (top) or below the visible area.
	 */
	private boolean isOutsideVertically(GraphNode vnode, int buffer, boolean top) {
		// Only the node frame's top edge is tested: top mode asks whether the viewport starts
		// below it minus the buffer, bottom mode whether the viewport ends above it plus the
		// buffer.
		if (this.scrollPane != null) {
			JViewport viewport = this.scrollPane.getViewport();
			this.relayout((Graphics) null);
			if (vnode != null) {
				Logger.log("", 1);
				Rectangle vrect = viewport.getVisibleRect().getBounds();
				vrect.translate(-this.mapModel.offset.x, -this.mapModel.offset.y);

				Rectangle textFrame = DiagramView.getNodeFrame(vnode);

				int vy2 = vrect.y + vrect.height;
				Logger.log("vrect.y2=" + vy2 + ", rect.y=" + textFrame.y, 1);
				if (top) {
					return vrect.y > textFrame.y - buffer;
				}
				return vy2 < textFrame.y + buffer;
			}
			return false;
		}
		return false;
	}

	/**
	 * Zoom so that the node fits into the area.
	 * @param properArea
	 * @param activeNode
	 */
	public final synchronized void zoomToFit(Rectangle properArea, GraphNode activeNode) {
		// Synchronized; zoom steps are stacked starting from the node's size at the current zoom,
		// and the node is force-centered at the end.
		Stack zoomFit = new Stack();

		ZoomFrame firstAppRects = new ZoomFrame(this);
		firstAppRects.bounds = this.getNodeBounds(activeNode);
		zoomFit.push(firstAppRects);

		this.zoomLoop(properArea, zoomFit, activeNode);

		this.centerView(activeNode, true);
	}

	private boolean zoomLoop(Rectangle properArea, Stack vfit, GraphNode activeNode) {
		ZoomFrame currentRects;
		// Stops once the zoom leaves 10 to 199 percent; while it fits it zooms in, stepping back
		// out and stopping once it overflows, and while it does not fit it zooms out until it
		// does.
		while ((currentRects = (ZoomFrame) vfit.peek()) != null && currentRects.bounds != null) {
			int currentScale = this.mapModel.getZoomPercent();
			Logger.log("ZoomFit:" + currentScale, 1);
			if (currentScale < 10 || currentScale >= 200) {
				return true;
			}

			// The bounds from getNodeBounds sit at (0, 0), so containment also depends on
			// properArea covering that origin.
			if (properArea.contains(currentRects.bounds)) {
				this.zoomIn();

				Rectangle outOfArea = this.getNodeBounds(activeNode);
				ZoomFrame overbossRects = new ZoomFrame(this);
				overbossRects.bounds = outOfArea;
				vfit.push(overbossRects);

				if (properArea.contains(outOfArea)) {
					Logger.log("\u62e1\u5927\u3057\u3066\u53ce\u307e\u3063\u305f\u3002" + this.mapModel.getZoomPercent(), 1);
					continue;
				}
				Logger.log("\u62e1\u5927\u3057\u3066\u306f\u307f\u3067\u305f\u3002" + this.mapModel.getZoomPercent(), 1);
				this.zoomOut();
				return true;
			}

			this.zoomOut();

			Rectangle inArea = this.getNodeBounds(activeNode);
			ZoomFrame insideRects = new ZoomFrame(this);
			insideRects.bounds = inArea;
			vfit.push(insideRects);

			if (properArea.contains(inArea)) {
				Logger.log("\u7e2e\u5c0f\u3057\u3066\u53ce\u307e\u3063\u305f\u3002" + this.mapModel.getZoomPercent(), 1);
				return true;
			}
			Logger.log("\u7e2e\u5c0f\u3057\u305f\u3051\u3069\u53ce\u307e\u3063\u3066\u306a\u3044\u3002" + this.mapModel.getZoomPercent(), 1);
		}
		return false;
	}

	/**
	 * Get the size of the node with a margin in the growing direction.
	 * @param vobj
	 * @return
	 */
	public final Rectangle getNodeBounds(GraphNode vobj) {
		// Only the size is used, placed at (0, 0): the growth direction gets a margin, so 200 by
		// 50 becomes 240 by 50 horizontally or 200 by 55 vertically.
		Dimension dim = vobj.getDimension();
		Rectangle textFrame = new Rectangle(dim.width, dim.height);

		if (this.mapModel.getZoomStyle().horizontal) {
			textFrame.width = (int) (textFrame.width * 1.2);
		} else {
			textFrame.height = (int) (textFrame.height * 1.1);
		}

		Logger.log("LBX=" + textFrame.width + "," + textFrame.height, 1);
		return textFrame;
	}

	public final Rectangle getNodeScreenRect(GraphNode active) {
		// Combines the frame position with the node's own size, shifted by the negated map offset.
		Dimension bxdim = active.getDimension();
		Rectangle frame = DiagramView.getNodeFrame(active);
		Rectangle textFrame = new Rectangle(frame.x, frame.y, bxdim.width, bxdim.height);
		textFrame.translate(-this.mapModel.offset.x, -this.mapModel.offset.y);
		return textFrame;
	}

	/**
	 * Scroll the map so that the node becomes visible.
	 * @param vobj
	 * @return true when the offset was adjusted.
	 */
	@Override
	public final boolean scrollIntoView(GraphNode vobj) {
		// Returns false without a scroll pane or node; it relays out before measuring.
		if (this.scrollPane != null) {
			JViewport viewport = this.scrollPane.getViewport();
			this.relayout((Graphics) null);

			if (vobj != null) {
				Logger.log("", 1);

				Dimension vsize = viewport.getSize();
				Rectangle rect = DiagramView.getNodeFrame(vobj);

				// For a node outside a 50-pixel margin: with no saved node false is returned; with
				// a visible saved node and a known press point the target keeps its place;
				// otherwise x centers on the node and y moves only if it is more than 100 pixels
				// out.
				if (!this.isNodeVisible(vobj, 50)) {
					Point lpp = this.mapModel.getLastPressedPoint();
					GraphNode savednode;
					if ((savednode = this.mapModel.savedNode) == null) {
						return false;
					}
					MapNode mnode = (MapNode) savednode.getModel();
					Logger.log("lsNode=" + mnode.getTitle(), 1);

					if (lpp != null && this.isNodeVisible(savednode, 50)) {
						Logger.log("lpp(x,y)=(" + lpp.x + "," + lpp.y + ")", 1);
						Logger.log("adjust new node location to lsNode existed.=" + mnode.getTitle(), 1);
						this.adjustOffsetToNode(vobj, false);
					} else {
						Logger.log("lpp is NULL", 1);

						Point textmid = new Point(rect.x + rect.width / 2, rect.y + rect.height / 2);
						Point ofst0 = new Point(vsize.width / 2, vsize.height / 2);
						int dx = ofst0.x - textmid.x;
						int dy = ofst0.y - textmid.y;

						this.mapModel.offset.x = dx;

						int menuBuffer = 100;
						if (this.isOutsideVertically(vobj, menuBuffer, false)) {
							Logger.log("new node is UnderOutsideOfVisibleArea.", 1);
							this.mapModel.offset.y = dy;
						} else if (this.isOutsideVertically(vobj, menuBuffer, true)) {
							Logger.log("new node is UpperOutsideOfVisibleArea.", 1);
							this.mapModel.offset.y = dy;
						}
					}

					this.relayout((Graphics) null);
					Logger.log(" ************************fixed. focusObjMode. tr(x,y)=(" + this.mapModel.offset.x + ","
							+ this.mapModel.offset.y + ")", 1);
					return true;
				}

				// For a node already visible, the offset moves only when the saved node is
				// visible, a press point exists and the target lies above it; no saved node
				// returns true without a change.
				Point lpp = this.mapModel.getLastPressedPoint();
				GraphNode savednode;
				if ((savednode = this.mapModel.savedNode) == null) {
					return true;
				}
				MapNode mnode = (MapNode) savednode.getModel();
				Logger.log("lsNode=" + mnode.getTitle(), 1);

				Rectangle trect = vobj.getBounds();
				Rectangle srect = savednode.getBounds();

				Logger.log("target.y=" + trect.y + ", savednode.y=" + srect.y, 1);
				if (lpp != null && this.isNodeVisible(savednode, 0) && trect.y < srect.y) {
					Logger.log("lpp(x,y)=(" + lpp.x + "," + lpp.y + ")", 1);
					Logger.log("adjust new node location to lsNode existed.=" + mnode.getTitle(), 1);
					this.adjustOffsetToNode(vobj, false);
					return true;
				}
				Logger.log(" ****** no need to adjust node to mid of view ", 1);
				return false;
			}
			Logger.log(" ****** target node is NULL.", 1);
			return false;
		}
		Logger.log(" ****** scroll panel which have viewport to be passed is NULL", 1);
		return false;
	}

	public final void recenter() {
		this.adjustOffsetToNode(null, false);
	}

	public final void centerNode(GraphNode vnode) {
		this.adjustOffsetToNode(vnode, false);
	}

	/**
	 * Shift the offset so that the node keeps its previous screen location.
	 * @param vnode node to keep, or null for the saved node.
	 * @param posFixed keep the cross-axis offset unchanged.
	 */
	private void adjustOffsetToNode(GraphNode vnode, boolean posFixed) {
		// Uses the saved node when none is given; the node's displacement from the model origin,
		// less the offset change since previousOffset, is subtracted from the offset.
		if (this.scrollPane != null) {
			if (vnode == null) {
				vnode = this.mapModel.savedNode;
			}
			if (vnode != null) {
				MapNode mnode = (MapNode) vnode.getModel();
				Logger.log("## Adjusting Location: Base: savedNodeForPrevLoc=" + mnode.getTitle(), 1);
				Logger.log("## Adjusting Location: Target: nodeToBeAdjusted=" + mnode.getTitle(), 1);

				this.relayout((Graphics) null);

				Logger.log("Node:" + mnode.getTitle(), 1);

				Point org2 = DiagramView.getOrigin(DiagramView.getNodeFrame(vnode));
				int dx2 = org2.x - this.mapModel.origin.x;
				int dy2 = org2.y - this.mapModel.origin.y;
				// The offset change since the last adjustment is measured and previousOffset is
				// set to the current offset, so each change is counted only once.
				int ox = this.mapModel.previousOffset.x - this.mapModel.offset.x;
				int oy = this.mapModel.previousOffset.y - this.mapModel.offset.y;
				this.mapModel.previousOffset.x = this.mapModel.offset.x;
				this.mapModel.previousOffset.y = this.mapModel.offset.y;

				boolean horizontal;
				// Example on a vertical layout: origin x 100, node x 140 gives dx2 40;
				// previousOffset.x 0 and offset.x -10 give ox 10, so offset.x falls by 30 to -40.
				// posFixed skips x on horizontal layouts and y on vertical ones.
				if (horizontal = this.mapModel.getZoomStyle().horizontal) {
					if (!posFixed) {
						this.mapModel.offset.x -= dx2 - ox;
					}
					this.mapModel.offset.y -= dy2 - oy;
				} else {
					if (!posFixed) {
						this.mapModel.offset.y -= dy2 - oy;
					}
					this.mapModel.offset.x -= dx2 - ox;
				}
				Logger.log("d-offset:(" + dx2 + "," + dy2 + "), horizontal=" + horizontal, 1);
			}
		}
	}

	/**
	 * Move the node to the origin of the map.
	 */
	private void offsetToNode(GraphNode vobj) {
		// Unlike adjustOffsetToNode, the whole displacement is removed so the node's origin lands
		// on the model origin, and previousOffset is not touched.
		Logger.log("", 1);

		if (this.scrollPane != null) {
			if (vobj == null) {
				vobj = this.mapModel.savedNode;
			}
			if (vobj != null) {
				Logger.log("", 1);
				Point org = DiagramView.getOrigin(DiagramView.getNodeFrame(vobj));
				int dx2 = org.x - this.mapModel.origin.x;
				int dy2 = org.y - this.mapModel.origin.y;
				this.mapModel.offset.x -= dx2;
				this.mapModel.offset.y -= dy2;
				Logger.log("d-offset:(" + dx2 + "," + dy2 + ")", 1);
				Graphics g = this.getGraphics();

				this.mapModel.layoutRequired = true;

				if (g != null) {
					this.mapModel.layout(g, true);
				}
			}
		}
	}

	/**
	 * Reset map view for data object.
	 */
	public final void resetView() {
		// Needs a scroll pane; the viewport and offset return to zero, and the importer refreshes
		// the root's views, its map path and the imported subtree.
		if (this.scrollPane != null) {
			JViewport viewport = this.scrollPane.getViewport();
			viewport.setViewPosition(new Point(0, 0));
			this.mapModel.offset.x = 0;
			this.mapModel.offset.y = 0;

			this.mapImporter.refreshNodeViews(this.mapRoot);
			this.mapImporter.updateMapPath();
			this.mapImporter.importSubtree(this.mapRoot);
		}
	}

	/**
	 * Get mapContext.
	 * @return
	 */
	@Override
	public final DiagramView getMapContext() {
		return this.mapModel;
	}

	/**
	 * Get current modified-state.
	 * @return true when modified, false if not.
	 */
	public final boolean isModified() {
		return this.modified;
	}

	/**
	 * Mark modified-state.
	 * @param b
	 */
	@Override
	public final void setModified(boolean b) {
		// The listener is notified on every call, including when the flag is cleared.
		this.modified = b;

		if (this.viewListener != null) {
			this.viewListener.viewModified(this);
		}
	}

	/**
	 * Repaint through the internal frame holding this panel.
	 */
	@Override
	public final void repaint() {
		// Only the no-argument repaint is redirected to the internal frame; without a frame it
		// does nothing.
		if (this.internalFrame != null) {
			this.internalFrame.repaint();
		}
	}

	/**
	 * Set the visible area used instead of the viewport bounds.
	 * @param viewArea
	 */
	public final void setVisibleArea(Rectangle viewArea) {
		this.visibleArea = viewArea;
	}

	/**
	 * Get the visible area, or the viewport bounds when none is set.
	 */
	@Override
	public final Rectangle getVisibleArea() {
		// An explicit visible area takes precedence; otherwise the viewport's visible rectangle is
		// used, and null is returned without a scroll pane.
		if (this.visibleArea == null) {
			if (this.scrollPane != null) {
				JViewport viewport = this.scrollPane.getViewport();
				return viewport.getVisibleRect().getBounds();
			}
			return null;
		}
		return this.visibleArea;
	}

	/**
	 * Notify the view change and refresh a pinned mini-menu.
	 * @param vnode
	 */
	public final void afterMove(GraphNode vnode) {
		this.notifyViewChanged();

		if (this.miniMenu != null && this.miniMenu.isPinned()) {
			this.showMiniMenu(vnode);
		}
	}

	/**
	 * Move the dropped node under the node found at the drop point.
	 * @param p
	 * @param vnode
	 */
	public final void dropNode(Point p, GraphNode vnode) {
		// A null point or node is ignored; the target is the Main-tree node hit at the point,
		// searched with touchZoomStep.
		if (p != null && vnode != null) {
			LinkedHashSet<GraphNode> dragnodes = new LinkedHashSet<>();
			dragnodes.add(vnode);

			Logger.log("\u30c9\u30e9\u30c3\u30b0\u5148\u691c\u51fa at (" + p.x + "," + p.y + ")", 1);
			NodeHit hit = this.mapModel.findNode("Main", p, true, this.touchZoomStep);
			GraphNode startView;
			//Links and comment icons cannot receive children.
			if ((startView = hit.node) != null
					&& startView.getHitPart() != NodeStyle.RefLink
					&& startView.getHitPart() != NodeStyle.CommentShowHideIcon) {
				MapNode model = (MapNode) startView.getModel();
				Rectangle rect = startView.getBounds();
				Logger.log("\u30c9\u30e9\u30c3\u30b0\u5148[" + model.getTitle() + "] (" + rect.x + "," + rect.y + ","
						+ rect.width + "," + rect.height + ") " + startView.getHitPart(), 1);

				LinkedHashSet<GraphNode> targets = new LinkedHashSet<>();
				targets.add(startView);
				// The move is recorded through the undo manager as one target set and one dragged
				// set.
				this.undoManager.recordNodes("moveNode", targets, dragnodes, false, null, false);
				targets.clear();
			}
		}
	}

	@Override
	public final void setMenuEnabled(String menuName, boolean value) {
		// Only the "paste" menu name is handled; any other name is ignored.
		switch (menuName) {
		case "paste":
			if (this.pasteAction != null) {
				this.pasteAction.setEnabled(value);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void clearHighlight() {
		this.relayout((Graphics) null);
	}

	/**
	 * Force a new layout of the map.
	 */
	public final void relayout(Graphics g) {
		// layoutRequired is set before layout; the visibility and scroll helpers call this before
		// reading node frames.
		this.mapModel.layoutRequired = true;
		this.mapModel.layout(g, true);
	}

	@Override
	public final DialogHost getTaskHost() {
		// The wait dialog serves as the task host.
		return this.waitDialog;
	}

	@Override
	public final EditFieldHost getEditFieldHost() {
		return this.editField;
	}

	@Override
	public final int confirm(String title, String msg) {
		// Returns the JOptionPane option chosen from a Yes/No warning dialog with no parent
		// component.
		return JOptionPane.showConfirmDialog(null, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	}

	@Override
	public final void setSelectionLocked(boolean selectionLocked) {
		this.selectionLocked = selectionLocked;
	}

	/**
	 * Active restarts the task-info updater; inactive resets the toolbox and pauses the updater,
	 * with the toolbox and animator enabled to match either way.
	 */
	public final void setComponentActive(boolean active) {
		this.componentActive = active;

		if (this.miniToolBox != null) {
			this.miniToolBox.setEnabled(active);
		}

		if (this.miniToolAnimator != null) {
			this.miniToolAnimator.setEnabled(active);
		}

		Logger.log("TWMTreeViewComponent active:" + active, 1);

		if (active) {
			if (this.taskInfoUpdater != null) {
				this.taskInfoUpdater.setRunning(true);
				Logger.log("TaskInfoUpdater Restarted", 1);
			}
			return;
		}
		this.resetMiniToolBox();
		if (this.taskInfoUpdater != null) {
			this.taskInfoUpdater.setRunning(false);
			Logger.log("TaskInfoUpdater Paused", 1);
		}
	}

	/**
	 * Get the current selected node when it is displayed.
	 */
	@Override
	public final GraphNode getSelectedNode() {
		// A selection that is not displayed is reported as null, so zoom and navigation treat a
		// hidden selection as no selection.
		GraphNode n = null;

		if (this.mapModel == null) {
			return null;
		}
		SelectionModel sn;
		if ((sn = this.mapModel.selection) != null) {
			n = sn.getCurrent();
		}
		if (n == null) {
			return null;
		}
		if (n.isDisplayed()) {
			return n;
		}
		return null;
	}

	public final void refreshView() {
		// Resets sibling offsets on the whole tree, not only on the selected path, and then
		// notifies listeners.
		this.resetSiblingOffset(false, false);
		this.notifyViewSettingsChanged();
	}

	/**
	 * Reset the sibling-view offsets.
	 *
	 * @param selectedOnly reset on the selected path only
	 * @param globalFlag
	 */
	public final void resetSiblingOffset(boolean selectedOnly, boolean globalFlag) {
		// The resetter is created once and bound to mapModel; the flags are set on each call
		// before it resets from the Main root at level 0.
		ComponentModel twv;
		if ((twv = this.getTreeById("Main")) == null) {
			return;
		}
		GraphNode vobj;
		if ((vobj = twv.getRootView()) == null) {
			return;
		}

		if (this.siblingOffsetResetter == null) {
			this.siblingOffsetResetter = new SiblingOffsetResetter();
			this.siblingOffsetResetter.setView(this.mapModel);
		}

		this.siblingOffsetResetter.setSelectedOnly(selectedOnly);
		this.siblingOffsetResetter.setGlobal(globalFlag);
		Logger.log("## reset sibview offset on selected path if needed.", 1);
		this.siblingOffsetResetter.reset(vobj, 0);
	}

	@Override
	public final GraphNode getPopupNode() {
		return this.popupNode;
	}

	@Override
	public final Point toLocal(Point rootPoint) {
		// Converts a screen point to panel coordinates; for example screen (500, 300) with the
		// panel at (100, 50) gives (400, 250). The panel must be showing for getLocationOnScreen.
		Point rootOnScreen = this.getLocationOnScreen();
		return new Point(rootPoint.x - rootOnScreen.x, rootPoint.y - rootOnScreen.y);
	}

	private void selectNode(GraphNode vnode) {
		if (vnode == null) {
			return;
		}

		// The node is saved after layout so later adjustOffsetToNode calls anchor to it.
		this.mapModel.selection.select(vnode, true);
		this.mapModel.currentNode = vnode;

		this.mapModel.layoutRequired = true;
		this.mapModel.layout(null, true);
		this.mapModel.saveNode(vnode);

		this.notifyViewSettingsChanged();
	}

	@Override
	public final void focusNode(GraphNode vnode) {
		this.focusNodeWith(vnode, false, false);
	}

	/**
	 * Select the node and update the visible position.
	 * @param vnode
	 * @param siblingsSpread
	 * @param centeringOff
	 */
	public final void focusNodeWith(GraphNode vnode, boolean siblingsSpread, boolean centeringOff) {
		// siblingsSpread is passed to resetSiblingOffset as selectedOnly; a centering style
		// (unless centeringOff) force-centers, otherwise scrollIntoView runs and, when it reports
		// no change, the node is moved to the model origin.
		if (vnode == null) {
			return;
		}

		this.selectNode(vnode);
		this.resetSiblingOffset(siblingsSpread, false);

		if (this.mapModel.getZoomStyle().centering && !centeringOff) {
			this.centerView((GraphNode) null, true);
		} else {
			if (!this.scrollIntoView(this.mapModel.currentNode)) {
				Logger.log(" $$$ ADJ CENTERING", 1);
				this.offsetToNode(vnode);
			}
		}
		this.repaint();
		this.notifyViewSettingsChanged();
	}

	@Override
	public final boolean focusNodeById(String nodeId) {
		return this.focusNodeByIdOrOrg(nodeId, false, false);
	}

	public final boolean focusNodeByIdAndFlag(String nodeId, boolean mode) {
		return this.focusNodeByIdOrOrg(nodeId, mode, false);
	}

	/**
	 * Focus the node by ID; when not found, look for a virtual node whose original ID matches.
	 * @return true when found.
	 */
	public final boolean focusNodeByIdOrOrg(String nodeId, boolean siblingsSpread, boolean centeringOff) {
		// Direct ID lookup comes first; otherwise every node is scanned for an OrgNodeId equal to
		// the ID, and the first match in the map's iteration order is focused.
		if (nodeId == null) {
			return false;
		}

		Logger.log("Id to Focus:[" + nodeId + "]", 1);

		MapNode mnode;
		if ((mnode = (MapNode) this.mapModel.getTree("Main").getNodeMap().get(nodeId)) != null) {
			this.focusNodeWith((GraphNode) mnode.getView(), siblingsSpread, centeringOff);
			return true;
		}

		Logger.log("Id not found. attempt to find with original-Id on virtual-node: " + nodeId, 1);

		Map map = this.getTreeById("Main").getNodeMap();
		Collection vlist = map.values();
		for (Iterator iterator = vlist.iterator(); iterator.hasNext();) {
			MapNode candidate = (MapNode) iterator.next();
			String orgId;
			if ((orgId = candidate.getAttribute("System.UI.VirtualNode", "OrgNodeId")) != null) {
				Logger.log("OrgId=" + orgId, 1);
				if (orgId.equals(nodeId)) {
					this.focusNodeWith((GraphNode) candidate.getView(), siblingsSpread, centeringOff);
					return true;
				}
			}
		}

		Logger.log("Finally failed the Id search with OrgId. " + nodeId, 1);
		return false;
	}

	private void focusNodeObject(MapNode nodeObj) {
		GraphNode vnode;
		// History navigation comes through here, with sibling spreading on.
		if (nodeObj != null && (vnode = (GraphNode) nodeObj.getView()) != null) {
			this.focusNodeWith(vnode, true, false);
		}
	}

	public final void setInitialFocusId(String id) {
		this.initialFocusId = id;
	}

	public final String getInitialFocusId() {
		return this.initialFocusId;
	}

	@Override
	public final LinkScanner getLinkScanner() {
		return this.linkScanner;
	}

	public final Point toMapPoint(Point vp) {
		return this.mapModel.toMapPoint(vp);
	}

	private Point toViewPoint(int x, int y) {
		return this.mapModel.toViewPoint(x, y);
	}

	@Override
	public final PrintSettings getPrintSettings() {
		// The same settings object is returned each time with every option reset: recursive from
		// level 0 on the Main tree, titles and links shown, attributes and notes hidden, based in
		// the map's directory.
		if (this.printSettings == null) {
			this.printSettings = new PrintSettings();
		}

		this.printSettings.setBaseDirectory(PathUtil.getDirectory(this.bindedFilePath));
		this.printSettings.setRecursive(true);
		this.printSettings.setStartLevel(0);
		this.printSettings.setTree(this.getTreeById("Main"));
		this.printSettings.setShowTitles(true);
		this.printSettings.setShowAttributes(false);
		this.printSettings.setShowNotes(false);
		this.printSettings.setShowLinks(true);
		return this.printSettings;
	}

	@Override
	public final void clearPopupNode() {
		// The hover node is cleared together with both popup-node references.
		this.popupNode = null;
		this.mapModel.popupNode = null;
		this.mapModel.hoverNode = null;
	}

	public final void disposeView() {
		Logger.log("....", 1);

		// The interval worker is stopped first, then the dialogs and the painter are disposed;
		// once mapModel is null, methods that use it can no longer run.
		if (this.intervalWorker != null) {
			this.intervalWorker.stop();
			Logger.log("Stopped Interval worker:[" + this.bindedFilePath + "]", 1);
		}

		if (this.searchDialog != null) {
			this.searchDialog.setVisible(false);
			this.searchDialog.dispose();
		}
		this.searchDialog = null;

		if (this.previewWindow != null) {
			this.previewWindow.setVisible(false);
			this.previewWindow.dispose();
			this.previewWindow = null;
		}

		//map-model close.
		DiagramView context = this.mapModel;
		context.painter.dispose();
		context.painter = null;

		this.mapModel = null;

		if (this.viewListener != null) {
			this.viewListener.dispose();
			this.viewListener = null;
		}

		if (this.scheduleFrame != null) {
			this.scheduleFrame.setVisible(false);
			this.scheduleFrame = null;
		}
	}

	@Override
	public final void pushHistoryNode(GraphNode vnode, int height) {
		NodeList historyNodes;
		// Nothing happens when the model has no history list.
		if ((historyNodes = this.mapModel.historyNodes) != null) {
			historyNodes.setNode(vnode);
			historyNodes.setHeight(height);
		}
	}

	@Override
	public final void clearHistoryNode() {
		NodeList historyNodes;
		if ((historyNodes = this.mapModel.historyNodes) != null) {
			historyNodes.clear();
			// The height is set to -1 after clearing the list.
			historyNodes.setHeight(-1);
		}
	}

	@Override
	public final void setDetailNode(GraphNode vnode) {
		// Changing the detail node unbinds every menu group, and a non-null node is also pushed
		// onto the model's now-list with height 3000.
		this.mapModel.detailTracker.setCurrent(vnode);
		this.clearMenuBindings();
		if (vnode != null) {
			this.pushNowNode(vnode, 3000);
		}
	}

	/**
	 * Reset detail-node.
	 */
	@Override
	public final void clearDetailNode() {
		// Clears only the tracker's current entry; getLastFocusedNode reads the tracker's previous
		// entry.
		this.mapModel.detailTracker.setCurrent(null);
	}

	private void pushNowNode(GraphNode vnode, int height) {
		NodeList nowNodes;
		if ((nowNodes = this.mapModel.nowNodes) != null) {
			nowNodes.setNode(vnode);
			nowNodes.setHeight(3000);
		}
	}

	@Override
	public final GraphNode getDetailNode() {
		return this.mapModel.detailTracker.getCurrent();
	}

	@Override
	public final GraphNode getLastFocusedNode() {
		return this.mapModel.detailTracker.getPrevious();
	}

	public final boolean isReadOnly() {
		return this.readOnly;
	}

	public final void setReadOnly(boolean b) {
		this.readOnly = b;
	}

	public final boolean isTouchPanelMode() {
		return this.touchPanelMode;
	}

	public final void setTouchPanelMode(boolean b) {
		// Touch mode uses zoom step 10 and the large toolbox, normal mode step 3 and the small
		// one; the toolbox switch happens on the next updateMiniToolBox call.
		Logger.log("Touch-Panel mode = " + b, 1);
		this.touchPanelMode = b;

		if (b) {
			if (this.self.paintEnabled) {
				Logger.showStatus("\u30bf\u30c3\u30c1\u30d1\u30cd\u30eb\u30e2\u30fc\u30c9ON");
			}
			this.touchMode = true;
			this.touchZoomStep = 10;
			return;
		}
		if (this.self.paintEnabled) {
			Logger.showStatus("\u30bf\u30c3\u30c1\u30d1\u30cd\u30eb\u30e2\u30fc\u30c9OFF");
		}
		this.touchMode = false;
		this.touchZoomStep = 3;
	}

	public final void openSearchDialog() {
		this.searchNodes((String) null, (MapNode[]) null);
	}

	public final void openSearchDialogWith(String word) {
		this.searchNodes(word, (MapNode[]) null);
	}

	/**
	 * Open the search dialog.
	 * @param word search text, searched at once when not null.
	 * @param mnodes nodes to search, or null for the selected node.
	 */
	public final void searchNodes(String word, MapNode[] mnodes) {
		// The dialog is created once; an explicit node array replaces the start node, otherwise
		// the current selection (possibly null) is the start.
		if (this.searchDialog == null) {
			this.searchDialog = new SearchDialog();
			this.searchDialog.setTitle(menuBarResource.getText("\u30ce\u30fc\u30c9\u306e\u691c\u7d22",
					"Edit/Search/Dialogs/SearchDialog/Title"));
		}

		GraphNode vnode = this.getSelectedNode();

		String path = PathUtil.getDirectory(this.bindedFilePath);

		this.searchDialog.setBaseDirectory(path);
		this.searchDialog.setView(this.self);

		if (mnodes != null) {
			this.searchDialog.setStartNode((GraphNode) null);
			this.searchDialog.setNodes(mnodes);
		} else {
			this.searchDialog.setNodes((MapNode[]) null);
			this.searchDialog.setStartNode(vnode);
		}

		this.searchDialog.setResizable(true);
		// The dialog is non-modal and stays on top where the platform supports it.
		this.searchDialog.setModal(false);

		if (this.searchDialog.isAlwaysOnTopSupported()) {
			this.searchDialog.setAlwaysOnTop(true);
		}

		this.searchDialog.setSearchText(word);
		this.searchDialog.setVisible(true);

		// The text is set even when null, but a search runs only when a word was given.
		if (word != null) {
			this.searchDialog.search();
		}
	}

	public static String getClipboardText() {
		// Returns null when the clipboard holds no string flavor or reading it fails in any way;
		// every exception is caught here.
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		String word = null;
		try {
			Transferable trans = clipboard.getContents(null);
			word = (String) trans.getTransferData(DataFlavor.stringFlavor);
		} catch (UnsupportedFlavorException | IOException ex) {
		} catch (Exception ex) {
		}
		return word;
	}

	/**
	 * Take over the view settings of another view.
	 *
	 * @param tv
	 */
	public final void copyStateFrom(TreeViewPanel tv) {
		// resetView runs first, then eleven zoom-style fields are copied and applied before the
		// other view's selection is focused by ID.
		this.resetView();

		ZoomStyle zs = this.mapModel.getZoomStyle();
		ZoomStyle zs2 = tv.mapModel.getZoomStyle();
		zs.enabled = zs2.enabled;
		zs.scale = zs2.scale;
		zs.columns = zs2.columns;
		zs.level = zs2.level;
		zs.showIcons = zs2.showIcons;
		zs.miniMenuLocked = zs2.miniMenuLocked;
		zs.showLinks = zs2.showLinks;
		zs.showAttributes = zs2.showAttributes;
		zs.centering = zs2.centering;
		zs.animated = zs2.animated;
		zs.horizontal = zs2.horizontal;
		zs.apply();

		// Focusing is skipped when tv has no displayed selection.
		GraphNode tvSelected = tv.getSelectedNode();
		if (tvSelected != null) {
			this.focusNodeById(((MapNode) tvSelected.getModel()).getId());
		}

		// The zoom percent is copied after focusing, the style is applied again and the view is
		// re-anchored without forced centering.
		this.mapModel.setZoom(tv.mapModel.getZoomPercent());

		this.mapModel.getZoomStyle().apply();
		this.centerView((GraphNode) null, false);

		this.repaint();
	}

	public final void setRootView(ComponentModel tree) {
		// The Main tree is replaced by a copy, so edits made through this view do not go through
		// the source tree object.
		ComponentModel newtv = tree.copy();

		this.mapModel.putTree("Main", newtv);
		this.mapModel.setTreeNode("Main", newtv.getCurrentNode());
		this.mapModel.setTreeNode("Main", newtv.getRootView());

		this.centerView(newtv.getCurrentNode(), false);
	}

	/**
	 * Clone current view.
	 * @return
	 */
	public final TreeViewPanel cloneView() {
		// The new panel runs its own initComponents; its GridBagLayout replaces the null layout
		// set there.
		TreeViewPanel cloned = new TreeViewPanel();

		cloned.setLayout(new GridBagLayout());
		cloned.setPreferredSize(new Dimension(600, 600));
		cloned.setLocation(new Point(0, 0));

		// The tree is copied before the view state, so copyStateFrom can focus the other view's
		// selection by ID in the copied tree.
		cloned.setRootView(this.getTreeById("Main"));

		cloned.copyStateFrom(this);
		// The clone does not paint the map or write status text, starts inactive and unmodified,
		// and shares the file path, which also sets its working directory.
		cloned.paintEnabled = false;
		cloned.pendingNode = null;
		cloned.setBindedFilePath(this.bindedFilePath);
		cloned.active = false;
		cloned.modified = false;

		return cloned;
	}

	/**
	 * Capture map-view as a preview.
	 * Use for large-size map.
	 */
	public final synchronized Image capturePreview(boolean whole) {
		// Synchronized; a partial capture turns fullRender off for the capture and back on
		// afterwards.
		if (!whole) {
			this.mapModel.fullRender = false;
		}

		// The map is painted once into a 10 by 10 scratch image and then relaid out before the
		// real capture.
		BufferedImage previewBase = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		this.mapModel.paint(previewBase.getGraphics());

		this.relayout((Graphics) null);

		try {
			BufferedImage image = null;
			GraphNode dnode;
			Dimension dim;
			if ((dnode = this.getTreeById("Main").getRootView()) != null && (dim = dnode.getDimension()) != null) {
				MapNode mnode = (MapNode) dnode.getModel();
				Logger.log("**** dnode=" + mnode.getTitle() + "w=" + dim.width + ", h=" + dim.height, 1);

				// The image has the root view's size, or the visible area's size when one is set.
				if (this.visibleArea == null) {
					image = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_ARGB);
					Logger.log("Captured map image by whole LBX size.", 1);
				} else {
					image = new BufferedImage(this.visibleArea.width, this.visibleArea.height, BufferedImage.TYPE_INT_ARGB);
					Logger.log("Captured map image by current visible area size.", 1);
				}
			}

			if (image != null) {
				Graphics cloneG = image.getGraphics();

				if (this.visibleArea == null) {
					this.mapModel.paint(cloneG);
				} else {
					// The graphics is shifted so the area's corner lands at (0, 0); for example
					// area (200, 100, 640, 480) gives a 640 by 480 image starting at map point
					// (200, 100).
					cloneG.translate(-this.visibleArea.x, -this.visibleArea.y);
					Logger.log("draw offset :" + this.mapModel.offset.x + "," + this.mapModel.offset.y, 1);
					this.mapModel.paint(cloneG);
					cloneG.translate(this.visibleArea.x, this.visibleArea.y);
				}
			}

			if (image != null) {
				Logger.log("Preview image size = " + image.getWidth() + "," + image.getHeight(), 1);
			}
			this.previewImage = image;
		} catch (OutOfMemoryError e) {
			GuiUtils.showError(this, "CEM01: Memory fault for preview.", "Error");
		}

		if (!whole) {
			this.mapModel.fullRender = true;
		}

		return this.previewImage;
	}

	public final void showPreviewWindow() {
		// The window is created once and kept on top; a hidden window is shown and the listener
		// notified, and either way it is refreshed and repainted.
		if (this.previewWindow == null) {
			this.previewWindow = new PreviewDialog();
			this.previewWindow.setView(this);
			this.previewWindow.setAlwaysOnTop(true);
			this.previewWindow.refresh();
		}
		if (this.previewWindow.isVisible()) {
			this.previewWindow.refresh();
		} else {
			this.previewWindow.setVisible(true);
			if (this.viewListener != null) {
				this.viewListener.viewModified(this);
			}
			this.previewWindow.refresh();
		}
		this.previewWindow.repaint();

		// The menu action's selected state is synced with the window's actual visibility.
		ActionUtils.setSelected((AbstractAction) this.menuSet.getAction("showPreviewWindowAction"), this.previewWindow.isVisible());
	}

	public final void hidePreviewWindow() {
		if (this.previewWindow != null) {
			this.previewWindow.setVisible(false);
		}
	}

	public final boolean isPreviewVisible() {
		if (this.previewWindow == null) {
			return false;
		}
		return this.previewWindow.isVisible();
	}

	/**
	 * Notify the listener that view settings changed.
	 */
	public final void notifyViewSettingsChanged() {
		if (this.viewListener != null) {
			Logger.log("** calling back srcViewSettingsChanged(): Updated view settings.", 1);
			this.viewListener.viewSettingsChanged(this);
		}
	}

	/**
	 * Notify the listener that the view changed.
	 */
	private void notifyViewChanged() {
		if (this.viewListener != null) {
			this.viewListener.viewChanged(this);
		}
	}

	/**
	 * Notify the listener that a node was opened or closed.
	 */
	private void notifyNodeOpened(GraphNode node) {
		if (this.viewListener != null) {
			Logger.log("** calling back srcViewNodeOpenedOrClosed()", 1);
			this.viewListener.nodeOpenedOrClosed(node);
		}
	}

	@Override
	public final boolean isPaintEnabled() {
		return this.paintEnabled;
	}

	/**
	 * Check if given node is the root node of the main tree.
	 * @param vobj
	 * @return
	 */
	public final boolean isFocusedNode(GraphNode vobj) {
		// Returns true only when vobj equals the root view of the Main tree.
		if (vobj == null) {
			return false;
		}

		ComponentModel twv;
		if ((twv = this.getTreeById("Main")) == null) {
			return false;
		}
		GraphNode root;
		if ((root = twv.getRootView()) == null) {
			return false;
		}
		return vobj.equals(root);
	}

	@Override
	public final GraphNode getActiveNode() {
		return this.popupNode;
	}

	public final EditDialog getEditDialog() {
		if (this.editDialog == null) {
			this.editDialog = new EditDialog();
		}
		return this.editDialog;
	}

	public final MenuSet getMenuSet() {
		return this.menuSet;
	}

	/**
	 * Clear MenuSet with UI-reference
	 */
	@Override
	public final void clearMenuBindings() {
		// Called by setDetailNode on every detail change; it needs menuSet, which exists after
		// construction.
		this.menuSet.getGroup("MapEdit").bind((JComponent) null);
		this.menuSet.getGroup("NodeEdit").bind((JComponent) null);
		this.menuSet.getGroup("NodeOp").bind((JComponent) null);
		this.menuSet.getGroup("History").bind((JComponent) null);
		this.menuSet.getGroup("Window").bind((JComponent) null);
		this.menuSet.getGroup("View").bind((JComponent) null);
	}

	@Override
	public final PreferenceNode getCallback() {
		return this.callback;
	}

	public final void setCallback(PreferenceNode cb) {
		this.callback = cb;
	}

	/**
	 * Decide how a linked map is opened and store the decision.
	 * @param mnode
	 * @return true when the map was changed.
	 */
	public final boolean openNodeWithMode(MapNode mnode) {
		Logger.hasFeature((byte) 70);
		// Without an interactive session no dialog is shown: OpenWithAnotherWindow is stored and
		// true is returned.
		if (!Logger.isInteractive()) {
			mnode.setAttribute("System.Link", "OpenMode", "OpenWithAnotherWindow");
			return true;
		}

		LinkOptionsDialog opts = new LinkOptionsDialog();
		opts.setAlwaysOnTop(true);
		opts.setNode(mnode);
		opts.setModal(true);
		opts.setVisible(true);

		boolean changed;
		// Only OpenWithAnotherWindow stores the mode on the node, so the import choices ask again
		// next time; any other result returns false without changes.
		switch (opts.getResult()) {
		case OpenWithAnotherWindow: {
			// When the node also has a map link, the linked map is attached to the Main tree
			// before the mode is stored.
			if (DataModelTree.getMapLink(mnode) != null) {
				TreeEditor.attachLinkedMap((GraphNode) mnode.getView(), this.getTreeById("Main"));
				this.repaint();
			}
			mnode.setAttribute("System.Link", "OpenMode", "OpenWithAnotherWindow");
			changed = true;
			this.setModified(true);
			break;
		}
		case ImportTemporarily:
			changed = this.mapImporter.importMap(mnode, true);
			break;
		case Import:
			changed = this.mapImporter.importMap(mnode, false);
			break;
		default:
			return false;
		}
		if (changed) {
			this.setModified(true);
		}
		return changed;
	}

	public final boolean hasMultipleSelection() {
		SelectionModel sm = this.mapModel.selection;
		// More than one selected node counts as a multiple selection.
		if (sm != null && sm.getCount() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * Hide Editfield temporary or other host reasons.
	 * @param v
	 */
	@Override
	public final void hideEditField(boolean v) {
		if (this.editField != null) {
			this.editField.setVisible(false);
		}
	}

	@Override
	public final UndoManager getEditController() {
		return this.undoManager;
	}

	@Override
	public final boolean isEditFieldVisible() {
		// Relies on editField, which construction creates through initPopupMenus.
		return this.editField.isVisible();
	}

	@Override
	public final GraphNode getArrowEditNode() {
		return this.arrowEditNode;
	}

	@Override
	public final void setPendingNode(GraphNode vnode) {
		// Writes the tracker's current entry directly, without the menu unbinding and now-list
		// update that setDetailNode does.
		this.mapModel.detailTracker.setCurrent(vnode);
	}

	public final JPopupMenu getNodePopupMenu() {
		return this.arrowPopupMenu;
	}

	public final MenuSet getMenus() {
		return this.menuSet;
	}

	public final ScheduleViewFrame getOverviewWindow() {
		return this.scheduleFrame;
	}

	public final boolean isOverviewVisible() {
		if (this.scheduleFrame == null) {
			return false;
		}
		return this.scheduleFrame.isVisible();
	}

	/**
	 * Open or close the timeline view.
	 *
	 * @param visible
	 */
	public final void toggleOverview(boolean visible) {
		// The first open builds an 800 by 400 frame, up to 800 by 800, scaled by the display
		// scale; at 1.25 that is 1000 by 500 with a 1000 by 1000 maximum.
		if (this.scheduleFrame == null && visible) {
			ScheduleViewFrame frame = new ScheduleViewFrame();
			this.scheduleFrame = frame;
			this.scheduleFrame.setView(this);
			float zoom = Logger.getScale();
			Dimension size = new Dimension((int) (800.0F * zoom), (int) (400.0F * zoom));
			Dimension maxsize = new Dimension((int) (800.0F * zoom), (int) (800.0F * zoom));
			frame.setSize(size);
			frame.setPreferredSize(frame.getSize());
			frame.setMaximumSize(maxsize);

			// The timeline model is sized to the maximum frame size, uses a half-year scale and is
			// filled before its panel is built.
			TimelineModel tmodel = new TimelineModel(maxsize.width, maxsize.height, ScaleType.HalfYear);
			this.fillTimeline(tmodel);

			SchedulePanel scpanel = new SchedulePanel(tmodel);
			scpanel.setSize(maxsize);
			scpanel.setPreferredSize(maxsize);
			scpanel.setView(this);

			tmodel.addListener(new TimelineListener(this, tmodel, tmodel));
			tmodel.getPainter().reset();
			tmodel.getPainter().setRange(10, 120);

			frame.setPanel(scpanel);
			frame.pack();
			frame.setVisible(true);
			return;
		}
		// An existing frame is refilled only when it goes from hidden to visible; hiding with no
		// frame does nothing.
		if (this.scheduleFrame != null) {
			if (visible && !this.isOverviewVisible()) {
				//Refresh the timeline data.
				this.fillTimeline(this.scheduleFrame.getPanel().getModel());
			}
			this.scheduleFrame.setVisible(visible);
		}
	}

	public final boolean closeOverview() {
		// A closed frame is hidden and dropped; the return value tells whether a frame is still
		// kept.
		if (this.scheduleFrame != null && this.scheduleFrame.isClosed()) {
			this.scheduleFrame.setVisible(false);
			this.scheduleFrame = null;
		}
		if (this.scheduleFrame != null) {
			return true;
		}
		return false;
	}

	/**
	 * Fill the timeline with the nodes under the selected node (or the root node).
	 * @param tmodel
	 */
	public final void fillTimeline(TimelineModel tmodel) {
		// The source is the selection, or the Main root when there is none; its subtree is
		// searched recursively with an empty title-only query.
		GraphNode src;
		if ((src = this.getSelectedNode()) == null) {
			src = this.self.getTreeById("Main").getRootView();
		}
		MapNode mnode = (MapNode) src.getModel();
		Searcher tree = new Searcher();
		tree.setRoot(mnode);
		tree.setRecursive(true);
		tree.setQuery("", SearchMode.TitleOnly);
		tree.execute();

		Set indexNodes = tree.getResults();

		// The model is cleared first; a result that throws NodeCreationException is skipped while
		// the rest are added.
		tmodel.clear();
		for (MapNode mnode2 : (Set<MapNode>) indexNodes) {
			try {
				tmodel.addNode(new TreeEditor(mnode2));
			} catch (NodeCreationException e) {
				e.printStackTrace();
			}
		}

		// Rows are 40 pixels high, so 12 nodes give a model height of 480.
		if (tmodel.getPainter() != null) {
			tmodel.getPainter().setRowHeight(40);
			tmodel.setSize(tmodel.getSize().width, 40 * tmodel.getNodes().size());
		}
	}

	@Override
	public final void setHoveredNode(GraphNode vnode) {
		this.hoveredNode = vnode;
	}

	public final MapImporter getNodeViewer() {
		return this.mapImporter;
	}

	private void showMiniMenuIfNeeded(GraphNode vnode) {
		if (this.miniMenu != null) {
			GraphNode node;
			// The menu is shown again only when it has no node, holds a different node or is
			// hidden, which also avoids recording the same node in history twice.
			if ((node = this.miniMenu.getNode()) == null || !node.equals(vnode) || !this.miniMenu.isVisible()) {
				this.showMiniMenu(vnode);
			}
			return;
		}
		this.showMiniMenu(vnode);
	}

	public final void closeInternalFrame() {
		Logger.log("ESC", 1);

		//reset miniToolBox at first.
		this.resetMiniToolBox();

		// The frame is reached by climbing exactly six parents, so this depends on how the panel
		// is nested; the closing event is passed straight to the frame's listeners.
		JInternalFrame frame = (JInternalFrame) this.self.getParent().getParent().getParent().getParent().getParent().getParent();

		InternalFrameEvent ife = new InternalFrameEvent(frame, InternalFrameEvent.INTERNAL_FRAME_CLOSING);
		InternalFrameListener[] listeners;
		if ((listeners = frame.getInternalFrameListeners()) != null) {
			Logger.log("Internal frame closing... listenercount:" + listeners.length, 1);
			for (InternalFrameListener listener : listeners) {
				if (listener != null) {
					listener.internalFrameClosing(ife);
				}
			}
		}
	}

	/**
	 * Log the titles of the visible children, for debugging.
	 * @param vnode
	 */
	public final void logChildren(GraphNode vnode) {
		// Logs the same visible window of children that navigate uses: scroll index to scroll
		// index plus columns.
		if (vnode != null && !vnode.isLeaf()) {
			GraphNode[] allChildren;
			if ((allChildren = ((ContentNode) vnode).getChildren(false, false, false, !vnode.isFiltered())) == null) {
				return;
			}

			int allCount = allChildren.length;
			int topNode = ((ContentNode) vnode).getScrollIndex();
			int bottomNode = Math.min(topNode + this.mapModel.getZoomStyle().columns, allCount);

			StringBuilder sb = new StringBuilder("|");
			for (int i = topNode; i < bottomNode; i++) {
				sb.append(((MapNode) allChildren[i].getModel()).getTitle());
				sb.append("|");
			}
			Logger.log(sb.toString(), 1);
		}
	}

	/**
	 * Open or close the node.
	 * @param vnode
	 * @param open
	 */
	public final void setNodeOpen(GraphNode vnode, boolean open) {
		// The node is saved before layout so recenter keeps it at its place on screen; listeners
		// are told about the open or close.
		if (vnode != null) {
			vnode.setOpen(open);
			this.mapModel.saveNode(vnode);
			this.mapModel.layout(null, true);
			this.recenter();
			this.repaint();
			this.notifyNodeOpened(vnode);
		}
	}

	/**
	 * Record the node in the history unless it is the last recorded one.
	 */
	@Override
	public final void recordHistory(GraphNode vnode) {
		// A node equal to the last entry is not pushed again, and an empty history always takes
		// the first node; the selection listener, showMiniMenu and openLink all call this.
		MapNode mnode;
		if ((mnode = (MapNode) vnode.getModel()) != null) {
			MapNode lastStackNode;
			if ((lastStackNode = (MapNode) this.historyStack.getLast()) != null) {
				if (!lastStackNode.equals(mnode)) {
					Logger.log("REG HISTORY: [" + mnode.getTitle() + "]", 1);
					this.historyStack.push(mnode);
					if (Logger.isDebugMode()) {
						this.logHistory();
						return;
					}
				}
			} else {
				this.historyStack.push(mnode);
				if (Logger.isDebugMode()) {
					this.logHistory();
				}
			}
		}
	}

	/**
	 * Compacts the history before reading its last entry and cursor, so logging also changes the
	 * stack.
	 */
	private final void logHistory() {
		this.historyStack.compact();
		MapNode lastNode = (MapNode) this.historyStack.getLast();
		MapNode cursorNode = (MapNode) this.historyStack.getCursor();

		if (lastNode != null) {
			System.out.println(" Last=[" + lastNode.getTitle() + "](" + this.historyStack.size() + ")\n");
			if (cursorNode != null) {
				System.out.println(" CursorPos= [" + cursorNode.getTitle() + "]" + this.historyStack.getCursorIndex() + ")\n");
			}
		}
	}

	public final void historyBack() {
		Logger.log("HISTORY BACK", 1);

		// The navigating flag is on while focusing, so the selection change that reaches
		// recordHistory through the selection listener happens with it set.
		this.historyStack.setNavigating(true);
		this.historyStack.back();
		MapNode cursorNode = (MapNode) this.historyStack.getCursor();

		// The cursor node is focused only if it still belongs to the Main tree.
		if (this.getTreeById("Main").containsNode(cursorNode)) {
			this.focusNodeObject(cursorNode);
		}

		if (Logger.isDebugMode()) {
			this.logHistory();
		}
		this.historyStack.setNavigating(false);
	}

	public final void historyForward() {
		Logger.log("HISTORY FORWARD", 1);

		// Mirrors historyBack, moving the cursor forward instead.
		this.historyStack.setNavigating(true);
		this.historyStack.forward();
		MapNode cursorNode = (MapNode) this.historyStack.getCursor();

		if (this.getTreeById("Main").containsNode(cursorNode)) {
			this.focusNodeObject(cursorNode);
		}

		if (Logger.isDebugMode()) {
			this.logHistory();
		}
		this.historyStack.setNavigating(false);
	}

	/**
	 * Get all nodes of the history stack.
	 */
	public final MapNode[] getHistoryNodes() {
		return (MapNode[]) this.historyStack.toArray(new MapNode[1]);
	}

	public final boolean isFocusedOrActive() {
		if (this.hasFocus()) {
			return true;
		}
		// Requires a callback; the panel counts as focused when it or the callback has focus.
		if (this.callback.isFocused()) {
			return true;
		}
		return false;
	}
}
