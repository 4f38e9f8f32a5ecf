/*
 * Shows a scaled-down rendering of a TreeViewPanel and lets the user pan the real tree by dragging
 * over it. renderPreview clones the source tree into workView once, copies its view state, and
 * picks a zoom so the tree fits a size-by-size square. It then renders that into fullImage and
 * scales fullImage to the canvas as previewImage. fullImage is rebuilt only when it is null, the
 * size changes, or the dialog is shown; resize events only rescale it. The listener classes share
 * the package-visible fields and call back into refreshPreview, updateViewRect and releaseImages.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.LayoutContainer;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.swing.editmenu.BaseMenu;
import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;
import jp.or.solnonia.common.ui.swing.editmenu.MenuGroupRegistry;
import jp.or.solnonia.common.ui.swing.sync.SyncCallback;

/**
 * TreeViewer's preview window.
 *
 */
public class PreviewDialog extends JDialog {
	
	private static final long serialVersionUID = -9072072836919644119L;
	
	/**
	 * Resize, press and drag listeners are attached to this panel in initComponents; they drive
	 * rescaling and panning.
	 */
	final JPanel canvasPanel = new CanvasPanel(this);
	/**
	 * Alias of this that the listener classes use to reach the dialog.
	 */
	PreviewDialog self = this;
	TreeViewPanel treeView = null;
	/**
	 * Clone of treeView made on the first renderPreview. Preview zoom changes are applied to this
	 * clone, not to treeView.
	 */
	TreeViewPanel workView = null;
	/**
	 * fullImage scaled to fit the canvas's visible area; it is replaced on every renderPreview.
	 */
	BufferedImage previewImage = null;
	/**
	 * treeView's visible area mapped into preview coordinates by updateViewRect.
	 */
	Rectangle viewRect = null;
	/**
	 * Full-resolution render of workView. While it is null, renderPreview redoes steps [2] to [7].
	 */
	BufferedImage fullImage = null;
	
	/**
	 * Last press or drag position on the canvas; each drag delta is measured from it.
	 */
	Point lastMousePoint = new Point(0, 0);
	/**
	 * Zoom level from the last fit, reused by later rebuilds at the same size. -1 means not yet
	 * computed, and a size change resets it.
	 */
	private int bestZoom = -1;
	
	private boolean busy = false;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel buttonPanel = null;
	private JPanel checkPanel = null;
	private JPanel sliderPanel = null;
	/**
	 * Edge of the square render target in pixels. initComponents sets it to 4000; if it is -1,
	 * refreshPreview falls back to 4000.
	 */
	private int previewSize = -1;
	private JTextField sizeField;
	JCheckBox focusOnlyCheck = null;
	/**
	 * Links treeView and workView and is installed as treeView.syncCallback.
	 */
	private ViewSyncCallback syncCallback = null;

	/**
	 * Create the dialog.
	 */
	public PreviewDialog() {
		// With this constructor treeView stays null, so renderPreview returns false until
		// setTreeView is called.
		initComponents();
	}
	
	/**
	 * Create the dialog for the given tree view.
	 *
	 */
	public PreviewDialog(TreeViewPanel tree) {
		initComponents();
		treeView = tree;
		// No preview image exists yet, so the view rectangle is scaled against the canvas bounds.
		updateViewRect();
	}
	

	private void initComponents(){
		
		addWindowListener(new PreviewCloseListener(this));
		setTitle(AppEnvironment.getUiSettings().getLanguage()
				.getEntry("/Main/Desktop/MenuBar/Window/PreviewWindow/Dialogs/PreviewDialog/Title")
				.localize("Small Preview", "."));
		setIconImage(IconRegistry.getAppIcon());
		setBounds(100, 100, 623, 173);
		canvasPanel.addComponentListener(new PreviewResizeListener(this));
		canvasPanel.addMouseListener(new PreviewMouseListener(this));
		canvasPanel.addMouseMotionListener(new PreviewDragListener(this));

		// Button and check box labels come from the print preview dialog's language entries.
		LangEntry menuLang = AppEnvironment.getUiSettings().getLanguage().getEntry("/Main/Desktop/MenuBar/File/Print/Dialogs/PrintPreviewDialog");
		
		// Setup graphics drawing panel. 
		canvasPanel.setLayout(new FlowLayout());
		canvasPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(canvasPanel);
		
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		{
			// The OK caption can be replaced later through setOkButtonText.
			okButton = new JButton(menuLang.localize("印刷", "BtnOK"));
			okButton.addActionListener(new OkButtonListener(this));
			{
				sizeField = new JTextField();
				sizeField.setEditable(false);
				sizeField.setBackground(Color.LIGHT_GRAY);
				// Kept hidden; it only receives the full image's width*height text.
				sizeField.setVisible(false);
				buttonPanel.add(sizeField);
				sizeField.setColumns(10);
			}
			okButton.setActionCommand("OK");
			buttonPanel.add(okButton);
			// Makes Enter trigger the OK button.
			getRootPane().setDefaultButton(okButton);
		}
		{
			cancelButton = new JButton(menuLang.localize("キャンセル", "BtnCancel"));
			cancelButton.addActionListener(new CancelButtonListener(this));
			cancelButton.setActionCommand("Cancel");
			buttonPanel.add(cancelButton);
		}
		
		// Focus filter check box panel.
		checkPanel = new JPanel();
		getContentPane().add(checkPanel, BorderLayout.NORTH);
		focusOnlyCheck = new JCheckBox(menuLang.localize("選択したノード以下に範囲を絞る", "CkbFocusSelectedNodeAndDescendantsOnly"));
		focusOnlyCheck.addChangeListener(new FocusOnlyCheckListener(this));
		checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.X_AXIS));
		checkPanel.add(focusOnlyCheck);
		
		// Zoom adjustment slider.
		sliderPanel = new JPanel();
		getContentPane().add(sliderPanel, BorderLayout.EAST);
		sliderPanel.setLayout(new BoxLayout(sliderPanel, BoxLayout.X_AXIS));
		{
			JSlider slider = new JSlider();
			slider.addChangeListener(new ZoomSliderListener(this));
			// The value 3 is set while the default 0-100 range still applies; it also lies inside
			// the later 1-20 range, so it is kept. The slider's listener does nothing.
			slider.setValue(3);
			slider.setMinorTickSpacing(5);
			slider.setMajorTickSpacing(10);
			slider.setMinimum(1);
			slider.setMaximum(20);
			slider.setOrientation(SwingConstants.VERTICAL);
			sliderPanel.add(slider);
		}
		
		// hide optional panels.
		setButtonPanelVisible(false);
		setCheckPanelVisible(false);
		setSliderPanelVisible(false);
		
		// The first render uses a 4000-pixel square.
		previewSize = 4000;
	}
	
	@Override
	public void setVisible(boolean b){
		super.setVisible(b);
		if(b){
			// Showing the dialog drops the cached full image so the current tree state is rendered
			// again. Hiding keeps the image.
			fullImage = null;
			refreshPreview();
		}
	}
	
	public void apply(){}
	
	/**
	 * Unchecks the menu action that toggles this window. Returns quietly when there is no tree
	 * view or no menu registry.
	 */
	public final void hidePreviewWindow(){
		if(treeView == null) return;
		MenuGroupRegistry windowMenu = treeView.getMenuGroupRegistry();
		if(windowMenu == null) return;
		AbstractAction action = (AbstractAction) windowMenu.findAction("showPreviewWindowAction");
		BaseMenu.setOwnerSelected(action, false);
	}
	
	public void onFilterChanged() {};
	
	/**
	 * Scaled preview size, or the canvas bounds before a preview exists; drag scaling uses this as
	 * its base.
	 */
	public final Rectangle getViewSize(){
		if(previewImage == null) return canvasPanel.getBounds();
		return new Rectangle(previewImage.getWidth(), previewImage.getHeight());
	}
	
	public final void setButtonPanelVisible(boolean visible){
		if(buttonPanel != null){
			buttonPanel.setVisible(visible);
		}
	}
	
	public final void setCheckPanelVisible(boolean visible){
		if(checkPanel != null){
			checkPanel.setVisible(visible);
		}
	}
	
	private void setSliderPanelVisible(boolean visible){
		if(sliderPanel != null){
			sliderPanel.setVisible(false);
		}
	}
	
	public final void setOkButtonText(String caption){
		if(okButton != null){
			okButton.setText(caption);
		}
	}
	
	public final boolean refreshPreview(){
		if(previewSize == -1){
			return renderPreview(4000);
		}else{
			return renderPreview(previewSize);
		}
	}
	
    /**
     * constructs preview image.
     * 
     * @param size : maximum size for create preview image.
     */
    public final boolean renderPreview(int size){
    	
    	// Without a source tree there is nothing to render, so this returns false.
    	if(treeView == null) return false;
    	final TreeViewPanel tree = treeView;
    	
    	// [1] clone tree for preview.
    	if(workView == null){
    		// Runs only while no clone exists; images from any earlier state are dropped before
    		// the clone is made.
    		releaseImages();
        	workView = tree.cloneView();
        	syncCallback = new ViewSyncCallback(this);	// binding tree module state callback.
        	syncCallback.workView = workView;
        	syncCallback.treeView = tree;
        	tree.syncCallback = syncCallback;
        	workView.repaint();
    	}
    	
    	// [2] bind sync container for tree state monitor.
    	
    	if(syncCallback != null){
			SyncCallback rayCallback = tree.syncCallback;
			// Reinstalls this dialog's callback when treeView's slot is null or holds a different
			// callback object.
			if(rayCallback == null || syncCallback != rayCallback){
				AppEnvironment.logDebugAt("Reset view-sync callback. ", 1);
    			tree.syncCallback = syncCallback;
			}
    	}
    	
    	// A new size invalidates the cached image and the remembered zoom, because bestZoom was
    	// fitted for the old square.
    	if(previewSize != size){
    		bestZoom = -1;
    		previewSize = size;
    		AppEnvironment.logDebugAt("***************************** reset bestZoom size.", 1);
    		if(fullImage != null){
    			fullImage.flush();
    		}
    		fullImage = null;
    	}
    	
    	if(fullImage == null){
	    	
    		// [2] copy view state of the tree to workView.
        	this.workView.copyViewState(tree);

        	// [3] specify focus node.
        	//  1. selected node when focus-only is checked.
        	//  2. otherwise, entire tree.
    		TreeNode selection = self.focusOnlyCheck.isSelected() 
    				? workView.getFocusedNode() : workView.getTree("Main").getRootNode();
        	
			// [4] dry-run paint tree to compute tree(!view) rectangle size.
			if(workView.getGraphics() == null){
				AppEnvironment.logDebugAt("workView's graphics is NULL.", 1); 
  				// With no on-screen Graphics, a throwaway 10x10 image supplies one so the dry-run
  				// paint can still run. Its pixels are discarded.
  				BufferedImage dummy = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
				workView.paintTree(dummy.getGraphics());
  				dummy.flush();dummy = null;
			}else{	//! invalidate. wrong drawing server point will affect too much.
  				workView.paintTree((Graphics)null);
			}
			
			// Only the width and height of this rectangle are used for the zoom decision, so its
			// origin is cleared.
			Rectangle rect = workView.computeTreeRect(selection);
			rect.x = 0;
			rect.y = 0;
			// For size 4000 the thresholds are 2000 and 4000. A tree inside 4000x4000 but under
			// 2000 in either dimension is zoomed up; one over 4000 in either dimension is zoomed
			// down; otherwise the current zoom or bestZoom is kept. At size 2000 or less, smalls
			// is not positive, so zooming up never happens.
			Rectangle smalls = new Rectangle(0, 0, size - 2000, size - 2000);	// DPI range max
			Rectangle nproc = new Rectangle(0, 0, size, size);	// no process.
			int zoomLevel = workView.viewState.getZoomLevel();

			AppEnvironment.logDebugAt("########### BEGIN ZOOM: treerect(w,h)=(" 
					+ rect.width + "," + rect.height + "), zl=" + zoomLevel, 1);

        	// [5] computes new size of before after.
        	
        	// if tree rect size on screen is bigger than this one, 
        	// should be set view size before drawing.
        	//
        	if (rect.width <= nproc.width && rect.height <= nproc.height){
        		// A zero-width tree skips zooming up.
        		if(rect.width != 0 && 
        				(smalls.width > rect.width || smalls.height > rect.height)){
        			// scale up.
        			AppEnvironment.logDebugAt("########### preview image less DPI range. resizing... treerect(w,h)=(" 
        					+ rect.width + "," + rect.height + ")", 1);
        			// On the first fit, or when the zoom is unchanged since the last fit, fits to
        			// the square and remembers the result. A fitted level of 10 or less is stored
        			// as 60.
        			if(bestZoom == -1 || bestZoom == zoomLevel){
        				workView.zoomToFit(new Rectangle(size, size), selection);
        				zoomLevel = workView.viewState.getZoomLevel();
        				bestZoom = zoomLevel > 10 ? zoomLevel : 60;
        			}else{
        				AppEnvironment.logDebugAt("########### preview image : reuse best zoom level:" + bestZoom, 1);
        				workView.setZoomLevel(bestZoom);
        			}
        		}else{
        			AppEnvironment.logDebugAt("########### NOP treerect(w,h)=("
        					+  rect.width + "," + rect.height
        					+ ")", 1);
        			AppEnvironment.logDebugAt("########### preview image : reuse best zoom level:" + bestZoom, 1);
        			// The tree is already in range, so bestZoom is only restored if one was
        			// recorded and differs from the current level.
        			if(bestZoom != -1 && bestZoom != zoomLevel){
        				workView.setZoomLevel(bestZoom);
        			}
        		}
        	}else{
        		// scale down.
        		int maxTreeDrawSize = Math.max(rect.height, rect.width);
        		// Example: a tree 8000x3000 at zoom 100 with size 4000 gives ratio 2.0 and newZoom
        		// 50. That is raised to the floor of 60 before zoomToFit refines it. bestZoom then
        		// stores the fitted level, or 60 if that level is below 30.
        		double ratio = (double)maxTreeDrawSize / nproc.width;
        		int newZoom = (int)(zoomLevel / ratio); 
    			AppEnvironment.logDebugAt("########### preview image over DPI range. resizing... treerect(w,h)=(" 
    					+ rect.width + "," + rect.height + ")" 
    					+ ", zr=" + ratio + ", newzl=" + newZoom, 1);
        		workView.setZoomLevel(newZoom < 60 ? 60 : newZoom);
        		workView.zoomToFit(new Rectangle(size, size), selection);
        		zoomLevel = workView.viewState.getZoomLevel();
				bestZoom = zoomLevel < 30 ? 60 : zoomLevel;
        	}
        	
        	// A zero-size tree is only logged; rendering continues.
        	if(rect.width == 0 || rect.height == 0){
    			AppEnvironment.logDebugAt("! detect abnormal tree state.", 1);
        	}
        	
        	// requires paint task to force create tree-view rectangle.
			workView.paintTree((Graphics)null);
			rect = workView.computeTreeRect(selection);
			
        	// [6] must be adjusted differences at transform view-to-page.
			Rectangle rootRect = LayoutContainer.getNodeBounds(selection);
			int ox = 0;
			int oy = 0;
        	// Positions the rectangle relative to the focus node's bounds. With the root on the
        	// left, it starts a third of the node width to the node's left and is centred
        	// vertically on it. Otherwise it is centred horizontally and starts half the node
        	// height above it.
        	if(workView.viewState.getLayoutStyle().rootOnLeft){
				ox = rootRect.x - rootRect.width / 3;
				oy = rootRect.y  + rootRect.height / 2 - rect.height / 2; //左ルート
			}else{
				ox = rootRect.x +  rootRect.width / 2 - rect.width / 2;
				oy = rootRect.y -  rootRect.height / 2;	//上ルート
			}
			rect.translate(ox, oy);
	    	workView.setImageRect(rect);	// Correcting size on to be toward with the tree view.
        	
    		// [7] render tree image.
            fullImage = (BufferedImage) workView.renderImage(self.focusOnlyCheck.isSelected());

            // Fills the hidden size field, for example "4000*1800".
            self.sizeField.setText(fullImage.getWidth() + "*" + fullImage.getHeight());
    	}
    	
    	{
	    	// scale preview image to fit "canvasPanel".
	    	Rectangle canvasRect = canvasPanel.getVisibleRect();
	    	int originW = fullImage.getWidth();
	    	int originH = fullImage.getHeight();
	    	int canvasH = canvasRect.height;
	    	int canvasW = canvasRect.width;
	    	
	    	// A single uniform ratio makes both dimensions fit. Example: a 4000x2000 image on a
	    	// 600x100 canvas gives min(0.15, 0.05) = 0.05, so the preview is 200x100.
	    	double ratio = Math.min(canvasRect.getWidth() / originW, canvasRect.getHeight() / originH);
	    	previewImage = IconRegistry.scaleImage(fullImage, (int)(originW * ratio), (int)(originH * ratio));
    	}
    	
        return true;
    }
    
    public final void setTreeView(TreeViewPanel tree){
    	treeView = tree;
    }
    
    /**
     * Per-axis factors from tree units to base pixels; a base 200 wide over a tree 4000 wide gives
     * scaleX 0.05. The division is in double, so a zero tree width yields Infinity, or NaN if the
     * base is also zero.
     */
    public final ZoomScale computeScale(Rectangle base, Rectangle treeSize){
    	
    	int originW = 0;
    	int originH = 0;
    	originW = base.width;
    	originH = base.height;
    	return new ZoomScale(this, (double)originW / treeSize.getWidth(), (double)originH / treeSize.getHeight());
    }
	
    /**
     * Each image is flushed and dropped only if present, so repeated calls do no further work.
     */
    public final void releaseImages(){
    	if(this.previewImage != null) {
    		previewImage.flush();
    		previewImage = null;
    	}
    	if(this.fullImage != null){
    		fullImage.flush();
    		fullImage = null;
    	}
    }

	/**
	 * This function must be calls already-drawn tree.
	 */
	public final void updateViewRect(){
		
		// The position is the negated scroll origin and the size is the view component's bounds;
		// both are multiplied by the canvas-to-tree factors from computeScale.
		int offsetX = -treeView.viewState.scrollOrigin.x;
		int offsetY = -treeView.viewState.scrollOrigin.y;
		
		Rectangle canvasRect = (previewImage == null ? canvasPanel.getBounds() 
				: new Rectangle(previewImage.getWidth(), previewImage.getHeight()));
		Rectangle viewSize = treeView.viewComponent.getBounds();
		
		// Paints the source tree with null Graphics before measuring, as renderPreview does for
		// the clone.
		treeView.paintTree((Graphics)null);
		Rectangle treeSize = treeView.getTreeRect(treeView.getTree("Main").getRootNode());
		ZoomScale z = computeScale(canvasRect, treeSize);
		
		viewRect = new Rectangle(
				(int)(offsetX * z.scaleX)
				, (int)(offsetY * z.scaleY)
				, (int)(viewSize.getWidth() * z.scaleX), (int)(viewSize.getHeight() * z.scaleY));
	}
	
	/**
	 * Returns the full-resolution image, not the scaled previewImage.
	 */
	public final BufferedImage getPreviewImage(){
		return this.fullImage;
	}

	public final JPanel getCheckPanel() {
		return this.checkPanel;
	}
}
