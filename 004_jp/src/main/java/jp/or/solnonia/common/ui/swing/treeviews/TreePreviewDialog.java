/*
 * Shows a small scaled picture of a tree view and lets the user pan the tree from it.
 * renderPreview copies the tree view into a private working copy and picks a zoom that fits the
 * focused subtree into a square image. It renders that image once into treeImage and then scales
 * it into previewImage to fit the panel. Listeners in the same package share the package-private
 * fields: the drag listener moves the tree's scroll offset, updateViewRect maps that offset into
 * the red rectangle that PreviewPanel draws, and TreeViewSyncListener drops the cached render when
 * the tree changes.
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

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.listeners.TreeViewListener;
import jp.or.solnonia.common.ui.swing.util.ActionMenu;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.MenuRegistry;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

public class TreePreviewDialog extends JDialog {

	private static final long serialVersionUID = -9072072836919644119L;

	final JPanel previewPanel = new PreviewPanel(this);
	/**
	 * This field is the same object as this; the listeners call through it, so subclass overrides
	 * of setVisible and onOkPressed still apply.
	 */
	TreePreviewDialog self = this;
	
	TWMTreeViewComponent treeView = null;		// owner component referensce.
	/**
	 * The first renderPreview creates this copy and keeps it afterwards. Zoom and layout changes
	 * made while rendering go to the copy, not to treeView.
	 */
	TWMTreeViewComponent workView = null;		// working copy.

	/**
	 * This is treeImage scaled to fit the panel; it is null before the first render and after
	 * clearImages.
	 */
	BufferedImage previewImage = null;			// render previous scene image.
	Rectangle viewRect = null;		// private rectangle for renderview
	/**
	 * This is the full-size render of the focused subtree. It stays cached across refreshes until
	 * the size changes, setVisible(true) runs, or a sync callback sets it to null.
	 */
	BufferedImage treeImage = null;
	/**
	 * Holds the last mouse position in panel pixels; the press and drag listeners write it.
	 */
	Point dragAnchor = new Point(0, 0);

	/**
	 * Holds the zoom percent found for the current previewSize, or -1 when none is known; it is
	 * reset whenever the size changes.
	 */
	private int bestZoomLevel = -1;

	private JButton okButton = null;
	private JButton cancelButton = null;

	private JPanel southPanel = null;  // button row panel
	private JPanel northPanel = null; // commandpanel;
	private JPanel eastPanel = null; // slider panel;

	/**
	 * Holds the side length, in pixels, of the square tree image; it is -1 until initUi sets it to
	 * 4000.
	 */
	private int previewSize = -1;
	private JTextField sizeField;
	private TreeViewSyncListener syncListener = null;
	JCheckBox selectedOnlyBox = null;
	
	public TreePreviewDialog() {
		initUi();
	}

	public TreePreviewDialog(final TWMTreeViewComponent previewView) {
		
		initUi();
		treeView = previewView;
		updateViewRect();
	}

	private void initUi() {
		addWindowListener(new PreviewWindowListener(this));
		
		setTitle(AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Window/PreviewWindow/Dialogs/PreviewDialog/Title").localize("Small Preview", "."));
		setIconImage(AppIconProvider.getAppIcon());
		setBounds(100, 100, 623, 173);
		previewPanel.addComponentListener(new PreviewResizeListener(this));
		previewPanel.addMouseListener(new PreviewMouseListener(this));
		previewPanel.addMouseMotionListener(new PreviewDragListener(this));

		// The button and check box labels come from the print preview dialog's message shell, not
		// from the preview window's shell used for the title.
		TWMUIMessageShell shell = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/File/Print/Dialogs/PrintPreviewDialog");

		previewPanel.setLayout(new FlowLayout());
		previewPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(previewPanel);

		southPanel = new JPanel();
		southPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(southPanel, BorderLayout.SOUTH);

		okButton = new JButton(shell.localize("印刷", "BtnOK"));
		okButton.addActionListener(new OkButtonListener(this));
		// hidden field showing the rendered image size.
		sizeField = new JTextField();
		sizeField.setEditable(false);
		sizeField.setBackground(Color.LIGHT_GRAY);
		sizeField.setVisible(false);
		southPanel.add(sizeField);
		sizeField.setColumns(10);
		okButton.setActionCommand("OK");
		southPanel.add(okButton);
		// OK is the default button, so pressing Enter triggers OkButtonListener.
		getRootPane().setDefaultButton(okButton);

		cancelButton = new JButton(shell.localize("キャンセル", "BtnCancel"));
		cancelButton.addActionListener(new CancelButtonListener(this));
		cancelButton.setActionCommand("Cancel");
		southPanel.add(cancelButton);

		northPanel = new JPanel();
		getContentPane().add(northPanel, BorderLayout.NORTH);

		selectedOnlyBox = new JCheckBox(shell.localize("選択したノード以下に範囲を絞る", "CkbFocusSelectedNodeAndDescendantsOnly"));
		selectedOnlyBox.addChangeListener(new SelectedOnlyListener(this));

		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));

		northPanel.add(selectedOnlyBox);

		eastPanel = new JPanel();
		getContentPane().add(eastPanel, BorderLayout.EAST);
		eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.X_AXIS));
		
		JSlider slider = new JSlider();
		slider.addChangeListener(new ZoomSliderListener(this));
		// The value is set while the range is still JSlider's default of 0 to 100; 3 lies inside
		// the later 1 to 20 range, so it is kept.
		slider.setValue(3);
		slider.setMinorTickSpacing(5);
		slider.setMajorTickSpacing(10);
		slider.setMinimum(1);
		slider.setMaximum(20);
		
		slider.setOrientation(SwingConstants.VERTICAL);

		eastPanel.add(slider);

		// All three side panels start hidden; callers can show the buttons and options through
		// setButtonsVisible and setOptionsVisible.
		setButtonsVisible(false);
		setOptionsVisible(false);
		setSliderVisible(false);

		previewSize = 4000;
	}

	@Override
	public void setVisible(boolean v) {
		// Showing the dialog drops the cached tree image before refreshing, so each show renders
		// the tree's current state. Hiding the dialog keeps the images.
		super.setVisible(v);
		if (v) {
			treeImage = null;
			refreshPreview();
		}
	}

	public void onOkPressed() {
		// 継承先でオーバーライドさせるためのメソッド
	}

	/**
	 * Unselects the show-preview-window action.
	 */
	public final void closePreviewWindow() {

		if (treeView == null) {
			return;
		}
		// These early returns let the dialog close without error when it has no tree view or menu
		// registry.
		MenuRegistry menuRegistry = treeView.getMenuManager();
		if (menuRegistry == null) {
			return;
		}

		AbstractAction action = (AbstractAction) menuRegistry.findAction("showPreviewWindowAction");
		ActionMenu.setSelectedForOwners(action, false);
	}

	public void onSelectionChanged() {
		// Overridden by subclasses.
	}

	/**
	 * Returns the preview image's size at origin 0,0 when an image exists; otherwise it returns
	 * the panel's bounds, which include the panel's position in the dialog.
	 */
	public final Rectangle getPreviewBounds() {

		if (previewImage == null) {
			return previewPanel.getBounds();
		}

		return new Rectangle(previewImage.getWidth(), previewImage.getHeight());

	}

	public final void setButtonsVisible(boolean v) {
		if (southPanel != null)
			southPanel.setVisible(v);
	}

	public final void setOptionsVisible(boolean v) {
		if (northPanel != null)
			northPanel.setVisible(v);
	}

	private void setSliderVisible(boolean v) {
		if (eastPanel != null) {
			eastPanel.setVisible(false);
		}
	}

	public final void setOkText(String text) {
		if (okButton != null) {
			okButton.setText(text);
		}
	}

	public final boolean refreshPreview() {

		// Renders at the stored size, or at 4000 while previewSize is still -1. With an unchanged
		// size, the cached tree image and the best zoom level are reused.
		if (previewSize == -1) {
			return renderPreview(4000);
		} else {
			return renderPreview(previewSize);
		}
	}

	// Renders the tree image at the given size and scales it into the preview panel.
	public final boolean renderPreview( int size) {

		// Returns false without changing any state when no tree view is attached; otherwise the
		// method ends by returning true.
		if (treeView == null) {
			return false;
		}

		TWMTreeViewComponent baseView = treeView;
		
		// setup working image
		if (workView == null) {
			// On the first call, the method clears stale images, creates the working copy and
			// installs a sync listener on the base view, so changes in that view invalidate the
			// cached render.
			clearImages();
			workView = baseView.createCopy();
			syncListener = new TreeViewSyncListener(this);
			syncListener.workView = workView;
			syncListener.treeView = baseView;
			baseView.viewListener = syncListener;
			workView.repaint();
		}
		
		TreeViewListener vl = baseView.viewListener;
		// The sync listener is installed again if another listener replaced it on the base view
		// after the copy was made.
		if (syncListener != null) {
			if (vl == null || syncListener != vl) {
				AppEnvironment.logDebug("Reset view-sync callback. ", 1);
				baseView.viewListener = syncListener;
			}
		}
		
		// A new size invalidates both the cached image and the remembered zoom level.
		if (previewSize != size) {
			bestZoomLevel = -1;
			previewSize = size;
			AppEnvironment.logDebug("***************************** reset bestZoom size.", 1);
			if (treeImage != null) {
				treeImage.flush();
			}
			treeImage = null;
		}
		if (treeImage == null) {
			// Each render starts from the base view's current state. The focus is the focused
			// element when selected-only is checked; otherwise it is the main view's root element.
			workView.copyViewFrom(baseView);
			TWMUIViewTreeElemIntf focus;
			if (self.selectedOnlyBox.isSelected()) {
				focus = workView.getFocusedElement();
			} else {
				focus = workView.getView("Main").getElem();
			}

			// this is tmporal behaviour for null graphics.
			if (workView.getGraphics() == null) {
				AppEnvironment.logDebug("workView's graphics is NULL.", 1);
				BufferedImage cl;
				// The 10x10 image only supplies a Graphics for the layout pass and is then
				// discarded.
				cl = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
				Graphics g = cl.getGraphics();
				workView.paintMap(g);
				g.dispose();
				cl.flush();
			} else {
				workView.paintMap(null);
			}

			Rectangle treeRect = workView.getScaledBounds( focus);
			// put to base coord, not viewCoord.
			treeRect.x = 0;
			treeRect.y = 0;
			// align square

			int pw = size - 2000;
			// The inner square is 2000 pixels smaller than the image. With size 4000, prect is
			// 2000 by 2000 and imgRect is 4000 by 4000. A tree wider or taller than imgRect is
			// zoomed down, and a tree smaller than prect in either dimension is fitted.
			int ph = size - 2000;
			Rectangle prect = new Rectangle(0, 0, pw, ph);
			Rectangle imgRect = new Rectangle(0, 0, size, size);

			int zoomLevel = workView.mapController.getZoomPercent();
			
			AppEnvironment.logDebug("########### BEGIN ZOOM: treerect(w,h)=(" + treeRect.width + "," + treeRect.height + "), zl=" + zoomLevel, 1);

			// maximum size check.
			if (treeRect.width > imgRect.width || treeRect.height > imgRect.height) { 
				// need to resize as maximum round.
				int maxSize = Math.max(treeRect.height, treeRect.width);
				// Example: a tree of 8000 by 3000 at zoom 100 with size 4000 gives zoomRatio 2.0
				// and newZL 50, which is then raised to the floor of 60.
				double zoomRatio = maxSize / (double)imgRect.width; 
				int newZL = (int) (zoomLevel / zoomRatio); 
		
				AppEnvironment.logDebug("########### preview image over DPI range. resizing... treerect(w,h)=(" + treeRect.width + "," + treeRect.height + "), zr=" + zoomRatio + ", newzl=" + newZL, 1);
				if (newZL < 60) {
					newZL = 60;
				}
				workView.mapController.setZoom(newZL);
				// setZoomRect fits the focus into a size-by-size area, and the zoom it settles on
				// is remembered; readings below 30 are stored as 60.
				workView.setZoomRect(new Rectangle(size, size), focus);
				
				int q = workView.mapController.getZoomPercent();
				if (q < 30) {
					q = 60;
				}
				bestZoomLevel = q;
	
			} else { 		
				// A zero width skips this branch and goes to the reuse path. When no best zoom is
				// known, or the copy already sits at it, setZoomRect fits the focus again and the
				// result is stored, with readings of 10 or less becoming 60. Otherwise the copy is
				// set back to the stored best zoom.
				if (treeRect.width != 0 &&
						(prect.width > treeRect.width || prect.height > treeRect.height)) {
			
					AppEnvironment.logDebug("########### preview image less DPI range. resizing... treerect(w,h)=(" + treeRect.width + "," + treeRect.height + ")", 1);
					if (bestZoomLevel == -1 || bestZoomLevel == zoomLevel) {
						workView.setZoomRect(new Rectangle(size, size), focus);
						int q = workView.mapController.getZoomPercent();
						if (q <= 10) {
							q = 60;
						}
						bestZoomLevel = q;
					} else {
						AppEnvironment.logDebug("########### preview image : reuse best zoom level:" + bestZoomLevel, 1);
						workView.mapController.setZoom(bestZoomLevel);
					}
				} else {
					AppEnvironment.logDebug("########### NOP treerect(w,h)=(" + treeRect.width + "," + treeRect.height + ")", 1);
					AppEnvironment.logDebug("########### preview image : reuse best zoom level:" + bestZoomLevel, 1);
					
					// Here the tree falls between prect and imgRect, so the current zoom is kept;
					// the stored best zoom is restored only when one exists and differs.
					if (bestZoomLevel != -1 && bestZoomLevel != zoomLevel) {
						workView.mapController.setZoom(bestZoomLevel);
					}
				}
			}
			
			if (treeRect.width == 0 || treeRect.height == 0) {
				AppEnvironment.logDebug("! detect abnormal tree state.", 1);
			}
			
			// The copy is laid out again at the chosen zoom, so cr reflects the focus's new scaled
			// size.
			workView.paintMap(null);
			Rectangle cr = workView.getScaledBounds( focus);
			
			// 描画領域の再調整
			// → are depend view-mode.
			int dx;
			int dy;
			
			// In the compact layout, the box starts a third of the element's width to its left and
			// is centred on it vertically. Otherwise the box is centred horizontally and starts
			// half the element's height above it. Example: b = (300,200,90,40) with cr height 500
			// in the compact layout gives dx = 270 and dy = -30.
			boolean horizontalFlow = workView.mapController.getLayout().compact; // true : horizontal flow

			Rectangle b = TreeViewController.boundsOf(focus);
			if (horizontalFlow) {
				dx = b.x - b.width / 3;
				dy = b.y + b.height / 2 - cr.height / 2;
			} else {
				dx = b.x + b.width / 2 - cr.width / 2;
				dy = b.y - b.height / 2;
			}
			
			
			cr.translate(dx, dy);
			workView.setVisibleBounds(cr);
			
			// treeImage flush later.
			treeImage = (BufferedImage) workView.renderPreview( self.selectedOnlyBox.isSelected());
			
			// Records the rendered size, as width*height, in the hidden size field.
			self.sizeField.setText(treeImage.getWidth() + "*" + treeImage.getHeight());
		}
		
		
		workView.isVerbose();
		// adjust aspect ratio
		Rectangle dialogRect =  previewPanel.getVisibleRect();
		
		int imgWidth = treeImage.getWidth();
		int imgHeight= treeImage.getHeight();
		
		int dialogHeight = dialogRect.height;
		int dialogWidth = dialogRect.width;
		
		// One factor is used for both axes to keep the aspect ratio. Example: a 4000 by 2000 image
		// in a 600 by 120 area gives factors 0.15 and 0.06, so the image becomes 240 by 120.
		double ndwidth = dialogRect.getWidth() / (double) imgWidth;
		double ndheight = dialogRect.getHeight() / (double) imgHeight;
		
		double imgRatio = Math.min(ndwidth, ndheight);

		// scale adjusting.
		previewImage = AppIconProvider.resizeImage(treeImage, (int) (imgWidth * imgRatio), (int) (imgHeight * imgRatio));
		
		return true;
	}

	public final void setTreeView(TWMTreeViewComponent v) {
		treeView = v;
	}

	public final ScaleFactors computeScale(Rectangle prect, Rectangle treeRect) {

		int pw = prect.width;
		int ph = prect.height;

		// Gives preview pixels per tree unit on each axis. Example: a 200 by 100 preview over a
		// 4000 by 1000 tree gives 0.05 and 0.1. A zero tree dimension gives an infinite factor,
		// because the division is done in double.
		double zrw = pw / (double) treeRect.getWidth();
		double zrh = ph / (double) treeRect.getHeight();

		return new ScaleFactors(zrw, zrh);

	}

	public final void clearImages() {
		// Each image is flushed before its reference is dropped so its resources are released; a
		// second call finds both fields null and does nothing.
		if (previewImage != null) {
			previewImage.flush();
			previewImage = null;
		}

		if (treeImage != null) {
			treeImage.flush();
			treeImage = null;
		}

	}

	// Recomputes the visible area rectangle in preview coordinates.
	public final void updateViewRect() {
		
		// The negated scroll offset and the viewport size are scaled by the same factors. Example:
		// an offset of (-1000,-500) and an 800 by 600 scroll pane at scale 0.05 give the rectangle
		// (50,25,40,30) in preview pixels.
		int szoomx = -treeView.mapController.scrollOffset.x;
		int szoomy = -treeView.mapController.scrollOffset.y;

				
		Rectangle dr;
		if (previewImage == null) {
			dr = previewPanel.getBounds();
		} else {
			dr = new Rectangle(previewImage.getWidth(), previewImage.getHeight());
		}		
		
		// The scroll pane's bounds give the size of the visible area of the tree view.
		Rectangle ov = treeView.scrollPane.getBounds();

		// The tree view is laid out before the main element's bounds are read, so the scale
		// matches its current zoom.
		treeView.paintMap( (Graphics) null);
		TWMUIViewTreeElemIntf focus = treeView.getView("Main").getElem();
		Rectangle tr = treeView.getOffsetBounds( focus);

		ScaleFactors zr = computeScale(dr, tr);
		int zw = (int) (ov.getWidth() * zr.scaleX);
		int zh = (int) (ov.getHeight() * zr.scaleY);

		int rx = (int) (szoomx * zr.scaleX);
		int ry = (int) (szoomy * zr.scaleY);

		viewRect = new Rectangle(rx, ry, zw, zh);

	}

	/**
	 * Returns the full-size render, or null before the first render and after clearImages or a
	 * sync invalidation.
	 */
	public final BufferedImage getTreeImage() {
		return treeImage;
	}

	public final JPanel getOptionsPanel() {
		return northPanel;
	}


}
