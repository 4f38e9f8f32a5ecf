/*
 * Builds the schedule window. Prev/next buttons sit on top, a scroll pane for the SchedulePanel in
 * the center, a period list on the right and an Excel export button at the bottom, each wired to a
 * listener that receives this frame. The schedule panel and tree view are supplied later through
 * setSchedulePanel and setTreeViewRef, and the listeners reach them through this frame.
 * showScheduleView and setDirty set the dirty flag, which isDirty exposes.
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

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.swing.actions.ActionMenuBase;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.actions.MenuSet;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

/**
 * タスク情報のスケジュール表示フレームです。
 * 
 */
public class ScheduleViewFrame extends JFrame {

    /**
     * Static and package-visible, so classes in this package such as ExportExcelAction read texts
     * from the same bundle.
     */
    static MessageBundle messageBundle = Logger.getInstance().getResources()
            .getBundle("/Main/Desktop/MenuBar/Window/SchedulesView");
    private JPanel contentPanel;
    private JScrollPane scrollPane;
    SchedulePanel schedulePanel;
    JList scheduleList;
    private boolean dirty = false;
    private TreeViewPanel treeView = null;
    private JPanel northPanel;
    private JButton prevButton;
    private JButton nextButton;
    private JPanel southPanel;
    private JButton exportButton;

    /**
     * Create the frame.
     */
    public ScheduleViewFrame() {
        ScheduleViewFrame self = this;
        // タイトルをセット
        self.setTitle(messageBundle
                .getText("タスクスケジュール", "Title"));
        self.setIconImage(DrawingUtils.getLogoImage());
        // Closing is left to FrameWindowListener, because the default close operation does
        // nothing.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setBounds(100, 100, 677, 392);
        addWindowListener(new FrameWindowListener(this));
        this.contentPanel = new JPanel();
        this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(this.contentPanel);
        this.contentPanel.setLayout(new BorderLayout());
        this.northPanel = new JPanel();
        this.contentPanel.add(this.northPanel, BorderLayout.NORTH);
        this.northPanel.setLayout(new BorderLayout(0, 0));
        this.prevButton = new JButton("");
        this.prevButton.addActionListener(new PrevButtonListener(this));
        this.prevButton.setIcon(
                new ImageIcon(ScheduleViewFrame.class.getResource("/jp/or/solnonia/common/resources/icons/prev32.png")));
        this.northPanel.add(this.prevButton, BorderLayout.WEST);

        this.nextButton = new JButton("");
        this.nextButton.addActionListener(new NextButtonListener(this));
        this.nextButton.setIcon(
                new ImageIcon(ScheduleViewFrame.class.getResource("/jp/or/solnonia/common/resources/icons/next32.png")));
        this.northPanel.add(this.nextButton, BorderLayout.EAST);

        // A single Point instance passed to ScrollClickListener; nothing else in this frame uses
        // it.
        final Point mousePoint = new Point(0, 0);
        this.scrollPane = new JScrollPane();
        // Built-in wheel scrolling is turned off, so wheel events are handled only by
        // WheelScrollListener.
        this.scrollPane.setWheelScrollingEnabled(false);
        this.scrollPane.addMouseWheelListener(new WheelScrollListener(this));
        this.scrollPane.addComponentListener(new ScrollResizeListener(this));
        this.scrollPane.addMouseListener(new ScrollClickListener(this, mousePoint));
        this.contentPanel.add(this.scrollPane, BorderLayout.CENTER);

        JPanel eastPanel = new JPanel();
        this.contentPanel.add(eastPanel, BorderLayout.EAST);

        this.scheduleList = new JList();
        this.scheduleList.addListSelectionListener(new PeriodSelectionListener(this));
        this.scheduleList.setModel(new PeriodListModel(this));
        // The selection listener is registered first, so when the list model has at least five
        // entries, this selection fires PeriodSelectionListener during construction, before any
        // schedule panel or tree view is set.
        this.scheduleList.setSelectedIndex(4);

        eastPanel.add(this.scheduleList);

        this.southPanel = new JPanel();
        this.contentPanel.add(this.southPanel, BorderLayout.SOUTH);
        this.exportButton = new JButton(
                messageBundle.getText("MS Excelへエクスポート", "Buttons/BtnExportToExcel"));
        this.exportButton.setIcon(new ImageIcon(ScheduleViewFrame.class.getResource("/jp/or/solnonia/common/resources/icons/msexcel32.png")));
        this.exportButton.addActionListener(new ExportExcelAction(this));
        this.southPanel.add(this.exportButton);

    }

    /**
     * 予定表示パネルを返します。
     * @return スケジュールパネル
     */
    public final SchedulePanel getSchedulePanel() {
        return schedulePanel;
    }

    /**
     * 予定表示パネルを設定します。
     * @param panel スケジュールパネル
     */
    public final void setSchedulePanel(final SchedulePanel panel) {
        this.schedulePanel = panel;
        if (this.scrollPane != null) {
            // The panel is removed and re-added before it becomes the viewport view; revalidate
            // and repaint then lay out and redraw the window.
            this.scrollPane.remove(panel);
            this.scrollPane.add(panel);
            this.scrollPane.setViewportView(panel);

            // 画面再描画
            this.getContentPane().revalidate();
            this.repaint();
        }
    }

    /**
     * フラグの状態を取得します。
     * @return true ... フラグが立っている
     */
    public final boolean isDirty() {
        return dirty;
    }

    /**
     * ツリービューを返します。
     * @return ツリービュー
     */
    public final TreeViewPanel getTreeView() {
        return treeView;
    }

    /**
     * ツリービューをセットします。
     * @param parent ツリービュー
     */
    public final void setTreeViewRef(final TreeViewPanel parent) {
        this.treeView = parent;
    }

    /**
     * フラグを立てます。引数は参照されません。
     * @param dirty 未使用
     */
    public final void setDirty(final boolean dirty) {
        // Sets the flag to true whatever is passed, so nothing in this class ever clears it.
        this.dirty = true;
    }

    /**
     * フラグを立て、スケジュール表示アクションの選択状態を解除します。
     */
    public final void showScheduleView() {
        dirty = true;
        if (this.treeView != null) {
            MenuSet menuSet;
            if ((menuSet = this.treeView.getMenuSet()) == null) {
                // The flag is already set before this early return, which happens when the tree
                // view has no menu set.
                return;
            }
            // Deselects the owners of the action registered as "showScheduleViewAction"; the cast
            // requires that action to be an AbstractAction.
            ActionMenuBase.setOwnersSelected((AbstractAction) menuSet.getAction(
                    "showScheduleViewAction"), false);
        }
    }
}
