/*
 * Builds the schedule window around a TWMSchedulePane shown in a scroll pane. Previous and next
 * buttons shift dates, and a granularity list sets the scale. The wheel changes zoom, as do
 * Windows touch gestures where supported, and a button is wired to ExcelExportListener. The pane
 * is attached later through setSchedulePane, and every listener looks it up through
 * getSchedulePane at event time. Closing only hides the window and records requiredDispose; the
 * frame is not disposed here.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef.HWND;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.TWMWindowsSystemEnv;
import jp.or.solnonia.common.system.timeline.TimelineModel;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.treeviews.handlers.TWMWin32MouseWheelHandler;
import jp.or.solnonia.common.ui.swing.treeviews.handlers.TWMWin32MouseWheelHandler.ZoomListener;
import jp.or.solnonia.common.ui.swing.util.ActionMenu;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.MenuRegistry;

/**
 *	スケジュールWindow
 */
public class TWMScheduleViewFrame extends JFrame
{
	private static final long serialVersionUID = -5710898205046689082L;
	/**
	 * A message shell shared by the package, including GranularityListModel, for localized labels.
	 */
	static TWMUIMessageShell scMsg =
		AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Window/SchedulesView");

	private JPanel			contentPane;
	private JScrollPane		scrollPane;
	private TWMSchedulePane schedulePane;
	JList granularityList;

	/**
	 * Set true by onWindowClose, and exposed to callers through isRequiredDispose.
	 */
	private boolean requiredDispose =false;
	private TWMTreeViewComponent tvComponent =null;

	private JPanel		btn_panel;
	private JButton		btn_left;
	private JButton		btn_right;
	private JPanel		exportPanel;
	private JButton		btnMsExcel;

	//Wmtgリスナークラス
	protected Object keptWinProc =null;
	/**
	 * Holds the zoom callback given to the native wheel handler, so the frame keeps a reference to
	 * it.
	 */
	private ZoomListener keptWinProcOnZoom =null;

	/**
	 * Create the frame.
	 */
	public TWMScheduleViewFrame()
	{
		init();

		// Closing goes through WindowCloseListener instead, which hides the window.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE); //とにかく閉じない!
		setBounds(100, 100, 677, 392);
		this.addWindowListener(new WindowCloseListener(this)); //Xボタンをサポート!

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new BorderLayout());

		btn_panel = new JPanel();
		contentPane.add(btn_panel, BorderLayout.NORTH);
		btn_panel.setLayout(new BorderLayout(0, 0));

		btn_left = new JButton("");
		btn_left.addActionListener(new PreviousButtonListener(this));
		btn_left.setIcon(new ImageIcon(TWMScheduleViewFrame.class.getResource("/jp/or/solnonia/common/resources/icons/prev32.png")));
		btn_panel.add(btn_left, BorderLayout.WEST);

		btn_right = new JButton("");
		btn_right.addActionListener(new NextButtonListener(this));
		btn_right.setIcon(new ImageIcon(TWMScheduleViewFrame.class.getResource("/jp/or/solnonia/common/resources/icons/next32.png")));
		btn_panel.add(btn_right, BorderLayout.EAST);

		Point pressLocation = new Point(0,0);;
		scrollPane = new JScrollPane();
		// Wheel scrolling is turned off so the wheel zooms without also scrolling the view.
		scrollPane.setWheelScrollingEnabled(false);
		scrollPane.addMouseWheelListener(new ZoomWheelListener(this));
		scrollPane.addComponentListener(new ComponentResizeListener());
		scrollPane.addMouseListener(new PressPointListener(pressLocation));

		contentPane.add(scrollPane, BorderLayout.CENTER);

		JPanel granularityPanel = new JPanel();
		contentPane.add(granularityPanel, BorderLayout.EAST);

		granularityList = new JList<String>();

		granularityList.addListSelectionListener(new GranularitySelectionListener(this));
		granularityList.setModel(new GranularityListModel(this));
		// Index 4 is ThreeMonths, but with no pane set yet the model's scale is left untouched.
		granularityList.setSelectedIndex(4);
		granularityPanel.add(granularityList);

		exportPanel = new JPanel();
		contentPane.add(exportPanel, BorderLayout.SOUTH);

		btnMsExcel = new JButton(scMsg.localize("MS Excelへエクスポート","Buttons/BtnExportToExcel"));
		btnMsExcel.setIcon(new ImageIcon(TWMScheduleViewFrame.class.getResource("/jp/or/solnonia/common/resources/icons/msexcel32.png")));
		btnMsExcel.addActionListener(new ExcelExportListener(this));

		exportPanel.add(btnMsExcel);

		//WMTG
		if (TWMWindowsSystemEnv.isWmtgSupported()) {
			AppEnvironment.logDebug("Register Touch Gesture Listener for Windows.",1);

			// Deferred to the event queue; if no native handle is found, it logs and gives up,
			// leaving only Swing wheel zoom.
			SwingUtilities.invokeLater(()->{

			Pointer winHandle=TWMWindowsSystemEnv.getNativeHandle(this);
			if (winHandle==null) {
				AppEnvironment.logDebug("Abort. Can't get target window's handle. ",1);
				return;
			}

			HWND hwnd =new HWND(winHandle);
			final TWMWin32MouseWheelHandler wheelListener =new TWMWin32MouseWheelHandler();


			// The handler reports zoomIn; the callback inverts it for _OnZoom, queues the call on
			// the event thread and returns true at once.
			keptWinProcOnZoom =(boolean zoomIn)->{
				//ブロック処理を行わないメインスレッドでコール(ピンチイン/アウトを受け付けたい)
				SwingUtilities.invokeLater(()->{
					_OnZoom(!zoomIn);
				});
				return true;
			};

			wheelListener.setZoomListener(keptWinProcOnZoom,1);
			keptWinProc=wheelListener.setAndStartNewMouseWheelListener(hwnd);

			});	//WMTGの設定を行う

		}
	}

	/**
	 * 初期化
	 */
	public void init()
	{
		this.setTitle(scMsg.localize("タスクスケジュール","Title"));
		this.setIconImage(AppIconProvider.getAppIcon());
	}

	/**
	 * Zoom moves in steps of 0.1, with a floor of 0.1 and no ceiling; from 0.15, zooming out gives
	 * 0.05, which is clamped to 0.1. The font follows at 12 points per unit, so a zoom of 1.1
	 * gives 13.2.
	 */
	protected void _OnZoom(boolean zoomOut) {
		//タスクスケジュールのズーム
		if (schedulePane!=null && schedulePane.getModel()!=null) {
			TimelineModel timeline =schedulePane.getModel();
			float prevZoomval =timeline.getView().getZoom();

			float newZoomVal =prevZoomval;
			if (zoomOut) {
				// The double 0.1 is narrowed back to float, so repeated steps can drift slightly
				// from exact tenths.
				newZoomVal-=0.1;
				if (newZoomVal<0.1F) newZoomVal=0.1F;
			} else {
				newZoomVal+=0.1;
			}
			timeline.getView().setZoom(newZoomVal);
			timeline.getView().setFontSize(12*newZoomVal);

			schedulePane.repaint();
			AppEnvironment.logDebug("Zoom:"+newZoomVal,1);
		}
	}

	public TWMSchedulePane getSchedulePane() {
		return schedulePane;
	}

	//スケジュールペインのセット
	public void setSchedulePane(TWMSchedulePane schedulePane) {
		// Listeners read this field at event time, so the buttons and the list act on the new pane
		// at once; the list's current selection is not reapplied to it.
		this.schedulePane = schedulePane;
		if (scrollPane!=null)
		{
			scrollPane.remove(schedulePane);
			scrollPane.add(schedulePane);
			// Making the pane the viewport view puts the scroll pane two parents up, where
			// HoverCursorListener forwards missed moves.
			scrollPane.setViewportView(schedulePane);

			this.getContentPane().revalidate();
			this.repaint();
		}
	}

	public boolean isRequiredDispose() {
		return requiredDispose;
	}

	public TWMTreeViewComponent getTvComponent() {
		return tvComponent;
	}

	public void setTvComponent(TWMTreeViewComponent tvComponent) {
		this.tvComponent = tvComponent;
	}

	public void setRequiredDispose(boolean requiredDispose) {
		this.requiredDispose = requiredDispose;
	}

	public void onWindowClose()
	{
		// Set first, so the flag is recorded even when the menu lookup below returns early.
		this.requiredDispose =true;

		if (getTvComponent()!=null)
		{
			MenuRegistry menuManager =getTvComponent().getMenuManager();
			if (menuManager==null) {
				return;
			}

			//タスクスケジュールの表示メニュー選択解除
			Object action=menuManager.findAction("showScheduleViewAction");
			// Clears the selected state of the show-schedule menu action, so the menu no longer
			// shows the window as open.
			ActionMenu.setSelectedForOwners((AbstractAction)action,false);
		}
	}
}
