/*
 * Displays a node tree as a mind-map style Swing panel. Mouse hover, directional keys, zoom and
 * scroll requests become changes to the shared TreeViewController state: its selection, highlight,
 * mainView, currentView, scrollOffset and savedOffset. Nearly every operation changes that state,
 * lays the tree out again through paintTree and then repaints. The constructor runs initialize,
 * which binds the Main view to currentNode and wires menus and listeners once; setBindNodeState
 * then supplies the root and focuses the first node. Dialogs, linked files and a navigation
 * history work on the selected element, and dispose stops background tasks and drops the
 * controller.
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
import java.awt.dnd.DropTarget;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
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

import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.FileOpener;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.file.FileMonitor;
import jp.or.solnonia.common.system.link.FileLinkScanner;
import jp.or.solnonia.common.system.timeline.ScaleType;
import jp.or.solnonia.common.system.timeline.TimelineModel;
import jp.or.solnonia.common.ui.AutoScroll;
import jp.or.solnonia.common.ui.NoFilterHitTester;
import jp.or.solnonia.common.ui.config.NaviItemPresenter;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIPartType;
import jp.or.solnonia.common.ui.interfaces.TWMUITextEditIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIPopupIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.style.LineStyle;
import jp.or.solnonia.common.ui.style.StyleLevel;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.swing.arrowlink.ArrowLinkMenus;
import jp.or.solnonia.common.ui.swing.transfer.TreeNodeTransferHandler;
import jp.or.solnonia.common.ui.swing.cursor.Cursors;
import jp.or.solnonia.common.ui.swing.listeners.TreeViewListener;
import jp.or.solnonia.common.ui.swing.nodeeditui.LinkEditDialog;
import jp.or.solnonia.common.ui.swing.nodeeditui.NodeEditDialog;
import jp.or.solnonia.common.ui.swing.nodeeditui.NodeInlineEditor;
import jp.or.solnonia.common.ui.swing.nodeeditui.NodeStyleEditDialog;
import jp.or.solnonia.common.ui.swing.nodeeditui.ParentRelationEditDialog;
import jp.or.solnonia.common.ui.swing.nodeeditui.TaskEditDialog;
import jp.or.solnonia.common.ui.swing.nodeeditui.TWMNodeDetailView;
import jp.or.solnonia.common.ui.swing.nodeeditui.UpdateCheckDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.OpenExtMapOptionDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TextSearchDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMPicturePreviewFrame;
import jp.or.solnonia.common.ui.swing.treeviews.handlers.TreeDropTarget;
import jp.or.solnonia.common.ui.swing.treeviews.handlers.TreeViewListeners;
import jp.or.solnonia.common.ui.swing.treeviews.handlers.VirtualMapImporter;
import jp.or.solnonia.common.ui.swing.treeviews.taskviews.TWMSchedulePane;
import jp.or.solnonia.common.ui.swing.treeviews.taskviews.TWMScheduleViewFrame;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.ActionMenu;
import jp.or.solnonia.common.ui.swing.util.MenuRegistry;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.ui.swing.util.TreeViewActionGroup;
import jp.or.solnonia.common.ui.swing.util.timer.FadeTimer;
import jp.or.solnonia.common.ui.swing.util.timer.TaskScheduler;
import jp.or.solnonia.common.ui.swing.util.timer.action.AutoScrollTask;
import jp.or.solnonia.common.ui.swing.util.timer.action.NodeLinkCheckTask;
import jp.or.solnonia.common.ui.swing.util.timer.action.RepaintTask;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.ui.tree.SelectedPathVisitor;
import jp.or.solnonia.common.ui.tree.SelectionModel;
import jp.or.solnonia.common.ui.tree.SelectionState;
import jp.or.solnonia.common.ui.tree.TreeNodeView;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.util.RingBuffer;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.ui.ViewContext;
import jp.or.solnonia.common.util.edit.UndoManager2;
import jp.or.solnonia.common.util.serializers.ViewTreeElemHolder;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.StringNode;
import jp.or.solnonia.common.util.treemodel.TWMDataNodeFinder;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * 機能：マインドマップ（ツリービュー）形式の描画処理を行う<br>
 */
public class TWMTreeViewComponent
        extends javax.swing.JPanel
        implements TWMUIViewIntf {
    /**
     * Localized menu-bar texts, used here for the search dialog title. The field is static, so the
     * shell is looked up once, when the class initializes, from the global settings store, which
     * must already be available then.
     */
    private static TWMUIMessageShell menuMessages =
    		AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar");

    /**
     * Localized labels for the status-bar line that setSelectedElement builds for the hovered
     * node.
     */
    private static TWMUIMessageShell statusMessages =
    		AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/StatusBar/Messages");

    /**
     * Localized error texts shown when openLink or openVirtualLink cannot turn a linked path into
     * an absolute path.
     */
    private static TWMUIMessageShell fileMessages =
    		AppEnvironment.getSettings().getAlphaStore().findShell("/Messages/File");

    /**
     * Counts how many times initialize created an interval worker; it is only written to the debug
     * log.
     */
    private int workerRunCount = 0;

    private static final long serialVersionUID = 1L;

    /**
     * Unsaved-change flag, set by setModified and read through isViewChanged; createCopy clears it
     * on the copy.
     */
    private boolean viewChanged = false;

    /**
     * Controller shared by almost every method: it owns the layout, the selection, the highlight
     * slots and the scroll offsets. dispose sets it to null, and after that the methods that use
     * it must not be called.
     */
    public TreeViewController mapController = null;

    /**
     * Root data node of the Main view. initialize binds whatever value it holds, so it must be set
     * through setBindNodeState or bindNode before a re-initialization can show data.
     */
    private TWMNode currentNode = null;

    /** 固定ノード情報 */
    private TWMNode stickyNode = null;

    /**
     * Inline name editor, created once by ensureEditField. Zooming and closeEditField hide it, and
     * while it is visible the mini tool box does not appear on hover.
     */
    public NodeInlineEditor editField = null;

    /**
     * Popup for node bodies; setSelectedElement installs it on the controller panel when a Body
     * part is hovered.
     */
    public JPopupMenu contextMenu = null;

    /**
     * Popup for empty map space. It is installed when nothing actionable is hovered and the
     * selection does not hold exactly two elements.
     */
    public JPopupMenu backgroundMenu = null;

    private ParentRelationEditDialog detailOptions = null;

    private NodeStyleEditDialog nodeStyleDialog = null;

    private TextSearchDialog searchDialog = null;

    /**
     * Enclosing scroll pane, assigned by outside code. While it is null, offset adjustment,
     * viewport tests and centering return early or report false.
     */
    public JScrollPane scrollPane = null;

    /**
     * Frame through which this class's repaint override repaints.
     */
    public JInternalFrame internalFrame = null;

    private NodeEditDialog modalDialog = null;

    private Action addChildAction = null;

    public Action pasteAction = null;

    private MenuRegistry menuManager = null;

    public MiniToolBox miniToolBox = null;

    private MiniToolBox smallToolBox = null;

    private MiniToolBox largeToolBox = null;

    /**
     * Chooses between the large tool box (touch-panel mode) and the small one in ensureToolBox.
     */
    private boolean largeToolBoxMode = false;

    /**
     * Fade timer that shows the current mini tool box. ensureToolBox creates it once and rebinds
     * it to whichever box is active.
     */
    private FadeTimer miniAnimator = null;

    private Window ownerWindow = null;

    /**
     * Guards initInteraction, so menus, input listeners and the drop target are installed only on
     * the first initialize call.
     */
    private boolean initialized = false;

    /**
     * Path of the map file; it holds a placeholder name until setBindedFilePath is called.
     * Relative links, the link scanner and the search root are resolved against its parent folder.
     */
    public String bindedFilePath = "名称未設定";

    /**
     * Alias of this, passed to listeners, menus and helpers that need the component.
     */
    public TWMTreeViewComponent selfComponent = this;

    /**
     * When false, dialogs and link opening return at once and hovering installs no popup menus.
     * Copies made by createCopy are non-interactive.
     */
    private boolean interactive = true;

    /**
     * When false, setScrollSteps, zoomIn and zoomOut do nothing.
     */
    private boolean navigationEnabled = true;

    private DropTarget dropTarget = null;

    /**
     * Set by setActive. While it is false, a hovered body hides the mini tool box instead of
     * animating it.
     */
    private boolean active = true;

    /**
     * Last element whose body or reference link was hovered; clearHover resets it.
     */
    public TWMUIViewTreeElemIntf hoveredElement = null;

    /** 表示している内部フレーム（TreeViewFrame が設定） */
    public TreeViewFrame frame = null;

    /** 当たり判定で接続線を拾う許容幅（ElementHitTester に渡す） */
    public int hitDepth = 3;

    /**
     * Element and label text registered for a popup through setPopupElementWithLabel or the
     * separate setters.
     */
    public TWMUIViewTreeElemIntf popupElement = null;

    private String elementLabel = null;

    private NoFilterHitTester hitTester = null;

    /**
     * One instance shared by all components, created in the static initializer.
     */
    public static DoubleClickDetector doubleClickDetector = null;

    /** アニメーション制御 */
    public boolean animating = true;

    private TWMScheduleViewFrame scheduleFrame = null;

    /**
     * Scheduler that runs the repaint, link-check and auto-scroll tasks. It is created only when
     * interval processing is enabled.
     */
    private TaskScheduler intervalWorker = null;

    /** 上下左右シフトアイコン */
    private static Image upIcon = null;

    /** 上下左右シフトアイコン */
    private static Image downIcon = null;

    /** 上下左右シフトアイコン */
    private static Image leftIcon = null;

    /** 上下左右シフトアイコン */
    private static Image rightIcon = null;


    /** タスク情報表示の更新ワーカー */
    private RepaintTask taskInfoUpdater = null;

    /**
     * Task that checks the linked external files through fileService.
     */
    private NodeLinkCheckTask dataPoller = null;

    /**
     * Task that advances autoScroll, which moveFocus starts when the selection leaves the
     * viewport.
     */
    private AutoScrollTask autoScrollTask = null;

    private AutoScroll autoScroll = new AutoScroll();

    /**
     * When true, paintComponent fills the background with a translucent color so that another tree
     * view underneath shows through.
     */
    private boolean overlayMode = false;

    private TWMNodeDetailView detailView = null;

    public TreeNodeTransferHandler transferHandler = null;

    /**
     * Visitor reused by resetSiblingOffset. It is created on first use and bound to mapController.
     */
    private SelectedPathVisitor siblingOffsetter = null;

    /**
     * Node id that setBindNodeState focuses instead of the root when the id is non-empty.
     */
    private String initialFocusId = null;

    private FileMonitor fileService = null;

    private FileLinkScanner fileLinkScanner = null;

    /**
     * Reference link element last hovered; the arrow popup actions read it through
     * getRefLinkElement.
     */
    private TWMUIViewTreeElemIntf refLinkElement = null;

    /**
     * While true, hovering a body or the more button shows no tool box, menus or details.
     */
    private boolean suppressed = false;

    private boolean touchPanelMode = false;

    /**
     * Hit-test tolerance passed to hitTestWith in moveNodeToPoint. setTouchPanelMode sets it to 10
     * or 3; until then it keeps the int default of 0.
     */
    public int T_HITR_SIZE;

    private boolean intervalEnabled = false;

    /**
     * When false, no status-bar text is shown and paintComponent draws only the background.
     * createCopy turns it off for preview copies.
     */
    private boolean verbose = true;

    private Image previewImage = null;

    /**
     * Area that renderPreview captures and getVisibleBounds returns. When it is null, the whole
     * map or the viewport is used instead.
     */
    private Rectangle visibleBounds = null;

    private TreePreviewDialog previewWindow = null;

    public TreeViewListener viewListener = null;

    private TreeViewListeners inputListeners = null;

    private TWMUIWindowIntf windowCallback = null;

    private UndoManager2 undoManager = null;

    private ArrowLinkMenus popupFactory = null;

    private JPopupMenu arrowPopupMenu = null;

    private VirtualMapImporter importHandler = null;

    /**
     * Axis label painter. It is created on the first paint and draws on later paints while a
     * scroll pane is set.
     */
    private FrameCornerLabels axisPainter = null;

    /**
     * Ring buffer of visited nodes, filled by recordHistory and walked by navigateBack and
     * navigateForward.
     */
    private RingBuffer navigationHistory = new RingBuffer();

    static {
        doubleClickDetector = null;
        //ソフトウェア共通のアイコン設定
        upIcon = AppIconProvider.loadImage( "/jp/or/solnonia/common/resources/icons/up32.png", false );
        // The arrow icons are loaded once per class and handed to the axis label painter on the
        // first paint.
        downIcon = AppIconProvider.loadImage( "/jp/or/solnonia/common/resources/icons/down32.png", false );
        leftIcon = AppIconProvider.loadImage( "/jp/or/solnonia/common/resources/icons/left32.png", false );
        rightIcon = AppIconProvider.loadImage( "/jp/or/solnonia/common/resources/icons/right32.png", false );

        // Every instance shares this detector, and its threshold is fixed at 500 before any
        // component exists.
        doubleClickDetector = new DoubleClickDetector();
        doubleClickDetector.setThreshold( 500 );
    }

    /**
     * オーバーレイモードの設定
     */
    public final void setOverlayMode( boolean overlay ) {
    	overlayMode = overlay;
    }

    @Override
    public final TWMUIViewTreeElemIntf getPopupElement() {
        return popupElement;
    }

    /**
     * ポップアップオブジェクト、及びラベル上のテキストを設定する<br>
     */
    public final void setPopupElementWithLabel(
    		TWMUIViewTreeElemIntf e, String l ) {
        popupElement = e;
        elementLabel = l;
    }

    @Override
    public final void setPopupElement(TWMUIViewTreeElemIntf l) {
        this.popupElement = l;
    }

    @Override
    public final String getElementLabel() {
        return elementLabel;
    }

    @Override
    public final void setElementLabel( String l ) {
        this.elementLabel = l;
    }


    @Override
    public final boolean isInteractive() {
        return interactive;
    }

    /**
     * Switches interaction as a whole. Besides the flag, it enables or disables the context menu
     * and the drop target; initInteraction creates both during construction, so they are non-null
     * here.
     */
    public final void setInteractive( boolean z ) {
        this.interactive = z;
        contextMenu.setEnabled( z );
        dropTarget.setActive( z );
    }

    /**
     * Toolkit.getDefaultToolkit runs before initialize. At this point no node is bound and
     * interval processing is off, so construction creates no interval worker.
     */
    public TWMTreeViewComponent() {
        Toolkit.getDefaultToolkit();
        initialize();
    }

    /**
     * 機能：編集中のツリーノード情報を設定する。<br>
     *
     * @param rootNode ルートノード
     * @param flg true ---インターバル処理を有効にする<br/>
     * 用法：setBindNodeState(tWMNode,false)<br/>
     */
    public final void setBindNodeState( TWMNode rootNode, boolean flg ) {
    	// rootNode must be non-null. The interval flag is stored before initialize so that a
    	// re-initialization can create the interval worker.
    	this.currentNode = rootNode;
    	this.intervalEnabled = flg;

		//マップコントロールを初期化
		if ( rootNode.getViewElement() == null ) {
			// Runs only when the root has no view element yet. initialize then rebinds Main to
			// this root and ends with mapController.buildAll.
			initialize();

            // taskInfoUpdater exists only if the interval worker was created, so it is named after
            // the map root only in that case.
            if ( taskInfoUpdater != null ) {
            	taskInfoUpdater.setName(
            			currentNode.getName() );
            }
		}

    	//ツリーの初期位置へのフォーカス操作
    	if ( initialFocusId != null && ! initialFocusId.equals("") ) {
            AppEnvironment.logDebug(
            		"Initial focused node-id:" + initialFocusId, 1 );

            // An empty id counts as unset. focusNodeId returns false without focusing anything
            // when the id is found neither among the ids nor among the virtual nodes' original
            // ids.
            focusNodeId( initialFocusId, false, false );
    	} else {
            focusNodeId( currentNode.getId(), false, false );
            AppEnvironment.logDebug( "Initial focused node-id: null", 1 );
    	}
    }

    @Override
    public final void bindNode( TWMNode rootNode ) {
        // Unlike setBindNodeState, this only stores the root; nothing is rebound, laid out or
        // repainted.
        this.currentNode = rootNode;
    }

    public final TWMNode getCurrentNode() {
		return currentNode;
	}

    /**
     * 機能：マップの表示レイアウト設定を取得する <br>
     * @param viewName ---表示レイアウト名
     */
    @Override
    public final TWMUIElemMapIntf getView( String viewName ) {
        // Returns null before a controller exists and after dispose.
        if ( this.mapController == null ) {
            return null;
        }

        return this.mapController.getBinding( viewName );
    }

    /**
     * 機能：データファイルのパスを設定する。<br>
     *
     * @param path ---マインドマップのファイルパス
     */
    public final void setBindedFilePath( String path ) {
        // The controller title gets the parent folder of the path, and the file monitor uses that
        // folder as its base path. The Main layout is then renamed to the full path, and the
        // importer refreshes its stored map path.
        AppEnvironment.logDebug( "### BindedFilePath=["+ path +"]", 1 );

        this.bindedFilePath = path;
        if ( this.mapController != null ) {
            this.mapController.title =
            		FileHelper.getParentPath( bindedFilePath );

            AppEnvironment.logDebug(
            		"### mCurrentWorkingDirectory=["+
                    this.mapController.title +"]", 1 );

            fileService.setBasePath(this.mapController.title);
        }

        TWMUIElemMapIntf layout = this.mapController.getBinding("Main");
        layout.setName(path);

        if ( importHandler != null ) {
        	importHandler.updateMapPath();
        }
    }

    @Override
    public final String getBindedFilePath() {
        return bindedFilePath;
    }

    private void initialize() {
		// Can run more than once, from the constructor and from setBindNodeState. Existing helpers
		// are reused and rebound, while the Main binding, the transfer handler and the selection
		// listener are replaced on every call.
		Cursors.loadCursors(this);

		if ( undoManager == null ) {
			// An existing undo manager is kept and only pointed at this view again.
			undoManager = new UndoManager2( this );
		} else {
			undoManager.setView( this );
		}

		if ( fileService == null ) {
			fileService = new FileMonitor();
		}

		if ( mapController == null ) {
	        mapController = new TreeViewController( this );

		} else {
			// A reused controller is reset through init rather than replaced.
			mapController.init();
		}
        mapController.setListener( this );

		//-- 主表示レイアウトのデータ部分のモデルを作成
	    TWMUIElemMapIntf binding =
	    		new ViewContext();

		// currentNode may still be null here on the constructor path.
		binding.setNode( currentNode );

		binding.setContext( this.mapController );

        mapController.bindView( "Main", binding );

        // 固定ノードのレイアウト情報の作成
        if ( stickyNode != null ) {
        	TWMUIElemMapIntf stkBinding =
        			new ViewContext();

        	stkBinding.setNode( stickyNode );

        	stkBinding.setContext( this.mapController );

            // The fixed node gets its own binding under the key Stickey, next to Main.
            mapController.bindView( "Stickey", stkBinding );
        }

        // A null layout means child components such as the tool box and the edit panel are placed
        // only by their explicit locations.
        setSize( AppEnvironment.getMaxWindowSize() );
        setLayout( null );

        // The worker is created at most once per component, and only after intervalEnabled has
        // been set through setBindNodeState.
        if ( intervalEnabled && intervalWorker == null ) {
            AppEnvironment.logDebug( "Interval Worker initialize."
            		 + " times=(" + workerRunCount + ") file=["+ bindedFilePath +"]", 1);

            intervalWorker = new TaskScheduler( 100 );
            workerRunCount = workerRunCount + 1;
            initIntervalWorker();
            intervalWorker.start();
        }

        if (importHandler == null) {
        	importHandler = new VirtualMapImporter(this);
        }

        // initialized is set before initInteraction, so a re-initialization skips menu, listener
        // and drop target setup.
        if ( !initialized ) {
            initialized = true;
            initInteraction();
        }

        // buildAll runs after the Main and Stickey bindings are registered, so it works on the
        // current roots.
        mapController.buildAll();

        transferHandler = new TreeNodeTransferHandler();
        setTransferHandler( transferHandler );

        if( hitTester == null ) {
        	hitTester = new NoFilterHitTester();
        }

        SwingDialogUtil.centerComponent( this );

        //履歴の保持数を設定
        if ( AppEnvironment.validateLicense((byte)70) == false ) {
        	// History capacity is 5 entries when validateLicense returns false and 100 otherwise.
        	navigationHistory.reset(5);
        } else {
        	navigationHistory.reset(100);
        }

		SelectionModel s = mapController.selection;

		// Each selection change reported by the selection model is passed to recordHistory.
		s.setSelectionListener( (o) -> {
			recordHistory( o );
		});
    }

    /**
     * 機能：入力イベントとメニューの初期化<br>
     */
    private void initInteraction() {
        // The edit field is created first. setFontSize then overwrites every FontUIResource
        // default in UIManager, which affects all Swing components the application creates
        // afterwards.
        ensureEditField();
        setFontSize( new FontUIResource( "SansSerif", Font.PLAIN, 12 ) );

        //フォーカストラバースキーを無効化する
        this.setFocusTraversalKeysEnabled(false);
        //キーイベント処理の登録
        selfComponent.addKeyListener( new EmptyKeyListener() );

        // デフォルトのモーダルダイアログの初期化
        modalDialog = getModalDialog();

        //ドロップ対応にする
        if ( dropTarget == null ) {
        	// The drop target forwards drops to a TreeDropTarget bound to this view. It is created
        	// once and later switched by setInteractive.
        	TreeDropTarget treeTarget =
            		new TreeDropTarget();

        	treeTarget.setTreeView( this );
            dropTarget = new DropTarget( this, treeTarget );
        }

        if ( inputListeners == null ) {
        	inputListeners = new TreeViewListeners();
        	inputListeners.installListeners(this);
        }

        if ( popupFactory == null ) {
        	popupFactory = new ArrowLinkMenus();
        }
        // All three popups come from the same ArrowLinkMenus factory: arrow-link editing, the node
        // context menu and the background menu.
        arrowPopupMenu =
        		popupFactory.createArrowLinkMenu(selfComponent);

        //コンテキストメニューを設定
        contextMenu = popupFactory.createTreeViewMenu(selfComponent);

        backgroundMenu = popupFactory.createScheduleViewMenu(selfComponent);

        //メニューアクションの設定。上記メニューの初期化後に設定する
        if ( menuManager == null ) {
	        // Menu items are attached only after the popups exist. MapEdit and Window go through
	        // rebuildMenu and the other groups through buildMenu into the same popups, so the
	        // order of these calls decides the item order.
	        menuManager = new TreeViewActionGroup( this );

	        menuManager.getMenu("MapEdit")
	        	.rebuildMenu(contextMenu, null);
	        menuManager.getMenu("NodeEdit")
	        	.buildMenu(contextMenu);
	        menuManager.getMenu("NodeOp")
	        	.buildMenu(contextMenu);
	        menuManager.getMenu("Window")
	        	.rebuildMenu(backgroundMenu, null);
	        menuManager.getMenu("View")
	        	.buildMenu(backgroundMenu);
        }
    }

    /**
     * Each task is registered once, guarded by its own field. intervalWorker must already exist
     * when this runs.
     */
    private void initIntervalWorker() {
		//タスクインジケータを更新する処理ワーカー
        if ( taskInfoUpdater == null ) {
        	taskInfoUpdater = new RepaintTask();
        	taskInfoUpdater.treeView = this;

        	taskInfoUpdater.setInterval(3);
        	intervalWorker.addTask(taskInfoUpdater);
        	// animating becomes true when the repaint task is registered.
        	animating = true;
        }

        // 外部ファイルの状態を調べる
        if ( dataPoller == null ) {
        	dataPoller = new NodeLinkCheckTask();
        	dataPoller.setInterval(150);
        	// The link checker polls the same FileMonitor whose base path setBindedFilePath sets.
        	dataPoller.setSource(fileService);

        	// Depending on the result of validateLicense, the file monitor gets the task that
        	// re-imports the virtual maps after each pass, or the paid-function notice is shown later
        	// on the event thread.
        	if ( AppEnvironment.validateLicense((byte)70) == true ) {
        		fileService.setOnFinish( new NodeActionTask(this) );
        	} else {
        		SwingUtilities.invokeLater(
        				new VmmSyncHintTask(this));
        	}

        	intervalWorker.addTask(dataPoller);
        }

        //アニメーションツールの初期化
        if ( autoScrollTask == null ) {
        	// autoScroll must know this view before its task runs. The task drives the same
        	// AutoScroll instance that moveFocus starts.
        	autoScroll.setTreeView(this);

        	autoScrollTask = new AutoScrollTask();
        	autoScrollTask.setInterval(0);
        	autoScrollTask.setFrame(this.autoScroll);

        	intervalWorker.addTask(autoScrollTask);
        }
    }

    /**
     * 機能：マウスカーソル下の要素を設定する。<br>
     * 説明：要素の種類に応じてカーソル、ポップアップメニュー、ミニツールボックスを切り替える。<br>
     *	@param obj カーソル下のGUI木構造要素
     */
    public final void setSelectedElement( TWMUIViewTreeElemIntf obj )  {
    	// Called with the element under the mouse, or null. It first writes the status text and
    	// the highlight, then picks the cursor and popup menu by the element's part type. Only a
    	// Body part shows the mini tool box.
    	SelectionModel selection = mapController.selection;
    	int selcount = 0;

    	if ( selection != null ) {
    		selcount = selection.getSelectedCount();
    	}

    	String msg = null;

    	// When the controller has not been refreshed, the current directory is shown instead of an
    	// empty status for a null element.
    	if ( selfComponent.mapController.refreshed == false ) {
    		msg = AppEnvironment.getCurrentDir();
    	}

    	if ( obj != null ) {
    		mapController.panel.setCursor(
    				Cursors.HAND);

    		StringBuilder status = null;
    		TWMNode w = (TWMNode)obj.getUserObject();

    		status = new StringBuilder(
    				statusMessages.localize("選択ノード", "SelectedNode")
    				+ "： [" + w.getName() + "] ");

    		// A URL link is shown in preference to a file link.
    		String s = w.getAttribute( "System.Link", "URLLink" );
    		if ( s == null ) {
    			s = w.getAttribute( "System.Link", "FileLink" );
    		}

    		if (AppEnvironment.isDevel()) {
    			String org = w.getAttribute( "System.UI.VirtualNode", "LinkToOrgNode" );

    			if (org != null) {
    				status.append("VLink: " + org);
    			}
        	}

    		if ( s != null ) {
    			status.append("  , " +
    					statusMessages.localize("外部リンク", "ExternalLink")
    					+ "： [" + s + "] ");
    		}

    		status.append( "  , ID： [" + w.getId() +"] " );
    		status.append( " CT: [" + w.getContentType()
    				+ "(" + w.getAttribute("System.Edit","ContentType") + ")]" );

    		if ( w.getOriginalId() != null ) {
    			status.append( " OLD: [" + w.getOriginalId() +"]" );
    		}

    		if ( w.getParent() == null ) {
    			status.append( "  , ! Parent node is NULL." );

    		} else {
    			TWMNode pnode = w.getParent();
    			// The parent is cast to DataDirNode for the containment check, so every parent
    			// reached here must be one.
    			status.append("  ,   Parent:["+ pnode.getId() +"]");

    			//念のため、親に登録されているか確認する
    			if ( ! ((DataDirNode)pnode).containsChild(w) ) {
    				status.append(",[#Parent-Child link is broken!]");
    			}

    		}

    		if ( selfComponent.verbose ) {
    			AppEnvironment.showStatus( status.toString() );
    		}

    		// Through focusElem, the hovered element becomes the highlight, the menus are
    		// refreshed and the connector slot is filled.
    		focusElem( obj );
    	} else {
    		//選択なし。のメッセージ
    		if ( msg != null ) {
    	    	if ( selfComponent.verbose ) {
    	    		AppEnvironment.showStatus( msg );
    	    	}

    	    } else {
    	    	if ( selfComponent.verbose ) {
        	    	AppEnvironment.showStatus( "" );
        	    }
    	    }

			// Passing null clears the highlight.
			focusElem( null );
    	}

    	// Body branch; it is skipped for non-interactive views and while suppressed.
    	if ( interactive && obj != null
    			&& obj.getPartType() == TWMUIPartType.Body && !suppressed ) {
    		//メインコンテキストメニュー
        	mapController.panel.setComponentPopupMenu( contextMenu );

    		// If the tool box is not fully shown and the view is inactive, the inline editor is
    		// open or the controller is enabled, the box is hidden. The method then returns before
    		// hoveredElement is updated.
    		if ( miniToolBox == null ||
    				miniToolBox.getAlpha() != 1.0f
    					|| !miniToolBox.isVisible() ) {

    			if ( !active || editField.isVisible()
        			|| mapController.enabled ) {
    				//アニメーションを停止する
    				selfComponent.stopMiniAnimation();
    				AppEnvironment
    					.logDebug( "stop miniTBX animation. (component inactive) ", 2 );

    				if ( miniToolBox != null ) {
    					miniToolBox.setVisible(false);
    				}

    				return;
    			}
    		}

			// Paste is enabled for any hovered body; showMiniToolBox later decides whether the
			// paste label is visible.
			menuManager
				.getMenu("MapEdit")
					.findAction("pasteAction")
						.setEnabled( true );
    		animating = false;

    		mapController.panel.setCursor(
    				Cursors.HAND);

			Rectangle bnd =
					TreeViewController.boundsOf(obj);
			int x = bnd.x;
			int y = bnd.y;

			String name =
					((TWMNode)obj.getUserObject()).getName();

			// The detail window follows the hovered element only when it is visible, pinned, and
			// the layout has antialias set.
			if ( this.detailView != null
					&& detailView.isVisible()
						&& detailView.isKeepVisible()
							&& mapController.getLayout().antialias ) {

				showDetailIfKeepVisible(obj);
			}

            // The tool box must exist before it is positioned. The anchor point is converted to
            // screen coordinates by the controller's toScreenPoint.
            ensureToolBox();
			Point p = toMapPoint( TreeViewListeners.getAnchorPoint(obj) );
			showMiniToolBox(p, obj);

    		//ノードエディットメニュー用の処理
    		StyleManager l = mapController.getLayout();
    		// Add child is enabled only when a layout exists and the element accepts a drop of
    		// itself under that layout.
    		boolean drop = l != null && obj.acceptsDrop(l, obj);

    		addChildAction = menuManager
    				.findAction("addChildAction");

    		addChildAction.setEnabled(drop);

        	mapController.panel.setComponentPopupMenu( contextMenu );

			AppEnvironment.logDebug(
					"/ add Popup Listener."+ " at Object=("+ name +")", 3 );

    		hoveredElement = obj;

    	} else if ( interactive && obj != null &&
    			obj.getPartType() == TWMUIPartType.RefLink ) {

    		// Reference links get the arrow popup, whose delete action works on refLinkElement.
    		mapController.panel.setCursor(
    				Cursors.HAND);

    		refLinkElement = obj;
    		mapController.panel.setComponentPopupMenu( arrowPopupMenu );
			AppEnvironment
				.logDebug( "/ add ArrowEdit Popup Listener(for delete). ", 1 );

            hoveredElement = obj;
    	} else if ( interactive && obj != null &&
    			obj.getPartType() == TWMUIPartType.OutLeft ) {
    		stopMiniAnimation();

    		// Hovering the left arrow clears currentView and disables the controller. The first
    		// sibling keeps its cursor, since nothing lies to its left.
    		mapController.currentView = null;
    		mapController.enabled = false;

    		if ( TreeViewController.isFirstSibling(obj) ) {
    			return;
    		}

    		mapController.panel.setCursor(
    				Cursors.HAND);

    	} else if ( interactive && obj != null &&
    			obj.getPartType() == TWMUIPartType.OutRight ) {
    		stopMiniAnimation();

    		mapController.currentView = null;
    		mapController.enabled = false;

    		// Same as the left arrow, with the last sibling as the end that keeps its cursor.
    		if ( TreeViewController.isLastSibling(obj) ) {
    			return;
    		}

    		mapController.panel.setCursor(
    				Cursors.HAND);

    	} else if (obj != null
    				&& obj.getPartType() == TWMUIPartType.MoreButton && !suppressed) {
    		// The more button opens or refreshes the detail window for its element.
    		stopMiniAnimation();
    		showDetailIfKeepVisible(obj);

    	} else {
    		// Nothing actionable is hovered. With exactly two selected elements, the arrow popup
    		// offers link creation with removal disabled; otherwise the background menu is
    		// installed.
    		mapController.enabled = false;

    		mapController.panel.setCursor(
    				Cursors.DEFAULT );

    		//アークリンク作成用のメニューを表示する
    		if ( interactive && selection != null && selcount == 2 ) {
        		popupFactory.createLinkAction.setEnabled(true);
        		popupFactory.removeLinkAction.setEnabled(false);

        		mapController.panel.setCursor(
        				Cursors.DEFAULT );

        		JPopupMenu popup =
        				mapController.panel.getComponentPopupMenu();

        		// The arrow popup is reinstalled only when a different popup is currently set.
        		if ( popup == null || !popup.equals(arrowPopupMenu) ) {
	            	mapController.panel.setComponentPopupMenu( arrowPopupMenu );

	    			AppEnvironment
	    				.logDebug( "/ add ArrowEdit Popup Listener(for creation). ", 1 );
        		}

    		} else {
            	mapController.panel.setCursor(
            			Cursors.DEFAULT );

            	//背景メニュー
            	mapController.panel.setComponentPopupMenu( backgroundMenu );
    		}

    		//アニメーションを開始する
    		animating = true;

    		mapController.currentView = null;// 未選択状態
    	}
    }

    /**
     * ミニツールボックスを要素の横に移動して表示アニメーションを開始する
     */
    private void showMiniToolBox( Point p, TWMUIViewTreeElemIntf obj ) {
    	// Does nothing until ensureToolBox has created the animator. The box is repositioned and
    	// the animation restarted only when the box is hidden or shows a different element;
    	// hovering the same element leaves it alone.
    	if ( miniAnimator == null ) return;

    	StyleManager l = mapController.getLayout();
    	boolean drop = l != null && obj.acceptsDrop(l, obj);

    	AppEnvironment.logDebug( "*** miniTBX Animator started.", 3 );

    	boolean moved = false;

    	if ( miniToolBox instanceof JPanel ) {
    		if ( miniToolBox.isVisible() ) {
    			TWMUIViewTreeElemIntf current = miniToolBox.getViewElement();

    			if ( current != null ) {
    				if ( current.equals(obj) ) {
    					AppEnvironment.logDebug( "focused same node.", 1 );
    				} else {
    					AppEnvironment.logDebug( "focused else node.", 1 );
    					miniAnimator.stop();
    					miniAnimator.reset();
    					// The box sits 20 pixels to the right of the anchor; for example, an
    					// anchor at (120,80) places it at (140,80).
    					miniToolBox.setLocation( new Point(p.x + 20, p.y) );
    					moved = true;
    				}
    			}
    		} else {
    			miniAnimator.reset();
    			miniToolBox.setLocation( new Point(p.x + 20, p.y) );
    			moved = true;
    		}
    	}

    	if ( moved ) {
    		// The open-link label appears only for elements that have a link path.
    		if ( LinkEditDialog.getLinkPath(obj) == null ) {
    			miniToolBox.openLinkLabel.setVisible(false);
    		} else {
    			miniToolBox.openLinkLabel.setVisible(true);
    		}

    		miniToolBox.addChildLabel.setVisible(drop);

    		obj.getUserObject();
    		miniToolBox.setViewElement(obj);

    		pasteAction = menuManager.findAction("pasteAction");

    		TWMNode node = (TWMNode)obj.getUserObject();
    		boolean notVirtual = !node.getBoolAttribute("System.UI", "VirtualNode");

    		// The paste label is hidden when paste is disabled and the clipboard holds no text.
    		// Otherwise it is shown, but only for non-virtual nodes.
    		if ( !pasteAction.isEnabled() && getClipboardText() == null ) {
    			miniToolBox.pasteLabel.setVisible(false);
    		} else {
    			miniToolBox.pasteLabel.setVisible(notVirtual);
    		}

    		miniAnimator.start();
    	}
    }

    public final void ensureToolBox() {
    	// The fade timer is created once, possibly before any box exists. setPanel at the end
    	// binds it to the box chosen for the current mode.
    	if ( miniAnimator == null ) {
    		miniAnimator = new FadeTimer(60, miniToolBox);
    		miniAnimator.setFadeEnabled(false);
    		miniAnimator.setDelay(20);
    		miniAnimator.setMaxSteps(20);
    		miniAnimator.setFadeStep(0.01f);
    	}

    	// Each box size is created lazily once, starts fully transparent and is added to this
    	// panel. Switching mode hides the other box rather than removing it.
    	if ( largeToolBoxMode == true && largeToolBox == null ) {
	    	AppEnvironment.logDebug(
	    			"Initiate miniToolBox Large-panel.", 1 );

	    	largeToolBox = new MiniToolBox( true );
	    	miniToolBox = largeToolBox;

	    	miniToolBox.setAlpha(0.0f);
	    	miniToolBox.setTreeView(selfComponent);

	    	selfComponent.add( miniToolBox );

    	} else if ( largeToolBoxMode == false && smallToolBox == null ) {
	    	AppEnvironment.logDebug(
	    			"Initiate miniToolBox Large-panel.", 1 );

	    	smallToolBox = new MiniToolBox(false);
	    	miniToolBox = smallToolBox;

	    	miniToolBox.setAlpha(0.0f);
	    	miniToolBox.setTreeView( selfComponent );

	    	selfComponent.add( miniToolBox );
    	}

    	if ( largeToolBoxMode ) {
    		if ( smallToolBox != null ) {
    			smallToolBox.setVisible(false);
    		}

    		miniToolBox = largeToolBox;
    	} else {
    		if ( largeToolBox != null ) {
    			largeToolBox.setVisible(false);
    		}

    		miniToolBox = smallToolBox;
    	}

    	miniAnimator.setPanel( miniToolBox );
    }

    /**
     * 機能：マップ描画処理<br>
     * 説明：背景、マップ、軸ラベルを描画する。<br>
     */
    @Override
    protected void paintComponent( Graphics g ) {
        // The overlay alpha is 255 minus the middle style's mode value; for example, mode 55 gives
        // alpha 200. Without a layout, white with alpha 220 is used.
        if ( overlayMode ) {
        	//透明にして他のツリービューを上から描く
            if ( mapController != null && mapController.getLayout() != null ) {
            	StyleManager l = mapController.getLayout();
            	LineStyle style = l.getStyle( StyleLevel.Middle ).lineStyle;
            	Color c = style.backgroundColor;
            	Color nc = new Color(
            			c.getRed(), c.getGreen(), c.getBlue(), 255 - style.mode);

            	// 背景色をクリア
                g.setColor( nc );
            } else {
            	// 背景色をクリア
                g.setColor( new Color( 255,255,255,220) );
            }

            g.fillRect( 0, 0, getSize().width, getSize().height );

        } else {
        	//デフォルトでは不透明
	    	Color c = mapController.getLayout()
	    			.getStyle(StyleLevel.Base).lineStyle.backgroundColor;

	        // Opaque mode needs a controller with a layout. A missing base background falls back
	        // to opaque white.
	        if ( c != null ) {
	        	g.setColor( c );
	        } else {
	        	g.setColor( new Color( 255,255,255,255) );
	        }

	        g.fillRect( 0, 0, getSize().width, getSize().height );
        }

        // Non-verbose copies only clear the background.
        if ( verbose ) {
	        mapController.paint( g );

	        Graphics2D g2 = (Graphics2D) g;
	        int ofstx = mapController.scrollOffset.x;
	        int ofsty = mapController.scrollOffset.y;

	        // Axis labels are drawn in coordinates shifted by the scroll offset. The translation
	        // is undone at the end so that later painting on g is not shifted.
	        g2.translate(ofstx, ofsty);

	        // The first paint only creates the painter and configures it with icons, localized
	        // labels measured through a temporary Graphics, and the controller layout. Drawing
	        // starts with the next paint.
	        if ( axisPainter == null ) {
	        	axisPainter = new FrameCornerLabels();

	            TWMUIMessageShell msp =
	            		AppEnvironment
	            		.getSettings().getAlphaStore().findShell("/Main/System/Map/AxisLabels");

		        axisPainter.setIcons(
		        		leftIcon, rightIcon, upIcon, downIcon);

		        Graphics lg = getGraphics();
		        axisPainter.setLabels(
		        		lg, 12,
		        		msp.localize("Priority-Hi", "X-Axis/X-Axis-Left"),
		        		msp.localize("Priority-Low", "X-Axis/X-Axis-Right"),
		        		msp.localize("Abstractive", "Y-Axis/Y-Axis-Hi"),
		        		msp.localize("Concrete", "Y-Axis/Y-Axis-Low"));
		        if ( lg != null ) {
		        	lg.dispose();
		        }

				axisPainter.setLayoutInfo(mapController);

	        } else {

	        	if ( scrollPane != null ) {
	        		// The origin is the negated scroll offset, which cancels the translation so
	        		// the labels stay fixed to the visible area. Their size follows the scroll
	        		// pane's visible rectangle.
	        		axisPainter.setOrigin( new Point(-ofstx, -ofsty) );

	        		Dimension dim = scrollPane.getVisibleRect().getSize();
	        		axisPainter.setSize( dim );

					axisPainter.paint(g2);
	        	}
	        }
	        g2.translate(-ofstx, -ofsty);
        }
    }

    public final JTextField ensureEditField() {
        // Creates the editor once with 321x22 bounds and wraps it in a panel sized to its
        // preferred size. Attaching that panel is deferred to the event queue through
        // InstantEditFieldInit. Later calls return the same editor.
        if ( editField == null ) {
        	//名前編集中のテキストフィールド
        	editField = new NodeInlineEditor();

            editField.setBounds(
            		new Rectangle( 0, 0, 321, 22 ) );

            editField.setText( "" );
            editField.setName( "エディットエリア" );

            //パネルでテキストフィールドを覆う
            JPanel etpnl = new JPanel();
            etpnl.setPreferredSize(
            		editField.getPreferredSize() );

            etpnl.add( editField );
            etpnl.setVisible( true );

            SwingUtilities
            	.invokeLater( new InstantEditFieldInit( this, etpnl ) );
        }

        return editField;
    }

    /**
     * 機能：ノード名編集用dialogを取得共有する<br>
     * 説明：ノード名編集dialogがない場合に、自動生成してから、<br>
     * 内部変数modalDialogに格納し、そのオブジェクトを返す。<br>
     * @return modalDialog
     */
    private NodeEditDialog getModalDialog() {
    	if ( modalDialog == null ) {
    		modalDialog = new NodeEditDialog();
    		modalDialog.setModal( true );
    	}

    	return modalDialog;
    }

    /**
     * 機能：ツールのフォントを設定する。<br>
     * @param aFont デフォルトフォント(例：new Font("SansSerif", Font.PLAIN,12) )
     */
    private static void setFontSize( FontUIResource aFont ) {
        // Walks every key of the UIManager defaults and replaces each value that is a
        // FontUIResource. Other values, such as plain Font objects, are left as they are.
        Enumeration allkeys = UIManager.getDefaults().keys();

        while ( allkeys.hasMoreElements() ) {
            Object key = allkeys.nextElement();
            Object val = UIManager.get( key );

            if ( val instanceof FontUIResource) {
                UIManager.put( key, aFont );
            }
        }
    }

	/**
	 * 機能：選択したリンクを開く。<br>
	 * 説明：選択ノード，または引数で指定したノードのリンク先を開く。リンクがなければ詳細を表示する<br>
	 * @param olink ---選択したオブジェクト
	 */
	public final void openElement( TWMUIViewTreeElemIntf olink ) {
		AppEnvironment.logDebug( "", 1 );

		if ( !interactive ) return;

		// An element passed in takes precedence over the controller's currentView.
		TWMUIViewTreeElemIntf obj = mapController.currentView;

		if ( olink != null ) {
            obj = olink;
        }

        if ( obj == null ) {
            AppEnvironment.logDebug(
            		"obj is null.", 1 );
            return;
        } else {
            AppEnvironment.logDebug(
            		"obj detected.", 1 );
        }

        TWMNode node = (TWMNode)obj.getUserObject();

        // Read-only nodes are never opened.
        if ( node.isReadOnly() ) return;

    	DataDirNode dnode = (DataDirNode)node;
    	// A file link takes priority over a URL link. A node with neither link gets the detail
    	// window instead.
    	String link = dnode.getAttribute("System.Link", "FileLink");

    	if ( link == null ) {
    		link = dnode.getAttribute("System.Link", "URLLink");
        }

    	if (link == null) {
    		AppEnvironment.logDebug( "showDetail", 1 );
    		showDetailView(obj);
    		return;
    	}

		AppEnvironment.logDebug( "openExtLink", 1 );
		// openLink reads the links from the element again.
		openLink(obj);
	}

	public final void setScrollSteps(int steps) {
        // Same sequence as zoomIn and zoomOut, but jumps to a given zoom. The editor is hidden,
        // the mouse position is handed to the controller, and the focused element becomes
        // currentView, so adjustOffset(null) can keep that element at its old screen position
        // after the relayout.
        if ( !navigationEnabled ) return;

		if ( editField != null ) {
			editField.setVisible( false );
		}

		TWMUIViewTreeElemIntf lastfocused = getFocusedElement();
		stopMiniAnimation();

		mapController.setMousePoint( getMousePosition() );

		if ( lastfocused != null ) {
			mapController.setCurrentView(lastfocused);
		}

		mapController.setZoom( steps );
		mapController.repaintPanel();
		mapController.paintTree( null, true );

		adjustOffset(null, false);

        AppEnvironment.logDebug(
				"ofst=("+ mapController.scrollOffset.x +","+ mapController.scrollOffset.y +")", 3 );

		repaint();

		// The registered viewListener is told about the new view settings through updateComponent.
		notifyViewSettingsChanged();
	}

	/**
	 * 機能：拡大して再構成する。<br>
	 */
	public final void zoomIn() {
        if ( ! navigationEnabled ) return;

		//現在の編集中のノードラベル編集は確定させる
		if ( editField != null ) {
			editField.setVisible( false );
		}

		TWMUIViewTreeElemIntf lastfocused = getFocusedElement();
		stopMiniAnimation();

		mapController.setMousePoint( getMousePosition() );

		if ( lastfocused != null ) {
			mapController.setCurrentView(lastfocused);
		}

		mapController.zoomIn();
		mapController.paintTree( null, true );

        StyleManager l = mapController.getLayout();
        // Without a grid, the offset is corrected around currentView. With a grid, the focused
        // element is read again after the relayout; if it is no longer displayed,
        // getFocusedElement returns null and adjustOffset falls back to currentView anyway.
        boolean h = !l.showGrid;

		if ( h ) {
	        adjustOffset(null, false);

		} else {
	        lastfocused = getFocusedElement();
	        adjustOffset(lastfocused, false);
		}

		AppEnvironment.logDebug(
				"ofst=("+ mapController.scrollOffset.x +","+ mapController.scrollOffset.y +")", 3 );

		repaint();

		notifyViewSettingsChanged();
	}

	public final void zoomOut() {
        if ( ! navigationEnabled ) return;

		//現在の編集中のノードラベル編集は確定させる
		if ( editField != null ) {
			editField.setVisible( false );
		}

		TWMUIViewTreeElemIntf lastfocused = getFocusedElement();
		stopMiniAnimation();

		mapController.setMousePoint( getMousePosition() );

		if ( lastfocused != null ) {
			mapController.setCurrentView(lastfocused);
		}

		// Mirror of zoomIn, using the controller's zoomOut.
		mapController.zoomOut();
		mapController.paintTree( null, true );

		StyleManager l = mapController.getLayout();
        boolean h = !l.showGrid;
		if ( h ) {
	        adjustOffset(null, false);

		} else {
			//-- フォーカスノードの位置を調整する --//
	        lastfocused = getFocusedElement();
	        adjustOffset(lastfocused, false);
		}

		AppEnvironment.logDebug(
				"ofst=("+ mapController.scrollOffset.x +","+ mapController.scrollOffset.y +")", 3 );

		repaint();

		notifyViewSettingsChanged();
	}

	/**
	 * 機能：ノード属性値を切り替える<br>
	 * @param attrId 対象属性ID
	 * @return 切り替え後の値
	 */
	public final boolean toggleNodeAttribute( String attrId ) {
		// Works on the last highlighted element. The undo snapshot is taken before the flag
		// changes, so undo restores the previous value.
		TWMUIViewTreeElemIntf elem = getSelectedElement();
		boolean toggle = false;

		if (elem == null) return toggle;

		TWMNode node = (TWMNode)elem.getUserObject();
		AppEnvironment.logDebug( "CMD:" + attrId + " [" + node.getName() + "]", 3);

		if ( node == null || node.isReadOnly() ) return toggle;
		DataDirNode dnode = (DataDirNode)node;

    	undoManager.execute(
				"editNode",
					elem, null, false, "toggle node attribute:[" + attrId + "].", true );

		// Unknown attribute ids fall through: nothing is toggled, yet the view is still marked
		// modified and false is returned.
		switch (attrId) {
    		case "Checked":
    			AppEnvironment.logDebug( "System.UI.Checked", 1 );
    			dnode.setChecked(!dnode.isChecked());
    			toggle = dnode.isChecked();
    			break;

			case "Attention":
    			AppEnvironment.logDebug( "System.UI.Attention", 1 );
    			dnode.setAttention(!dnode.isAttention());
    			toggle = dnode.isAttention();
    			break;

    		case "TreatAsContentBody":
    			AppEnvironment.logDebug( "System.Serialize.TreatAsContentBody", 3 );
    			dnode.setTreatAsContentBody(!dnode.isTreatAsContentBody());
    			toggle = dnode.isTreatAsContentBody();
    			break;

			case "IgnoreInSerialize":
    			AppEnvironment.logDebug( "System.Serialize.IgnoreInSerialize", 3 );
    			dnode.setIgnoreInSerialize(!dnode.isIgnoreInSerialize());
    			toggle = dnode.isIgnoreInSerialize();
    			break;

    		default:
			break;
		}

		setModified(true);
		repaint();
        return toggle;
    }

	/**
	 * ミニツールボックスのアニメーションを停止する
	 */
	@Override
	public final void stopMiniAnimation() {
		// Does nothing until ensureToolBox has created both the animator and a box. Otherwise it
		// stops and rewinds the animation so the next show starts from the beginning.
		if ( miniAnimator == null || miniToolBox == null ) return;

        miniAnimator.stop();
        miniAnimator.reset();
        repaint();
	}

	public final TWMNodeDetailView getDetailView() {
		// Created once and attached to ownerWindow and this view. dispose releases it, and the
		// next call creates a new one.
		if ( detailView == null ) {
			detailView = new TWMNodeDetailView( ownerWindow );
			detailView.setTargetComponent(this);
		}

		return detailView;
	}

	public final TWMNodeDetailView showDetailView( TWMUIViewTreeElemIntf olink ) {
		// Uses mainView unless an element is passed in. Returns null when the view is
		// non-interactive or no element is available.
		if ( !interactive ) return null;

		stopMiniAnimation();

		TWMUIViewTreeElemIntf obj =
				mapController.mainView;

		if ( olink != null ) {
            obj = olink;
        }

        if ( obj == null ) return null;

        TWMNode node = (TWMNode)obj.getUserObject();

        if ( obj != null && node != null ) {
        	getDetailView();

			int left = obj.getBounds().x;
			int top = obj.getBounds().y;

			// A pinned window keeps its position. Otherwise it opens at the element's map position
			// shifted by the scroll offset; for example, bounds at (200,120) with offset (-50,10)
			// give (150,130).
			if ( ! detailView.isKeepVisible() ) {
				detailView.setLocation( left+ mapController.scrollOffset.x,
						top+ mapController.scrollOffset.y );
			}

			detailView.setTargetNode(obj);
			// Each element shown here enters the navigation history.
			recordHistory(obj);

			if ( !detailView.isVisible() ) {
				detailView.setVisible( true );
			}
        }

		return detailView;
	}

    /**
     * 機能：ノードのリンク編集ダイアログを表示する<br>
     * 説明：何も選択されていないと何もしない。<br>
     */
    public final void showNodeProperties( TWMUIViewTreeElemIntf olink ) {
        // A new LinkEditDialog is created on each call and opened modally at the pointer position
        // converted by toLocal, which needs the component to be showing on screen.
        if ( !interactive ) return;

        //マウス位置にモーダルダイアログを表示する
        PointerInfo mouse;

        // The last highlighted element is used unless an element is passed in.
        TWMUIViewTreeElemIntf edited = getSelectedElement();
        if ( olink != null ) {
            edited = olink;
        }

        if ( edited == null ) return;
        TWMNode node = (TWMNode)edited.getUserObject();

        if ( edited == null || node == null ) return;

        LinkEditDialog options = new LinkEditDialog();
        options.loadTreeElement(edited);

        //親ビューを与える
        options.setTreeView(this);

        mouse = MouseInfo.getPointerInfo();
        Point pt = mouse.getLocation();
        pt = toLocal(pt);

        options.setLocation( pt );
        options.setResizable(false);

        options.setModal(true);
        options.setVisible(true);
    }

    /**
     * 機能：リンク先を含むフォルダを開く。<br>
     * 説明：リンク先がディレクトリの場合は、その親ディレクトリを開く。<br>
     * @param olink ---選択したファイルリンクオブジェクト。
     */
    public final void openContainingFolder( TWMUIViewTreeElemIntf olink ) {
       	// Looks for a file link, then for a virtual node's LinkToOrgNode path, and resolves it
       	// against the folder of the map file. A directory target opens its parent through "../"; a
       	// file opens its own folder. Any exception shows an error message instead of propagating.
       	mapController.enabled = false;

        TWMUIViewTreeElemIntf obj =
        		mapController.mainView;

        if ( olink != null ) {
            obj = olink;
        }

        if ( obj == null ) return;

        try {
            TWMNode node = (TWMNode)obj.getUserObject();
            // The element's node must be a DataDirNode; a failing cast ends in the catch block.
            DataDirNode dnode = (DataDirNode)node;

            String path = dnode.getAttribute("System.Link", "FileLink");

            if ( path == null )
            	path = node.getAttribute("System.UI.VirtualNode", "LinkToOrgNode");

        	if ( path != null ) {
				//相対パスを解決する
        		String fpath2 = FileHelper.resolvePath(
        				FileHelper.getParentPath( bindedFilePath ), path );

            	//指定要素がディレクトリの場合は、親ディレクトリを開く
            	if ( FileHelper.isDirectory( fpath2 ) ) {
            		fpath2 = FileHelper.resolvePath( FileHelper.normalizePath(fpath2), "../" );
            	} else {
            		fpath2 = FileHelper.getParentPath(fpath2);
            	}

            	AppEnvironment.logDebug( "/ Open folder =("+ fpath2 +")", 1 );

        		//指定パスのフォルダを開く
        		FileOpener.openFile( fpath2 );
        	}

		} catch ( Exception e ) {
			AppEnvironment.logDebug( "failed to open a folder."+ e.getLocalizedMessage(), 1 );
			SwingDialogUtil.showMessage( this, "Failed to open the folder.", "Error" );
		}
    }

    public final void openLink( TWMUIViewTreeElemIntf olink ) {
    	// Disables the controller first, as openContainingFolder and openVirtualLink do. A node
    	// with only a URL opens it through FileOpener.openLink; a node with neither link returns
    	// without action.
    	mapController.enabled = false;

        TWMUIViewTreeElemIntf obj =
        		mapController.mainView;

        if ( olink != null ) {
            obj = olink;
        }

        if ( obj == null ) return;

        stopMiniAnimation();

        try {
            TWMNode node = (TWMNode)obj.getUserObject();

            String path = DataDirNode.getFileLink( node );
            String url = DataDirNode.getUrlLink( node );

            if ( path == null ) {

            	if ( url != null ) {
            		AppEnvironment.logDebug( "/ Open link=("+ url +")", 1 );

            		//指定URLのブラウザを起動
                	FileOpener.openLink( url );

                	recordHistory(obj);
                }

                return;
            }

        	// The file link is resolved against the map file path. A result that is not absolute
        	// stops here with a localized error.
        	String fpath2 = TreeOperations.resolveFilePath( bindedFilePath, path );

        	AppEnvironment.logDebug( "/ Open path=("+ fpath2 +")　,Mappath=("+ bindedFilePath +")", 1 );

        	if ( ! FileHelper.isAbsolutePath(fpath2) ) {
        		AppEnvironment.showError(
        				String.format( fileMessages.localize(
        						"ファイルパスが特定できません。（%s）", "Open/Errors/FileNotFound" ),
        								"Failed to get absolute-path"),

        					fileMessages.localize("エラー", "Open/Errors/FileNotFound/Title") );
        		return;
        	}

        	String fileExtension =
        			FileHelper.getExtension(fpath2);

    		//指定パスの種類を判定
    		boolean isExternalFileType =
    				FileHelper.isSupportedFileType(fileExtension, true);

    		// For supported file types, the node's OpenMode decides. A missing mode triggers
    		// promptOpenMode, and only OpenWithAnotherWindow opens the file here; any other mode
    		// ends without action.
    		if ( isExternalFileType ) {
    			String openMode = node.getAttribute( "System.Link", "OpenMode" );

    			if ( openMode == null ) {
    				promptOpenMode(node);
    			}

    			// Read again after the prompt, because promptOpenMode stores the choice on the
    			// node. A cancelled prompt leaves the mode null, and the method returns.
    			openMode = node.getAttribute( "System.Link", "OpenMode" );
    			if ( openMode == null ) return;

    			switch ( openMode ) {
					case "OpenWithAnotherWindow":
			        	//指定ファイルを開く
			        	FileOpener.openFile( fpath2 );
						break;

					default:
						break;
    			}

    		} else {
    			// Other files: basic images go to the preview frame when validateLicense returns
    			// true, and everything else to the system opener.
    			if ( FileHelper.isBasicImageFile(fpath2) ) {

    				if ( AppEnvironment.validateLicense((byte)70) == true ) {
    					//プレビューパネルを立ち上げて画像を見せる
    					TWMPicturePreviewFrame prvw =
    							new TWMPicturePreviewFrame();

    					prvw.setLocationRelativeTo( this );
    					prvw.setImagePath(fpath2);
    					prvw.setTargetNode(obj);
    					prvw.init();
    					prvw.setVisible(true);

    				} else {
    					FileOpener.openFile( fpath2 );
    				}
    			} else {
    				FileOpener.openFile( fpath2 );
    			}
    		}

    		// Reached when the file branches finish without an exception, including OpenMode
    		// values that opened nothing. Exceptions are logged and swallowed.
    		recordHistory(obj);

        } catch ( IOException ie ) {
        	AppEnvironment.logDebug( "failed to open a extlink."+ ie.getLocalizedMessage(), 1 );
        	ie.printStackTrace();

        } catch ( Exception e ) {
        	AppEnvironment.logDebug( "failed to open a extlink."+ e.getLocalizedMessage(), 1 );
        	e.printStackTrace();
        }
    }

    public final void openVirtualLink( TWMUIViewTreeElemIntf olink ) {
    	// Opens the file named by the node's LinkToOrgNode attribute, resolved against the map
    	// path. A node without that attribute gets no action.
    	mapController.enabled = false;

        TWMUIViewTreeElemIntf obj =
        		mapController.mainView;

        if ( olink != null ) {
            obj = olink;
        }

        if ( obj == null ) return;

        stopMiniAnimation();

        try {
            TWMNode node = (TWMNode)obj.getUserObject();

            AppEnvironment.logDebug(
            		"Open the link on the virtual node=("+ node.getName() +")", 1 );

            String tpath = node.getAttribute(
            			"System.UI.VirtualNode", "LinkToOrgNode" );

            AppEnvironment.logDebug(
            		"System.UI.VirtualNode:LinkToOrgNode = ["+ tpath +"]", 1 );

            if ( tpath == null ) return;

        	String fpath2 = TreeOperations.resolveFilePath( bindedFilePath, tpath );

        	AppEnvironment.logDebug( "/ Open path=("+ fpath2 +")　,Mappath=("+ bindedFilePath +")", 1 );

        	if ( ! FileHelper.isAbsolutePath(fpath2) ) {
        		AppEnvironment.showError(
        				String.format( fileMessages.localize(
        						"ファイルパスが特定できません。（%s）", "Open/Errors/FileNotFound" ),
        								"Failed to get absolute-path for virtual origin."),

        					fileMessages.localize("エラー", "Open/Errors/FileNotFound/Title") );
        		return;
        	}

        	//指定ファイルを開く
        	FileOpener.openFile( fpath2 );

        } catch ( IOException ie ) {
        	AppEnvironment.logDebug( "failed to open a extlink."+ ie.getLocalizedMessage(), 1 );
        	ie.printStackTrace();

        } catch ( Exception e ) {
        	AppEnvironment.logDebug( "failed to open a extlink."+ e.getLocalizedMessage(), 1 );
        	e.printStackTrace();
        }
    }

    /**
     * 機能：ノードのタスク編集ダイアログを表示する<br>
     * 説明：何も選択されていないと何もしない。<br>
     * @param olink ---対象のノード
     */
    public final void showNodeEditDialog(TWMUIViewTreeElemIntf olink) {
        // The task dialog is modal, so setVisible blocks until it closes, and dispose then
        // releases it. Its position is the element's map position converted by the controller's
        // offsetPoint.
        if ( !interactive ) return;

        TWMUIViewTreeElemIntf edited = getSelectedElement();
        if ( olink != null ) {
            edited = olink;
        }

        if ( edited == null ) return;
        TWMNode node = (TWMNode)edited.getUserObject();

        if ( edited == null || node == null ) return;

        TaskEditDialog options = new TaskEditDialog();
        options.showTaskInfo(edited);

        //親ビューを与える
        options.setTreeView(this);

    	int x = edited.getBounds().x;
    	int y = edited.getBounds().y;

        Point pt = toMapPointXY(x, y);
        options.setLocation(pt);
        options.setResizable(false);

        options.setModal(true);
        options.setVisible(true);
        options.dispose();
    }

    /**
     * 機能：ファイルリンクの更新確認ダイアログを表示する<br>
     * 説明：ファイルリンクがない、または何も選択されていないと何もしない。<br>
     * @param olink ---対象のノード
     */
    public final void showFileLinkDialog( TWMUIViewTreeElemIntf olink ) {
        // Only nodes with a FileLink attribute qualify. An undo snapshot of the element is
        // recorded before the dialog opens, so changes made through UpdateCheckDialog can be
        // undone.
        if ( !interactive ) return;

        TWMUIViewTreeElemIntf edited = getSelectedElement();
        if ( olink != null ) {
            edited = olink;
        }

        if ( edited == null ) return;
        TWMNode node = (TWMNode)edited.getUserObject();

        String link = node.getAttribute("System.Link", "FileLink");
        if (link == null) return;

        if ( edited == null || node == null ) return;

		undoManager.execute(
				"editNode", edited, null, false );

        UpdateCheckDialog options = new UpdateCheckDialog();

        options.setTreeView(this);

		options.updateFromElement( edited );

    	int x = edited.getBounds().x;
    	int y = edited.getBounds().y;

        Point pt = toMapPointXY(x, y);
        options.setLocation(pt);

        options.setModal(true);
        options.setVisible(true);
    }

    /**
     * ノード書式設定ダイアログを表示する
     */
    public final void showNodeStyleDialog( TWMUIViewTreeElemIntf olink ) {
        if ( !interactive ) return;

        TWMUIViewTreeElemIntf edited = getSelectedElement();
        if ( olink != null ) {
            edited = olink;
        }

        if ( edited == null ) return;
        TWMNode node = (TWMNode)edited.getUserObject();

        if ( edited == null || node == null ) return;

        // The style dialog is created once with a localized title and then reused; each call
        // rebinds the view and the target.
        if ( this.nodeStyleDialog == null ) {
        	TWMUIMessageShell msp = AppEnvironment.getSettings().getAlphaStore()
        			.findShell("/Main/Desktop/MenuBar/Edit/NodeStyle/Dialogs/NodeStyleEditDialog");

        	this.nodeStyleDialog = new NodeStyleEditDialog();
        	this.nodeStyleDialog.setTitle(msp.localize("ノードの書式設定", "Title"));
        }

        nodeStyleDialog.setTreeView(this);
        nodeStyleDialog.setTargetView( edited );

        //複数選択時は選択要素をまとめて渡す
        SelectionModel s = mapController.selection;
        // With more than one selected element, the whole selection set goes to the dialog.
        // Otherwise multi-selection is cleared so an earlier set does not linger.
        if ( interactive
        		&& s != null && s.getSelectedCount() > 1 ) {

        	Set sel = s.getSelected();

        	if ( ! sel.isEmpty() ) {
    			nodeStyleDialog.setMultiSelection( sel );
        	}
        } else {
        	nodeStyleDialog.setMultiSelection( null );
        }

    	int x = edited.getBounds().x;
    	int y = edited.getBounds().y;

        Point pt = toMapPointXY( x, y );
        nodeStyleDialog.setLocation( pt );
        nodeStyleDialog.setResizable( false );

        nodeStyleDialog.setModal( true );
        nodeStyleDialog.setVisible( true );
    }

    /**
     * 機能：子要素を追加する<br>
     * @param olink 親要素
     */
    public final void addChildNode(
    		TWMUIViewTreeElemIntf olink ) {

        // The parent defaults to mainView. The data node is added first; then a TreeNodeView is
        // created for it and attached under the parent element, the tree is laid out, and only
        // then is the undo entry recorded for the new view.
        if ( !interactive ) return;

    	TWMUIViewTreeElemIntf edited =
    			mapController.mainView;

        if ( olink != null ) {
            edited = olink;
        }

   	 	// currentNode must be set, because its name is logged.
   	 	AppEnvironment.logDebug(
   	 			"/ 葉追加.("+ this.currentNode.getName() +")", 3 );

        if ( edited != null ) {
        	// The parent node must be a DataDirNode and the element a TreeViewElement, since both
        	// are cast.
        	TWMNode pnode = (TWMNode)edited.getUserObject();

        	if ( edited != null ) {
	        	StringNode childNode = new StringNode();
	        	childNode.setValue("");
	        	childNode.initialize();

	        	((DataDirNode)pnode).addChild(childNode);
	        	TreeNodeView childView = new TreeNodeView( childNode );

	        	//子ノード要素の追加
	        	((TreeViewElement)edited).addChildElement(childView);

	        	childView.setParentElem(edited);

	        	mapController.paintTree(null, true);

				undoManager.execute(
						"editNode", childView, null, true );

				setModified(true);
        	}

        	repaint();

       		AppEnvironment.logDebug( "/ 葉追加.("+ pnode.getName() +")", 3 );
        }
    }

    /**
     * 機能：選択ノード自体を指定方向へ移動する。<br>
     * @param direction 方向
     */
    public final void focusSelf( String direction ) {
    	// In NodeSelf mode, the selected node trades places with its left or right sibling through
    	// the undo manager; up and down have no effect in this mode.
    	moveFocus( direction, FocusMode.NodeSelf );
    }

    public final void focusNode( String direction ) {
    	// Focus mode moves only the highlight.
    	moveFocus( direction, FocusMode.Focus );
    }

	public final void panView(String direction) {
		// Each step shifts the scroll offset by 30 pixels; for example, RIGHT from offset (0,0)
		// gives (30,0). A mainView is required, and an unknown direction only repaints.
		stopMiniAnimation();

		TWMUIViewTreeElemIntf vnode = mapController.mainView;

		if ( vnode == null ) {
			AppEnvironment.logDebug(
					"vnode=NULL aborted.", 3);
			return;
		}

        switch (direction) {
            case "UP" : mapController.scrollOffset.y -= 30; break;
            case "DOWN" : mapController.scrollOffset.y += 30; break;
            case "LEFT" : mapController.scrollOffset.x -= 30; break;
            case "RIGHT" : mapController.scrollOffset.x += 30; break;
            default:
        }

    	mapController.refreshed=true;
        mapController.paintTree( null, true );
        repaint();
	}

	/**
	 * 機能：方向情報を水平レイアウトに合わせて補正する。<br>
	 * @param direction
	 * @return 補正した方向文字列
	 */
	private String mirrorDirection( String direction ) {
		// In the compact layout the axes are swapped: UP becomes LEFT, DOWN becomes RIGHT and the
		// reverse. Other layouts and unknown strings pass through unchanged.
		boolean h = mapController.getLayout().compact;

		if ( h ) {
    		switch (direction) {
    		case "UP" : direction = "LEFT"; break;
    		case "DOWN" : direction = "RIGHT"; break;
    		case "LEFT" : direction = "UP"; break;
    		case "RIGHT" : direction = "DOWN"; break;
    		default: break;
    		}
    	}

		return direction;
	}

	/**
	 * Selection mode changes the selection and then scrolls to it.
	 */
	public final void selectNode( String direction ) {
		moveFocus( direction, FocusMode.Selection );
	}

	private void moveFocus(
			String  direction,
			FocusMode mode
			) {
		// vnode is the focused element before the move. With the grid shown, it serves as the
		// anchor for correcting the offset.
		stopMiniAnimation();

		TWMUIViewTreeElemIntf offsetAnchor = null;

		TWMUIViewTreeElemIntf vnode = getFocusedElement();
		TWMUIViewTreeElemIntf selected;

		// Selection mode starts from the focused element and falls back to the Main root, which it
		// selects. Focus and NodeSelf start from the last highlighted element, then from the
		// focused one, and give up when both are null.
		switch ( mode ) {
			case Selection:
				selected = getFocusedElement();
				if ( selected == null ) {
					AppEnvironment.logDebug(
							"vnode=NULL. try to substitute with root node.", 3);

		            TWMUIElemMapIntf view =
		            		mapController.getBinding("Main");
		            TWMUIViewTreeElemIntf root = view.getElem();

					mapController.selection
						.select( root, true );

					mapController.mainView = root;
					selected = root;
				}

		    	mapController.refreshed=true;
		        mapController.paintTree( null, true );

		    	break;

			case NodeSelf:
			case Focus:
				selected = getSelectedElement();

		        if( selected == null ) {
		        	AppEnvironment.logDebug("Focus : lastfocused==null", 1);

	    			selected = getFocusedElement();
		        	if( selected == null ) {
		        		AppEnvironment.logDebug("Focus : selected==null", 1);
		        		return;
		        	}
		        } else {
		        	TWMNode s = (TWMNode)selected.getUserObject();

		        	AppEnvironment.logDebug(
		        			"Focus : lastfocused=["+ s.getName() +"]", 1);
		        }

		        break;

			default:
				return;
		}

        TWMUIViewTreeElemIntf parent = selected.getParentElem();
		mapController.getLayout();
		// The direction is mirrored once the starting element is known, so the branches below work
		// in tree terms: UP means the parent, DOWN the children, and LEFT and RIGHT the siblings.
		direction =
				mirrorDirection( direction );

		switch (direction) {
	    case "UP" :
	    	// UP at the root does nothing.
	    	if ( parent != null ) {
		    	switch ( mode ) {
		                case Selection:
		    	    	// Outside map mode, the current view follows the old focus's parent.
		    	    	// offsetAnchor records that element so the offset can be corrected around
		    	    	// it after the repaint below.
		    	    	if ( mapController.getLayout().showGrid && vnode != null ) {
			    			TWMUIViewTreeElemIntf nvnode = vnode.getParentElem();

		    		        mapController.setCurrentView(nvnode);
			    			offsetAnchor = nvnode;
		    	    	}

			            mapController.selection
					    	.select(parent, true);

					    mapController.mainView = parent;
					    break;

		                case NodeSelf:
		                	return;

		                case Focus:
		    	    		focusElem(parent);
		    	    		break;

			            default:
			            	break;
		    	}
	    	}

	        break;

	    case "DOWN" : {
	        // DOWN on a leaf does nothing.
	        if ( selected.isLeaf() ) {
	        	return;
	        }

	        TWMUIViewTreeElemIntf[] children =
	        		((TreeViewElement)selected).getVisibleChildArray( false, false, false, !selected.isBusy() );

			if ( children != null ) {
				int childcount = children.length;
				int offset = ((TreeViewElement)selected).getViewOffset();

				// 表示中の子ノードの中央を対象にする
		    	int maxview = Math.min( offset + mapController.getLayout().maxZoom, childcount );
		    	// The visible window of children runs from offset to min(offset + maxZoom, count),
		    	// and its middle child is chosen, the upper middle for even widths. For example,
		    	// offset 0, maxZoom 5 and 8 children give diff 5, adj 2, index 2; with 4 visible,
		    	// adj 2 drops to 1.
		    	int diff = maxview - offset;
		    	int adj = diff / 2;
		    	if ( adj != 0 && diff % 2 == 0) {
		    		--adj;
		    	}

				TWMUIViewTreeElemIntf target = children[ offset + adj ];

		    	// A writable element is expanded and the method returns, so the child target is
		    	// used only for read-only elements.
		    	if ( !selected.isReadOnly() ) {
			    	setElementExpanded(selected, true);
			        return;
			    }

			    if ( target != null ) {
		    		TWMNode pnode =
		    				(TWMNode)target.getUserObject();

		    		AppEnvironment.logDebug(
		    				"Target: "+ pnode.getName(), 1 );

	        		boolean within=
	        				target.isInside(
	        						currentNode.getViewElement(), this.mapController.getLayout() );

	        		// A target outside the root's view element area ends the move.
	        		if ( !within ) {
	        			return;
	        		}

					switch ( mode ) {
				        case Selection:
					        if ( mapController.getLayout().showGrid ) {
					        	mapController.setCurrentView(vnode);
					        	offsetAnchor = vnode;
					        }

					        mapController.selection
					        	.select(target, true);

					        mapController.mainView = target;
					        break;

				        case NodeSelf:
				        	return;

				        case Focus:
				    		focusElem(target);
				    		break;

				        default:
				        	break;
		    		}

			        break;
		        }

		        AppEnvironment.logDebug(
		        		"ERROR: target node is null! mode=" + mode, 1 );
		        break;
			}

			// Reached when the visible child array is null. Focus mode then keeps the highlight on
			// the element itself.
			TWMNode cnode = (TWMNode)selected.getUserObject();
			AppEnvironment.logDebug(
					"NO CHILD. current=" + cnode.getName() + " anim/cursor:" + animating, 1 );

			if ( mode == FocusMode.Focus ) {
				focusElem(selected);
			}

	        break;
	    }

	    case "RIGHT" : {
	    	// RIGHT stops at the logically last sibling.
	    	if ( TreeViewController.isLastSibling(selected) ) {
	    		AppEnvironment.logDebug("Logical Right Terminal", 1 );
	    		return;
	    	}

	        TWMUIViewTreeElemIntf[] siblings;
	        boolean flg = false;

	        if (parent != null) {
	        	siblings =
	        			((TreeViewElement)parent).getVisibleChildArray(
	        					false, false, false, !parent.isBusy());
	        } else {
	        	// The root has no parent, so its sibling list holds only itself and no next
	        	// sibling is found.
	        	siblings = new TWMUIViewTreeElemIntf[1];
	        	siblings[0] = selected;
	        }

	        selected.updateSiblings();
	        TWMUIViewTreeElemIntf nextSibling = null;

			if ( siblings == null )	return;

			// nextSibling ends up as the sibling right after the selected one, or stays null when the
			// selected one is last or missing from the list.
			for ( TWMUIViewTreeElemIntf sib : siblings ) {
	            if ( flg ) {
	            	nextSibling = sib;
	            	break;
	            }

	            if ( sib.equals(selected) ) {
	            	flg = true;
	            }
			}

			// When a next sibling exists and the selected one sits at the scroll bottom, the
			// parent's visible window is moved by setting its view offset to maxZoom.
			if ( nextSibling != null
					&& !TreeViewController.isLastSibling(selected) ) {

				AppEnvironment.logDebug(
						"Not Logical Right Terminal", 1 );

				if ( mapController.isAtScrollBottom(selected) ) {
					AppEnvironment.logDebug(
							"Shiftable Right Visual Terminal", 1 );

					TreeViewElement p =
							(TreeViewElement)selected.getParentElem();
					if ( p != null ) {
						p.setViewOffset( mapController.getLayout().maxZoom );

						if ( mode != FocusMode.Selection ) {
			                getFocusedElement();
			            }
					}
				} else {
			        AppEnvironment.logDebug(
			        		"Not Shiftable Right Visual Terminal", 1 );
			    }
			}

		    if ( nextSibling != null ) {
				switch ( mode ) {
	    	    	case Selection:
	    		        if ( mapController.getLayout().showGrid && vnode != null ) {
	    	    			TWMUIViewTreeElemIntf nvnode = vnode.getParentElem();

	    		        	mapController.setCurrentView(nvnode);
	    	    			offsetAnchor = nvnode;
	    		        }

	    		        mapController.selection
				    		.select(nextSibling, true);

			        	mapController.mainView = nextSibling;
	        	        break;

	    	        case NodeSelf:
	        	    	UndoManager2 mgr = this.undoManager;

		    			// NodeSelf swaps places through the undo manager's moveNode command. The
		    			// sibling's part type is Body only for the duration of that call and is
		    			// then reset to null.
		    			nextSibling.setPartType(TWMUIPartType.Body);
		    			mgr.execute("moveNode", nextSibling, selected, false);
		    			nextSibling.setPartType(null);

	    	        	break;

	    	        case Focus:
	    	    		focusElem(nextSibling);
	    	    		break;

	    	    	default:
	    	    		break;
	    		}
	        }

	    	break;
	    }

	    case "LEFT" : {
	    	// LEFT mirrors RIGHT: it stops at the first sibling and, at the scroll top, calls
	    	// decrementOffset on the parent's window.
	    	if ( TreeViewController.isFirstSibling(selected) ) {
	    		AppEnvironment.logDebug("Logical Left Terminal", 1 );
	    		return;
	    	}

	        TWMUIViewTreeElemIntf[] siblings2;

	        if (selected.getParentElem() != null) {
	        	siblings2 =
	        			((TreeViewElement)selected.getParentElem())
	        				.getVisibleChildArray(false, false, false, !parent.isBusy());

	        } else {
	        	siblings2 = new TWMUIViewTreeElemIntf[1];
	        	siblings2[0] = selected;
	        }

	    	selected.updateSiblings();
	        TWMUIViewTreeElemIntf previousSibling = null;

			if ( siblings2 == null ) return;

	        TWMUIViewTreeElemIntf prev = null;

			// previousSibling ends up as the sibling just before the selected one. It is null when the
			// selected one is first.
			for ( TWMUIViewTreeElemIntf sib : siblings2 ) {
		        if ( sib.equals(selected) ) {
	            	previousSibling = prev;
	            	break;
		        }

		        prev = sib;
		    }

		    if ( previousSibling != null
		    		&& !TreeViewController.isFirstSibling(selected) ) {

	            AppEnvironment.logDebug(
	            		"Not Logical Left Terminal", 1 );

		    	if ( mapController.isAtScrollTop(selected) ) {
	                AppEnvironment.logDebug(
	                		"Shiftable to Left!!", 1 );

	            	TreeViewElement p =
	            			(TreeViewElement)selected.getParentElem();

	            	if ( p != null ) {
	            		p.decrementOffset();

	            		if ( mode != FocusMode.Selection ) {
			                getFocusedElement();
			            }
	            	}
		    	} else {
		            AppEnvironment.logDebug(
		            		"Not Shiftable Left Visual Terminal", 1 );
		    	}

		    	previousSibling.getUserObject();
		    }

		    if ( previousSibling != null ) {
		    	switch ( mode ) {
		            case Selection:
		            	if ( mapController.getLayout().showGrid && vnode != null ) {
			    			TWMUIViewTreeElemIntf nvnode = vnode.getParentElem();

		        			mapController.setCurrentView(nvnode);
			    			offsetAnchor = nvnode;
		        		}

		        		mapController
		        			.selection.select(previousSibling, true);
				        mapController.mainView = previousSibling;
	        	        break;

		        	case NodeSelf:
		        		UndoManager2 mgr = this.undoManager;

				    	previousSibling.setPartType(TWMUIPartType.Body);
				    	mgr.execute("moveNode", previousSibling, selected, false);
				    	previousSibling.setPartType(null);
	        	        break;

		        	case Focus:
		    			focusElem(previousSibling);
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

        // Only Selection mode scrolls afterwards. Without the grid, the starting element becomes
        // currentView and centering runs. With the grid, the offset is corrected around
        // offsetAnchor, then the focused element auto-scrolls toward the viewport center if it
        // lies outside the viewport by a margin of 20 pixels scaled by DPI, such as 30 at scale
        // 1.5.
        if ( mode == FocusMode.Selection ) {
            if ( !this.mapController.getLayout().showGrid ) {
            	paintMap(null);

    	        mapController.setCurrentView(selected);
    	        centerOnElement( null, false );

            } else {
            	paintMap(null);
            	repaint();

            	mapController.refreshed=true;
	            mapController.paintTree( null, true );

            	if ( offsetAnchor != null ) {
            		adjustOffset(offsetAnchor, true);

            	} else {
            		AppEnvironment.logDebug(
            				"Adjusting node location was abandoned. ", 1);
            	}

            	repaint();

            	//マージンを含めた範囲で対象が表示領域に入っているか判断する
            	TWMUIViewTreeElemIntf obj = getFocusedElement();
            	int margin = (int)(20.0f * AppEnvironment.getDpiScale());

            	if ( isOutsideViewport(obj, margin) ) {
            		Rectangle bnd = TreeViewController.boundsOf(obj);

		        	if ( bnd != null ) {
			        	Point objc =
			        			new Point(bnd.x + (bnd.width / 2), bnd.y + (bnd.height / 2));

			        	// getViewportCenter is non-null here, because isOutsideViewport returned
			        	// true, which requires a scroll pane. The element center is shifted by the
			        	// scroll offset into view coordinates before the scroll starts.
			        	Point vpc = getViewportCenter();
			        	objc.translate(mapController.scrollOffset.x, mapController.scrollOffset.y);

			        	autoScroll.start(vpc.x, vpc.y, objc.x, objc.y, 2, 1.0f);
		        	}
            	}
            }

        	repaint();
            // Listeners and a pinned detail window follow the new mainView.
            notifySelection(mapController.mainView);
        }
	}

	/**
	 * 要素がビューポートの範囲外にあるか確認する
	 * @param obj
	 * @param margin
	 * @return 範囲外ならtrue
	 */
	private boolean isOutsideViewport(TWMUIViewTreeElemIntf obj, int margin) {
		// Lays the tree out first so the bounds are current. Compact layouts center the rectangle
		// vertically on the minimum height and widen it by 20%; others center it horizontally on
		// the minimum width and make it 20% taller. It is then moved by the scroll offset and
		// inflated by margin.
		if ( scrollPane == null ) return false;
		if ( obj == null ) return false;

		JViewport vp = scrollPane.getViewport();

		if ( obj != null ) {
			Graphics g = getGraphics();

			if ( g != null ) {
		        mapController.refreshed = true;
		        mapController.paintTree( g, true );
		        g.dispose();
			}

	        Rectangle vpRect = vp.getBounds();
	        Rectangle objRect = TreeViewController.boundsOf(obj);
	        Dimension dim = obj.getMinimumSize();

			boolean h = mapController.getLayout().compact;

	        if ( h ) {
	        	objRect.y -= dim.height / 2;
	        	objRect.height = dim.height;
	        	objRect.width = (int)( objRect.width * 1.2f );

	        } else {
	        	objRect.x -= dim.width / 2;
	        	objRect.width = dim.width;
	        	objRect.height = (int)( objRect.height * 1.2f );
	        }

	        objRect.translate(mapController.scrollOffset.x, mapController.scrollOffset.y);
			AppIconProvider.inflateRectangle(objRect, margin);

	        AppEnvironment.logDebug(
	        		"vp:(" + vpRect.x + "," + vpRect.y + "," +
			        		vpRect.width + "," + vpRect.height + "), "
			        + "node:(" + objRect.x + "," + objRect.y + ","+
			        		objRect.width + "," + objRect.height + ")", 1);

	        // True when the padded rectangle is not wholly inside the viewport bounds.
	        if ( ! vpRect.contains(objRect) ) {
	        	return true;
	        }
		}

		return false;
	}

	public final boolean isNavigationEnabled() {
		return navigationEnabled;
	}

	public final void setNavigationEnabled( boolean en ) {
		this.navigationEnabled = en;
	}

	private Point getViewportCenter() {
		// Not the geometric center: compact layouts use 67% of the half width and others 47% of
		// the half height. An 800x600 viewport gives (268,300) in the compact layout and (400,141)
		// otherwise. Returns null without a scroll pane.
		if ( scrollPane == null ) return null;
		boolean h = mapController.getLayout().compact;

		JViewport vport = scrollPane.getViewport();
		Dimension vdim = vport.getSize();

		Point center = new Point( vdim.width / 2, vdim.height / 2 );
		int x = center.x;
		int y = center.y;

		if ( h) {
			x = (int)(center.x * 0.67f);
		} else {
			y = (int)(center.y * 0.47f);
		}

		center = new Point( x, y );
		return center;
	}

	public final void recenter() {
		// Centers on the focused element, or on the root when nothing is focused.
		centerOnElement( (TWMUIViewTreeElemIntf)null, false );
	}

	public final void centerOnElement(
			TWMUIViewTreeElemIntf obj, boolean toScrollOrigin) {
		// A Graphics is taken only when a scroll pane exists, and it is disposed after the layout
		// pass.
		Graphics g = ( scrollPane != null ) ? getGraphics() : null;
		TWMUIViewTreeElemIntf focused;

		if ( obj == null ) {
			focused = getFocusedElement();
		} else {
			focused = obj;
		}

		/* フォーカスオブジェクトが無いときはルートに設定しておく*/
		if ( focused == null ) {
			// With nothing focused, the Main root is selected and used instead.
			TWMUIViewTreeElemIntf root =
					mapController.getView("Main");

			TWMNode w = (TWMNode)root.getUserObject();

			AppEnvironment.logDebug(
					"selected node is null. choose root node for substitution. ["
							+ w.getName() +"]", 1);
			focused = root;
			selectAndCenter(root);
		}

		if ( scrollPane != null ) {
			JViewport vport = scrollPane.getViewport();
			Dimension vdim = vport.getSize();

			if ( g != null ) {
		        mapController.refreshed = true;
		        mapController.paintTree( g, true );
		        g.dispose();
			}

			// A grid layout without toScrollOrigin keeps the current scroll. A displayed element
			// is corrected with adjustOffset; otherwise the root's top center is placed under the
			// stored mouse point. Every other case sets the offset from scratch in the branch
			// below.
			if ( ! toScrollOrigin
					&& mapController.getLayout().showGrid ) {

		        boolean focusObjMode =
		        		focused != null && focused.isDisplayed();

			    if ( focusObjMode ) {
			        adjustOffset(focused, false);

			    } else {
		    	    Point mp = mapController.getMousePoint();

		    	    if ( mp != null ) {
		    			TWMUIElemMapIntf mainLayout = getView("Main");
		    			TWMUIViewTreeElemIntf mainElem = null;
			    	    Dimension bnd = null;

		   		    	if ( mainLayout != null ) {
		   		    		mainElem = mainLayout.getElem();
		   		    	}

			    		if ( mainElem != null ) {
			    			bnd = mainElem.getMinimumSize();
			    		}

			    		Rectangle ls = mainElem.getBounds();

			    		if ( bnd != null ) {
			    			Point targetCenter =
			    					new Point( ls.x + (ls.width / 2), ls.y + (bnd.height / 2) );
			    	    	mp = mapController.getMousePoint();

				    		if ( mp != null ) {
				    	        // Example: mouse (400,300) and a root at x 100, y 0, width 200 and
				    	        // minimum height 40 give target (200,20) and offset (200,280).
				    	        int tx = mp.x - targetCenter.x;
				    	        int ty = mp.y - targetCenter.y;

				    		    mapController.scrollOffset.x = tx;
				    		    mapController.scrollOffset.y = ty;

				    		    AppEnvironment.logDebug(
				    		    		" *****focusObjMode. tr(x,y)=(" +
				    		    		mapController.scrollOffset.x +
				    		    		"," + mapController.scrollOffset.y +
				    		    		") vp(w,h)="+ vdim.getWidth() +
				    		    		"," +vdim.getHeight(), 1);
				    		}
			    		}
		    	    }
			    }

			    AppEnvironment.logDebug( "ObjCentering=false", 1);
			} else {
				AppEnvironment.logDebug( "ObjCentering=true", 3);

				TWMUIViewTreeElemIntf self = focused;

				if ( self != null ) {
					AppEnvironment.logDebug( "", 1 );
					Rectangle selfb =
							TreeViewController.boundsOf(self);

			        StyleManager l = mapController.getLayout();
			        boolean h = l.compact;

			        Point selfPos =
			    			new Point(
			    					selfb.x + (selfb.width / 2),
			    					selfb.y + (selfb.height / 2) );

					Point midPos =
		        			new Point( vdim.width / 2, vdim.height / 2 );

		    	    // The element center goes to the viewport middle, except along the layout
		    	    // direction: compact layouts put its left edge at 55% of the half width,
		    	    // others put its top at 42% of the half height. With an 800x600 viewport and
		    	    // bounds (100,50,80,20), the center gives (260,240); compact changes x to
		    	    // 220-100=120, otherwise y becomes 126-50=76.
		    	    int tx = midPos.x - selfPos.x;
				    int ty = midPos.y - selfPos.y;

				    if ( h ) {
				    	tx = (int)( midPos.x * 0.55f ) - selfb.x ;
				    } else {
						ty = (int)( midPos.y * 0.42f ) - selfb.y;
				    }

				    mapController.scrollOffset.x = tx;
				    mapController.scrollOffset.y = ty;

				    AppEnvironment.logDebug(
				    		" *****focusObjMode. tr(x,y)=("+
				    		mapController.scrollOffset.x +","
				    		+ mapController.scrollOffset.y +") vp(w,h)="+
				    		vdim.getWidth() +","
				    		+ vdim.getHeight(), 1 );
				    return;
				}
			}
        }
	}

	/**
	 * 機能：要素がビューポートの範囲内か判定する
	 */
	public final boolean isVisibleInViewport(
			TWMUIViewTreeElemIntf e, int margin) {
		// Shrinks the visible rectangle by margin on every side, moves it into map coordinates by
		// subtracting the scroll offset, and reports any overlap with the element. For example,
		// visible (0,0,800,600), margin 50 and offset (-100,20) give (150,30,700,500) in map
		// coordinates.
		if ( e == null ) return false;

		if ( scrollPane != null ) {
			JViewport vport = scrollPane.getViewport();

			paintMap( null );
			Rectangle bnd =
					vport.getVisibleRect().getBounds();

			bnd = new Rectangle(
					bnd.x + margin, bnd.y + margin,
					bnd.width - margin * 2,
					bnd.height - margin * 2);

			bnd.translate(
					-mapController.scrollOffset.x,
					-mapController.scrollOffset.y );

			Rectangle elemBounds =
					TreeViewController.boundsOf(e);

			return bnd.intersects(elemBounds);
		} else {
			return false;
		}
	}

	/**
	 * Compares vertical positions only. The upper edge is hit when the visible top, in map
	 * coordinates, is greater than objRect.y minus margin; the lower edge when the visible bottom
	 * is less than objRect.y plus margin. Returns false without a scroll pane or element.
	 */
	private boolean isNearViewportEdge(
			TWMUIViewTreeElemIntf obj, int margin, boolean isUpperEdge) {
		//マージンを空けた範囲で「範囲外かどうか」を判断する
		if ( scrollPane != null ) {
			JViewport vport = scrollPane.getViewport();

			paintMap( null );

			if ( obj != null ) {
				AppEnvironment.logDebug( "", 1 );

				Rectangle vrect =
						vport.getVisibleRect().getBounds();

				//マップ原点からの座標に調整する
				vrect.translate(
						-mapController.scrollOffset.x,
						-mapController.scrollOffset.y );

				Rectangle objRect =
						TreeViewController.boundsOf(obj);

				int y2 = vrect.y + vrect.height;

			    AppEnvironment.logDebug(
			    		"vrect.y2=" + y2 +
			    			", rect.y=" + objRect.y, 1);

			    if ( isUpperEdge ) {
			    	if ( ( vrect.y ) > ( objRect.y - margin ) ) {
						return true;
					} else {
						return false;
					}

				} else {
					if ( ( y2 ) < ( objRect.y + margin ) ) {
						return true;
					} else {
						return false;
					}
				}
			}
		}

		return false;
	}

    /**
     * Synchronized. Seeds the bounds history with the element's scaled size, lets zoomToFit step
     * the zoom, then places the element from scratch with centerOnElement.
     */
    public final synchronized void setZoomRect(
    		Rectangle vp, TWMUIViewTreeElemIntf obj ) {
    	ObjectStack limit = new ObjectStack();

        BoundsHolder initial = new BoundsHolder();
        initial.bounds = getScaledBounds(obj);
        limit.push(initial);

        zoomToFit( vp, limit, obj );

        centerOnElement(obj, true);
    }

    /**
     * 要素が指定領域に収まるまで拡大・縮小を繰り返す。
     *
     * @param vp 収める領域
     * @param limit 試行した外接矩形の履歴
     * @param obj 対象要素
     * @return 終了条件を満たしたときtrue
     */
    private boolean zoomToFit(
    		Rectangle vp, ObjectStack limit, TWMUIViewTreeElemIntf obj ) {
    	// Each pass pops the last measured bounds. If they fit in vp, it zooms in and measures
    	// again, stopping with one zoom out as soon as the larger size overflows. If they do not
    	// fit, it zooms out and stops once the result fits. A zoom percentage below 10 or at 200
    	// and above ends the loop with true.
    	BoundsHolder prevState;

        while( ( prevState = (BoundsHolder)limit.pop() ) != null
        			&& prevState.bounds != null ) {

        	int percent = this.mapController.getZoomPercent();

        	AppEnvironment.logDebug( "ZoomFit:"+ percent, 1 );
        	if ( percent < 10 || percent >= 200 ) {
        		return true;
        	}

            if ( vp.contains( prevState.bounds ) ) {
            	//収まるときは拡大する
            	zoomIn();

            	Rectangle nrect;
            	nrect = getScaledBounds(obj);

            	BoundsHolder target = new BoundsHolder();
            	target.bounds = nrect;
            	limit.push(target);

                if ( vp.contains( nrect ) ) {
                	AppEnvironment.logDebug(
                			"拡大して収まった。"+ this.mapController.getZoomPercent(), 1 );

                	continue;

                } else {
                	//はみ出したら縮小して終了する
                	AppEnvironment.logDebug(
                			"拡大してはみでた。"+ this.mapController.getZoomPercent(), 1 );

            		zoomOut();

            		return true;
                }

            } else {
            	//はみ出しているときは縮小する
            	zoomOut();

            	Rectangle nrect;
            	nrect = getScaledBounds(obj);

            	BoundsHolder target = new BoundsHolder();
            	target.bounds = nrect;
            	limit.push(target);

                if ( vp.contains( nrect ) ) {
                	AppEnvironment.logDebug(
                			"縮小して収まった。"+ this.mapController.getZoomPercent(), 1 );

                	return true;

                } else {
                	AppEnvironment.logDebug(
                			"縮小したけど収まってない。"+ this.mapController.getZoomPercent(), 1 );
                }
            }
        }

        return false;
    }

    /**
     * 対象要素の表示サイズにレイアウト方向の余白を加えた矩形を取得する。
     *
     * @param obj 対象要素
     * @return 原点を左上とした矩形
     */
    public final Rectangle getScaledBounds( TWMUIViewTreeElemIntf obj ) {
        // Only the size matters; the rectangle sits at (0,0). Compact layouts add 20% width and
        // others 10% height, so 200x40 becomes 240x40 or 200x44.
        StyleManager l = mapController.getLayout();
	    Rectangle rect = new Rectangle();

	    Dimension dim = obj.getMinimumSize();

	    int w = dim.width;
		int h = dim.height;

	    rect = new Rectangle( w, h );

	    if ( l.compact ) {
	    	rect.width = (int)( rect.width * 1.2 );
	    } else {
	    	rect.height = (int)( rect.height * 1.1 );
	    }

	    AppEnvironment.logDebug(
	    		"LBX="+ rect.width +","+ rect.height, 1 );
	    return rect;
    }

    /**
     * 機能：対象要素の外接領域にスクロールオフセットを適用した矩形を取得する
     *
     * @param obj
     * @return 位置補正した矩形
     */
    public final Rectangle getOffsetBounds( TWMUIViewTreeElemIntf obj ) {
		// Position comes from boundsOf and size from the minimum size, shifted by the negated
		// scroll offset.
		Dimension dim = obj.getMinimumSize();
    	Rectangle rect =
        		TreeViewController.boundsOf(obj);

        rect =
        		new Rectangle( rect.x, rect.y, dim.width, dim.height );

	    rect.translate( -mapController.scrollOffset.x, -mapController.scrollOffset.y );
	    return rect;
    }

    @Override
    public final boolean scrollIntoView(
    		TWMUIViewTreeElemIntf nextSelected ) {
		// Returns true when the offset was changed, or when the element is in view and no previous
		// currentView exists. Returns false when nothing needed adjusting or no scroll pane or
		// element is available.
		if ( scrollPane != null ) {
			JViewport vport = scrollPane.getViewport();

			paintMap( null );

			if ( nextSelected != null ) {
				AppEnvironment.logDebug( "", 1 );

				Dimension vdim = vport.getSize();
				Rectangle nodeRect =
	    				TreeViewController.boundsOf(nextSelected);

	    		//目的ノードが画面内にあるか
	    		boolean withinView =
	    				this.isVisibleInViewport(nextSelected, 50);

		    	// The element is outside the viewport with a 50 pixel margin. If the previous
		    	// currentView is still visible, the offset follows the element's displacement;
		    	// otherwise the element is centered horizontally, and vertically only when it is
		    	// within 100 pixels of the top or bottom edge.
		    	if ( !withinView ) {
		    		Point lastPos =
		    				this.mapController.getSelectedCenter();

		    		TWMUIViewTreeElemIntf lastSaved =
		    				this.mapController.currentView;

		    		if ( lastSaved == null ) return false;

                    TWMNode lsNode = (TWMNode)lastSaved.getUserObject();

                    AppEnvironment.logDebug(
                    		"lsNode="+ lsNode.getName(), 1 );

                    if ( lastPos != null && this.isVisibleInViewport(lastSaved, 50) ) {
                    	//前と同じ位置に置く
                    	AppEnvironment.logDebug(
                    			"lpp(x,y)=(" + lastPos.x +"," + lastPos.y + ")" ,1);
                    	AppEnvironment.logDebug(
                    			"adjust new node location to lsNode existed." +
                    					"=" + lsNode.getName() , 1);

        	    		this.adjustOffset( nextSelected, false );

                    } else {
                    	AppEnvironment.logDebug(
                    			"lpp is NULL" ,1);

        	    		Point objc =
        	    				new Point( nodeRect.x + (nodeRect.width / 2), nodeRect.y + (nodeRect.height / 2) );

        	            Point vpc =
        	            		new Point( vdim.width / 2, vdim.height / 2 );

        	    	    int tx = vpc.x - objc.x;
        			    int ty = vpc.y - objc.y;

        			    mapController.scrollOffset.x = tx;

        			    final int SCROLLVIEW_MARGIN = 100;

        			    if ( this.isNearViewportEdge( nextSelected, SCROLLVIEW_MARGIN, false ) ) {
        			    	AppEnvironment.logDebug(
        			    			"new node is UnderOutsideOfVisibleArea." ,1);

        			    	mapController.scrollOffset.y = ty;
        			    } else if (this.isNearViewportEdge( nextSelected, SCROLLVIEW_MARGIN, true ) ) {
        			    	AppEnvironment.logDebug(
        			    			"new node is UpperOutsideOfVisibleArea." ,1);

        			    	mapController.scrollOffset.y = ty;
        			    }
                    }

                    paintMap( null );

                    AppEnvironment
                    	.logDebug(
                    			" ************************fixed. focusObjMode."+ " tr(x,y)=(" +
                    			mapController.scrollOffset.x +
                    			"," + mapController.scrollOffset.y +
                    			")", 1);

                    return true;
	    		}

                Point lastPos =
	    				this.mapController.getSelectedCenter();

	    		TWMUIViewTreeElemIntf lastSaved = this.mapController.currentView;

	    		if ( lastSaved == null ) return true;

                TWMNode lsNode = (TWMNode)lastSaved.getUserObject();

                AppEnvironment.logDebug(
                		"lsNode="+ lsNode.getName(), 1 );

                Rectangle nextBounds =
                		nextSelected.getBounds();

                Rectangle lastBounds =
                		lastSaved.getBounds();

                AppEnvironment.logDebug(
                		"target.y=" + nextBounds.y +
                			", savednode.y=" + lastBounds.y, 1);

                // The element is already visible. The offset is corrected only when the previous
                // currentView still intersects the viewport and the new element lies above it.
                if ( lastPos != null
                		&& this.isVisibleInViewport(lastSaved, 0)
                			&& nextBounds.y < lastBounds.y ) {

                    AppEnvironment
                    	.logDebug(
                    			"lpp(x,y)=(" + lastPos.x +
                    			"," + lastPos.y + ")" , 1 );

                    AppEnvironment
                    	.logDebug(
                    			"adjust new node location to lsNode existed.=" +
                    				lsNode.getName(), 1);

    	    		this.adjustOffset( nextSelected, false );
    	    		return true;
                }

                AppEnvironment
                	.logDebug(
                			" ****** no need to adjust node to mid of view ", 1 );

                return false;
			} else {
				AppEnvironment
					.logDebug(
							" ****** target node is NULL.", 1 );
				return false;
			}
		} else {
			AppEnvironment
				.logDebug(
						" ****** scroll panel which have viewport to be passed is NULL", 1 );
			return false;
		}
    }

    /**
     * 機能：保存済みの要素を基準にオフセットを補正する。<br>
     */
	public final void resetOffset() {
        adjustOffset(null, false);
	}

	/**
	 * ノードを直接選択したときオフセットを補正する。
	 * @param selected
	 */
	public final void alignOffsetRoot(
			TWMUIViewTreeElemIntf selected ) {
        adjustOffset(selected, false);

	}

	/**
	 * ノードの位置変化に合わせてスクロールオフセットを補正する。<br>
	 *
	 * @param nextSelected 基準にするノード。nullのときは保存済みの要素
	 * @param lazy true のときはレイアウト方向の補正を行わない
	 */
	private void adjustOffset(
			TWMUIViewTreeElemIntf nextSelected, boolean lazy) {
		// Keeps the base element at its previous screen position after a relayout. The shift is
		// its new center minus selectedCenter, less any scroll change since savedOffset was last
		// stored; savedOffset then takes the current offset. With lazy set, the axis along the
		// layout is not corrected: x in compact layouts, y otherwise.
		if ( scrollPane == null ) return;

		TWMUIViewTreeElemIntf lsobj = nextSelected;
		if ( lsobj == null ) {
			lsobj = mapController.currentView;
		}
		if ( lsobj == null ) return;

        TWMNode lsNode = (TWMNode) lsobj.getUserObject();

        AppEnvironment.logDebug(
        		"## Adjusting Location: Base: savedNodeForPrevLoc="+ lsNode.getName(), 1 );

        AppEnvironment.logDebug(
        		"## Adjusting Location: Target: nodeToBeAdjusted="+ lsNode.getName(), 1 );

        paintMap(null);

        AppEnvironment
    		.logDebug(
    				"Node:" + lsNode.getName(), 1);

        Rectangle rect =
        		TreeViewController.boundsOf(lsobj);

        Point center = TreeViewController.centerOf(rect);

		// Non-compact example: center (300,200) and selectedCenter (250,200) give (50,0);
		// savedOffset (10,0) with scrollOffset (0,0) gives obx 10, so x moves by 40 to -40 and y
		// stays.
		int tx = center.x - mapController.selectedCenter.x;
		int ty = center.y - mapController.selectedCenter.y;

		int obx = mapController.savedOffset.x - mapController.scrollOffset.x;
		int oby = mapController.savedOffset.y - mapController.scrollOffset.y;

		mapController.savedOffset.x =
				mapController.scrollOffset.x;
		mapController.savedOffset.y =
				mapController.scrollOffset.y;

		boolean h = mapController.getLayout().compact;

		if ( h ) {
	        if ( lazy == false ) {
	        	mapController.scrollOffset.x -= ( tx - obx );
	        }
			mapController.scrollOffset.y -= ( ty - oby );

		} else {
	        if ( lazy == false ) {
	        	mapController.scrollOffset.y -= ( ty - oby );
	        }
			mapController.scrollOffset.x -= ( tx - obx );
		}

		AppEnvironment.
			logDebug(
					"d-offset:("+ tx +","+ ty +"), horizontal="+ h, 1 );
	}

	/**
	 * 機能：要素の位置変化分だけスクロールオフセットを戻す。<br>
	 * @param obj
	 */
	private void alignOffset( TWMUIViewTreeElemIntf obj ) {
        // Unlike adjustOffset, it ignores savedOffset and does no layout first. It subtracts the
        // element's full center displacement from the offset on both axes, then lays the tree out
        // with a fresh Graphics.
        AppEnvironment
			.logDebug(
					"", 1 );

        if ( scrollPane == null ) return;

		TWMUIViewTreeElemIntf lsobj = obj;
		if ( lsobj == null ) {
			lsobj = mapController.currentView;
		}
		if ( lsobj == null ) return;

        AppEnvironment
			.logDebug(
					"", 1 );

        Rectangle rect =
        		TreeViewController.boundsOf(lsobj);

        Point center = TreeViewController.centerOf(rect);
	    int tx = center.x - mapController.selectedCenter.x;
	    int ty = center.y - mapController.selectedCenter.y;

	    mapController.scrollOffset.x -= tx;
	    mapController.scrollOffset.y -= ty;

        AppEnvironment
			.logDebug(
					"d-offset:("+ tx +","+ ty +")", 1 );

        Graphics g = getGraphics();
        mapController.refreshed = true;

        if ( g != null ) {
        	mapController.paintTree( g, true );
        	g.dispose();
        }
	}

	/**
	 * 表示位置を原点に戻し、仮想マップを読み込み直す。
	 */
	public final void resetScrollAndVirtualMaps() {
		// The viewport and scroll offset return to the origin, then the virtual maps under
		// currentNode are refreshed and imported again. Does nothing without a scroll pane.
		if ( scrollPane != null ) {
			JViewport vport = scrollPane.getViewport();
			vport.setViewPosition( new Point(0,0) );

			mapController.scrollOffset.x = 0;
			mapController.scrollOffset.y = 0;

			importHandler.refreshVirtualMaps( currentNode );
			importHandler.updateMapPath();
			importHandler.importVirtualMaps( currentNode );
		}
	}

	@Override
	public final TreeViewController getMapController() {
		return this.mapController;
	}

	public final boolean isViewChanged() {
		return viewChanged;
	}

	@Override
	public final void setModified(boolean modified) {
		// Every call, even one setting false, registers this view with viewListener.
		this.viewChanged = modified;

		if ( viewListener != null ) {
			viewListener.addComponent(this);
		}
	}

	@Override
	public void repaint() {
		// Overrides JPanel.repaint so that repaints go through internalFrame; while no frame is
		// set, nothing is repainted.
		if ( internalFrame != null ) {
			internalFrame.repaint();
		}
	}

	public final void setVisibleBounds(Rectangle bnd) {
		this.visibleBounds = bnd;
	}

	/**
	 * 表示領域を取得する。未設定のときはビューポートの可視領域
	 */
	@Override
	public final Rectangle getVisibleBounds() {
		if ( visibleBounds == null ) {
			if ( scrollPane != null ) {
				JViewport vport = scrollPane.getViewport();
				Rectangle visible = vport.getVisibleRect();

				return visible.getBounds();
			} else {
				return null;
			}

		}

		return visibleBounds;
	}

	public final void notifySelection(TWMUIViewTreeElemIntf obj) {
    	// A pinned detail window switches to the given element.
    	notifyViewChanged();

        if ( this.detailView != null
        		&& this.detailView.isKeepVisible() ) {
        	showDetailView(obj);
        }
	}

	public final void moveNodeToPoint(Point p, TWMUIViewTreeElemIntf edited) {
		// Hit-tests the Main view at p with T_HITR_SIZE as tolerance. Hitting nothing, a reference
		// link or the comment toggle icon cancels the move; otherwise moveNode runs with the hit
		// element as the destination set and the dragged element as the source set.
		if ( p == null || edited == null ) return;

		LinkedHashSet<TWMUIViewTreeElemIntf> chosen = new LinkedHashSet<>();
        chosen.add(edited);

        Point dst = p;
        AppEnvironment.logDebug(
        		"ドラッグ先検出 at ("+ dst.x +","+ dst.y +")", 1 );

        ViewTreeElemHolder resultWrapper =
        		mapController.hitTestWith(
        				"Main", dst, true, this.T_HITR_SIZE);

        TWMUIViewTreeElemIntf target = resultWrapper.element;

        if ( target != null
        		&& target.getPartType() != TWMUIPartType.RefLink
        			&& target.getPartType() != TWMUIPartType.CommentShowHideIcon ) {
            TWMNode tnode = (TWMNode)target.getUserObject();

            Rectangle bnd = target.getBounds();

            AppEnvironment.logDebug(
            		"ドラッグ先["+ tnode.getName() +"] ("+bnd.x+","+bnd.y+","+ bnd.width+","+ bnd.height+") "+ target.getPartType(), 1);

            LinkedHashSet<TWMUIViewTreeElemIntf> dsts = new LinkedHashSet<>();
            dsts.add(target);

        	String cmd = "moveNode";
        	this.undoManager.execute(cmd, dsts, chosen, false, null, false);

        	dsts.clear();

        }

	}

    @Override
    public final void setActionEnabled(String cmd, boolean enabled ) {
        // Only "paste" is handled; other commands are ignored.
        switch ( cmd ) {
            case "paste":
                if ( pasteAction != null )
                    pasteAction.setEnabled(enabled);
                break;

            default:
        }
    }

	@Override
	public final void repaintMap() {
	    paintMap( null );
	}

	public final void paintMap( Graphics g ) {
		//マップの再描写
		mapController.refreshed = true;
		mapController.paintTree( g, true );
	}

	@Override
	public final TWMUIPopupIntf getPopup() {
		return modalDialog;
	}

	@Override
	public final TWMUITextEditIntf getEditField() {
		return editField;
	}

	@Override
	public final int confirm( String title, String message ) {
		// Returns JOptionPane.YES_OPTION, NO_OPTION or CLOSED_OPTION.
		return JOptionPane.showConfirmDialog( ownerWindow,
				message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
	}

	public final void setActive( boolean b ) {
		// Enables or pauses the tool box, its animator and the repaint task together. Deactivating
		// also stops a running tool box animation.
		active = b;

		if ( miniToolBox != null ) {
			miniToolBox.setEnabled(b);
		}

		if ( miniAnimator != null ) {
			miniAnimator.setEnabled(b);
		}

		AppEnvironment.logDebug(
				"TWMTreeViewComponent active:"+ b, 1 );

		if ( b ) {
			//処理ワーカを再開させる
			if ( taskInfoUpdater != null ) {
				taskInfoUpdater.setEnabled(true);

	            AppEnvironment.logDebug(
	            		"TaskInfoUpdater Restarted", 1 );
			}

		} else {
			stopMiniAnimation();

			if ( taskInfoUpdater != null ) {
				taskInfoUpdater.setEnabled(false);

	            AppEnvironment.logDebug(
	            		"TaskInfoUpdater Paused", 1 );
			}
		}
	}

	@Override
	public final TWMUIViewTreeElemIntf getFocusedElement() {
		// Hidden elements count as not focused, so callers fall back to other elements when the
		// focused node is collapsed out of view.
		if ( mapController == null ) return null;

		//選択先のノードを取得
		SelectionModel sm = mapController.selection;
		TWMUIViewTreeElemIntf ret = null;

		if ( sm != null ) {
			ret = sm.getFocused();
		}

		if ( ret == null ) {
			return null;
		}

		if ( ret.isDisplayed() ) {
			return ret;

		} else {
			return null;
		}
	}

    public final void refreshSiblingOffset() {
        resetSiblingOffset(false, false);
        notifyViewSettingsChanged();
    }

	/**
	 * 選択パス上の兄弟表示オフセットを必要に応じてリセットする
	 */
    public final void resetSiblingOffset(
    		boolean recenterOnSelected, boolean repaintOnly) {
    	// The visitor keeps its flags between calls, so both are set on every call before it walks
    	// the tree from the Main root at depth 0.
    	TWMUIElemMapIntf view = getView("Main");
		if ( view == null ) return;
		TWMUIViewTreeElemIntf root = view.getElem();

		if ( root == null ) return;
        if ( siblingOffsetter == null) {
        	siblingOffsetter = new SelectedPathVisitor();
        	siblingOffsetter.setContext( mapController );
        }

        siblingOffsetter.setATLinkHighlight( recenterOnSelected );
        siblingOffsetter.setResetIndent( repaintOnly );

        AppEnvironment.logDebug(
        		"## reset sibview offset on selected path if needed.", 1 );
        siblingOffsetter.layout( root, 0 );
	}

    @Override
    public final TWMUIViewTreeElemIntf getHoverElem() {
		return hoveredElement;
	}

	/**
	 * 画面座標をこのコンポーネント上のローカル座標に変換する
	 */
	@Override
	public final Point toLocal(Point point) {
		// Subtracts the component's screen position; for example, screen (500,300) with the
		// component at (100,50) gives (400,250). getLocationOnScreen requires the component to be
		// showing.
		Point corner = this.getLocationOnScreen();
		return new Point(point.x - corner.x, point.y - corner.y);
	}

	/**
	 * Selects the element, makes it mainView and, after the relayout, currentView, so later offset
	 * corrections use it as their base. It does not change the scroll offset itself.
	 */
	private void selectAndCenter(TWMUIViewTreeElemIntf obj) {
		if ( obj == null ) return;

		mapController.selection
			.select(obj, true);

	    mapController.mainView = obj;
	    mapController.refreshed = true;

	    mapController.paintTree(null, true);

	    mapController.setCurrentView(obj);

	    notifyViewSettingsChanged();
	}

	@Override
	public final void focusOnElement(TWMUIViewTreeElemIntf obj) {
		focusElementWithOptions( obj, false, false );
	}

    /**
     * 要素を選択して表示位置を合わせる。<br>
     *
     * @param obj フォーカスしたいノード
     * @param repaintOnly 選択パスのオフセットリセット方法
     * @param recenterOnSelected true-マップモードでも中央寄せしない<br/>
     */
    public final void focusElementWithOptions(
    		TWMUIViewTreeElemIntf obj,
    		boolean repaintOnly,
    		boolean recenterOnSelected ) {

        // repaintOnly is passed on as the first argument of resetSiblingOffset, which hands it to
        // the visitor through setATLinkHighlight.
        if ( obj == null ) return;

        selectAndCenter(obj);
        resetSiblingOffset( repaintOnly, false );

        boolean hmode = !mapController.getLayout().showGrid;

        // In map mode the element is placed from the scroll origin, unless recenterOnSelected asks
        // otherwise. Otherwise the view scrolls only when scrollIntoView left the element out of
        // place.
        if ( hmode && ! recenterOnSelected ) {
        	centerOnElement( null, true );

        } else {
		    if ( !scrollIntoView(mapController.mainView) ) {
		        AppEnvironment.logDebug( " $$$ ADJ CENTERING", 1 );

		        alignOffset(obj);
		    }
        }

        repaint();
        notifyViewSettingsChanged();
    }

    /**
     * 機能：ID指定してツリー要素にフォーカスする。<br>
     * @param id ---Key-ID
     * @return 見つかったらtrue
     */
    @Override
    public final boolean focusNodeById( String id ) {
    	return focusNodeId( id, false, false );
    }

    /**
     * 機能：ID指定してツリー要素にフォーカスする。<br>
     * @param id ---Key-ID
     * @return 見つかったらtrue
     */
    public final boolean focusIdAndCenter( String id, boolean center ) {
    	return focusNodeId( id, center, false );
    }

    /**
     * The Main binding's props map is keyed by node id. When the id is missing, the values are
     * scanned for a virtual node whose OrgNodeId equals it, and the first match in the map's
     * iteration order is focused.
     */
    public final boolean focusNodeId( String id, boolean repaintOnly, boolean recenterOnSelected ) {
    	if ( id == null ) return false;

    	AppEnvironment.logDebug( "Id to Focus:[" + id + "]", 1 );

    	TWMUIElemMapIntf v = mapController.getBinding("Main");
        //ID指定で木構造内から該当ID付きノードを検索する
        TWMNode focusObj = (TWMNode)v.getProps().get(id);

        if ( focusObj != null ) {
        	focusElementWithOptions(
        			focusObj.getViewElement(),
        			repaintOnly, recenterOnSelected );
        	return true;
        }

        AppEnvironment.logDebug(
        		"Id not found. attempt to find with original-Id on virtual-node: "+ id, 1 );

        //仮想ノードのオリジナルIDが一致するノードを探す
        Map props =
        		this.getView("Main").getProps();

        for ( Object value : props.values() ) {
        	TWMNode fobject = (TWMNode)value;

        	String orgId = fobject.getAttribute(
        			"System.UI.VirtualNode", "OrgNodeId");

    		if ( orgId != null ) {
    			AppEnvironment.logDebug( "OrgId="+ orgId, 1 );

    			if ( orgId.equals(id) ) {
                	focusElementWithOptions(
                			fobject.getViewElement(),
                			repaintOnly, recenterOnSelected );
                	return true;
    			}
    		}
        }

        AppEnvironment.logDebug(
        		"Finally failed the Id search with OrgId. "+ id, 1 );

        return false;
    }

    public final void focusTreeNode( TWMNode node ) {
    	// Uses repaintOnly true, unlike focusNodeById.
    	if ( node == null ) return;

    	TWMUIViewTreeElemIntf obj =
    				node.getViewElement();

    	if ( obj == null ) return;

    	focusElementWithOptions(obj, true, false);
    }

    public final void setInitialFocusId(String id) {
		this.initialFocusId = id;
	}

    public final String getInitialFocusId() {
		return this.initialFocusId;
	}

    @Override
    public final FileMonitor getFileMonitor() {
    	return this.fileService;
    }

	public final Point toMapPoint(Point p) {
    	return mapController.toScreenPoint( p );
    }

    private Point toMapPointXY( int x, int y ) {
    	return mapController.offsetPoint(x, y);
    }

    @Override
    public final FileLinkScanner getLinkScanner() {
    	// One scanner is reused but set up again on every call, so settings a caller changed
    	// return to these values next time. Its base path is the folder of the current map file.
    	if ( fileLinkScanner == null ) {
    		fileLinkScanner = new FileLinkScanner();
    	}

    	fileLinkScanner.setBasePath(
    			FileHelper.getParentPath(
    					bindedFilePath) );

    	fileLinkScanner.setBindView(true);
    	fileLinkScanner.setMaxDepth(0);

    	fileLinkScanner.setTreeContext( getView("Main") );
    	fileLinkScanner.setAcceptAnyFile(true);
    	fileLinkScanner.disableExistingLinkReuse(false);
    	fileLinkScanner.enableSyncNonExisting(true);

    	return fileLinkScanner;
    }

    @Override
    public final void clearHover() {
        hoveredElement = null;
    }

    /**
     * 機能：インターバルワーカーを停止し、関連するウィンドウと参照を解放する。<br>
     */
    public final void dispose() {
    	// The worker is stopped before the controller's image cache is disposed and the controller
    	// reference dropped. After this, mapController is null and most methods of this view
    	// cannot be used.
    	AppEnvironment.logDebug( "....", 1 );

    	if ( intervalWorker != null ) {
    		intervalWorker.stop();
    		AppEnvironment.logDebug(
    				"Stopped Interval worker:[" + bindedFilePath + "]", 1 );
    	}

    	if ( searchDialog != null ) {
    		searchDialog.setVisible(false);
    		searchDialog.dispose();
    	}
    	searchDialog = null;

    	if ( previewWindow != null ) {
    		previewWindow.setVisible(false);
    		previewWindow.dispose();
    		previewWindow = null;
    	}

    	if ( detailView != null ) {
    		detailView.setVisible(false);
    		detailView.dispose();
    		detailView = null;
    	}

    	TreeViewController controller = mapController;
    	controller.imageCache.dispose();
    	controller.imageCache = null;
    	mapController = null;

    	if ( viewListener != null ) {
    		viewListener.removeComponent(this);
    		viewListener = null;
    	}

    	if ( scheduleFrame != null ) {
    		scheduleFrame.setVisible(false);
    		scheduleFrame = null;
    	}
    }

    @Override
    public final void moveElem(TWMUIViewTreeElemIntf obj, int offset) {
        // Stores the element and offset in the controller's selectedSlot; resetView clears the
        // slot with level -1.
        SelectionState edit = mapController.selectedSlot;
        if ( edit == null ) return;

        edit.setCurrent(obj);
        edit.setLevel(offset);
    }

    /**
     * 機能：要素の選択スロットをリセットする。
     */
    @Override
    public final void resetView() {
        SelectionState edit = mapController.selectedSlot;
        if ( edit == null ) return;

        edit.reset();
        edit.setLevel(-1);
    }

    @Override
    public final void focusElem( TWMUIViewTreeElemIntf hc ) {
    	// Sets the highlight, refreshes every menu group and, for a non-null element, fills the
    	// connector slot through showTooltip.
    	mapController.highlight.setCurrent(hc);

		refreshMenus();

        if (hc != null) {
        	showTooltip(hc, 3000);
        }
    }

    /**
     * 機能：ハイライトしていた要素を解除する。<br>
     */
    @Override
    public final void clearHighlight() {
		mapController.highlight.setCurrent(null);
    }

	private void showTooltip( TWMUIViewTreeElemIntf hc, int offset ) {
		// Stores the element in connectorSlot with level 3000.
		SelectionState edit = mapController.connectorSlot;
		if ( edit == null ) return;

        edit.setCurrent(hc);
        edit.setLevel(3000);
	}

	@Override
	public final TWMUIViewTreeElemIntf getTopElem() {
		return mapController.highlight.getCurrent();
	}

	@Override
	public final TWMUIViewTreeElemIntf getSelectedElement() {
		// Dialogs, attribute toggles and focus moves act on this highlight value rather than on
		// the selection model.
		return mapController.highlight.getLast();
	}

	public final boolean isSuppressed() {
		return suppressed;
	}

	public final void setSuppressed( boolean suppressed ) {
		this.suppressed = suppressed;
	}

	public final boolean isTouchPanelMode() {
		return touchPanelMode;
	}

	public final void setTouchPanelMode( boolean touchPanelMode ) {
		// Touch mode switches to the large tool box at the next ensureToolBox call and widens the
		// drag hit tolerance from 3 to 10.
		AppEnvironment.logDebug( "Touch-Panel mode = " + touchPanelMode, 1 );
		this.touchPanelMode = touchPanelMode;
		if ( touchPanelMode ) {
			if ( selfComponent.verbose ) {
				AppEnvironment.showStatus( "タッチパネルモードON" );
			}
			largeToolBoxMode = true;
			T_HITR_SIZE = 10;
		} else {
			if ( selfComponent.verbose ) {
				AppEnvironment.showStatus( "タッチパネルモードOFF" );
			}
			largeToolBoxMode = false;
			T_HITR_SIZE = 3;
		}
	}


	public final void openSearch() {
		showSearchDialog( null, (TWMNode[])null );
	}

	public final void searchFor( String pendingText ) {
		showSearchDialog( pendingText, (TWMNode[])null );
	}

	public final void showSearchDialog( String pendingText, TWMNode[] targets ) {
        // The dialog is created once and reused. Explicit target nodes replace the focused element
        // as the search scope. The dialog is non-modal, kept on top where supported, and a pending
        // text starts a search at once.
        if ( searchDialog == null ) {
        	searchDialog = new TextSearchDialog();
        	searchDialog.setTitle( menuMessages.localize(
        			"ノードの検索",
        				"Edit/Search/Dialogs/SearchDialog/Title" ) );
        }

		TWMUIViewTreeElemIntf lastfocused = getFocusedElement();
		String rootPath = FileHelper.getParentPath(bindedFilePath);

        searchDialog.setRootPath(rootPath);
        searchDialog.setTreeView(selfComponent);

        if ( targets != null ) {
        	searchDialog.setSelectedElement(null);
        	searchDialog.setTargetNodes(targets);

    	} else {
        	searchDialog.setTargetNodes( (TWMNode[])null );
        	searchDialog.setSelectedElement(lastfocused);
        }

        searchDialog.setResizable(true);
        searchDialog.setModal(false);

        if ( searchDialog.isAlwaysOnTopSupported() ) {
        	searchDialog.setAlwaysOnTop(true);
        }

        searchDialog.setPendingText(pendingText);
        searchDialog.setVisible(true);

        if ( pendingText != null ) {
        	searchDialog.search();
        }
    }

	public static String getClipboardText() {
		// Returns the system clipboard's text, or null when the content is missing, is not text,
		// or cannot be read for any reason.
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		String string = null;

        try {
            Transferable transferable = clipboard.getContents(null);
            string = (String) transferable.getTransferData(DataFlavor.stringFlavor);

        } catch (UnsupportedFlavorException | IOException e1) {
        	string = null;

		} catch (Exception e) {
        	string = null;
		}

        return string;
	}

	public final void copyViewFrom(TWMTreeViewComponent srcView) {
        // Resets this view's scroll and virtual maps, copies the listed layout fields from
        // srcView, focuses the node with the same id, applies srcView's zoom percentage and
        // recenters. The layout cache is invalidated again after the zoom.
        this.resetScrollAndVirtualMaps();

        //srcView よりマップ表示設定をコピーする
	    StyleManager layout = this.mapController.getLayout();
	    StyleManager srcLayout = srcView.mapController.getLayout();

	    layout.useCustomStyle = srcLayout.useCustomStyle;
	    layout.minZoom = srcLayout.minZoom;

	    layout.maxZoom = srcLayout.maxZoom;

	    layout.midZoom = srcLayout.midZoom;
	    layout.animate = srcLayout.animate;
	    layout.antialias = srcLayout.antialias;
	    layout.zoomThreshold = srcLayout.zoomThreshold;
	    layout.cellPadding = srcLayout.cellPadding;
	    layout.showGrid = srcLayout.showGrid;
	    layout.boldText = srcLayout.boldText;
	    layout.compact = srcLayout.compact;
	    layout.invalidateCache();

        // Focusing is skipped when srcView has no focused element.
        TWMUIViewTreeElemIntf srcFocused = srcView.getFocusedElement();
        if ( srcFocused != null )
        	focusNodeById( ((TWMNode)srcFocused.getUserObject()).getId() );

        this.mapController.setZoom(
        		srcView.mapController.getZoomPercent() );

        this.mapController.getLayout().invalidateCache();
        this.centerOnElement( null, false );
        this.repaint();
	}

	public final void restoreViewState(TWMUIElemMapIntf srcview) {
		// Binds srcview.copy() as Main and sets its node and element on the controller. It then
		// runs setBindNodeState with intervals off, which re-initializes only when the node has no
		// view element.
		TWMUIElemMapIntf newview = srcview.copy();
		this.mapController.bindView("Main", newview);

		this.mapController
				.setNode("Main", newview.getNode());

		this.mapController
				.setView("Main", newview.getElem() );

		this.setBindNodeState( newview.getNode(), false );
	}

	public final TWMTreeViewComponent createCopy() {
		//コピーを作って返す
		TWMTreeViewComponent copy = new TWMTreeViewComponent();
		copy.setLayout(new GridBagLayout());
		copy.setPreferredSize(new Dimension(600,600));

		copy.setLocation(new Point(0,0));

		copy.restoreViewState(getView("Main"));
		copy.copyViewFrom(this);

        copy.verbose = false;
        copy.stickyNode = null;

        copy.setBindedFilePath(bindedFilePath);
        copy.interactive = false;
        copy.viewChanged = false;
		return copy;
	}

	/**
	 * マッププレビュー画像を生成する。<br>
	 * 表示領域が設定されていればその範囲、なければマップ全体を描画する。<br>
	 * @param useCachedIfExist false のときは生成中の対話処理を無効にする
	 * @return プレビュー画像
	 */
	public final synchronized Image renderPreview( boolean useCachedIfExist ) {
		// Synchronized. A throwaway 10x10 paint and paintMap bring the layout up to date before
		// sizing. The image takes the root element's minimum size, or visibleBounds when set, with
		// visibleBounds' origin moved to the image corner. Without a root element or size,
		// previewImage becomes null; after an OutOfMemoryError the previous image is returned.
		if ( !useCachedIfExist ) {
	        mapController.interactive = false;
		}

		BufferedImage bim = new BufferedImage( 10,10, BufferedImage.TYPE_INT_RGB );

		mapController.paint(bim.getGraphics()); //一度描画

		paintMap( null );

		try {
			BufferedImage trgt = null;

	        TWMUIElemMapIntf view = getView("Main");
	        TWMUIViewTreeElemIntf lsobj = view.getElem();
	        Dimension psize;

	        if ( lsobj != null && ( psize = lsobj.getMinimumSize() ) != null ) {
				TWMNode dnode = (TWMNode)lsobj.getUserObject();

				AppEnvironment
					.logDebug(
							"**** dnode="+ dnode.getName() +"w="+
							psize.width +", h="+ psize.height, 1);

		    	if ( visibleBounds == null ) {
		    		//マップ全体の大きさでキャプチャする
		    		trgt = new BufferedImage( psize.width, psize.height,
							BufferedImage.TYPE_INT_ARGB );

		    		AppEnvironment
		    			.logDebug(
		    					"Captured map image by whole LBX size.", 1);

		    	} else {
		    		//現在の表示領域にあわせる
		    		trgt = new BufferedImage( visibleBounds.width, visibleBounds.height,
		    				BufferedImage.TYPE_INT_ARGB );

		    		AppEnvironment
		    			.logDebug(
		    					"Captured map image by current visible area size.", 1);
		    	}
	        }

	        if ( trgt != null ) {
	        	Graphics subg = trgt.getGraphics();

	        	if ( visibleBounds == null ) {
	        		mapController.paint(subg);

	        	} else {
	        		subg.translate(-visibleBounds.x, -visibleBounds.y);
			        AppEnvironment.logDebug(
			        		"draw offset :"+ mapController.scrollOffset.x +","+
											 mapController.scrollOffset.y, 1);

			        mapController.paint(subg);
					subg.translate(visibleBounds.x, visibleBounds.y);
	        	}
	        }

	        if ( trgt != null ) {
	        	AppEnvironment
	        		.logDebug(
	        				"Preview image size = "+ trgt.getWidth() +","+ trgt.getHeight(), 1);
	        }

	        this.previewImage = trgt;

		} catch ( OutOfMemoryError e ) {
			SwingDialogUtil
				.showMessage(this, "CEM01: Memory fault for preview.", "Error");
		}

		// Interaction is re-enabled only when this call disabled it.
		if ( !useCachedIfExist ) {
	        mapController.interactive = true;
		}

		return previewImage;
	}

	public final void showPreviewWindow() {
		// The preview dialog is created once. Each call refreshes it, registers this view with
		// viewListener when the dialog becomes visible, and syncs the selected state of the menu
		// action.
		if ( previewWindow == null ) {
			previewWindow = new TreePreviewDialog();
			previewWindow.setTreeView(this);
			previewWindow.setAlwaysOnTop( true );
			previewWindow.refreshPreview();
		}

		if ( previewWindow.isVisible() ) {
			previewWindow.refreshPreview();

		} else {
			previewWindow.setVisible(true);

			if ( viewListener != null ) {
				viewListener.addComponent(this);
			}

			previewWindow.refreshPreview();
		}

		previewWindow.repaint();

		//メニューの選択状態を合わせる
		ActionMenu
			.setSelectedForOwners(
					(AbstractAction) this.menuManager
					.findAction("showPreviewWindowAction"), previewWindow.isVisible());
	}

	public final void hidePreviewWindow() {
		if ( previewWindow != null ) {
			previewWindow.setVisible(false);
		}
	}

	public final boolean isPreviewVisible() {
		if ( previewWindow == null ) {
			return false;
		}

		return previewWindow.isVisible();
	}

	public final void notifyViewSettingsChanged() {
		//ビューオプションの変更をリスナに伝える
		if ( viewListener != null ) {
			AppEnvironment
				.logDebug(
						"** calling back srcViewSettingsChanged(): Updated view settings.", 1);
			this.viewListener.updateComponent(this);
		}
	}

	private void notifyViewChanged() {
		if ( viewListener != null ) {
			viewListener.updateComponent(this);
		}
	}

	/**
	 * Called by setElementExpanded so that listeners learn which element was opened or closed.
	 */
	private void notifyNodeOpened(TWMUIViewTreeElemIntf obj) {
		if ( viewListener != null ) {
			AppEnvironment
				.logDebug(
						"** calling back srcViewNodeOpenedOrClosed()", 1);
			this.viewListener.addElement(obj);
		}
	}

	@Override
	public final boolean isVerbose() {
		return this.verbose;
	}

	/**
	 * Compares c with the Main binding's root element, not with the selection model's focus.
	 */
	public final boolean isFocusedElement(TWMUIViewTreeElemIntf c) {
		if ( c == null ) return false;

		TWMUIElemMapIntf view = getView("Main");
		if ( view == null ) return false;

		TWMUIViewTreeElemIntf f = view.getElem();
		if ( f == null ) return false;

		return c.equals(f);
	}

	@Override
	public final TWMUIViewTreeElemIntf getNextElem() {
		return hoveredElement;
	}

	public final ParentRelationEditDialog getDetailOptions() {
		if ( detailOptions == null ) {
			detailOptions = new ParentRelationEditDialog();
		}

		return detailOptions;
	}

	public final MenuRegistry getMenuManager() {
		return menuManager;
	}

	@Override
	public final void refreshMenus() {
		// Refreshes all six menu groups, including History.
		menuManager.getMenu("MapEdit").refresh(null);
		menuManager.getMenu("NodeEdit").refresh(null);
		menuManager.getMenu("NodeOp").refresh(null);
		menuManager.getMenu("History").refresh(null);
		menuManager.getMenu("Window").refresh(null);
		menuManager.getMenu("View").refresh(null);
	}

	@Override
    public final TWMUIWindowIntf getWindowCallback() {
		return windowCallback;
	}

	public final void setWindowCallback(TWMUIWindowIntf f) {
		this.windowCallback = f;
	}

	public final boolean promptOpenMode( TWMNode node ) {
		// validateLicense runs first and its return value is ignored. When checkLicenseState is
		// then false, OpenWithAnotherWindow is stored without a dialog and true is returned.
		AppEnvironment.validateLicense((byte)70);

		if ( !AppEnvironment.checkLicenseState() ) {
			node.setAttribute(
					"System.Link",
						"OpenMode",
							"OpenWithAnotherWindow");

			return true;
		}

		OpenExtMapOptionDialog dialog = new OpenExtMapOptionDialog();
		dialog.setAlwaysOnTop(true);
        dialog.disableVirtualMergeIfLinked(node);

        dialog.setModal(true);
        dialog.setVisible(true);

        boolean changed;

        // The chosen result decides. OpenWithAnotherWindow expands the node if it has a file link
        // and stores the mode. The two import choices go to importHandler, temporary or not.
        // Anything else returns false without marking the view modified.
        switch ( dialog.getResult() ) {
            case OpenWithAnotherWindow: {
                String path = DataDirNode.getFileLink( node );

               	if ( path != null ) {
               		TWMUIViewTreeElemIntf obj = node.getViewElement();
               		TreeOperations.expandNode( obj, getView("Main") );

           			repaint();
           		}

        		node.setAttribute(
        				"System.Link",
        				"OpenMode",
        				"OpenWithAnotherWindow");

        		changed = true;
        		setModified(true);
        		break;
            }

            case ImportTemporarily:
            	changed = importHandler.importNode( node, true );
            	break;

            case Import:
            	changed = importHandler.importNode( node, false );
            	break;

	        default:
	    		return false;
		}

		if ( changed ) {
			setModified(true);
		}

		return changed;
	}

	public final boolean hasMultipleElements() {
		if ( mapController.selection != null ) {
			if (mapController.selection.getSelectedCount() > 1 ) {
				return true;
			}
		}

		return false;
	}

	@Override
	public final void closeEditField( boolean start ) {
		//ノード名編集中のテキストフィールドを閉じる
		if ( editField != null ) {
			editField.setVisible(false);
		}
	}

	@Override
	public final UndoManager2 getUndoManager() {
		return this.undoManager;
	}

	@Override
	public final boolean isEditFieldVisible() {
		// editField is created in initInteraction during construction, so it is non-null for any
		// constructed view.
		return this.editField.isVisible();
	}

	@Override
	public final TWMUIViewTreeElemIntf getRefLinkElement() {
		return refLinkElement;
	}

	@Override
	public final void selectElem( TWMUIViewTreeElemIntf obj ) {
    	mapController.highlight.setCurrent(obj);
	}

	public final JPopupMenu getArrowPopupMenu() {
		return this.arrowPopupMenu;
	}

	public final MenuRegistry getMenus() {
		return this.menuManager;
	}

	public final TWMScheduleViewFrame getScheduleFrame() {
		return scheduleFrame;
	}

	public final boolean isScheduleVisible() {
		if ( scheduleFrame == null ) return false;
		return scheduleFrame.isVisible();
	}

	public final void setScheduleVisible(boolean f) {
		// The first request to show builds the frame: an initial 800x400 and a maximum of 800x800,
		// both scaled by DPI (at 1.25, 1000x500 and 1000x1000), a half-year timeline filled from
		// the focused subtree, and a view with origin (10,120). Later calls refill the timeline
		// only when a hidden frame is shown again.
		if ( scheduleFrame == null && f ) {
			TWMScheduleViewFrame frame = new TWMScheduleViewFrame();
			scheduleFrame = frame;
			scheduleFrame.setTvComponent(this);

			float dpiScale = AppEnvironment.getDpiScale();

			Dimension sz = new Dimension((int)(800.0f * dpiScale), (int)(400.0f * dpiScale));
			Dimension maxsz = new Dimension((int)(800.0f * dpiScale), (int)(800.0f * dpiScale));

			frame.setSize(sz);

			frame.setPreferredSize(frame.getSize());
			frame.setMaximumSize(maxsz);

			TimelineModel m = new TimelineModel(maxsz.width, maxsz.height, ScaleType.HalfYear);
			populateTimeline(m);

			TWMSchedulePane p = new TWMSchedulePane(m);
			p.setSize(maxsz);
			p.setPreferredSize(maxsz);
			p.setTreeView(this);

			m.setView(new ScaledGraphics(m, m));
			m.getView().reset();
			m.getView().setOrigin(10, 120);

			frame.setSchedulePane(p);

			frame.pack();
			frame.setVisible(true);
			return;
		}

		if ( scheduleFrame != null ) {
			if ( f && !isScheduleVisible() ) {
				//更新
				populateTimeline(scheduleFrame.getSchedulePane().getModel());
			}

			scheduleFrame.setVisible(f);
		}
	}

	public final boolean isScheduleActive() {
		// A frame that asks to be disposed is hidden and dropped here, so the next
		// setScheduleVisible(true) builds a new one.
		if ( scheduleFrame != null && scheduleFrame.isRequiredDispose() ) {
			scheduleFrame.setVisible(false);
			scheduleFrame = null;
		}

		if ( scheduleFrame != null ) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Searches the focused subtree, or the whole Main tree, with an empty title criterion and adds
	 * each hit as a task; nodes rejected with NodeException are skipped. Rows are 40 pixels high,
	 * so 12 tasks give a height of 480.
	 */
	public final void populateTimeline(TimelineModel m) {
		//-- フォーカス中のノード以下を列挙 --//
		TWMUIViewTreeElemIntf obj = getFocusedElement();

		if ( obj == null ) {
			obj = selfComponent.getView("Main").getElem();
		}

		TWMNode dnode = (TWMNode)obj.getUserObject();

		TWMDataNodeFinder f = new TWMDataNodeFinder();
		f.setStartNode(dnode);

		f.setFilterEnabled(true);
		f.setSearchCriteria("", TWMDataNodeFinder.FindType.TitleOnly);

		f.search();

		Set<TWMNode> hits = f.getHits();
        m.clearTasks();

        for ( TWMNode hit : hits ) {
			try {
				m.addTask(new NaviItemPresenter(hit));

			} catch (NodeException e) {
				e.printStackTrace();
			}
		}

        if ( m.getView() != null ) {
			m.getView().resetTaskHeight(40);
			m.setSize( m.getViewRect().width, 40 * m.getTasks().size() );
        }
	}

	public final VirtualMapImporter getImportHandler() {
		return this.importHandler;
	}

	/**
	 * Avoids reopening the detail window when it is visible and already shows this element.
	 */
	private void showDetailIfKeepVisible(TWMUIViewTreeElemIntf obj) {
		if ( this.detailView != null ) {
			TWMUIViewTreeElemIntf focus =
					this.detailView.getTargetNode();

			if ( focus == null || !focus.equals(obj)
					|| !detailView.isVisible() ) {
				showDetailView(obj);
			}
		} else {
			showDetailView(obj);
		}
	}

	/**
	 * 機能：ウィンドウを閉じる（ESC入力を代替する）
	 */
	public final void closeInternalFrameRoot() {
		// The internal frame is taken as the sixth ancestor, so the component must sit at exactly
		// that depth. Each listener receives the closing event directly; the frame itself is not
		// closed here.
		AppEnvironment.logDebug( "ESC", 1 );

		stopMiniAnimation();
		JInternalFrame internalFrame = (JInternalFrame)
				selfComponent.getParent()
				.getParent()
				.getParent()
				.getParent()
				.getParent()
				.getParent();

		InternalFrameEvent event =
				new InternalFrameEvent( internalFrame,
						InternalFrameEvent.INTERNAL_FRAME_CLOSING );

		//各リスナーに終了処理を行わせる
		InternalFrameListener[] target =
				internalFrame.getInternalFrameListeners();

		if ( target != null ) {
			AppEnvironment.logDebug(
					"Internal frame closing... listenercount:" + target.length, 1 );

			for ( InternalFrameListener listener : target ) {
				if ( listener != null ) {
					listener.internalFrameClosing(event);
				}
			}
		}
	}

	public final void logSiblingNames( TWMUIViewTreeElemIntf selected ) {
		// Logs the names in the same visible child window that moveFocus uses; for example, offset
		// 2 with maxZoom 3 lists children 2 to 4 when at least five exist.
		if ( selected == null || selected.isLeaf() ) return;

        TWMUIViewTreeElemIntf[] children =
        		((TreeViewElement)selected).getVisibleChildArray( false, false, false, !selected.isBusy() );

    	if ( children == null ) return;

    	int childcount = children.length;
		int offset = ((TreeViewElement)selected).getViewOffset();
		int maxview = Math.min( offset + mapController.getLayout().maxZoom, childcount );

		StringBuilder bld = new StringBuilder( "|" );
		for ( int i = offset; i < maxview; i++ ) {
			bld.append( ((TWMNode)children[i]
					.getUserObject()).getName() );
			bld.append("|");
		}

		AppEnvironment.logDebug(bld.toString(), 1);
	}

	/**
	 * After the visibility change, the element becomes currentView, so resetOffset keeps it at its
	 * previous screen position once the tree has been laid out again.
	 */
	public final void setElementExpanded( TWMUIViewTreeElemIntf last, boolean open ) {
		if ( last != null ) {
			last.setVisibleFlag( open );

			mapController.setCurrentView(last);
            mapController.paintTree(null, true);
            resetOffset();
            repaint();

            notifyNodeOpened(last);
		}
	}

	@Override
	public final void recordHistory( TWMUIViewTreeElemIntf obj ) {
		// obj must be non-null. A node equal to the last entry is not added again, so repeatedly
		// selecting one node leaves a single entry; the first node into an empty history is always
		// added.
		TWMNode onode = (TWMNode)obj.getUserObject();

		if ( onode != null ) {
			TWMNode last = (TWMNode)this.navigationHistory.peekLast();

			if ( last != null ) {
				if ( ! last.equals(onode) ) {
					AppEnvironment.logDebug(
		                	"REG HISTORY: [" +onode.getName() + "]", 1 );

					this.navigationHistory.add( onode );

					if (AppEnvironment.isDevel()) {
						printHistory();
					}
				}

			} else {
				this.navigationHistory.add( onode );

				if (AppEnvironment.isDevel()) {
					printHistory();
				}
			}
        }
	}

    private final void printHistory() {
    	// Moves the cursor to the end before printing, so it also changes the navigation position;
    	// it runs only in development mode.
    	this.navigationHistory.moveCursorToEnd();

    	TWMNode top = (TWMNode)this.navigationHistory.peekLast();
    	TWMNode pos = (TWMNode)this.navigationHistory.getCurrent();

        if (top != null) {
            System.out.println( " Last=[" +top.getName() + "](" +
            		navigationHistory.size() +")\n"  );

            if (pos != null) {
                System.out.println( " CursorPos= [" +pos.getName() + "]" +
                		navigationHistory.getCursor() +")\n" );
            }
        }
	}

	public final void navigateBack() {
		AppEnvironment.logDebug( "HISTORY BACK", 1);

		//履歴操作中は履歴の更新を止めておく
		navigationHistory.setFrozen(true);
		// A node that is no longer in the Main view is skipped without any message, but the cursor
		// stays where it moved.
		navigationHistory.moveCursorPrevious();
		TWMNode target = (TWMNode)navigationHistory.getCurrent();

        if ( getView("Main").containsNode(target) ) {
        	focusTreeNode(target);
        }

		if (AppEnvironment.isDevel()) {
			printHistory();
		}

		navigationHistory.setFrozen(false);
	}

	public final void navigateForward() {
		AppEnvironment.logDebug( "HISTORY FORWARD", 1);

		//履歴操作中は履歴の更新を止めておく
		navigationHistory.setFrozen(true);
		// Mirror of navigateBack, moving the cursor forward.
		navigationHistory.moveCursorNext();

		TWMNode target = (TWMNode)navigationHistory.getCurrent();

        if ( getView("Main").containsNode(target) ) {
        	focusTreeNode(target);
        }

		if (AppEnvironment.isDevel()) {
			printHistory();
		}

		navigationHistory.setFrozen(false);
	}

	public final TWMNode[] getHistoryNodes() {
		return (TWMNode[])
				navigationHistory.toArray( new TWMNode[1] );
	}

	public final boolean isActiveFocus() {
		// windowCallback must be set whenever this component lacks keyboard focus, because it is
		// consulted next.
		if ( this.hasFocus() ) {
			return true;
		}

		if ( windowCallback.isActive() ) {
			return true;
		}

		return false;
	}
}
