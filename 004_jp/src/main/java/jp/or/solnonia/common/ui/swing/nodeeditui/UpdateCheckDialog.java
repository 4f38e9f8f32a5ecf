package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Date;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.timeline.CalendarDate;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * Edits a node's link update-check properties. updateFromElement loads them from the node, and
 * ApplyListener writes them back when OK is pressed.
 */
public final class UpdateCheckDialog extends JDialog {
    private TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore()
            .findShell("/Main/Desktop/MenuBar/Edit/UpdateChecker/Dialogs/UpdateCheckPropertyDialog");
    private static final long serialVersionUID = -2827822398626735833L;
    TWMTreeViewComponent treeView = null;
    TWMUIViewTreeElemIntf element = null;

    /**
     * The listeners use self to hide the dialog.
     */
    UpdateCheckDialog self = this;

    JCheckBox updateCheckBox = null;

    private JTextArea infoArea = null;

    JCheckBox syncManuallyBox = null;

    JCheckBox searchDescendantsBox = null;

    JButton syncButton = null;
    boolean linkValid = false;

    JComboBox depthCombo;

    public UpdateCheckDialog() {
        setIconImage(AppIconProvider.getAppIcon());
        setTitle(this.messages.localize("外部リンク更新チェックのプロパティ", "Title"));

        setBounds(100, 100, 491, 336);
        getContentPane().setLayout(new BorderLayout(0, 0));

        JPanel localJPanel = new JPanel();
        getContentPane().add(localJPanel, "Center");
        localJPanel.setLayout(new BorderLayout(0, 0));

        this.infoArea = new JTextArea();
        localJPanel.add(this.infoArea);
        this.infoArea.setEditable(false);
        this.infoArea.setWrapStyleWord(true);
        this.infoArea.setBackground(Color.LIGHT_GRAY);
        this.infoArea.setLineWrap(true);
        this.infoArea.setRows(5);
        this.infoArea.setColumns(30);
        // Placeholder only; updateFromElement always replaces this text.
        this.infoArea.setText("テスト");

        Box localBox1 = Box.createVerticalBox();
        localJPanel.add(localBox1, "South");

        Box localBox2 = Box.createHorizontalBox();
        localBox1.add(localBox2);

        this.updateCheckBox = new JCheckBox(this.messages.localize("更新チェックする", "CheckButtons/CkbCheckUpdate"));
        localBox2.add(this.updateCheckBox);
        localBox2.add(Box.createHorizontalGlue());
        // Toggling the update check enables or disables the dependent boxes.
        this.updateCheckBox.addActionListener(new AutoSyncToggleListener(this));

        Box localBox3 = Box.createHorizontalBox();
        localBox1.add(localBox3);

        Box localBox4 = Box.createVerticalBox();
        localBox3.add(localBox4);

        this.syncManuallyBox = new JCheckBox(this.messages.localize("マップへの手動反映", "CheckButtons/CkbSyncManually"));

        localBox4.add(this.syncManuallyBox);

        this.syncButton = new JButton(this.messages.localize("反映", "Buttons/BtnSync"));
        localBox4.add(this.syncButton);

        Box localBox5 = Box.createVerticalBox();
        localBox3.add(localBox5);

        Box localBox6 = Box.createHorizontalBox();
        localBox5.add(localBox6);

        this.searchDescendantsBox = new JCheckBox(this.messages.localize("フォルダ内ファイルも反映", "CheckButtons/CkbSearchDescendantsInFolder"));
        localBox6.add(this.searchDescendantsBox);
        localBox6.add(Box.createHorizontalGlue());

        Box localBox7 = Box.createHorizontalBox();
        localBox5.add(localBox7);

        localBox7.add(Box.createHorizontalGlue());
        localBox7.add(new JLabel(this.messages.localize("深さ", "Labels/LbDepth")));
        this.depthCombo = new JComboBox();
        localBox7.add(this.depthCombo);
        // Combo index 0 to 2 shows depths "1" to "3". The index, not the label, is what gets
        // stored as FolderScanDepth.
        this.depthCombo.setModel(new DefaultComboBoxModel(new String[]{"1", "2", "3"}));
        localBox7.add(new JLabel(this.messages.localize("階層まで", "Labels/LbDepth2")));

        this.syncButton.addActionListener(new ManualSyncListener(this));

        JPanel localJPanel2 = new JPanel();
        // FlowLayout(2) is FlowLayout.RIGHT, which right-aligns OK and Cancel.
        localJPanel2.setLayout(new FlowLayout(2));
        getContentPane().add(localJPanel2, "South");

        JButton localJButton;
        (localJButton = new JButton(this.messages.localize("OK", "Buttons/BtnOK"))).addActionListener(new ApplyListener(this));
        localJButton.setActionCommand("OK");
        localJPanel2.add(localJButton);
        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(localJButton);

        (localJButton = new JButton(this.messages.localize("キャンセル", "Buttons/BtnCancel")))
                .addActionListener(new CancelListener(this));
        localJButton.setActionCommand("");
        localJPanel2.add(localJButton);
    }

    /**
     * setTreeView must be called first, because treeView.bindedFilePath is read without a null
     * check. The element's user object must be a DataDirNode, or the cast below fails.
     */
    public final void updateFromElement(TWMUIViewTreeElemIntf paramTVNodeIntf) {
        this.element = paramTVNodeIntf;
        TWMNode localTWMNode = (TWMNode) paramTVNodeIntf.getUserObject();
        this.updateCheckBox.setSelected(localTWMNode.getBoolAttribute("System.Link.UpdateCheck", "Enable"));

        // The box shows the inverse of AutoSync, and ApplyListener stores the negation back.
        this.syncManuallyBox.setSelected(!localTWMNode.getBoolAttribute("System.Link.UpdateCheck", "AutoSync"));

        this.searchDescendantsBox.setSelected(localTWMNode.getBoolAttribute("System.Link.UpdateCheck", "IncludeFolderContent"));

        String str1 = localTWMNode.getAttribute("System.Link.UpdateCheck", "FolderScanDepth");

        int i;
        // A -1 result leaves the current selection. Any other value outside 0 to 2 makes
        // JComboBox.setSelectedIndex throw IllegalArgumentException.
        if ((i = CharTypes.stringToInt(str1)) != -1) {
            this.depthCombo.setSelectedIndex(i);
        }

        String str2 = localTWMNode.getAttribute("System.Link", "FileLink");
        AppEnvironment.logDebug(this.treeView.bindedFilePath, 1);
        // The link resolves relative to the folder of the file bound to the tree view. linkValid
        // is true only when the result is an existing directory.
        String str3 = FileHelper.getParentPath(this.treeView.bindedFilePath);
        str3 = FileHelper.normalizePath(str3);
        str3 = FileHelper.resolvePath(str3, str2);
        this.linkValid = FileHelper.isDirectory2(str3);
        AppEnvironment.logDebug("LinkPath=" + str3, 1);

        DataDirNode localDataDirNode = (DataDirNode) localTWMNode;
        TreeOperations localTreeOperations = this.element.getStyle();
        // Timestamps are shown only when the element has a style and it is expanded. Otherwise the
        // text depends on whether the element is dirty.
        if ((localTreeOperations != null) && (localTreeOperations.isExpanded())) {
            long l1 = localTreeOperations.getTimestamp();
            long l2 = CharTypes.parseLong(localDataDirNode.getAttribute("System.Link.UpdateCheck", "LastSync"));
            CalendarDate localCalendarDate1 = new CalendarDate(new Date(l1));
            CalendarDate localCalendarDate2 = new CalendarDate(new Date(l2));
            String str4 = localCalendarDate1.formatDateTime();
            String str5 = localCalendarDate2.formatDateTime();
            String str6 = CharTypes.formatDate(new Date(localDataDirNode.getLastModified()));
            // Not synced means LastSync is strictly earlier than the linked file's timestamp, so
            // equal times count as synced. For example, l1 = 2000 and l2 = 1000 adds the
            // not-synced mark.
            boolean bool = l2 < l1;
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append(this.messages.localize("更新情報", "States/UpdateInfo") + "：\n");
            localStringBuilder.append(" " + this.messages.localize("リンクファイル最終更新", "States/UpdateInfo/LinkedFileLastModified") + "：" + str4
                    + "\n");
            localStringBuilder.append(" " + this.messages.localize("ノードの最終同期", "States/UpdateInfo/LastSyncWithNode") + "："
                    + str5);
            if (bool) {
                localStringBuilder.append("(" + this.messages.localize("未同期", "States/UpdateInfo/LastSyncWithNode/NotSynced")
                        + ")");
            }
            localStringBuilder.append(" \n");
            localStringBuilder.append(" " + this.messages.localize("ノード本体最終更新", "States/UpdateInfo/NodeLastModified") + "："
                    + str6 + "\n");
            this.infoArea.setText(localStringBuilder.toString());
        } else if (this.element.isDirty()) {
            this.infoArea.setText(this.messages.localize("更新チェック中", "States/InCheck"));
        } else {
            this.infoArea.setText(this.messages.localize("更新チェック無効", "States/CheckDisabled"));
            this.searchDescendantsBox.setEnabled(false);
            this.syncManuallyBox.setEnabled(false);
        }

        // These lines run after every branch. searchDescendantsBox therefore ends up enabled
        // exactly when linkValid is true, whatever a branch set before. syncManuallyBox keeps the
        // branch's state.
        this.syncButton.setEnabled(true);
        this.searchDescendantsBox.setEnabled(this.linkValid);
        this.depthCombo.setEnabled(this.linkValid);
    }

    /**
     * Must be called before updateFromElement and before OK is pressed, since both use treeView.
     */
    public final void setTreeView(TWMTreeViewComponent paramTreeViewController) {
        this.treeView = paramTreeViewController;
    }
}
