/*
 * A small always-on-top dialog with three sliders and four checkboxes. Each control has its own
 * listener, which writes the value into the layout of the frame set through setContext and then
 * redraws that frame. SettingsSyncListener copies the layout flags back into the checkboxes
 * whenever the dialog is shown. The slider listeners call syncSelectedNode to keep the current
 * view after a depth change.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

/**
 * ツリービューの表示方法を調整するダイアログです。
 */
public final class ViewAdjustDialog extends JDialog {
    /**
     * Stays null until setContext is called; every listener checks it before touching the frame.
     */
    TreeViewFrame context = null;

    private JSlider selectedDepthSlider = null;

    private JSlider depthSlider = null;

    private JSlider siblingDepthSlider = null;

    /**
     * SettingsSyncListener reads the layout flags into these checkboxes when the dialog is shown.
     */
    public JCheckBox centerCheckBox = new JCheckBox("選択ノードを中央に固定");
    public JCheckBox birdviewCheckBox = new JCheckBox("鳥瞰モード");
    public JCheckBox detailCheckBox = new JCheckBox("詳細表示");
    public JCheckBox highlightCheckBox = new JCheckBox("選択ノードの明示");

    public ViewAdjustDialog() {
        this.addComponentListener(new SettingsSyncListener(this));
        // setAlwaysOnTop is applied only where the platform supports it.
        if (this.isAlwaysOnTopSupported())
            this.setAlwaysOnTop(true);
        this.setResizable(false);
        this.setTitle("ビューの調整");
        this.setIconImage(AppIconProvider.getAppIcon());
        // With no layout manager, each component needs the setBounds call given below.
        getContentPane().setLayout(null);

        // depth

        depthSlider = new JSlider();
        // The listener is attached before setValue and setMaximum, so those calls already notify
        // it, and it returns at once while context is null.
        depthSlider.addChangeListener(new DepthChangeListener(this));

        // A new JSlider runs from 0 to 100, so 4 is in range before the maximum drops to 20.
        depthSlider.setValue(4);
        depthSlider.setToolTipText("表示深度");
        depthSlider.setPreferredSize(new Dimension(7, 60));
        depthSlider.setPaintTicks(true);
        depthSlider.setPaintLabels(true);
        depthSlider.setMaximum(20);
        depthSlider.setMajorTickSpacing(5);
        depthSlider.setBounds(12, 28, 82, 60);
        getContentPane().add(depthSlider);

        JLabel lblDepth = new JLabel("表示深度");
        lblDepth.setBounds(22, 5, 60, 13);
        getContentPane().add(lblDepth);

        // selected depth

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

        JLabel lblSelectedDepth = new JLabel("選択部深度");
        lblSelectedDepth.setBounds(114, 5, 74, 13);
        getContentPane().add(lblSelectedDepth);

        // sibeling

        siblingDepthSlider = new JSlider();
        siblingDepthSlider.addChangeListener(new SiblingDepthListener(this));

        // Starts at 20 of a 0 to 200 range, with labels at 0, 100 and 200.
        siblingDepthSlider.setValue(20);
        siblingDepthSlider.setToolTipText("兄弟表示数");
        siblingDepthSlider.setPreferredSize(new Dimension(7, 60));
        siblingDepthSlider.setPaintTicks(true);
        siblingDepthSlider.setPaintLabels(true);
        siblingDepthSlider.setMaximum(200);
        siblingDepthSlider.setMajorTickSpacing(100);
        siblingDepthSlider.setBounds(200, 28, 82, 60);
        getContentPane().add(siblingDepthSlider);

        JLabel lblSiblingDepth = new JLabel("兄弟表示数");
        lblSiblingDepth.setBounds(212, 5, 60, 13);
        getContentPane().add(lblSiblingDepth);

        // center

        centerCheckBox.addChangeListener(new CenteringListener(this));
        centerCheckBox.setBounds(12, 94, 163, 21);
        getContentPane().add(centerCheckBox);

        // birdview
        birdviewCheckBox.addChangeListener(new BirdviewListener(this));
        birdviewCheckBox.setBounds(184, 94, 98, 21);
        getContentPane().add(birdviewCheckBox);

        detailCheckBox.addChangeListener(new DetailListener(this));
        detailCheckBox.setBounds(12, 129, 107, 21);
        getContentPane().add(detailCheckBox);

        highlightCheckBox.addChangeListener(new HighlightListener(this));
        highlightCheckBox.setBounds(153, 129, 139, 21);
        getContentPane().add(highlightCheckBox);

        this.setSize(319, 222);
        this.invalidate();
    }

    /**
     * Until this is called, the sliders and checkboxes change nothing.
     */
    public final void setContext(TreeViewFrame current) {
        // ツリー・ダイアログへツリーフレームを設定(1:1)
        this.context = current;
    }

    // 選択中のノードがあれば、それを現在のビューとして設定し直します。
    public final void syncSelectedNode() {
        // Expects context to be set; the three slider listeners call this only after checking it.
        TWMTreeViewComponent ui = context.getTreeView();
        TreeViewController mapCtrl = ui.mapController;
        TWMUIViewTreeElemIntf old = mapCtrl.currentView;
        // With no current view there is nothing to keep, so the method does nothing.
        if (old != null) {
            AppEnvironment.logDebug("adjust selected node to keep same location.",
                    1);
            // Re-applies the same view under the refreshed layout, then repaints the tree and
            // resets the offset.
            ui.mapController.setCurrentView(old);
            ui.mapController.paintTree(null, true);
            ui.resetOffset();
        }
    }
}
