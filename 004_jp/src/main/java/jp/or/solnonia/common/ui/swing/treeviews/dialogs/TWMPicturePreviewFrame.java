/*
 * Frame that previews one image file, with zoom, fit-to-frame, copy and open actions. A caller
 * sets imagePath and optionally targetNode, then calls init. init resets zoomTransform, loads the
 * image through ImageIO, builds a title from the node name and file name, and starts a 400 ms
 * timer. Zoom state (zoomTransform, currentScale, prevScale) is shared by fitImageToFrame,
 * ZoomHandler and the helper classes built with this frame. Each zoom resets an idle counter, and
 * the timer turns fineMode on after three idle ticks. Where Windows touch gestures are supported,
 * a native wheel hook is routed to the same ZoomHandler.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef.HWND;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.TWMWindowsSystemEnv;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.handlers.TWMWin32MouseWheelHandler;
import jp.or.solnonia.common.ui.swing.treeviews.handlers.TWMWin32MouseWheelHandler.ZoomListener;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public class TWMPicturePreviewFrame extends JFrame implements ActionListener {
	private static final long serialVersionUID = -1799586817265832187L;
	/**
	 * Localizes the button labels; it is looked up once, when the class is loaded.
	 */
	private static TWMUIMessageShell imgPrvDlgMsg = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Dialogs/ImagePreviewDialog");

	private final JPanel contentPanel = new JPanel();
    String imagePath = null;
    Image orgImage = null;
	private JPanel imagePane = null;
	private JScrollPane scrollPane = null;
	TWMPicturePreviewFrame self = this;
	/**
	 * Current view transform: init and fitImageToFrame replace it with an identity transform, and
	 * ZoomHandler multiplies further scale steps into it.
	 */
	public AffineTransform zoomTransform = null;
	/**
	 * Unscaled image size at origin 0,0, set by loadImage.
	 */
	Rectangle imgrect = new Rectangle();
	private TWMUIViewTreeElemIntf targetNode = null;
	TWMImageClipBoardOwner clipboardOwner = new TWMImageClipBoardOwner();
    /**
     * Calls actionPerformed every 400 ms from init until dispose; each tick counts toward fine
     * mode.
     */
    private Timer timer = new Timer(400, this);
    private int noOperationIntervalCount = 0;
	/**
	 * While true, fitImageToFrame makes prevScale equal to the newly computed scale.
	 */
	boolean initialState = true;
	private double initialSizeAdjustmentRatio = 1.0;
	JCheckBox ckbAutoFit;
	@SuppressWarnings("unused")
	protected Object keptWinProc = null;
	/**
	 * The native zoom callback does nothing while this is null.
	 */
	ZoomHandler mouseWheelHandler = null;
	private TWMWin32MouseWheelHandler.ZoomListener keptWinProcOnZoom = null;
	/**
	 * currentScale is the total scale relative to the original image. prevScale holds the previous
	 * fit scale or, after a wheel step, the step factor itself.
	 */
	public double currentScale = 1.0;
	public double prevScale = 1.0;
    protected BufferedImage fineScaledImage = null;
    /**
     * Set by the timer after idle ticks and cleared by resetNoOpIntervalCount.
     */
    protected boolean fineMode = false;
    protected boolean prevFineMode = false;

	public TWMUIViewTreeElemIntf getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(TWMUIViewTreeElemIntf targetNode) {
		this.targetNode = targetNode;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Returns an identity transform; the bicubic interpolation type belongs to the op, not to the
	 * transform that is read back.
	 */
	private AffineTransform getNewTransform() {

		AffineTransformOp ato = new AffineTransformOp(new AffineTransform(), AffineTransformOp.TYPE_BICUBIC);

		return ato.getTransform();
	}

	/**
	 * Requires imagePath or targetNode to be set beforehand; with neither set, no image is loaded
	 * and the title is null.
	 */
	public void init() {

		// Initialize Zoom State
		this.zoomTransform = this.getNewTransform();

		this.loadImage();

		String title = null;
		String nodeName = null;
		String path = null;

		if(this.targetNode != null) {
			// The user object is cast to TWMNode, so a target whose user object is some other type
			// throws here.
			TWMNode node = (TWMNode)targetNode.getUserObject();
			nodeName = node.getName();
		}
		if (this.imagePath != null) {
			path = FileHelper.getFileName(this.imagePath);
		}

		// Title examples: node "cat" with file "cat" gives "cat"; node "cat" with file "img.png"
		// gives "cat (img.png)"; the node alone gives "cat " with a trailing space; the file alone
		// gives "img.png".
		if (path == null || nodeName == null || !path.equals(nodeName)) {
			if (nodeName != null) {
				title = nodeName	+ " ";
			}
			if (path != null) {
				if (title == null) {
					title = path;
				} else {
					title += "(" + path + ")";
				}
			}
		} else {
			title = path;
		}
		this.setTitle(title);

		// Start timer
        this.timer.start();

	}

	/**
	 * Returns without changes when no path is set. ImageIO.read returns null for formats it cannot
	 * decode; that case becomes an IOException, which is caught and printed, leaving orgImage null
	 * and imgrect unchanged.
	 */
	public void loadImage() {

		if (this.imagePath == null) return;

		try {
			this.orgImage = ImageIO.read(new File(imagePath));
			if (this.orgImage == null) throw new IOException("Unsupported image format: " + imagePath);

			// ImageIO returns a fully decoded BufferedImage, so both sizes are known at once.
			this.imgrect  = new Rectangle(
					this.orgImage.getWidth(this),
					this.orgImage.getHeight(this));

			AppEnvironment.logDebug("Loaded image: " + this.imagePath, 1);
			if (this.imagePane != null) {
				JViewport vp   = this.scrollPane.getViewport();
				Rectangle vsz  = vp.getViewRect();
				Point     pt   = new Point(0, 0);
				// Centers the view on the image: a 1000x800 image in a 500x400 view gives a view
				// position of (250, 200).
				int       vpcw = (this.imgrect.width - vsz.width) / 2;
				int       vpch = (this.imgrect.height - vsz.height) / 2;

				pt.translate(vpcw, vpch);
				AppEnvironment.logDebug("vpsz=(" + vsz.width + "," + vsz.height + ")", 1);
				AppEnvironment.logDebug("imgsz=(" + this.imgrect.width + "," + this.imgrect.height + ")", 1);
				AppEnvironment.logDebug("vp=(" + pt.x + "," + pt.y + ")", 1);

				vp.setViewPosition(pt);

				this.scrollPane.revalidate();
				this.scrollPane.repaint();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scales the image to fit the scroll pane while keeping its aspect ratio, and returns whether
	 * it did so. With no image it returns false before touching anything; with an unknown size
	 * (getWidth/getHeight return -1) it returns false after zoomTransform has already been reset.
	 */
	public boolean fitImageToFrame() {


		if (this.orgImage == null) {
			return false;
		}

		this.zoomTransform = this.getNewTransform();

		JViewport vp     = this.scrollPane.getViewport();
		// Uses the scroll pane's outer bounds, which include its border and scrollbars, rather
		// than the viewport's visible size.
		Rectangle vpRect = this.scrollPane.getBounds();
		double    owdt   = this.orgImage.getWidth(null);
		double    ohgt   = this.orgImage.getHeight(null);
		if (owdt <= 0 || ohgt <= 0) return false;
		int    vpx    = 0;
		int    vpy    = 0;
		Point  p      = new Point(vpx, vpy);
		double scale;
		double wdt;
		double hgt;
		this.prevScale = this.currentScale;
		double vpRectW = vpRect.getWidth();
		double vpRectH = vpRect.getHeight();
		double hscale  = vpRectW / owdt;
		double vscale  = vpRectH / ohgt;
		// Example: a 2000x1000 image in a 500x400 pane gives hscale 0.25 and vscale 0.4; the
		// smaller value, 0.25, fits both sides and yields 500x250.
		scale          = Math.min(hscale, vscale);
		this.currentScale = scale;
		AppEnvironment.logDebug("orgImg=(" + owdt + "," + ohgt + ")", 1);
		AppEnvironment.logDebug("frame =(" + vpRectW + "," + vpRectH + ")", 1);
		AppEnvironment.logDebug("Zoom  =(" + this.currentScale + ")", 1);

		wdt   = owdt * scale;
		hgt   = ohgt * scale;
		// The origin is kept only when both original sides are smaller than the pane. Otherwise
		// the view is offset by half the size difference, which is (0,-75) for the example above.
		if (ohgt < vpRect.getHeight() && owdt < vpRect.getWidth()) {
			// Image already fits inside the frame; keep the origin.
		} else {
			p.translate(((int)wdt - vpRect.width) / 2, ((int)hgt - vpRect.height) / 2);
		}
		if(this.initialState) this.prevScale = this.currentScale;
		this.initialSizeAdjustmentRatio = scale;
		// zoomTransform was reset above, so this scale is absolute rather than stacked on earlier
		// wheel zoom.
		this.zoomTransform.scale(this.initialSizeAdjustmentRatio, this.initialSizeAdjustmentRatio);

		AppEnvironment.logDebug("vpsz=(" + vpRect.width + "," + vpRect.height + ")", 1);
		AppEnvironment.logDebug("imgsz=(" + this.imgrect.width + "," + this.imgrect.height + ")", 1);
		AppEnvironment.logDebug("vp=(" + p.x + "," + p.y + ")", 1);

		vp.setViewPosition(p);

		return true;
	}

	/**
	 * Create the frame.
	 */
	public TWMPicturePreviewFrame() {
		// Builds the window, its listeners and the button row; the image itself is loaded later,
		// by init.
		if(this.isAlwaysOnTopSupported()) this.setAlwaysOnTop(true);

		this.addKeyListener(new PreviewFrameEscapeListener(this));
		this.addPropertyChangeListener(new PreviewMaximumChangeListener(this));

		this.addComponentListener(new PreviewAutoFitResizeAdapter(this));
		this.setIconImage(AppIconProvider.getAppIcon());
		this.setBounds(100, 100, 572, 476);
		this.getContentPane().setLayout(new BorderLayout());
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		this.contentPanel.setLayout(new BoxLayout(this.contentPanel, BoxLayout.X_AXIS));
		this.contentPanel.addKeyListener(new PreviewEscapeKeyAdapter(this));

		this.scrollPane = new JScrollPane();
		this.scrollPane.getHorizontalScrollBar().addAdjustmentListener(new HorizontalScrollResetListener(this));
		this.scrollPane.getVerticalScrollBar().addAdjustmentListener(new VerticalScrollResetListener(this));
		this.contentPanel.add(this.scrollPane);
		// ZoomWheelPanel is the viewport's view; the image panel sits inside it in a GridBag cell
		// at column 1, anchored top-left.
		JPanel pPanel = new ZoomWheelPanel(this);
		this.scrollPane.setViewportView(pPanel);
		GridBagLayout gbl_pPanel = new GridBagLayout();
		gbl_pPanel.columnWeights = new double[]{0.0, 0.0};
		gbl_pPanel.rowWeights = new double[]{0.0};
		pPanel.setLayout(gbl_pPanel);
		this.imagePane = new PreviewImagePanel(this);
		imagePane.getLayout();
		GridBagConstraints gbc_imagePane = new GridBagConstraints();
		gbc_imagePane.anchor = GridBagConstraints.NORTHWEST;;
		gbc_imagePane.gridx = 1;
		gbc_imagePane.gridy = 0;
		pPanel.add(this.imagePane, gbc_imagePane);

		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
			this.getContentPane().add(buttonPane, BorderLayout.SOUTH);

			JButton okButton = new JButton(imgPrvDlgMsg.localize("Open with Default App", "BtnOpenWithDefaultApp"));
			okButton.addActionListener(new OpenImageFileListener(this));
			okButton.addKeyListener(new OpenFileButtonEscapeListener(this));

			{
				this.ckbAutoFit = new JCheckBox(imgPrvDlgMsg.localize("Auto Fit", "CkbAutoFit"));
				// Auto fit starts out selected.
				this.ckbAutoFit.setSelected(true);
				this.ckbAutoFit.addChangeListener(new NoOpChangeListener());
				this.ckbAutoFit.addKeyListener(new AutoFitEscapeListener(this));
				buttonPane.add(this.ckbAutoFit);
			}

			buttonPane.add(okButton);

			{
				JButton aButton = new JButton(imgPrvDlgMsg.localize("Copy Image", "BtnCopyImage"));
				aButton.addActionListener(new CopyImageAction(this));
				aButton.addKeyListener(new CopyImageButtonEscapeListener(this));
				buttonPane.add(aButton);
			}

			{
				JButton aButton = new JButton(imgPrvDlgMsg.localize("Open Folder", "BtnOpenFolder"));
				aButton.addActionListener(new OpenImageAction(this));
				buttonPane.add(aButton);
				aButton.addKeyListener(new OpenFolderButtonEscapeListener(this));
			}

			{
				JButton cancelButton = new JButton(imgPrvDlgMsg.localize("Close", "BtnClose"));
				cancelButton.addActionListener(new CloseFrameAction(this));
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
			buttonPane.add(Box.createHorizontalGlue());

		}

		addComponentListener(new PreviewShowFocusAdapter(this));
		
		
		// Installed only where Windows touch gestures are supported. Registration is deferred with
		// invokeLater; if no native handle can be obtained at that point, it is abandoned rather
		// than retried.
		if (TWMWindowsSystemEnv.isWmtgSupported()) {
            AppEnvironment.logDebug("Register Touch Gesture Listener for Windows.", 1);
            SwingUtilities.invokeLater(() -> {
                // Retrieve Target window handle
                Pointer hwndPointer = TWMWindowsSystemEnv.getNativeHandle(TWMPicturePreviewFrame.this);
                if (hwndPointer == null) {
                    AppEnvironment.logDebug("Abort. Can't get target window's handle. ", 1);
                    return;
                }

                // Wrap the native window handle
                HWND hWnd = new HWND(hwndPointer);

                TWMWin32MouseWheelHandler mwh = new TWMWin32MouseWheelHandler();
                // Passes !zoomIn as ZoomHandler's expand flag, because expand=true shrinks the
                // image in applyZoom; the callback always returns true.
                keptWinProcOnZoom = (zoomIn) -> {
                    if(TWMPicturePreviewFrame.this.mouseWheelHandler != null) 
                        TWMPicturePreviewFrame.this.mouseWheelHandler.zoomLater(TWMPicturePreviewFrame.this.imagePane, (!zoomIn));
                    return true;
                };
                mwh.setZoomListener(keptWinProcOnZoom, 1);
                // The returned object and the callback are both held in fields, so they stay
                // reachable for as long as the frame is.
                keptWinProc = mwh.setAndStartNewMouseWheelListener(hWnd);
            });
		}
	}
	/* (非 Javadoc)
	 * @see javax.swing.JFrame#dispose()
	 */
	public void dispose() {
		// Stops the timer so that no further ticks reach actionPerformed after disposal, and drops
		// the image reference.
		this.orgImage = null;
		this.timer.stop();
		super.dispose();
	}

	/*
	 * (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae) {
		// Example: with no zoom in between, ticks at 400, 800 and 1200 ms raise the count to 1, 2
		// and 3; on the third tick fineMode turns on and the frame repaints once. Later ticks keep
		// counting without repainting until resetNoOpIntervalCount clears fineMode.
		this.noOperationIntervalCount++;
		if(!this.fineMode && (this.noOperationIntervalCount > 2)) {
			AppEnvironment.logDebug("fineMode", 1);
			this.fineMode = true;
			this.repaint();
		}
	}

	/**
	 * ZoomHandler calls this on every zoom attempt, including attempts ignored at a bound, so fine
	 * mode ends while zooming and returns three idle ticks later.
	 */
	public void resetNoOpIntervalCount() {
		this.fineMode = false;
		this.noOperationIntervalCount = 0;
	}

	/**
	 * Zooms by a factor of 1.1 per step in, or 1/1.1 per step out, keeping the center of the view
	 * in place.
	 */
	public static class ZoomHandler extends MouseAdapter {
		// Bounded zoom step counter; a step that hits a bound is ignored
		private final BoundedRangeModel zoomModel = new DefaultBoundedRangeModel(0, 1, -50, 41);
		private TWMPicturePreviewFrame frame;
		public ZoomHandler(TWMPicturePreviewFrame frame) { super(); this.frame = frame; }
		public final void zoomLater(final Component c, final boolean expand) {
			// Runs applyZoom later on the event dispatch thread, for callers such as the native
			// wheel callback.
			SwingUtilities.invokeLater(() -> applyZoom(c, expand));
		}
		public void mouseWheelMoved(MouseWheelEvent mwe) {
			int notches = mwe.getWheelRotation();
			if (notches == 0) return;
	        // Positive rotation shrinks the image and negative rotation enlarges it. Only the sign
	        // is used, so a multi-notch event zooms one step.
	        boolean expand = (notches > 0)? true: false;

	        this.applyZoom(mwe.getComponent(), expand);
	    }

		private void applyZoom(final Component c, final boolean expand) {
			this.frame.resetNoOpIntervalCount();
			int oval = zoomModel.getValue();
			// Example: at value 40, enlarging asks for 41; setValue clamps it back to 40, the
			// value is unchanged, and the step is dropped.
			int nval = oval + 1 * (expand ? -1 : 1);
			zoomModel.setValue(nval);
			if (oval == zoomModel.getValue()) {
				return;
			}


	        // If c is not inside a JViewport, nothing is scaled, although the step counter has
	        // already moved.
	        Container parent = SwingUtilities.getAncestorOfClass(JViewport.class, c);
	        if(parent instanceof JViewport) {
	            final JViewport vp = (JViewport)parent;
				Rectangle vpRect = vp.getViewRect();
			
				double scale = (expand)? 0.9090909090909091: 1.1;
				// Steps multiply into both zoomTransform and currentScale, stacking on the fit
				// scale: a fit of 0.25 followed by two enlarging steps gives 0.25*1.1*1.1 =
				// 0.3025.
				frame.zoomTransform.scale(scale, scale);
				frame.prevScale    = scale;
				frame.currentScale = frame.currentScale * scale;
				AffineTransform at = AffineTransform.getScaleInstance(scale, scale);
				// Scales the visible rectangle about the origin, then shifts it by half its growth
				// so the center stays put. A 400x300 view at (100,100) enlarged by 1.1 becomes
				// roughly 440x330 at (110,110) and is then moved by about (20,15).
				Rectangle r = at.createTransformedShape(vpRect).getBounds();
				Point pp = r.getLocation();
				pp.translate((r.width - vpRect.width) / 2, (r.height - vpRect.height) / 2);
				vp.setViewPosition(pp);
			
				// Marks the image component invalid and repaints its parent so the picture is laid
				// out and drawn at the new scale.
				c.invalidate();
				c.getParent().repaint();
	        }
	    }

	}

	/**
	 * Clipboard owner for copied images; losing ownership is only logged.
	 */
	static class TWMImageClipBoardOwner implements ClipboardOwner {
		public void lostOwnership(Clipboard clipboard, Transferable contents) {
			AppEnvironment.logDebug("image lost ownership.", 1);
		}
	}

} // End of class
