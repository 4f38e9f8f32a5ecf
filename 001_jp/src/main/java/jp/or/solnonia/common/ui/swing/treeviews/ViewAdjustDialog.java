/*
 * Builds a small dialog, always on top where supported, with three sliders and four checkboxes
 * that tune how the bound MapFrame draws its tree. Each control gets its own listener that holds
 * this dialog. On every change the listener reads the package-private treeView, writes one field
 * of the model's zoom style, and repaints. setTreeView must be called before the controls have any
 * effect, and the depth listeners then call refreshLocation to keep the selected node in place.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.view.DiagramView;

/**
 * ビューの表示を調整するダイアログです。
 */
public final class ViewAdjustDialog extends JDialog
{
	// ダイアログに対応付けられるビュー
	MapFrame treeView = null;

    /** 選択ノードの表示深さを指定するスライダー */
	private JSlider selectedDepthSlider = null;
	/** すべての表示深さ */
	private JSlider displayDepthSlider = null;
	/** 兄弟表示の数 */
	private JSlider siblingDepthSlider = null;
	
	/**
	 * These checkboxes are public so other code can set their state, and a programmatic
	 * setSelected also reaches the listeners.
	 */
	public JCheckBox centerCheckBox = new JCheckBox( "選択ノードを中央に固定");
	public JCheckBox birdviewCheckBox = new JCheckBox( "鳥瞰モード");
	public JCheckBox detailCheckBox = new JCheckBox( "詳細表示");
	public JCheckBox highlightCheckBox = new JCheckBox( "選択ノードの明示");

	private TreeViewPanel treeViewPanel = null;

	// コンストラクタ
	public ViewAdjustDialog()
	{
		super();

		this.addComponentListener( new ViewAdjustComponentListener( this));
		if( isAlwaysOnTopSupported()) {
			setAlwaysOnTop( true);
		}
		setResizable( false);
		// With a null layout every component must be placed with setBounds, as each one below is.
		getContentPane().setLayout(null);
		setTitle( "ビューの調整");
		setIconImage( DrawingUtils.getLogoImage());

		{
			displayDepthSlider = new JSlider();
			displayDepthSlider.addChangeListener(new ViewDepthListener(this));
			// Listeners are attached before setValue, so moving from JSlider's default of 50
			// already fires ViewDepthListener. It returns at once because treeView is still null.
			displayDepthSlider.setValue(4);
			displayDepthSlider.setToolTipText("表示深度");
			displayDepthSlider.setPreferredSize(new Dimension(7, 60));
			displayDepthSlider.setPaintTicks(true);
			displayDepthSlider.setPaintLabels(true);
			// setMaximum runs after setValue; the value 4 already fits the default 0 to 100 range,
			// so it is kept.
			displayDepthSlider.setMaximum(20);
			displayDepthSlider.setMajorTickSpacing(5);
			displayDepthSlider.setBounds(12, 28, 82, 60);
			getContentPane().add(displayDepthSlider);
		}
		{
			JLabel label = new JLabel("表示深度");
			label.setBounds(22, 5, 60, 13);
			getContentPane().add(label);
		}
		{
			selectedDepthSlider = new JSlider();
			selectedDepthSlider.addChangeListener(new SelectedDepthListener(this));
			selectedDepthSlider.setValue(4);
			selectedDepthSlider.setToolTipText("選択部表示深度");
			selectedDepthSlider.setPreferredSize(new Dimension(7, 60));
			selectedDepthSlider.setPaintTicks(true);
			selectedDepthSlider.setPaintLabels(true);
			selectedDepthSlider.setMaximum(20);
			selectedDepthSlider.setMajorTickSpacing(5);
			selectedDepthSlider.setBounds(106, 28, 82, 60);
			getContentPane().add(selectedDepthSlider);
		}
		{
			JLabel label = new JLabel("選択部深度");
			label.setBounds(114, 5, 74, 13);
			getContentPane().add(label);
		}
		{
			siblingDepthSlider = new JSlider();
			siblingDepthSlider.addChangeListener(new SiblingDepthListener(this));
			// The sibling slider starts at 20 within a 0 to 200 range, with major ticks at 0, 100
			// and 200.
			siblingDepthSlider.setValue(20);
			siblingDepthSlider.setToolTipText("兄弟表示数");
			siblingDepthSlider.setPreferredSize(new Dimension(7, 60));
			siblingDepthSlider.setPaintTicks(true);
			siblingDepthSlider.setPaintLabels(true);
			siblingDepthSlider.setMaximum(200);
			siblingDepthSlider.setMajorTickSpacing(100);
			siblingDepthSlider.setBounds(200, 28, 82, 60);
			getContentPane().add(siblingDepthSlider);
		}
		{
			JLabel label = new JLabel("兄弟表示数");
			label.setBounds(212, 5, 60, 13);
			getContentPane().add(label);
		}
		// A checkbox ChangeListener fires for every button model change, such as rollover, press
		// and selection. Each listener therefore reapplies the current selection and repaints even
		// when the selection has not changed.
		centerCheckBox.addChangeListener( new CenteringListener( this));
		centerCheckBox.setBounds( 12, 94, 163, 21);
		getContentPane().add( centerCheckBox);
		birdviewCheckBox.addChangeListener( new BirdviewListener( this));
		birdviewCheckBox.setBounds( 184, 94, 98, 21);
		getContentPane().add( birdviewCheckBox);
		detailCheckBox.addChangeListener( new DetailListener( this));
		detailCheckBox.setBounds( 12, 129, 107, 21);
		getContentPane().add( detailCheckBox);
		highlightCheckBox.addChangeListener( new HighlightListener( this));
		highlightCheckBox.setBounds( 153, 129, 139, 21);
		getContentPane().add( highlightCheckBox);
		
		setSize( 319, 222);
		invalidate();
	}
	
	/**
	 * 対応付けるビューを登録します。
	 * @param mapv 登録するビュー
	 */
	public final void setTreeView( MapFrame mapv) {
		// Listeners read treeView on each event, so binding a different frame later redirects
		// every control.
		treeView = mapv;
	}

	/**
	 * 選択ノードが維持されるようにノードの位置を修正します。
	 */
	public final void refreshLocation() {
		// Requires setTreeView to have been called, because treeView is used without a null check.
		// Does nothing when no node is selected.
		TreeViewPanel view = treeView.getView();
		DiagramView dmview = view.mapModel;
		GraphNode current = dmview.currentNode;
		if( current == null) return;
		Logger.log( "adjust selected node to keep same location.", 1);
		// The selected node is selected again and the nodes repainted before recentering, so
		// recenter works around the same node.
		view.mapModel.selectNode( current);
		view.mapModel.paintNodes( null, true);
		// 再センタリング処理
		view.recenter();
	}

}
