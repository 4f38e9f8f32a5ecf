/*
 * Small preview window that captures a full-size image of a tree view and shows it shrunk, with a
 * red rectangle marking the part of the main view currently on screen. renderPreview clones the
 * main TreeViewPanel into workView once and installs a PreviewSyncListener on the main view. It
 * then picks a zoom level from the size of the root or selected node, captures zoomImage, and
 * scales it into previewImage to fit previewPanel. updateViewport maps the main view's origin and
 * scroll pane size into preview pixels as viewBounds, which PreviewPanel draws. The listeners in
 * this package use these package-private fields directly, and they force the next render to
 * recapture by setting zoomImage to null.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.BorderLayout;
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
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.geometry.NodeGeometry;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.actions.ActionMenuBase;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.actions.MenuSet;
import jp.or.solnonia.common.ui.swing.event.ViewListener;

/**
 * 印刷プレビューダイアログ.
 * 
 */
public class PreviewDialog extends JDialog {

	/** serialVersionUID. */
	private static final long serialVersionUID = -9072072836919644119L;

	/** プレビュー描画領域. */
	final JPanel previewPanel = new PreviewPanel(this);

	/** コントローラ自身. */
	PreviewDialog dialog = this;
	
	/** プレビュー元となるメインのTreeView. */
	TreeViewPanel treeView = null;
	
	/** 描画のワークとなるTreeView. */
	TreeViewPanel workView = null;
	
	//----------[描画用プロパティ]----------
	/** プレビューパネルに表示するイメージ. */
	BufferedImage previewImage = null;
	
	/** マップ全体のうち現在のビューの範囲を示す領域. */
	Rectangle viewBounds = null;
	
	/** プレビューパネルに表示するためのオリジナル画像. */
	BufferedImage zoomImage = null;
	
	/** ドラッグ操作で使用するポイント. */
	Point dragPoint = new Point(0, 0);
	
	/** プレビューイメージの最適ズームレベル. */
	private int bestZoom = -1;
	
	/** 遅延描画フラグ. */
	private boolean pending = false;
	//--------------------------------------
	
	/** OKボタン. */
	private JButton okButton = null;
	
	/** キャンセルボタン. */
	private JButton cancelButton = null;
	
	/** ボタンパネル. */
	private JPanel buttonPanel = null;
	
	/** チェックパネル. */
	private JPanel checkPanel = null;
	
	/** スライダーパネル. */
	private JPanel sliderPanel = null;
	
	/** プレビュー画像サイズ(最大長辺pixel). */
	private int previewSize = -1;
	
	/** プレビュー画像サイズ表示用 TextField. */
	private JTextField sizeField;
	
	/** "選択されたノードのみ出力対象にする"チェックボックス. */
	JCheckBox selectedOnlyCheck = null;
	
	/** イベントリスナ. */
	private PreviewSyncListener syncListener = null;

	/**
	 * Constructor.
	 */
	public PreviewDialog() {
		// treeView stays null with this constructor, so renderPreview returns false until
		// setTreeView is called.
		initialize();
	}
	
	/**
	 * Constructor.
	 * @param view view
	 */
	public PreviewDialog(TreeViewPanel view) {
		// initialize runs first so the panels exist before updateViewport reads getPreviewBounds;
		// view must be non-null because updateViewport dereferences treeView at once.
		initialize();

		treeView = view;
		updateViewport();
	}

	/**
	 * ダイアログを初期化します.
	 */
	private void initialize() {
		// 閉じるボタンのイベントハンドラ設定
		addWindowListener(new PreviewWindowListener(this));
		
		MessageBundle mb =
			Logger.getInstance().getResources()
				.getBundle("/Main/Desktop/MenuBar/Window/PreviewWindow/Dialogs/PreviewDialog/Title");
		setTitle(mb.getText("Small Preview", "."));
		setIconImage(DrawingUtils.getLogoImage());
		
		setBounds(100, 100, 623, 173);
		
		previewPanel.addComponentListener(new PreviewResizeListener(this));

		//--------------------------------
		// マウスイベント
		//--------------------------------
		previewPanel.addMouseListener(new PreviewMouseAdapter(this));
		previewPanel.addMouseMotionListener(new PreviewDragListener(this));

		MessageBundle mb2 =
				Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/File/Print/Dialogs/PrintPreviewDialog");

		//--------------------------------
		// previewPanel
		//--------------------------------
		previewPanel.setLayout(new FlowLayout());
		previewPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(previewPanel);
		
		//--------------------------------
		// ボタンパネル
		//--------------------------------
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
	    // OKボタン.
		okButton = (new JButton(mb2.getText("印刷", "BtnOK")));
		okButton.addActionListener(new OkButtonListener(this));

		//
		// 画像サイズ表示
		//
		sizeField = new JTextField();
		sizeField.setEditable(false);
		sizeField.setBackground(Color.LIGHT_GRAY);
		sizeField.setVisible(false);
		buttonPanel.add(sizeField);
		sizeField.setColumns(10);

	    okButton.setActionCommand("OK");
	    buttonPanel.add(okButton);
	    // Pressing Enter in the dialog triggers the print button.
	    getRootPane().setDefaultButton(okButton);

	    // Cancelボタン.
	    cancelButton = (new JButton(mb2.getText("キャンセル", "BtnCancel")));
	    cancelButton.addActionListener(new CancelButtonListener(this));
	    cancelButton.setActionCommand("Cancel");
	    buttonPanel.add(cancelButton);


		//--------------------------------
		// チェックパネル
		//--------------------------------
		{
			checkPanel = new JPanel();
			getContentPane().add(checkPanel, BorderLayout.NORTH);

			//
			// "選択したノード以下に範囲を絞る"チェックボックス
			//
			String text = mb2.getText("選択したノード以下に範囲を絞る", "CkbFocusSelectedNodeAndDescendantsOnly");

			selectedOnlyCheck = new JCheckBox(text);
			selectedOnlyCheck.addChangeListener(new SelectedOnlyCheckListener(this));
			checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.X_AXIS));
			checkPanel.add(selectedOnlyCheck);
		}
		
		//--------------------------------
		// スライダーパネル
		//--------------------------------
		sliderPanel = new JPanel();
		getContentPane().add(sliderPanel, BorderLayout.EAST);
		sliderPanel.setLayout(new BoxLayout(sliderPanel, BoxLayout.X_AXIS));

		JSlider slider = new JSlider();
		// The listener is attached before setValue(3) and the range setters, so it receives the
		// change events they fire; the panel holding the slider is then hidden regardless.
		slider.addChangeListener(new ZoomSliderListener(this));
		slider.setValue(3);
		slider.setMinorTickSpacing(5);
		slider.setMajorTickSpacing(10);
		slider.setMinimum(1);
		slider.setMaximum(20);
		slider.setOrientation(JSlider.VERTICAL);
		sliderPanel.add(slider);
		
		//--------------------------------
		// 初期状態設定
		//--------------------------------
		setButtonsVisible(false);
		setCheckPanelVisible(false);
		setSliderPanelVisible(false);
		
		// previewSize is the longest capture side in pixels; refreshPreview uses the same 4000
		// while previewSize is still -1.
		previewSize = 4000;
	}
	
	/**
	 * 表示時にはバッファを破棄してプレビューを再描画します.
	 * @param b b
	 */
	@Override
	public void setVisible(boolean b) {
		// The superclass call comes first so the dialog is showing before re-rendering. Dropping
		// zoomImage makes renderPreview recapture instead of only rescaling.
		super.setVisible(b);
		if (b) {
			// 表示のたびにバッファを破棄して再描画
			zoomImage = null;
			refreshPreview();
		}
	}
	
	/**
	 * 拡張用のフック. 既定では何もしません.
	 */
	public void onResized() {
		// do nothing.
	}

	/**
	 * プレビュー表示アクションの選択状態を解除します.
	 */
	public final void runShowPreviewAction() {
		if (treeView == null) {
			return;
		}
		MenuSet menuSet = treeView.getMenuSet();
		if (menuSet == null) {
			return;
		}
		ActionMenuBase.setOwnersSelected(
			(AbstractAction) menuSet.getAction("showPreviewWindowAction"), false);
	}
	
	/**
	 * 拡張用のフック. 既定では何もしません.
	 */
	public void onHidden() {
		// do nothing.
	}
	
	/**
	 * プレビュー領域サイズを取得します.
	 * @return プレビュー領域サイズ
	 */
	public final Rectangle getPreviewBounds() {
		// Before the first render this is the panel's bounds. After that it is the scaled image's
		// size at 0,0, and viewBounds and drag deltas are measured against that area.
		if (previewImage == null) {
			return previewPanel.getBounds();
		}
		return new Rectangle(previewImage.getWidth(),
				previewImage.getHeight());
	}
	
	/**
	 * プレビューツールバーの「印刷」ボタンの表示・非表示.
	 * @param b b
	 */
	public final void setButtonsVisible(boolean b) {
		if (buttonPanel != null) {
			buttonPanel.setVisible(b);
		}
	}

	/**
	 * "選択したノード以下に範囲を絞る"チェックボックスの表示・非表示.
	 * @param b b
	 */
	public final void setCheckPanelVisible(boolean b) {
		if (checkPanel != null) {
			checkPanel.setVisible(b);
		}
	}

	/**
	 * スライダーパネルを非表示にします(引数に関わらず常に非表示).
	 * 
	 * @param b b
	 */
	private void setSliderPanelVisible(boolean b) {
		if (sliderPanel != null) {
			sliderPanel.setVisible(false);
		}
	}
	
	/**
	 * 「印刷」ボタンのテキストを設定します.
	 * @param text テキスト
	 */
	public final void setOkText(String text) {
		if (okButton != null) {
			okButton.setText(text);
		}
	}

	/**
	 * 現在のプレビューサイズでプレビューを描画します.
	 * 本格的な描画処理はrenderPreview()が担当します.
	 * @return 成否
	 */
	public final boolean refreshPreview() {
		if (previewSize == -1) {
			return this.renderPreview(4000);
		} else {
			return this.renderPreview(previewSize);
		}
	}

	/**
	 * print用画像をzoomImageに作成.
	 * @param size 最大長辺pixel
	 * @return 描画に成功すればtrue
	 */
	public final boolean renderPreview(int size) {
		// Without a main view this returns false; every other path returns true.
		if (treeView == null) {
			return false;
		}
		final TreeViewPanel vp = treeView;
		
		//
		// workViewの作成.
		//
		if (workView == null) {
			// First call only: old images are dropped, the main view is cloned, and a listener
			// pointing at both views becomes the main view's viewListener.
			clearImages();
			
			workView = vp.cloneView();
			
			//
			// 初回生成時のみ各種設定.
			//

			// イベント同期
			syncListener = new PreviewSyncListener(this);
			syncListener.previewView = workView;
			syncListener.treeView = vp;
			vp.viewListener = syncListener;
			
			workView.repaint();
		}
		
		
		ViewListener prevListener = vp.viewListener;
		// If the main view's viewListener is null or is not syncListener, syncListener is
		// installed again so its events keep reaching this dialog.
		if (syncListener != null
			&& (prevListener == null || syncListener != prevListener)) {
			Logger.log("Reset view-sync callback. ", 1);
			vp.viewListener = syncListener;
		}
		
		
		// A new capture size makes the cached image and bestZoom stale, so both are reset; -1
		// means no best level is known.
		if (previewSize != size) {
			bestZoom = -1;
			previewSize = size;
			Logger.log("***************************** reset bestZoom size.",
				1);
			
			if (zoomImage != null) {
				zoomImage.flush();
			}
			zoomImage = null;
		}
		
		if (zoomImage == null) {

			
			// The capture is rebuilt only when zoomImage is null. workView first takes the main
			// view's state, then the node to frame is the selected node when the check box is on,
			// otherwise the root of tree "Main".
			workView.copyStateFrom(vp);
			

			GraphNode node;
			if (dialog.selectedOnlyCheck.isSelected()) {
				node = workView.getSelectedNode();
			} else {
				node = workView.getTreeById("Main").getRoot();
			}
			Rectangle tr;

			// paintMap runs before getNodeBounds is read. When the clone has no Graphics of its
			// own, it gets a throwaway 10x10 image's Graphics instead of null.
			if (workView.getGraphics() == null) {
				Logger.log("workView's graphics is NULL.", 1);
				BufferedImage __image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
				workView.paintMap(__image.getGraphics());
				__image.flush();

			} else {
				workView.paintMap(null);
			}
			
			tr = workView.getNodeBounds(node);
			tr.x = 0;
			tr.y = 0;
			
			// With size 4000, pr is 2000x2000 and paperBounds is 4000x4000; the branches below
			// compare tr against these two squares.
			Rectangle pr = new Rectangle(0, 0,
					size - 2000,
					size - 2000);
			Rectangle paperBounds = new Rectangle(0, 0, size, size);
			
			// 現在のズームレベル
			int zl = workView.mapModel.getZoomLevel();
			
			Logger.log("########### BEGIN ZOOM: "
				+ "treerect(w,h)=(" + tr.width + "," + tr.height + "), "
				+ "zl=" + zl, 1);
			
			// CASE:
			// 紙面に収まり、十分な大きさがある(または幅0の)場合は最適ズームを再利用.
			if (tr.width <= paperBounds.width && tr.height <= paperBounds.height
				&& (tr.width == 0 || (pr.width <= tr.width && pr.height <= tr.height))) {
				// Reached when tr fits paperBounds and is at least pr on both sides, or has width
				// 0. The zoom changes only when a bestZoom is known and differs from zl.
				Logger.log("########### NOP "
					+ "treerect(w,h)=(" + tr.width + "," + tr.height + ")",
					1);
				Logger.log("########### preview image : reuse best zoom level:" + bestZoom,
					1);
				if (bestZoom != -1 && bestZoom != zl) {
					workView.scrollBy(bestZoom);
				}
				
			} else if (tr.width > paperBounds.width || tr.height > paperBounds.height) {

				// CASE:
				// zoomLevel計算 横,縦の大きい方でズーム率を決める。
				int larger = Math.max(tr.height, tr.width);
				// Example: a tree of 8000x5000 at zl 100 and size 4000 gives zr 2.0 and nzl 50,
				// which is raised to 60 before scrollBy. After zoomToFit, a level below 30 is
				// stored in bestZoom as 60.
				double zr = larger / (double) paperBounds.width;
				int nzl = (int) (zl / zr);
				Logger.log("########### preview image"
					+ " over DPI range. resizing... "
					+ "treerect(w,h)=(" + tr.width + "," + tr.height + "), "
					+ "zr=" + zr + ", newzl=" + nzl,
					1);
				
				if (nzl < 60) {
					nzl = 60;
				}
				
				workView.scrollBy(nzl);
				workView.zoomToFit(new Rectangle(size, size), node);
				
				nzl = workView.mapModel.getZoomLevel();
				if (nzl < 30) {
					nzl = 60;
				}
				bestZoom = nzl;
			} else {
				// CASE:
				// 紙面に対して小さすぎる場合は紙面に合わせてズーム.
				Logger.log("########### preview image"
					+ " less DPI range. resizing... "
					+ "treerect(w,h)=(" + tr.width + "," + tr.height + ")",
					1);
				
				// Remaining case: tr fits the paper, has nonzero width and is smaller than pr on a
				// side. zoomToFit runs and its level is stored (10 or less becomes 60) when no
				// best level is known or it equals zl; otherwise bestZoom is passed to scrollBy.
				if (bestZoom == -1 || bestZoom == zl) {
					workView.zoomToFit(new Rectangle(size, size), node);
					int nbestZoom = workView.mapModel.getZoomLevel();
					if (nbestZoom <= 10) {
						nbestZoom = 60;
					}
					bestZoom = nbestZoom;
				} else {
					Logger.log("########### preview image"
						+ " : reuse best zoom level:" + bestZoom,
						1);
					workView.scrollBy(bestZoom);
				}
			}
			
			// A zero side is only logged, and rendering continues.
			if (tr.width == 0 || tr.height == 0) {
				Logger.log("! detect abnormal tree state.", 1);
			}

			workView.paintMap(null);
						
			Rectangle bounds1 = workView.getNodeBounds(node);
			Rectangle nr = NodeGeometry.getBounds(node);
			boolean isHorizontal = workView.mapModel.getLayoutOptions().horizontal;

			// Horizontal example: nr (100,200,90,30) with bounds1 height 600 gives offX 100-30=70
			// and offY 200+15-300=-85. The vertical layout centres on the node horizontally and
			// uses nr.y - nr.height/2.
			int offX;
			int offY;
			if (isHorizontal) {
				offX = nr.x - nr.width / 3;
				offY = nr.y + nr.height / 2 - bounds1.height / 2;
			} else {
				offX = nr.x + nr.width / 2 - bounds1.width / 2;
				offY = nr.y - nr.height / 2;
			}
			// 逆オフセットをかければプレビューしたい領域の原点に相当する.
			
			bounds1.translate(offX, offY);

			workView.setVisibleArea(bounds1);
			
			zoomImage = (BufferedImage) workView.capturePreview(dialog.selectedOnlyCheck.isSelected());
			
			
			dialog.sizeField.setText(
				"" + zoomImage.getWidth() + "*" + zoomImage.getHeight());
			
		}
		
		
		//
		// バッファイメージまたは本体イメージをプレビューパネルサイズに合わせて縮小.
		//
		Rectangle prb = previewPanel.getVisibleRect();
		
		int zw = zoomImage.getWidth();
		int zh = zoomImage.getHeight();
		
		int ph = prb.height;
		int pw = prb.width;
		
		double hrate = prb.getWidth() / zw;
		double vrate = prb.getHeight() / zh;
		
		// The smaller ratio fits both sides and keeps the aspect: a 3000x1500 capture in a 600x120
		// panel gives 0.2 and 0.08, so previewImage is 240x120.
		double rate = Math.min(hrate, vrate);
		previewImage = DrawingUtils.resizeBufferedImage(zoomImage,
			(int) (zw * rate), (int) (zh * rate));
		
		return true;
	}
	
	
	/**
	 * 現在のTreeViewPanelをセット.
	 * @param view view
	 */
	public final void setTreeView(TreeViewPanel view) {
		treeView = view;
	}


	/**
	 * ズーム比を計算.
	 * @param prb 元
	 * @param tr 先
	 * @return 結果
	 */
	public final ZoomScale computeScale(Rectangle prb, Rectangle tr) {
		
		int pw = prb.width;
		int ph = prb.height;
		
		// Per-axis ratios of preview size to map size in double arithmetic, so a zero-sized tr
		// gives infinity or NaN rather than an exception.
		double hrate = pw / tr.getWidth();
		double vrate = ph / tr.getHeight();

		return new ZoomScale(this, hrate, vrate);
	}


	/**
	 * 画像バッファをクリア.
	 */
	public final void clearImages() {
		if (previewImage != null) {
			previewImage.flush();
			previewImage = null;
		}
		
		if (zoomImage != null) {
			zoomImage.flush();
			zoomImage = null;
		}
	}

	/**
	 * ビューポート領域を再計算.
	 */
	public final void updateViewport() {
		// Top-left is the negated origin and size is the scroll pane's, each scaled from map to
		// preview: origin (-500,-200), scale 0.1 and an 800x600 pane give (50,20,80,60).
		int ox = -treeView.mapModel.origin.x;
		int oy = -treeView.mapModel.origin.y;

		Rectangle prb = getPreviewBounds();

		Rectangle pnr = treeView.scrollPane.getBounds();
		treeView.paintMap(null);

		Rectangle r = treeView.getMapBounds(treeView.getTreeById("Main").getRoot());
		
		ZoomScale zs = computeScale(prb, r);
		
		viewBounds = new Rectangle(
			(int) (ox * zs.scaleX),
			(int) (oy * zs.scaleY),
			(int) (pnr.getWidth() * zs.scaleX),
			(int) (pnr.getHeight() * zs.scaleY));
	}
	
	/**
	 * プレビュー画像を返す.
	 * @return 画像可能ならそのイメージ、不可能ならnull
	 */
	public final BufferedImage getPreviewImage() {
		// Returns the full-size capture, not the scaled previewImage; it is null before a render
		// and after clearImages.
		return zoomImage;
	}
	
	/**
	 * チェックパネルを返す.
	 * @return チェックパネル
	 */
	public final JPanel getCheckPanel() {
		return checkPanel;
	}
}
