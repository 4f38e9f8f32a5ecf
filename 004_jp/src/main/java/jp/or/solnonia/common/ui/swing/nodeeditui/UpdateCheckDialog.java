/*
 * Dialog for the update-check settings of a node linked to a file or folder. setTreeView must come
 * before updateFromElement, because the latter reads the tree view's bound file path to resolve
 * the node's FileLink. updateFromElement copies the node's System.Link.UpdateCheck attributes into
 * the controls, decides linkValid and fills the info area. ApplyListener writes the controls back,
 * ManualSyncListener raises a manual sync request and AutoSyncToggleListener keeps the dependent
 * boxes in step, all through the package fields.
 */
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

public final class UpdateCheckDialog extends JDialog {
    /**
     * Message shell found under the dialog's path; every label in the constructor and every line
     * of the info text is localized through it.
     */
    private TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore()
            .findShell("/Main/Desktop/MenuBar/Edit/UpdateChecker/Dialogs/UpdateCheckPropertyDialog");
    private static final long serialVersionUID = -2827822398626735833L;
    TWMTreeViewComponent treeView = null;
    TWMUIViewTreeElemIntf element = null;

    UpdateCheckDialog self = this;

    JCheckBox updateCheckBox = null;

    private JTextArea infoArea = null;

    JCheckBox syncManuallyBox = null;

    JCheckBox searchDescendantsBox = null;

    JButton syncButton = null;
    /**
     * True when the resolved link is a directory; set by updateFromElement and read by
     * AutoSyncToggleListener to decide whether the folder-content box may be enabled.
     */
    boolean linkValid = false;

    /**
     * Indexes 0 to 2 stand for depths 1 to 3, and the index itself is what gets stored.
     */
    JComboBox depthCombo;

    public UpdateCheckDialog() {
        setIconImage(AppIconProvider.getAppIcon());
        setTitle(this.messages.localize("外部リンク更新チェックのプロパティ", "Title"));

        setBounds(100, 100, 491, 336);
        getContentPane().setLayout(new BorderLayout(0, 0));

        JPanel contentPanel = new JPanel();
        getContentPane().add(contentPanel, "Center");
        contentPanel.setLayout(new BorderLayout(0, 0));

        this.infoArea = new JTextArea();
        contentPanel.add(this.infoArea);
        this.infoArea.setEditable(false);
        this.infoArea.setWrapStyleWord(true);
        this.infoArea.setBackground(Color.LIGHT_GRAY);
        this.infoArea.setLineWrap(true);
        this.infoArea.setRows(5);
        this.infoArea.setColumns(30);
        // Placeholder text; each branch of updateFromElement replaces it.
        this.infoArea.setText("テスト");

        Box optionsBox = Box.createVerticalBox();
        contentPanel.add(optionsBox, "South");

        Box updateCheckRow = Box.createHorizontalBox();
        optionsBox.add(updateCheckRow);

        this.updateCheckBox = new JCheckBox(this.messages.localize("更新チェックする", "CheckButtons/CkbCheckUpdate"));
        updateCheckRow.add(this.updateCheckBox);
        updateCheckRow.add(Box.createHorizontalGlue());
        // Toggling the update-check box enables or disables the dependent boxes.
        this.updateCheckBox.addActionListener(new AutoSyncToggleListener(this));

        Box syncRow = Box.createHorizontalBox();
        optionsBox.add(syncRow);

        Box syncColumn = Box.createVerticalBox();
        syncRow.add(syncColumn);

        this.syncManuallyBox = new JCheckBox(this.messages.localize("マップへの手動反映", "CheckButtons/CkbSyncManually"));

        syncColumn.add(this.syncManuallyBox);

        this.syncButton = new JButton(this.messages.localize("反映", "Buttons/BtnSync"));
        syncColumn.add(this.syncButton);

        Box folderColumn = Box.createVerticalBox();
        syncRow.add(folderColumn);

        Box descendantsRow = Box.createHorizontalBox();
        folderColumn.add(descendantsRow);

        this.searchDescendantsBox = new JCheckBox(this.messages.localize("フォルダ内ファイルも反映", "CheckButtons/CkbSearchDescendantsInFolder"));
        descendantsRow.add(this.searchDescendantsBox);
        descendantsRow.add(Box.createHorizontalGlue());

        Box depthRow = Box.createHorizontalBox();
        folderColumn.add(depthRow);

        depthRow.add(Box.createHorizontalGlue());
        depthRow.add(new JLabel(this.messages.localize("深さ", "Labels/LbDepth")));
        this.depthCombo = new JComboBox();
        depthRow.add(this.depthCombo);
        // The model has three entries, so only indexes 0 to 2 are valid for setSelectedIndex.
        this.depthCombo.setModel(new DefaultComboBoxModel(new String[]{"1", "2", "3"}));
        depthRow.add(new JLabel(this.messages.localize("階層まで", "Labels/LbDepth2")));

        this.syncButton.addActionListener(new ManualSyncListener(this));

        JPanel buttonPanel = new JPanel();
        // FlowLayout.RIGHT right-aligns OK and Cancel.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        // Both optionsBox and this panel sit in a South slot, but of different containers: the
        // options belong to contentPanel, the buttons to the content pane.
        getContentPane().add(buttonPanel, "South");

        JButton button;
        (button = new JButton(this.messages.localize("OK", "Buttons/BtnOK"))).addActionListener(new ApplyListener(this));
        button.setActionCommand("OK");
        buttonPanel.add(button);
        // OK is the default button, so Enter applies the settings.
        getRootPane().setDefaultButton(button);

        (button = new JButton(this.messages.localize("キャンセル", "Buttons/BtnCancel")))
                .addActionListener(new CancelListener(this));
        button.setActionCommand("");
        buttonPanel.add(button);
    }

    /**
     * Loads the element's attributes into the controls and stores the element that ApplyListener
     * and ManualSyncListener later read. The node must be a DataDirNode, or the cast further down
     * throws ClassCastException.
     */
    public final void updateFromElement(TWMUIViewTreeElemIntf element) {
        this.element = element;
        TWMNode node = (TWMNode) element.getUserObject();
        this.updateCheckBox.setSelected(node.getBoolAttribute("System.Link.UpdateCheck", "Enable"));

        // The manual box shows the inverse of AutoSync, matching the inversion ApplyListener
        // writes.
        this.syncManuallyBox.setSelected(!node.getBoolAttribute("System.Link.UpdateCheck", "AutoSync"));

        this.searchDescendantsBox.setSelected(node.getBoolAttribute("System.Link.UpdateCheck", "IncludeFolderContent"));

        String depthText = node.getAttribute("System.Link.UpdateCheck", "FolderScanDepth");

        int depthIndex;
        // A result of -1 keeps the current selection; any other value outside 0 to 2 makes
        // JComboBox throw IllegalArgumentException.
        if ((depthIndex = CharTypes.stringToInt(depthText)) != -1) {
            this.depthCombo.setSelectedIndex(depthIndex);
        }

        String fileLink = node.getAttribute("System.Link", "FileLink");
        AppEnvironment.logDebug(this.treeView.bindedFilePath, 1);
        // The link is resolved against the folder of the map's bound file: the parent path is
        // normalized and FileLink is resolved from it.
        String linkPath = FileHelper.getParentPath(this.treeView.bindedFilePath);
        linkPath = FileHelper.normalizePath(linkPath);
        linkPath = FileHelper.resolvePath(linkPath, fileLink);
        // linkValid is true only for a directory, so a link to a plain file leaves the folder
        // options disabled at the end of this method.
        this.linkValid = FileHelper.isDirectory(linkPath);
        AppEnvironment.logDebug("LinkPath=" + linkPath, 1);

        DataDirNode dirNode = (DataDirNode) node;
        TreeOperations style = this.element.getFileChecker();
        // Timestamps are shown only when the element has an expanded file checker; otherwise a
        // dirty element shows the in-check message and any other element shows the check-disabled
        // message.
        if ((style != null) && (style.isExpanded())) {
            long fileTime = style.getTimestamp();
            long lastSync = CharTypes.parseLong(dirNode.getAttribute("System.Link.UpdateCheck", "LastSync"));
            CalendarDate fileDate = new CalendarDate(new Date(fileTime));
            CalendarDate syncDate = new CalendarDate(new Date(lastSync));
            String fileTimeText = fileDate.formatDateTime();
            String lastSyncText = syncDate.formatDateTime();
            String nodeModifiedText = CharTypes.formatDate(new Date(dirNode.getLastModified()));
            // Not synced means LastSync is strictly earlier than the linked file's timestamp, so
            // equal times count as synced. For example, fileTime = 2000 and lastSync = 1000 adds
            // the not-synced mark.
            boolean notSynced = lastSync < fileTime;
            StringBuilder info = new StringBuilder();
            info.append(this.messages.localize("更新情報", "States/UpdateInfo") + "：\n");
            info.append(" " + this.messages.localize("リンクファイル最終更新", "States/UpdateInfo/LinkedFileLastModified") + "：" + fileTimeText
                    + "\n");
            info.append(" " + this.messages.localize("ノードの最終同期", "States/UpdateInfo/LastSyncWithNode") + "："
                    + lastSyncText);
            if (notSynced) {
                info.append("(" + this.messages.localize("未同期", "States/UpdateInfo/LastSyncWithNode/NotSynced")
                        + ")");
            }
            info.append(" \n");
            info.append(" " + this.messages.localize("ノード本体最終更新", "States/UpdateInfo/NodeLastModified") + "："
                    + nodeModifiedText + "\n");
            this.infoArea.setText(info.toString());
        } else if (this.element.isDirty()) {
            this.infoArea.setText(this.messages.localize("更新チェック中", "States/InCheck"));
        } else {
            this.infoArea.setText(this.messages.localize("更新チェック無効", "States/CheckDisabled"));
            // These disables are followed by the unconditional enables below: searchDescendantsBox
            // ends up following linkValid, while syncManuallyBox stays disabled.
            this.searchDescendantsBox.setEnabled(false);
            this.syncManuallyBox.setEnabled(false);
        }

        // The sync button is re-enabled on every load, undoing the disable done by
        // ManualSyncListener.
        this.syncButton.setEnabled(true);
        this.searchDescendantsBox.setEnabled(this.linkValid);
        this.depthCombo.setEnabled(this.linkValid);
    }

    public final void setTreeView(TWMTreeViewComponent treeView) {
        this.treeView = treeView;
    }
}
