/*
 * Shows one image file in a scrolling window, with controls to fit it to the window, open it in
 * another app, copy it, open its folder or close. Callers set filePath and selection, then call
 * loadImage. loadImage reads the file with ImageIO, records its bounds, centres the view, builds
 * the window title and starts a repeating 400 ms timer. fitToWindow computes a zoom and rebuilds
 * the scale transform. The listener and panel helpers each receive this frame and work on its
 * package-visible fields, such as image, transform, zoom, autoFit and fineMode. The timer turns
 * fineMode on after its third tick, and dispose stops it.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.util.search.model.MapNode;

/**
 * 画像のプレビューウィンドウです。
 */
public final class ImagePreviewFrame extends JFrame implements ActionListener {

	private static MessageBundle labels = Logger
		.getInstance()
		.getResources()
		.getBundle(
				"/Main/Dialogs/ImagePreviewDialog"); //$NON-NLS-1$

	private final JPanel contentPanel = new JPanel();

	String filePath = null;

	/**
	 * Null until loadImage reads a supported file, and null again after a failed read or dispose;
	 * fitToWindow does nothing while it is null.
	 */
	Image image = null;

	private JPanel imagePanel = null;

	private JScrollPane scrollPane = null;

	/**
	 * Self reference, passed as the ImageObserver when reading the image size.
	 */
	ImagePreviewFrame frame = this;

	/**
	 * Rebuilt as an identity transform on every load and every fit; fitToWindow then scales it by
	 * the zoom.
	 */
	AffineTransform transform = null;

	Rectangle imageBounds = new Rectangle();

	private GraphNode selection = null;

	ImageDragHandler dragHandler = new ImageDragHandler(
			this);

	/**
	 * Repeats every 400 ms with this frame as its listener; loadImage starts it and only dispose
	 * stops it.
	 */
	private Timer repaintTimer = new Timer(400, this);

	private int eventCount = 0;

	/**
	 * Mirrors the Auto Fit check box, which starts selected.
	 */
	boolean autoFit = true;

	private double currentZoom = 1.0;

	JCheckBox autoFitCheckBox;

	protected double zoom = 1d;

	protected double previousZoom = 1d;

	protected BufferedImage bufferedImage = null;

	protected boolean fineMode = false;

	protected boolean dirty = false;

	public ImagePreviewFrame() {

		addKeyListener(new ImagePreviewKeyListener(this));

		addPropertyChangeListener(new ImagePreviewPropertyListener(this));
		addComponentListener(new PreviewComponentListener(this));

		// set logo image
		setIconImage (DrawingUtils.getLogoImage ());

		setBounds(100, 100, 479, 461);

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
		contentPanel.addKeyListener(new ContentPanelKeyListener(this));

		scrollPane = new JScrollPane();
		scrollPane.getHorizontalScrollBar().addAdjustmentListener(new HorizontalScrollListener(this));
		scrollPane.getVerticalScrollBar().addAdjustmentListener(new VerticalScrollListener(this));
		contentPanel.add(scrollPane);

		// The viewport view uses a two-column grid. The image panel sits in column 1, anchored
		// top-left with no fill, so it is laid out at its own preferred size rather than
		// stretched.
		JPanel panel = new ImageViewportPanel (this);
		scrollPane.setViewportView(panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWeights = new double[] { 0.0, 0.0 };
		gbl_panel.rowWeights = new double[] { 0.0 };
		panel.setLayout(gbl_panel);

		imagePanel = new ImagePanel (this);
		imagePanel.getLayout();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.anchor = GridBagConstraints.NORTHWEST;
		gbc_panel.gridx = 1;
		gbc_panel.gridy = 0;
		panel.add(imagePanel, gbc_panel);

		final JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		JButton ofButton;
		ofButton = new JButton(labels.getText("Open with Default App",
				"BtnOpenWithDefaultApp")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ofButton.addActionListener(new OpenWithDefaultAppAction(this));

		ofButton.addKeyListener(new OpenWithDefaultAppKeyListener(this));

		autoFitCheckBox = new JCheckBox(labels.getText("Auto Fit", //$NON-NLS-1$
			"CkbAutoFit")); //$NON-NLS-1$ //$NON-NLS-2$
		autoFitCheckBox.setSelected(true);
		autoFitCheckBox.addChangeListener(new AutoFitChangeListener(this));
		autoFitCheckBox.addKeyListener(new AutoFitKeyListener(this));

		buttonPane.add(autoFitCheckBox);
		buttonPane.add(ofButton);

		JButton copyImageButton;
		copyImageButton = new JButton(labels.getText("Copy Image", "BtnCopyImage")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		copyImageButton.addActionListener(new CopyImageAction(this));
		copyImageButton.addKeyListener(new CopyImageKeyListener(this));
		buttonPane.add(copyImageButton);

		final JButton folderButton = new JButton(labels.getText("Open Folder",
			"BtnOpenFolder")); //$NON-NLS-1$ //$NON-NLS-2$
		folderButton.addActionListener(new OpenFolderAction(this));
		buttonPane.add(folderButton);
		folderButton.addKeyListener(new OpenFolderKeyListener(this));

		JButton cancelButton;
		cancelButton = new JButton(labels.getText("Close",
				"BtnClose"));
		cancelButton.addActionListener(new ClosePreviewAction(this));
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);

		// A second component listener; both this one and the one added at the top receive every
		// component event.
		addComponentListener(new PreviewResizeListener(this));
	}

	/*
	 * @see javax.swing.JFrame#dispose()
	 */
	@Override
	public final void dispose() {
		// Drops the image reference and stops the timer, so actionPerformed no longer fires for
		// this frame.
		image = null;

		repaintTimer.stop();

		super.dispose();
	}

	public final void setSelection(GraphNode selection) {
		this.selection = selection;
	}

	public final void setFilePath(String path) {
		filePath = path;
	}

	/**
	 * Returns the transform of a bicubic AffineTransformOp built from a new identity transform, so
	 * the result is an identity transform.
	 */
	private static AffineTransform createTransform() {
		AffineTransform transform;

		AffineTransformOp op = new AffineTransformOp(new AffineTransform(),
				AffineTransformOp.TYPE_BICUBIC);

		transform = op.getTransform();

		return transform;
	}

	public final void loadImage() {

		// Reset to identity before each load, so a zoom from an earlier image is not carried over.
		transform = createTransform();

		if (filePath != null) {
			try {
				image = ImageIO.read(new File(filePath));
				// ImageIO.read returns null when no reader accepts the file. Turning that into an
				// IOException sends it to the same catch as an unreadable file, which leaves image
				// null.
				if (image == null)
					throw new IOException("Unsupported image format: " + filePath); //$NON-NLS-1$

				imageBounds = new Rectangle(image
					.getWidth(frame), image.getHeight(frame));

				Logger.log("Loaded image: " + filePath, 1); //$NON-NLS-1$

				if (imagePanel != null) {
					JViewport vp = scrollPane.getViewport();

					Rectangle vpsz = vp.getViewRect();
					// Centres the view on the image using integer division: a 1000x800 image in a
					// 400x300 view gives ((1000-400)/2, (800-300)/2) = (300, 250).
					Point pp = new Point(0, 0);
					pp
						.translate((imageBounds.width - vpsz.width) / 2,
								(imageBounds.height - vpsz.height) / 2);

					Logger
						.log("vpsz=(" + vpsz.width + "," + vpsz.height + ")",
								1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					Logger.log("imgsz=("
						+ imageBounds.width + "," + imageBounds.height + ")", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							1);
					Logger.log("vp=(" + pp.x + "," + pp.y + ")", 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					vp.setViewPosition(pp);

					scrollPane.revalidate();
					scrollPane.repaint();
				}

			} catch (IOException _ex) {
				_ex.printStackTrace();
			}
		}

		String title = null;

		String nodeTitle = null;
		String filePathNodeTitle = null;

		// Title rules: a node title equal to the file name gives just the name, e.g. cat.png.
		// Different ones give "Cat (cat.png)". Only a node title gives "Cat " with a trailing
		// space. Neither gives a null title.
		if (selection != null) {
			// Expects the selection's model to be a MapNode.
			MapNode node = (MapNode) selection.getModel();
			nodeTitle = node.getTitle();
		}

		if (filePath != null) {
			filePathNodeTitle = PathUtil
				.getFileName(filePath);
		}

		if (filePathNodeTitle != null
			&& nodeTitle != null
			&& filePathNodeTitle.equals(nodeTitle)) {

			title = filePathNodeTitle;
		} else {
			if (nodeTitle != null)
				title = nodeTitle + " "; //$NON-NLS-1$

			if (filePathNodeTitle != null) {
				if (title == null) {
					title = filePathNodeTitle;
				} else {
					title = title + "(" + filePathNodeTitle + ")";
				}
			}
		}

		setTitle(title);

		// Started even when no image was read, so fine mode still begins on the third tick, about
		// 1.2 s later.
		repaintTimer.start();
	}

	// Resize image to fit the window
	public final boolean fitToWindow() {
		if (image != null) {
			transform = createTransform();

			JViewport vp = scrollPane.getViewport();

			Rectangle frmsz = scrollPane.getBounds();

			double orgImgWidth = image.getWidth(null);
			double orgImgHeight = image.getHeight(null);

			// getWidth and getHeight return -1 while the size is not yet known, so a non-positive
			// size ends the fit here.
			if (orgImgWidth <= 0 || orgImgHeight <= 0)
				return false;

			Point pp = new Point(0, 0);

			previousZoom = zoom;

			// Largest zoom that fits both dimensions inside the scroll pane's bounds: an 800x600
			// image in a 400x300 pane gives min(0.5, 0.5) = 0.5, i.e. 400x300 on screen.
			zoom = Math.min((double) frmsz.getWidth() / orgImgWidth,
					(double) frmsz.getHeight() / orgImgHeight);

			Logger.log("orgImg=(" + orgImgWidth + "," + orgImgHeight + ")", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					1);
			Logger.log("frame =(" + frmsz.getWidth() + "," + frmsz.getHeight()
					+ ")", 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			Logger.log("Zoom  =(" + zoom + ")", 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// /////////////////
			// adjust scroll position
			// /////////////////
			double newImgWidth = orgImgWidth * zoom;
			double newImgHeight = orgImgHeight * zoom;

			{
				// Only an image strictly smaller than the pane in both directions keeps the view
				// at (0,0). Otherwise the view is offset by half the difference between the scaled
				// image and the pane, which is (0,0) in the 800x600 example.
				if (!(orgImgHeight < frmsz.getHeight() && orgImgWidth < frmsz
					.getWidth()))
				{
					pp.translate(((int) newImgWidth - frmsz.width) / 2,
							((int) newImgHeight - frmsz.height) / 2);
				}
			}

			// previousZoom first took the old zoom; with autoFit on it is overwritten here, so it
			// equals the new zoom.
			if (autoFit)
				previousZoom = zoom;

			currentZoom = zoom;

			// Scales the freshly reset identity transform, so the transform holds only this zoom.
			transform.scale(currentZoom, currentZoom);

			Logger
				.log("vpsz=(" + frmsz.width + "," + frmsz.height + ")",
						1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Logger.log("imgsz=("
				+ imageBounds.width + "," + imageBounds.height + ")", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					1);
			Logger.log("vp=(" + pp.x + "," + pp.y + ")", 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			vp.setViewPosition(pp);

			return true;
		}
		return false;
	}

	// switches to fine mode once the timer has fired more than twice
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		// Keeps counting after fine mode starts; the check below makes the repaint happen once per
		// reset.
		eventCount++;

		if (!fineMode && eventCount > 2) {
			Logger.log("fineMode", 1); //$NON-NLS-1$

			fineMode = true;
			repaint();
		}
	}

	/**
	 * Clears fine mode and the tick count while the timer keeps running, so fine mode returns
	 * three ticks later.
	 */
	public final void resetFineMode() {
		fineMode = false;
		eventCount = 0;
	}
}
