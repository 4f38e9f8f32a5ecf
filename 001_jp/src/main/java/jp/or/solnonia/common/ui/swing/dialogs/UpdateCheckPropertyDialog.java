/*
 * Shows and edits the update-check settings of one graph node that links to an external file. The
 * constructor only builds the controls and wires the listeners. setTreeView must be called before
 * loadNode, because loadNode reads the view's bound file path and the OK listener uses the view's
 * edit controller. loadNode copies the node's System.Link.UpdateCheck values into the controls,
 * resolves the link target to decide which controls are enabled, and fills the info area. The
 * listeners read and write the package-private fields directly, so those fields are state they
 * share with this dialog.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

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

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.path.PathUtil;
import jp.or.solnonia.common.fileopen.timeline.CalendarDate;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.DisplayOptions;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * 外部リンクを更新チェックするノードの設定・プロパティダイアログ．
 */
public final class UpdateCheckPropertyDialog extends JDialog {

    /** リソース */
    private MessageBundle resources = Logger.getContext().getResources()
            .getBundle("/Main/Desktop/MenuBar/Edit/UpdateChecker/Dialogs/UpdateCheckPropertyDialog");

    private static final long serialVersionUID = -2827822398626735833L;

    TreeViewPanel treeView = null;
    /**
     * Set by loadNode. The sync and OK listeners act on this node, so loadNode must run before
     * either button is pressed.
     */
    GraphNode selectedNode = null;
    /**
     * This is the same object as this. OkButtonListener hides the dialog through it.
     */
    UpdateCheckPropertyDialog self = this;
    JCheckBox checkUpdate = null;
    private JTextArea infoArea = null;
    JCheckBox syncManuallyBox = null;
    JCheckBox searchFolderBox = null;
    JButton syncButton = null;
    /**
     * True when the resolved link target exists. It decides whether the folder box and depth combo
     * are enabled, and whether SyncCheckListener touches the folder box.
     */
    boolean linkFileExists = false;
    private JComboBox unusedCombo = null;
    /**
     * Holds the items 1 to 3. Its selected index (0 to 2) is what gets stored as FolderScanDepth.
     */
    JComboBox depthCombo = null;

    /**
     * Create the dialog.
     */
    public UpdateCheckPropertyDialog() {
        setIconImage(DrawingUtils.getLogoImage());
        setTitle(
                this.resources.getString("外部リンク更新チェックのプロパティ", "Title"));
        setBounds(100, 100, 491, 336);
        getContentPane().setLayout(new BorderLayout(0, 0));
        {
            JPanel upperPanel = new JPanel();
            getContentPane().add(upperPanel, BorderLayout.CENTER);
            upperPanel.setLayout(new BorderLayout(0, 0));
            {
                this.infoArea = new JTextArea();
                upperPanel.add(this.infoArea);
                this.infoArea.setEditable(false);
                this.infoArea.setWrapStyleWord(true);
                this.infoArea.setBackground(Color.LIGHT_GRAY);
                this.infoArea.setLineWrap(true);
                this.infoArea.setRows(5);
                this.infoArea.setColumns(30);
                // Placeholder text; every branch of loadNode replaces it.
                this.infoArea.setText("テスト");
            }
            {
                Box upper2ndBox = Box.createVerticalBox();
                upperPanel.add(upper2ndBox, BorderLayout.SOUTH);
                {
                    Box upper3rdBox = Box.createHorizontalBox();
                    upper2ndBox.add(upper3rdBox);
                    {
                        this.checkUpdate =
                                new JCheckBox(
                                        this.resources
                                                .getString("更新チェックする", "CheckButtons/CkbCheckUpdate"));
                        upper3rdBox.add(this.checkUpdate);
                    }
                    upper3rdBox.add(Box.createHorizontalGlue());

                    // Toggles the manual-sync and folder boxes as this check box changes.
                    this.checkUpdate.addActionListener(new SyncCheckListener(this));
                }
                {
                    Box upper4thBox = Box.createHorizontalBox();
                    upper2ndBox.add(upper4thBox);
                    {
                        Box leftBox = Box.createVerticalBox();
                        upper4thBox.add(leftBox);
                        {
                            this.syncManuallyBox =
                                    new JCheckBox(
                                            this.resources.getString("マップへの手動反映",
                                                    "CheckButtons/CkbSyncManually"));
                            leftBox.add(this.syncManuallyBox);
                        }
                        {
                            this.syncButton =
                                    new JButton(this.resources
                                            .getString("反映", "Buttons/BtnSync"));
                            leftBox.add(this.syncButton);
                        }
                    }
                    {
                        Box rightBox = Box.createVerticalBox();
                        upper4thBox.add(rightBox);
                        {
                            Box rightUpperBox = Box.createHorizontalBox();
                            rightBox.add(rightUpperBox);
                            {
                                this.searchFolderBox =
                                        new JCheckBox(this.resources.getString("フォルダ内ファイルも反映",
                                                "CheckButtons/CkbSearchDescendantsInFolder"));
                                rightUpperBox.add(this.searchFolderBox);
                            }
                            rightUpperBox.add(Box.createHorizontalGlue());
                        }
                        {
                            Box rightLowerBox = Box.createHorizontalBox();
                            rightBox.add(rightLowerBox);
                            rightLowerBox.add(Box.createHorizontalGlue());
                            {
                                JLabel lblNewLabel =
                                        new JLabel(this.resources.getString("深さ", "Labels/LbDepth"));
                                rightLowerBox.add(lblNewLabel);
                            }
                            this.depthCombo = new JComboBox();
                            rightLowerBox.add(this.depthCombo);
                            // Index 0 shows 1, so the stored index is always one less than the
                            // depth shown.
                            this.depthCombo.setModel(new DefaultComboBoxModel(
                                    new String[] {"1", "2", "3"}));
                            {
                                JLabel lblNewLabel_1 =
                                        new JLabel(this.resources.getString("階層まで", "Labels/LbDepth2"));
                                rightLowerBox.add(lblNewLabel_1);
                            }
                        }
                    }
                }
            }

            this.syncButton.addActionListener(new ManualSyncListener(this));

        }
        {
            JPanel jPanel = new JPanel();
            jPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
            getContentPane().add(jPanel, BorderLayout.SOUTH);
            {
                JButton okButton = new JButton(this.resources.getString("OK", "Buttons/BtnOK"));
                okButton.addActionListener(new OkButtonListener(this));
                okButton.setActionCommand("OK");
                jPanel.add(okButton);
                // Pressing Enter in the dialog triggers OK.
                getRootPane().setDefaultButton(okButton);
            }
            {
                JButton cancelButton =
                        new JButton(this.resources.getString("キャンセル", "Buttons/BtnCancel"));
                cancelButton.addActionListener(new CancelButtonListener(this));
                cancelButton.setActionCommand("");
                jPanel.add(cancelButton);
            }
        }
    }

    /**
     * treeViewを設定する．
     *
     * @param treeView
     */
    public final void setTreeView(TreeViewPanel treeView) {
        // Must be called before loadNode and before OK is pressed, since both use this view.
        this.treeView = treeView;
    }

    /**
     * 指定したノードの設定値をディスプレイ上に表示する。
     *
     * @param node
     *            設定表示対象のノード。
     */
    public final void loadNode(GraphNode node) {
        this.selectedNode = node;
        MapNode data = (MapNode) node.getData();

        boolean enable = data.getBoolean("System.Link.UpdateCheck", "Enable");
        this.checkUpdate.setSelected(enable);

        // AutoSync is shown inverted: when AutoSync is true, the manual-sync box is left clear.
        boolean doNotAutoSync = !data.getBoolean("System.Link.UpdateCheck", "AutoSync");
        this.syncManuallyBox.setSelected(doNotAutoSync);
        // Enabled up front; only the disabled-check branch below turns it off again.
        this.syncManuallyBox.setEnabled(true);

        this.searchFolderBox.setSelected(data.getBoolean("System.Link.UpdateCheck", "IncludeFolderContent"));

        String intString = data.getValue("System.Link.UpdateCheck", "FolderScanDepth");
        // A result of -1 keeps the combo's current selection. Any other value is taken as the item
        // index, so a stored "2" selects the third item, shown as 3.
        int intValue = TextUtils.parseIntOrMinusOne(intString);
        if (intValue != -1) {
            this.depthCombo.setSelectedIndex(intValue);
        }

        String linkString = data.getValue("System.Link", "FileLink");
        String fileName = this.treeView.bindedFilePath;
        Logger.log(fileName, 1);

        // The bound file path is reduced to its folder, so a relative FileLink is resolved against
        // the location of the bound file.
        fileName = PathUtil.normalize(fileName);
        fileName = PathUtil.getParentDirectory(fileName);

        // 相対パスを解決したリンク先ファイル
        String linkPath = PathUtil.resolve(fileName, linkString);
        // Checked once per load; the enabled state of the folder box and depth combo at the end
        // follows this value.
        this.linkFileExists = PathUtil.exists(linkPath);

        Logger.log("LinkPath=" + linkPath, 1);

        DataModelTree tree = (DataModelTree) data;
        DisplayOptions displayOptions = this.selectedNode.getLinkStatus();
        // There are three outcomes. An available link shows the timestamps, a node still checking
        // shows a busy message, and anything else shows the disabled message and turns off both
        // option boxes.
        if (displayOptions != null && displayOptions.isLinkAvailable()) {

            // Times are epoch milliseconds, as passed to Date.
            long armLastModified = displayOptions.getLastModified(); // リンク先ファイル
            String timestamp = tree.getValue("System.Link.UpdateCheck", "LastSync");

            long lastSync = TextUtils.parseEpochValue(timestamp);
            // The node's own modification time, shown separately from the link file's time.
            long lastModified = tree.getLastModified();

            CalendarDate armDate = new CalendarDate(new Date(armLastModified));
            CalendarDate lastSyncDate = new CalendarDate(new Date(lastSync));
            String linkFileLastModified = armDate.format();
            String lastSyncWithNode = lastSyncDate.format();
            String nodeLastModified = TextUtils.formatDateTime(lastModified);

            boolean notSynchedSinceLinkModified = false;
            // Example: a link file modified at 5000 ms with a last sync at 4000 ms gives 4000 <
            // 5000, so the not-synced marker is appended. Equal times count as synced.
            if (lastSync < armLastModified) {
                notSynchedSinceLinkModified = true;
            }

            // Builds three lines: the link file time, the last sync time with the marker when
            // needed, and the node time.
            final StringBuilder sbuf = new StringBuilder();
            sbuf.append(this.resources.getString("更新情報", "States/UpdateInfo") + "：\n");
            sbuf.append(" " + this.resources.getString("リンクファイル最終更新", "States/UpdateInfo/LinkedFileLastModified") + "：" + linkFileLastModified
                    + "\n");
            sbuf.append(" " + this.resources.getString("ノードの最終同期", "States/UpdateInfo/LastSyncWithNode") + "："
                    + lastSyncWithNode);
            if (notSynchedSinceLinkModified) {
                sbuf.append("(" + this.resources.getString("未同期", "States/UpdateInfo/LastSyncWithNode/NotSynced") + ")");
            }
            sbuf.append(" \n");
            sbuf.append(" " + this.resources.getString("ノード本体最終更新", "States/UpdateInfo/NodeLastModified") + "：" + nodeLastModified + "\n");

            this.infoArea.setText(sbuf.toString());

        } else if (this.selectedNode.isChecking()) {
            this.infoArea.setText(this.resources.getString("更新チェック中", "States/InCheck"));
        } else {
            this.infoArea.setText(
                    this.resources.getString("更新チェック無効", "States/CheckDisabled"));

            // The folder box's final state is set again below from linkFileExists, while the
            // manual-sync box stays disabled.
            this.searchFolderBox.setEnabled(false);
            this.syncManuallyBox.setEnabled(false);
        }
        // Enabled on every load, which undoes any disabling done by ManualSyncListener during an
        // earlier request.
        this.syncButton.setEnabled(true);
        // These two controls follow only whether the link target exists, whichever branch ran
        // above.
        this.searchFolderBox.setEnabled(this.linkFileExists);
        this.depthCombo.setEnabled(this.linkFileExists);

    }

}
