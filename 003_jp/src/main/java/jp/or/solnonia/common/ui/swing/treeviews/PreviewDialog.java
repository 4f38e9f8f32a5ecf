/*
 * Shows a scaled-down picture of a tree view in a dialog and lets the user pan that view from it.
 * renderPreview copies the source view into a work view once, fits the tree into a square of the
 * requested pixel length, renders it into zoomedImage, and scales that into previewImage to fit
 * the panel. zoomedImage acts as a cache that stays valid until the zoom target changes or
 * ViewSyncCallback clears it on tree events. updateViewport maps the source view's scroll offset
 * and visible size onto highlightRect in preview coordinates. The listener classes and
 * ViewSyncCallback read and write the package-private fields directly.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Color;
import java.awt.FlowLayout;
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

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.layout.LayoutParams;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.resources.MessageBundle;
import jp.or.solnonia.common.ui.swing.event.ViewSettingsListener;
import jp.or.solnonia.common.ui.swing.util.ActionManager;
import jp.or.solnonia.common.ui.swing.util.ActionUtil;
import jp.or.solnonia.common.ui.swing.actions.WindowStyle;

/**
 *
 * プレビューウィンドウ表示用のクラス。
 *
 */
public class PreviewDialog

extends JDialog{

	private static final long serialVersionUID = -9072072836919644119L;

	/**
	 * Built during field initialisation, before any constructor body runs. It paints previewImage
	 * and highlightRect.
	 */
	final JPanel previewPanel = new PreviewPanel(this);

	/**
	 * An alias of this, reached by the listener classes and ViewSyncCallback as owner.dialog.
	 */
	PreviewDialog dialog = this;

	/**
	 * treeView is the source view. workView is a copy that renderPreview creates on its first call
	 * and reuses after that.
	 */
	TreeViewComponent treeView = null;
	TreeViewComponent workView = null;
	/**
	 * previewImage is zoomedImage scaled to the panel. When zoomedImage is null, the next
	 * renderPreview re-renders the work view.
	 */
	BufferedImage previewImage = null;
	/**
	 * Visible area of the source view, in previewImage pixels.
	 */
	Rectangle highlightRect = null;
	BufferedImage zoomedImage = null;

	/**
	 * Last mouse position on the panel. It is set on press and updated on each drag, so each drag
	 * step measures from the previous event.
	 */
	Point dragPoint = new Point();

	/**
	 * Zoom level remembered from the last fit, or -1 for none. It is reused while the zoom target
	 * stays the same.
	 */
	private int bestZoom = -1;

	private boolean initialized = false;



	private JButton okButton;
	private JButton cancelButton;
	private JPanel buttonPanel;
	private JPanel checkBoxPanel;
	private JPanel sliderPanel;
	/**
	 * Pixel length of the last render target, or -1 before one is set.
	 */
	private int previewZoom = -1;

	private JTextField sizeField;

	JCheckBox focusCheckBox;

	private ViewSyncCallback syncCallback = null;

	public PreviewDialog(){
		super();
		initComponents();
	}

	/**
	 * setTreeView must come before updateViewport, which dereferences treeView. The no-argument
	 * constructor leaves treeView null, so renderPreview returns false until a view is set.
	 */
	public PreviewDialog(TreeViewComponent tree){
		super();
		initComponents();
		setTreeView(tree);
		updateViewport();
	}

	private void initComponents(){

		okButton = null;
		cancelButton = null;
		buttonPanel = null;
		checkBoxPanel = null;

		focusCheckBox = null;

		// On window close, frees both images and deselects the show-preview action.
		addWindowListener(new WindowCloseListener(this));

		setTitle(AppEnv
				.getUiResources()
				.getMessages()
				.getBundle("/Main/Desktop/MenuBar/Window/" +
						"PreviewWindow/Dialogs/PreviewDialog/Title")
				.getString("Small Preview", "."));
		setIconImage(WindowStyle.getIconImage());
		setBounds(100, 100, 623, 173);

		// Resizing or showing the panel calls refreshPreview, so the scaled image follows the
		// panel size.
		previewPanel.addComponentListener(new PreviewResizeListener(this));
		previewPanel.addMouseListener(new PreviewMouseListener(this));
		previewPanel.addMouseMotionListener(new PreviewDragListener(this));

		String uiPath = "/Main/Desktop/MenuBar/File/Print/Dialogs/PrintPreviewDialog";
		MessageBundle res = AppEnv.getUiResources().getMessages().getBundle(uiPath);


		previewPanel.setLayout(new FlowLayout());
		previewPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(previewPanel);

		buttonPanel = new JPanel();
		FlowLayout fl_buttonPanel = new FlowLayout(FlowLayout.RIGHT);
		buttonPanel.setLayout(fl_buttonPanel);
		getContentPane().add(buttonPanel, "South");

		okButton = new JButton(res.getString("印刷", "BtnOK"));
		okButton.addActionListener(new OkButtonListener(this));

		sizeField = new JTextField();
		sizeField.setEditable(false);
		sizeField.setBackground(Color.LIGHT_GRAY);
		// Hidden field that renderPreview fills with the rendered image's width*height.
		sizeField.setVisible(false);
		buttonPanel.add(sizeField);
		sizeField.setColumns(10);
		okButton.setActionCommand("OK");
		buttonPanel.add(okButton);
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);

		cancelButton = new JButton(res.getString("キャンセル", "BtnCancel"));

		cancelButton.addActionListener(new CancelButtonListener(this));
		cancelButton.setActionCommand("Cancel");
		buttonPanel.add(cancelButton);

		/*
		 * チェックボックス
		 */
		checkBoxPanel = new JPanel();
		getContentPane().add(checkBoxPanel, "North");

		// When this box is ticked, renders are restricted to the selected node and its subtree,
		// and the red highlight is not drawn.
		focusCheckBox = new JCheckBox(res.getString("選択したノード以下に範囲を絞る", "CkbFocusSelectedNodeAndDescendantsOnly"));
		focusCheckBox.addChangeListener(new FocusCheckBoxListener(this));
		checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));
		checkBoxPanel.add(focusCheckBox);


		/*
		 * ズームスライダ部
		 */
		sliderPanel = new JPanel();
		getContentPane().add(sliderPanel, "East");
		sliderPanel.setLayout(new BoxLayout(sliderPanel, BoxLayout.X_AXIS));
		JSlider slider = new JSlider();
		// The listener is attached before the range and value setters below, so it also receives
		// their change events.
		slider.addChangeListener(new SliderChangeListener(this));
		slider.setValue(3);
		slider.setMinorTickSpacing(5);
		slider.setMajorTickSpacing(10);
		slider.setMinimum(1);
		slider.setMaximum(20);
		slider.setOrientation(SwingConstants.VERTICAL);
		sliderPanel.add(slider);

		// All three panels start hidden. Callers show the button and check box panels through the
		// public setters.
		setButtonsVisible(false);
		setCheckBoxPanelVisible(false);
		setSliderPanelVisible(false);

		// The default render target is a 4000-pixel square.
		previewZoom = MAX_PREVIEW_LENGTH;

	}

	@Override
	public void setVisible(boolean visible){
		super.setVisible(visible);
		// Drops the cached render each time the dialog is shown, so the picture reflects the
		// tree's current state.
		if(visible){
			zoomedImage = null;
			refreshPreview();
		}
	}

	/**
	 * Called by the OK listener before the dialog hides; subclasses can override it.
	 */
	public void onBeforeHide(){

	}


	/**
	 *
	 * プレビュー表示アクションを非選択状態に戻す。
	 *
	 */
	public final void closePreviewWindow(){

		if(treeView == null){
			return;
		}

		ActionManager manager;

		if((manager = treeView.getActionManager()) == null){
			return;
		}

		AbstractAction act =
				(AbstractAction)manager.getAction("showPreviewWindowAction");
		ActionUtil.setSelected(act, false);

	}

	/**
	 * Called on every focus check box change event; subclasses can override it.
	 */
	public void onFocusChanged(){

	}

	/**
	 * Returns the scaled image size at origin 0,0 when an image exists, otherwise the panel bounds
	 * including their location.
	 */
	public final Rectangle getPreviewSize(){
		if(previewImage == null){
			return previewPanel.getBounds();
		}else{
			return new Rectangle(previewImage.getWidth(),
					previewImage.getHeight());
		}
	}

	public final void setButtonsVisible(boolean visible){
		if(buttonPanel != null){
			buttonPanel.setVisible(visible);
		}
	}

	public final void setCheckBoxPanelVisible(boolean visible){
		if(checkBoxPanel != null){
			checkBoxPanel.setVisible(visible);
		}
	}


	private void setSliderPanelVisible(boolean visible){
		if(sliderPanel != null){
			sliderPanel.setVisible(false);
		}
	}

	public final void setOkButtonText(String text){
		if(okButton != null){
			okButton.setText(text);
		}
	}

	/**
	 * Renders at the last target length, or at 4000 if none has been set.
	 */
	public final boolean refreshPreview(){
		if(previewZoom == -1){
			return renderPreview(MAX_PREVIEW_LENGTH);
		}else{
			return renderPreview(previewZoom);
		}
	}

	/**
	 * Returns false only when no tree view is set, otherwise true. toDpi is the side length, in
	 * pixels, of the square the tree is fitted into.
	 */
	public final boolean renderPreview(int toDpi){

		if(treeView == null)
			return false;

		TreeViewComponent origin = treeView;

		// On the first render, clears the images, copies the source view, and registers a
		// ViewSyncCallback on the source so that later tree events reach this dialog.
		if(workView == null){

			clearImages();

			workView = origin.createCopy();

			syncCallback = new ViewSyncCallback(this);

			syncCallback.workView = workView;
			syncCallback.treeView = origin;

			origin.viewSettingsListener = syncCallback;
			workView.repaint();

		}

		ViewSettingsListener callback =
			origin.viewSettingsListener;

		// If other code has replaced or cleared the source view's listener, reinstalls this
		// dialog's callback so sync events keep arriving.
		if(syncCallback != null &&
				(callback == null || syncCallback != callback)){
			AppEnv.logAtLevel("Reset view-sync callback. ", 1);
			origin.viewSettingsListener = syncCallback;
		}


		// A new target length makes both the remembered zoom and the cached render stale.
		if(previewZoom != toDpi){

			// ズーム値が変更されていたらbestZoomはキャンセルされる
			// ズーム値を録画キャッシュ
			bestZoom = -1;
			previewZoom = toDpi;
			AppEnv.logAtLevel("***************************** reset bestZoom size.", 1);

			// 録画サイズ変更により録画キャッシュを解除
			if(zoomedImage != null){
				zoomedImage.flush();
			}
			zoomedImage = null;

		}

		if(zoomedImage == null){

			// Each rebuild first copies the source view's current state into the work view.
			workView.copyStateFrom(origin);

			ConfigSource focus = null;

			// The render scope is the selected node when the box is ticked, otherwise the root of
			// the "Main" map.
			if(dialog.focusCheckBox.isSelected()){
				focus = workView.getSelectedNode();
			}else{
				focus = workView.getMap("Main").getRoot();
			}

			// Graphicsが無い場合は仮の画像のGraphicsでレイアウトする
			if(workView.getGraphics() == null){
				AppEnv.logAtLevel("workView's graphics is NULL.", 1);
				BufferedImage tmp = new BufferedImage(10,10,BufferedImage.TYPE_INT_RGB);
				workView.layoutNodes(tmp.getGraphics());
				tmp.flush();
			}else{
				workView.layoutNodes(null);
			}

			// Only the tree's size matters for the range checks, so the origin is zeroed.
			Rectangle treeRect = workView.getTreeBounds(focus);
			treeRect.x = 0;
			treeRect.y = 0;

			// For toDpi 4000, trees narrower or shorter than 2000 count as small. For toDpi at or
			// below 2000, MIN_RANGE has no positive size, so the small branch never runs.
			final Rectangle MIN_RANGE =
				new Rectangle(0,0,toDpi-2000,toDpi-2000);
			final Rectangle MAX_RANGE =
				new Rectangle(0,0,toDpi,toDpi);

			int zoom = workView.viewState.getZoomLevel();

			AppEnv.logAtLevel("########### BEGIN ZOOM: treerect(w,h)=("
					+ treeRect.width + "," + treeRect.height + "), zl="
					+ zoom, 1);

			// A tree too large for the square is scaled by its longer side. For example, a tree of
			// 8000x3000 at zoom 100 with toDpi 4000 gives zr 2.0 and zoom 50, which is raised to
			// 60. fitZoom then refines it, and the result is kept as bestZoom, or 60 if it is
			// below 30.
			if(treeRect.width > MAX_RANGE.width
					|| treeRect.height > MAX_RANGE.height){

				// 指定の画像サイズ範囲を超えている

				double zr = treeRect.height > treeRect.width ?
						(double)treeRect.height / (double)(MAX_RANGE.width) :
							(double)treeRect.width / (double)(MAX_RANGE.width);

				int newZoom = (int)((double)(zoom) / zr);

				AppEnv.logAtLevel("########### preview image over DPI range. resizing... "
						+ "treerect(w,h)=("
						+ treeRect.width + "," + treeRect.height + "), zr="
						+ zr + ", newzl="
						+ newZoom, 1);

				// 下限60
				newZoom = newZoom < 60 ? 60 : newZoom;

				workView.setZoomLevel(newZoom);
				workView.fitZoom(new Rectangle(toDpi, toDpi),focus);
				bestZoom = (workView.viewState.getZoomLevel() >= 30) ?
						workView.viewState.getZoomLevel() : 60;

			}else if(treeRect.width != 0 &&
					(MIN_RANGE.width > treeRect.width
					|| MIN_RANGE.height > treeRect.height)){

				// 指定の画像サイズ範囲を下回っている

				AppEnv.logAtLevel("########### preview image less DPI range. resizing... "
						+ "treerect(w,h)=("
						+ treeRect.width + "," + treeRect.height + ")", 1);

				// 前回と同じbestZoomを使う場合
				if(bestZoom != -1 && bestZoom != zoom){

					AppEnv.logAtLevel("########### preview image : reuse best zoom level:"
							+ bestZoom, 1);
					workView.setZoomLevel(bestZoom);
				}else{

					workView.fitZoom(new Rectangle(toDpi, toDpi),focus);
					bestZoom = (workView.viewState.getZoomLevel() <= 10) ?
							60 : workView.viewState.getZoomLevel();
				}


			}else{

				AppEnv.logAtLevel("########### NOP treerect(w,h)=("
						+ treeRect.width + "," + treeRect.height + ")", 1);


				AppEnv.logAtLevel("########### preview image : reuse best zoom level:"
						+ bestZoom, 1);
				// nop:先にbestZoomを見るようにする
				if(bestZoom != -1 && bestZoom != zoom){
					workView.setZoomLevel(bestZoom);
				}


			}

			// ツリー矩形が空の場合はログ出力のみ行う
			if(treeRect.width == 0 || treeRect.height == 0){
				AppEnv.logAtLevel("! detect abnormal tree state.", 1);
			}

			// Lays out and measures again at the new zoom level before placing the tree on the
			// paper rectangle.
			workView.layoutNodes(null);
			treeRect = workView.getTreeBounds(focus);
			Rectangle paper =
				LayoutParams.getPaperRect(focus);

			boolean isSideTree = workView
				.viewState
				.getLayoutSettings()
				.sideTree;

			int dtx;
			int dty;

			// A side tree is placed a third of the paper width left of the paper's x and centred
			// vertically on the paper. Any other tree is centred horizontally and moved up by half
			// the paper height.
			if(isSideTree){

				// サイドツリーの場合、左端中央に寄せる

				dtx = paper.x - paper.width / 3;
				dty = paper.y + paper.height / 2 - treeRect.height / 2;

			}else{

				dtx = paper.x + (paper.width / 2) - (treeRect.width / 2);
				dty = paper.y - (paper.height / 2);

			}

			treeRect.translate(dtx, dty);

			workView.setViewArea(treeRect);

			// The render also takes the focus flag. The size field then shows the full-size
			// render, for example "4000*2000".
			zoomedImage = (BufferedImage)workView.renderImage(dialog.focusCheckBox.isSelected());
			dialog.sizeField.setText(""
					+ (int)(zoomedImage.getWidth())
					+ "*" + (int)zoomedImage.getHeight());

		}

		// Uses the smaller of the two axis ratios so the whole render fits the visible panel with
		// its aspect ratio kept. For example, a 600x100 panel and a 4000x2000 render give 0.15 and
		// 0.05; 0.05 is chosen, giving 200x100.
		Rectangle bounds =
				previewPanel
				.getVisibleRect();

		int w = zoomedImage.getWidth();
		int h = zoomedImage.getHeight();

		double zr;

		if(bounds.getWidth() / (double)w > bounds.getHeight() / (double)h){
			zr = bounds.getHeight() / (double)h;
		}else{
			zr = bounds.getWidth() / (double)w;
		}

		previewImage = WindowStyle.scaleImage(
				zoomedImage, (int)(w * zr), (int)(h * zr));

		return true;

	}

	public final void setTreeView(TreeViewComponent tree){
		this.treeView = tree;
	}

	/**
	 * Divides preview size by tree size on each axis. For example, a 200x100 preview and a
	 * 4000x1000 tree give 0.05 and 0.1.
	 */
	public final ZoomRatio computeScale(Rectangle preview, Rectangle tree){

		int pw = preview.width;
		int ph = preview.height;

		double zrx = (double)pw / tree.getWidth();
		double zry = (double)ph / tree.getHeight();

		return new ZoomRatio(this, zrx, zry);

	}


	/**
	 * Flushes and drops both images so the next render rebuilds them from the work view.
	 */
	public final void clearImages(){
		if(previewImage != null){
			previewImage.flush();
			previewImage = null;
		}
		if(zoomedImage != null){
			zoomedImage.flush();
			zoomedImage = null;
		}
	}

	/*
	 *
	 * プレビューパネル描画位置を与えられたオフセット値と
	 * プレビューパネルとツリー表示倍率を元に更新する
	 *
	 */
	public final void updateViewport(){

		// The source view's offset is negated, so the highlight's position follows the scrolled
		// distance. With offset (-1000,-500) and scale 0.05, the rectangle lands at (50,25).
		int dx = -treeView.viewState.offset.x;
		int dy = -treeView.viewState.offset.y;

		Rectangle gBounds =
				(previewImage == null) ?
						previewPanel.getBounds() :
							new Rectangle(
									previewImage.getWidth(),
									previewImage.getHeight());

		Rectangle tBounds = treeView.scrollPane.getBounds();

		// Lays out the source view before measuring it. The scale uses the canvas bounds of the
		// root, whatever the focus setting.
		treeView.layoutNodes(null);
		ConfigSource focus = treeView.getMap("Main").getRoot();
		Rectangle treeRect = treeView.getCanvasBounds(focus);

		ZoomRatio zr = computeScale(gBounds, treeRect);

		int cx = (int)(dx * zr.scaleX);
		int cy = (int)(dy * zr.scaleY);

		// The highlight's size is the source scroll pane's size at the same per-axis scale.
		int w = (int)(tBounds.getWidth() * zr.scaleX);
		int h = (int)(tBounds.getHeight() * zr.scaleY);

		highlightRect = new Rectangle(cx, cy, w, h);

	}

	private static final int MAX_PREVIEW_LENGTH = 4 * 1000;

	/**
	 * Returns the full-size cached render, which is null before a render or after the cache is
	 * cleared.
	 */
	public final BufferedImage getZoomedImage(){
		return zoomedImage;
	}

	public final JPanel getCheckBoxPanel(){
		return checkBoxPanel;
	}
}
