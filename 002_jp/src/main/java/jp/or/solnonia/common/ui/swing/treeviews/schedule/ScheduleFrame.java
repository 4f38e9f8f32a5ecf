/*
 * Builds the schedule window with these parts: previous and next buttons on top, a scroll pane
 * holding the SchedulePanel in the centre, a granularity list on the right and an Excel export
 * button below. Each part is wired to a listener holding a back-reference to this frame. The panel
 * and owning tree view arrive later through setPanel and setTreeView. The button, list and wheel
 * listeners read them and do nothing while the panel is null. Closing only hides the window and
 * unchecks its menu entry, so the same frame can be shown again.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.swing.editmenu.BaseMenu;
import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;
import jp.or.solnonia.common.ui.swing.editmenu.MenuGroupRegistry;
import jp.or.solnonia.common.ui.swing.treeviews.TreeView;

/**
 * スケジュールパネルを表示するウィンドウ
 */
public class ScheduleFrame extends JFrame {

	/**
	 * Shared by this package's listeners for localized texts. Each localize call passes a Japanese
	 * text and a key under this entry.
	 */
	static LangEntry menuAction = AppEnvironment.getUiSettings().getResources().getEntry("/Main/Desktop/MenuBar/Window/SchedulesView");
		
	//自画面
	private JPanel contentPanel;
	private JScrollPane scrollPane;

	//表示パネル
	SchedulePanel panel;
	//表示粒度リスト
	JList granularityList;
	
	private boolean hidden 	  = false;
	private TreeView owner 	  = null;

	private JPanel   northPanel;
	private JButton  prevButton;
	private JButton  nextButton;
	
	private JPanel   southPanel;
	private JButton  exportButton;

	
	/**
	 * ウィンドウを生成します。
	 */
	public ScheduleFrame() {

		this.setTitle( menuAction.localize("タスクスケジュール","Title") );
		this.setIconImage( IconRegistry.getAppIcon() );
		
		// The window never closes itself. Instead WindowCloseListener hides it and unchecks the
		// menu entry, so the frame and its panel survive for reuse.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setBounds(100, 100, 677, 392);
		this.addWindowListener(new WindowCloseListener(this));
		
		this.contentPanel = new JPanel();
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.setContentPane(contentPanel);
		this.contentPanel.setLayout(new BorderLayout());
		
		this.northPanel = new JPanel();
		this.contentPanel.add(this.northPanel, BorderLayout.NORTH);
		this.northPanel.setLayout(new BorderLayout(0, 0));
		this.prevButton = new JButton("");
		this.prevButton.addActionListener(new PreviousButtonListener(this));
		this.prevButton.setIcon(new ImageIcon(ScheduleFrame.class.getResource("/jp/or/solnonia/common/resources/icons/prev32.png")));
		this.northPanel.add(this.prevButton, BorderLayout.WEST);
		this.nextButton = new JButton("");
		this.nextButton.addActionListener(new NextButtonListener(this));
		this.nextButton.setIcon(new ImageIcon(ScheduleFrame.class.getResource("/jp/or/solnonia/common/resources/icons/next32.png")));
		this.northPanel.add(this.nextButton, BorderLayout.EAST);
		
		final Point point = new Point(0,0);

		this.scrollPane = new JScrollPane();
		// With wheel scrolling off, the wheel only drives ZoomWheelListener's zoom and does not
		// also scroll the view.
		this.scrollPane.setWheelScrollingEnabled(false);
		this.scrollPane.addMouseWheelListener(new ZoomWheelListener(this));
		this.scrollPane.addComponentListener(new ResizeListener(this));
		//選択ポイント押下判定リスナー
		this.scrollPane.addMouseListener( new PressPointListener(this,point) );
		
		this.contentPanel.add(this.scrollPane, BorderLayout.CENTER);
		
		JPanel eastPanel = new JPanel();
		this.contentPanel.add(eastPanel, "East");
		
		this.granularityList = new JList();
		// The listener is added before the model and the initial selection, so setSelectedIndex(4)
		// below already calls it. With no panel yet, it returns without touching any model.
		this.granularityList.addListSelectionListener(new GranularityListener(this));
		this.granularityList.setModel( new GranularityListModel(this));
		this.granularityList.setSelectedIndex(4);
		eastPanel.add(this.granularityList);
		
		this.southPanel = new JPanel();
		this.contentPanel.add(this.southPanel, BorderLayout.SOUTH);
		
		this.exportButton = new JButton(menuAction.localize("MS Excelへエクスポート","Buttons/BtnExportToExcel"));
		this.exportButton.setIcon(new ImageIcon(ScheduleFrame.class.getResource("/jp/or/solnonia/common/resources/icons/msexcel32.png")));
		this.exportButton.addActionListener(new ExportExcelListener(this));
		this.southPanel.add(this.exportButton);
	}

	public final SchedulePanel getPanel(){
		return this.panel;
	}

	public final void setPanel(SchedulePanel panel){
		
		this.panel = panel;
		if( this.scrollPane != null ){
			this.scrollPane.remove(panel);
			this.scrollPane.add(panel);			
			// This places the panel inside the viewport. HoverListener relies on that when it
			// forwards unmatched moves to the panel's grandparent.
			this.scrollPane.setViewportView(panel);
			
			//更新通知を出す
			this.getContentPane().revalidate();
			this.repaint();
		}
	}

	public final boolean isHidden() {
		return hidden;
	}

	/**
	 * @return ツリービュー
	 */
	public final TreeView getTreeView(){ return this.owner; }
	public final void setTreeView(TreeView owner){ this.owner = owner; }
	
	public final void markHidden(boolean value){
		this.hidden = value;
	}

	/**
	 * スケジュール非表示（メインウィンドウのメニューのチェックを外す）
	 */
	public final void hideSchedules(){
		// hidden is set first, so it is true even when the early returns below skip the menu
		// update.
		this.hidden = true;
		
		ScheduleFrame self = this;
		if ( self.owner == null ) return ;
		
		AbstractAction action = null;
		
		ScheduleFrame schedule = this;
		//メニューのチェックをはずす
		final BaseMenu menu = self.owner.getMenu();
		if ( menu == null ) return;
			
		// Unchecks the main window's menu entry for this view to match the hidden window. This
		// needs the menu to hold an action under this name.
		action = (AbstractAction)menu.findAction("showScheduleViewAction");
		MenuGroupRegistry.setOwnerSelected(action ,false);
	}
	
}
