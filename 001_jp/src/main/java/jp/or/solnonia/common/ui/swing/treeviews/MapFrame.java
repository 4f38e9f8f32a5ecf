/*
 * Hosts one map document inside a Swing internal frame. A lazily created TreeViewPanel sits in a
 * scroll pane whose size is set by hand from the frame's size, and the first entry of the models
 * list holds the MapDocument that every open and save call works on. initComponents must run
 * first, because it sets the self reference, the view, the scroll pane and the document, and it
 * registers the listeners that feed move, resize and maximize events back into onResize and the
 * location fields. Centering and post-load steps are deferred with invokeLater. Static helpers
 * search a caller-held frame list by normalized path or unsaved changes.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.path.PathUtil;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.PreferenceNode;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.search.LinkValidator;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.search.nodes.MapNode;

/**
 * TreeViewの内部ウインドウクラス
 */
public final class MapFrame extends javax.swing.JInternalFrame {
    
    /**
     * Package access lets the listeners and tasks read it. getView fills it lazily, and dispose
     * sets it back to null.
     */
    TreeViewPanel view = null;
    // ローカライズ対応
    private MessageBundle              mapResources = Logger.getSettings().getResources().getBundle("/Main" + "/System" + "/Map");
    private MessageBundle              messages     = Logger.getSettings().getResources().getBundle("/Messages" + "/");
    // Scroll pane for view
    private javax.swing.JScrollPane    scrollPane   = null;
    // Document model
    private java.util.List             models       = null;
    // Saved file path of this frame.
    public String filePath = null;
    // Dirty flag of this document.
    private boolean dirty = false;
    /**
     * One image shared by all frames, loaded once by the static block; it stays null if the file
     * is absent or unreadable.
     */
    private static Image backgroundImage = null;
    // Auto-Layout flag.
    public boolean autoLayout = true;
    private boolean disposed = false;
    /**
     * Set by requestMaximize and cleared in paintComponent once setMaximum succeeds.
     */
    private boolean maximizePending = false;
    // 移動時に保存されるロケーション位置
    private java.awt.Point preferredLocation = null;
    // 自身への参照
    protected MapFrame frame = null;
    
    static {
        String appDir;
        // The file name is appended to the application directory with no separator added, so that
        // directory string must already end with one.
        Logger.log("Loading BG: " + (appDir = Logger.getAppDirectory()) + "docFrameBg_" + "default" + ".jpg", 1);
        if (PathUtil.exists(appDir) && PathUtil.exists(appDir + "docFrameBg_" + "default" + ".jpg"))
            try {
                backgroundImage = javax.imageio.ImageIO.read(new java.io.File(appDir + "docFrameBg_" + "default" + ".jpg"));
            } catch (java.io.IOException ioe) {
                // On a read failure the image stays null and frames paint with no background.
                ioe.printStackTrace();
            }
    }
    
    /**
     * Returns null before the view exists and after dispose.
     */
    public final DiagramView getModel() {
        if (view == null) return null;
        else              return view.mapModel;
    }

    @Override
    protected final void paintComponent(Graphics g) {
    	super.paintComponent(g);
    	Graphics2D g2d = (Graphics2D)g;
    	// The image is scaled to the frame's current width and height.
    	if (backgroundImage != null && g2d != null)
    		g2d.drawImage(backgroundImage, 0, 0, this.getSize().width, this.getSize().height, null);
    	
    	// 保留中の最大化要求を描画のタイミングで実行
    	if (maximizePending) {
    		// If setMaximum is vetoed, the method returns with the flag still set, so the next
    		// paint tries again.
    		try {
    			setMaximum(true);    			
    		} catch (java.beans.PropertyVetoException e) {
    			e.printStackTrace();
    			return;
    		}
    		maximizePending = false;
			final TreeViewPanel tv = getView();
			javax.swing.SwingUtilities.invokeLater(new ShowMapTask(this, tv));
    	}
    }
    
    public final void initComponents() {
        // Must come before the listeners are added, since they dereference frame.frame.
        frame = this;
        if (Logger.isMacOS())
        	this.putClientProperty("JInternalFrame.frameType", "normal");
    	this.view = getView();
    	setOpaque(false);
    	view.setOpaque(false);
    	view.internalFrame = this;
    	
    	// A fully transparent background, together with the non-opaque frame and view, lets the
    	// image drawn in paintComponent show through; the view is put in translucent mode only
    	// when that image exists.
    	setBackground(new Color(0, 0, 0, 0));
    	if (backgroundImage != null) {
    		view.setTranslucent(true);
    	} else {
    		view.setTranslucent(false);
    	}
      	
                
        // ビューをスクロールペインに挿入
        if (this.scrollPane == null) {
            // The pane is built only once, so a repeated call does not add a second pane; its
            // scroll bars are never shown because onResize and applySize set its size directly.
            this.scrollPane = new javax.swing.JScrollPane();
            this.scrollPane.setViewportBorder(null);
            this.scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            this.scrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            this.getContentPane().add(this.scrollPane, java.awt.BorderLayout.CENTER);
        
	        scrollPane.setBackground(new Color(0, 0, 0, 0));
	        scrollPane.getViewport().setBackground(new Color(0, 0, 0, 0));

            // Add Viewport
	        scrollPane.add(view);
	        scrollPane.setViewportView(view);
            
	        scrollPane.setFocusTraversalKeysEnabled(false);

	        // The view keeps its own reference to the pane it is shown in.
	        view.scrollPane = scrollPane;
            
	        this.setDirty(false);
        }
    
        // Prepare document.
        if (this.models == null) {
            this.models = new java.util.ArrayList();
        }
	        
        // Guarantees models.get(0) is a MapDocument, which the constructor, openDocument,
        // openFile, saveAs and setReadOnly all rely on.
        if (this.models.isEmpty()) {
            this.models.add(new MapDocument());
        }
        
        Logger.log("Icon setting...", 1);
        // Load icon resources
        this.setFrameIcon(new ImageIcon(DrawingUtils.getLogoImage()));
        Logger.log("Icon setting...completed.", 1);

        // Queued so it runs after this event and after pack below has sized the frame.
        ResizeTask task = new ResizeTask(this);
        javax.swing.SwingUtilities.invokeLater(task);
        
        // 最大化時のリスナを追加
        this.addPropertyChangeListener(new MaximumListener(this));
        // 移動・リサイズ時のリスナを追加
        this.addComponentListener(new FrameBoundsListener(this));
        this.setFocusTraversalKeysEnabled(false);
 
        // Sizes the frame from the preferred sizes of its contents, including the view's 600 by
        // 600 set in getView.
        this.pack();
        // Makes the next onResize queue the first-activation centering.
        firstActivation = true;
    }
    
    /**
     * Chooses the content pane size, or, when maximized, the scroll pane parent's size if that is
     * wider or taller. For example, content 800x500 with parent 820x600 while maximized gives
     * 820x600. The result is applied to the scroll pane and the view.
     */
    public final void onResize() {        
        java.awt.Dimension parentSize = null,
        				   size = null;
        if (scrollPane != null && scrollPane.getParent() != null)
            parentSize = scrollPane.getParent().getSize();
        size = getContentPane().getSize();
        // isMaximum is the protected field inherited from JInternalFrame.
        if (isMaximum && parentSize != null && (parentSize.width > size.width || parentSize.height > size.height)) {
    		size = parentSize;
        }
		
        // Returns before anything changes, so the first-activation flag also survives until a call
        // with a height of 100 or more.
        if (size.height < 100)
            // 小さすぎるサイズは無視
            return;
    
        // スクロールペインのサイズを合わせる
        applySize(size);
        
        // ビュー自体の大きさも再設定
        if (view != null)
            view.setSize(size);
        
        // The first qualifying call only queues the centering task and returns, skipping the
        // visibility check below.
        if (firstActivation) {
			final TreeViewPanel tv = getView();
            Logger.log("First time activation of tvc: " + tv.getRootNode().getTitle(), 1);
	    	javax.swing.SwingUtilities.invokeLater(new FirstActivationTask(this, tv));
            firstActivation = false;
            return;
        }

        // Otherwise the view is re-centered on the selected node only when that node is not
        // visible with a margin of 100.
        final TreeViewPanel tv = getView();
        final GraphNode selected = tv.getSelectedNode();
        // 選択ノードが見えていなければ、選択位置の中央再配置タスクを予約
		if (selected != null && ! tv.isNodeVisible(selected, 100))
			javax.swing.SwingUtilities.invokeLater(new MaximizeTask(this, tv));
    }
    
    /**
     * スクロールペインのサイズを設定する。
     */
    public final void applySize(java.awt.Dimension d) {
		// Needs the pane created by initComponents; before that call scrollPane is null.
		scrollPane.setSize(d);
	}
    
    /** 
     * コンストラクタ。各フィールドの初期化を行う。
     */
    public MapFrame() {
		// Builds the frame, then loads the working map of the default empty document into the view
		// and titles it as a new, unsaved map.
		addKeyListener(new KeyShortcutListener(this));
        
        initComponents();
        
        view.loadRootNode(((MapDocument)models.get(0)).getWorkingMap(), true);
        setTitle(mapResources.getText("新規ドキュメント", "NewMap") + ":" + mapResources.getText("未保存", "File/UnSaved"));
        
        // Makes sure the frame does not start iconified; a veto is only printed.
        try { setIcon(false); } catch (java.beans.PropertyVetoException e) { e.printStackTrace(); }
        
        view.resetView();
	}
    
    /**
     * このインターナルフレームに対し新しいドキュメントを割り当てる。
     * @param path ファイルのパス
     * @param format ファイルの形式
	 * @return 成功したらtrue 
	 */
    public final boolean openDocument(String path, String format) {
        try {
			// This still uses the previous filePath, which is null on a new frame.
			setTitle(PathUtil.getFileName(filePath));
	        if (!((MapDocument)models.get(0)).openWithFormat(path, format))
	            return false;
	        view.loadRootNode(((MapDocument)models.get(0)).getWorkingMap(), true);
			// Update filePath
			filePath = ((MapDocument)models.get(0)).getFilePath() + ".tvm";
			setTitle(PathUtil.getFileName(filePath));
			view.setBindedFilePath(filePath);
	        view.resetView();
	        // Marking the view modified makes hasChanges report the loaded content as unsaved.
	        view.setModified(true);	// Modified状態にする
			javax.swing.SwingUtilities.invokeLater(new PostOpenTask(this));
	        return true;
		} catch (Exception e) {
			Logger.log(e.getLocalizedMessage(), 2);
            e.printStackTrace();
			return false;
		}
	}
    
    /**
     * ファイルを開き、このフレームのドキュメントに割り当てる。
     * @param path ファイルのパスを設定。
	 * @return 成功したらtrue 
	 */
	public final boolean openFile(String path) {
        try {
			setTitle(PathUtil.getFileName(filePath));
            if (!((MapDocument)models.get(0)).openMap(path))
                return false;
            view.loadRootNode(((MapDocument)models.get(0)).getWorkingMap(), true);
			// Update filePath
            filePath = ((MapDocument)models.get(0)).getFilePath();
            setTitle(PathUtil.getFileName(((MapDocument)models.get(0)).getFilePath()));
            view.setBindedFilePath(((MapDocument)models.get(0)).getFilePath());
            view.resetView();
			javax.swing.SwingUtilities.invokeLater(new PostLoadTask(this));
            firstActivation = true;
            return true;
		} catch (Exception e) {
			Logger.log(e.getLocalizedMessage(), 2);
			throw e;
		}
	}
    
    /**
     * ドキュメント別名保存
     * @param path 保存先のパス
     */
    public final boolean saveAs(String path) {
    	String fp = ((MapDocument)models.get(0)).getFilePath();
    	String newPath = PathUtil.withExtension(path, "tvm");

        // ファイルパラメータを設定
        if (fp != null && ! fp.equals("")) {
            if (PathUtil.normalizePath(fp)
                     .equals(
                    PathUtil.normalizePath(newPath)))
                ((MapDocument)models.get(0)).setModified(hasChanges());
            else
                ((MapDocument)models.get(0)).setModified(true);
        }
        
        // 既存ファイルの上書き確認
        if (PathUtil.exists(newPath)) {
            int result = JOptionPane.showConfirmDialog(
                                this, messages.getText("同名のファイルが存在します。上書きしますか？", "File/Save/Warnings/FileExists"),
                                messages.getText("上書きの確認", "File/Save/Warnings/FileExists/Title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // Any answer other than Yes, including closing the dialog, cancels the save.
            if (result == JOptionPane.YES_OPTION) {
                Logger.log("上書き: " + newPath, 3);
            } else {
                Logger.log("上書き中止", 3);
                return false;
            }
            
        }
        
        // A document that has never been saved gets a placeholder path in the default directory.
        if (((MapDocument)models.get(0)).getSavedPath() == null) {
            String defaultPath = PathUtil.getDefaultDirectory() + "dummy.tvm";
            ((MapDocument)models.get(0)).setSavedPath(defaultPath);
        }
        
		// ビュー自体から内容を取り出して保存する
    	final TreeViewPanel tv = getView();
    	final MapNode scope = tv.getRootNode();
    	// ロストアロウリンク検出
    	java.util.Set lostLinks = LinkValidator.findLostLinks(tv.getTreeById("Main").getData(), true);
    	if (lostLinks != null) {
        	for (java.util.Iterator it = lostLinks.iterator(); it.hasNext(); ) {
        		final NodeLink lostLink = (NodeLink)it.next();
        		Logger.log("************ Lost Arrow-Link : Target=" + lostLink.getTargetId(), 1);
        	}
    	}
		// The view's root becomes the document's working map unless the two are equal, so the file
		// holds what the view shows.
		if (!scope.equals(((MapDocument)models.get(0)).getWorkingMap()))
			((MapDocument)models.get(0)).setWorkingMap(scope);
		
		// ロックハンドルをセット
		((MapDocument)models.get(0)).setLockHandle(tv.getTreeById("Main"));
        ((MapDocument)models.get(0)).saveAs(newPath);
        
        // ファイルパラメータを設定
        filePath = newPath;
        setTitle(PathUtil.getFileName(((MapDocument)models.get(0)).getFilePath()));

        // リスナにパスを通知
        if (listener != null && listener instanceof PreferenceNode) {
        	final PreferenceNode p = listener;
			p.navigateTo(((MapDocument)models.get(0)).getFilePath());
        }
        view.setBindedFilePath(((MapDocument)models.get(0)).getFilePath());

        return true;
	}
	
    /**
     * Creates the panel on first use with a 600 by 600 preferred size at the origin. After dispose
     * has cleared view, a call here builds a fresh panel.
     */
    public final TreeViewPanel getView() { 
        if (view == null) {
        	view = new TreeViewPanel();
            view.setLayout(new java.awt.GridBagLayout());
            view.setPreferredSize(new java.awt.Dimension(600, 600));
            view.setLocation(new java.awt.Point(0, 0));
        }
        return view;
    }

    public final void clear() {
		// Delegates to the view's zoomIn; needs a live view, so it fails after dispose.
		view.zoomIn();
	}
    
    public final void refresh() {
		// Delegates to the view's zoomOut, with the same need for a live view.
		view.zoomOut();
	}
    
    public final void update() {
    	if (view != null) {
    		view.resetMiniToolBox();
    	}
    }
    
    /**
     * Returns the field itself, so changes made by callers affect models.get(0).
     */
    public final java.util.List getModels() { return models; }
    
    /**
     * ビューとモデルの変更状態を設定する。
     * @param readonly 設定値
     */
    public final void setReadOnly(boolean readonly) { 
    	// The argument is written unchanged to both the view's and the first document's modified
    	// flags.
    	view.setModified(readonly);
    	MapDocument md = ((MapDocument)models.get(0));
		if (md != null)
			md.setModified(readonly);
	}

    /**
     * ビューが変更されているかを返す。
     * @return ビューのModifiedプロパティがtrueであるとき返される。
     */
    public final boolean hasChanges() {
        // Only the view's flag is checked, not the document's.
        if (view != null && view.isModified())
            return true;
    	return false;
    }

    /**
     * TVCの配列より、現在追加したいものと同じpathを持つものがすでに開いているかを探す。
     */
	public static MapFrame findOpenFrame(java.util.List frames, String findFilePath) {
        // Compares normalized paths and returns the first matching frame. An empty list or a null
        // path gives null.
        if (!frames.isEmpty()) {
			Iterator iter = frames.iterator(); 
	        while(iter.hasNext()) {
				MapFrame frame = (MapFrame)iter.next();
	        	if (findFilePath != null) {
					String newFullPath = PathUtil.normalizePath(findFilePath);
					String openFullPath = PathUtil.normalizePath(frame.filePath);
					if (newFullPath.equals(openFullPath)) {
		            	Logger.log("File already open.", 2);
						return frame;
					}
				}
			}
		}
		return null;
	}
	
	public static boolean isOpen(java.util.List frames, String findFilePath) {
		if (findOpenFrame(frames, findFilePath) != null)
			return true;
		return false;
	}
    
    /**
     * ドキュメントを取り除き、配列からこのドキュメントの参照が取り除かれるようにする。
     * @param frame 対象のTVC
     * @return 削除処理が成功したか失敗したか
     */
    public static boolean removeFrame(java.util.List frames, MapFrame frame) {
        // Uses List.remove(Object), which removes the first equal entry and returns false if the
        // frame is not in the list.
        return frames.remove(frame);
    }

    public static boolean hasActiveFrame(java.util.List frames) {
		// True as soon as one frame reports unsaved changes; a null or empty list, or null
		// entries, never count.
		if (frames != null && !frames.isEmpty()) {
			Iterator iter = frames.iterator(); 
	        while(iter.hasNext()) {
				MapFrame frame = (MapFrame)iter.next();
				if (frame != null && frame.hasChanges())
                    return true;
			}
		} else
			return false;
		
		return false;
	}
    
	@Override
	public final void dispose() {
		// The view is torn down and cleared, so getModel returns null and ResizeTask returns
		// early; methods that use view directly need getView or a live frame afterwards.
		this.disposed = true;
		Logger.log("Disposed internal frame.[" + filePath + "]", 1);
		view.disposeView();
		view = null;
		super.dispose();
	}
	
	public final boolean isDisposed() { return this.disposed; }

    /**
     * このInternalFrameがダーティ状態になったかを判断するためのプロパティ
     */
	public final boolean isDirty() { return dirty; }
	
	/**
     * このInternalFrameがダーティ状態になったかを判断するためのプロパティ
     */
	public final void setDirty(boolean v) { dirty = v; }

    /**
     * フォーカスを当てるIDを設定する
     */
	public final void setDocumentName(String id) { view.setInitialFocusId(id); }
	
	/**
	 * フレームの最大化を要求する(描画時に実行)
	 */
	public final void requestMaximize(boolean v) { maximizePending = true; }
	
    /**
     * Shared with FrameBoundsListener, which reads and resets it while handling resize events.
     */
    boolean resizing = false;
    // ドキュメントを開いた際に中央配置を行うため
    private boolean firstActivation = false;
    
	/**
	 * Written by FrameBoundsListener whenever the frame moves while not maximized.
	 */
	public final java.awt.Point getPreferredLocation() { return preferredLocation; }
	public final void setPreferredLocation(java.awt.Point v) { preferredLocation = v; }
	
	public final void setListener(PreferenceNode listener) { this.listener = listener; }
	public final PreferenceNode getListener() { return this.listener; }
	/**
	 * Read by saveAs for path notices and by ResizeTask for the view callback and zoom settings.
	 */
	private PreferenceNode listener = null;
    
}
