/*
 * Builds a small dialog that hosts a node style panel with OK and Cancel buttons. Callers set the
 * tree view first, then the target view, which loads the node into the panel, and optionally a
 * multi-selection. The OK listener reads these fields to back up and save styles, while the Cancel
 * listener just hides the window through dialogRoot.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;

public final class NodeStyleEditDialog extends JDialog
{
    private static final long serialVersionUID = -7128720033463837703L;

    private final JPanel bodyPanel = new JPanel();
    /**
     * Refers to the dialog itself so the button listeners can hide it without knowing its concrete
     * type.
     */
    Component dialogRoot = NodeStyleEditDialog.this;

    NodeStyleEditPanel nodeEditPanel = new NodeStyleEditPanel();

    TWMUIViewTreeElemIntf targetView = null;
    /**
     * Null means a single-node edit; when set, the OK listener copies the target node's colors to
     * each other element in it.
     */
    Set multiSelection = null;
    TWMTreeViewComponent treeView = null;

    /**
     * Create the dialog.
     */
    public NodeStyleEditDialog()
    {
        final TWMUIMessageShell ms;
        // Button labels are localized through this message shell; each localize call pairs a
        // default text with a lookup key.
        ms = AppEnvironment.getSettings().getAlphaStore()
                .findShell("/Main/Desktop/MenuBar/Edit/NodeStyle/Dialogs/NodeStyleEditDialog");
        this.setIconImage(AppIconProvider.getAppIcon());
        this.setBounds(100, 100, 447, 229);
        this.getContentPane().setLayout(new BorderLayout());
        this.bodyPanel.setLayout(new FlowLayout());
        this.bodyPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.getContentPane().add(this.bodyPanel, BorderLayout.CENTER);
        {
            final JPanel buttonPane;
            buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            this.getContentPane().add(buttonPane, BorderLayout.SOUTH);
            {
                final JButton okButton;
                okButton = new JButton(ms.localize("OK", "BtnOK"));
                okButton.addActionListener(new NodeStyleOkListener(this));
                okButton.setActionCommand("OK");
                buttonPane.add(okButton);
            }
            {
                final JButton cancelButton;
                cancelButton = new JButton(ms.localize("キャンセル", "BtnCancel"));
                cancelButton.addActionListener(new NodeStyleCancelListener(this));
                cancelButton.setActionCommand("Cancel");
                buttonPane.add(cancelButton);
            }
        }
        // The FlowLayout set earlier is replaced with absolute positioning, so the style panel's
        // location and size below must be given explicitly.
        this.bodyPanel.setLayout(null);
        this.nodeEditPanel.setLocation(12, 10);
        this.nodeEditPanel.setSize(350, 132);
        this.bodyPanel.add(this.nodeEditPanel);
    }

    public final void setTreeView(final TWMTreeViewComponent __tvc)
    {
        this.treeView = __tvc;
    }

    public final void setTargetView(final TWMUIViewTreeElemIntf __tgt)
    {
        // The tree view must be set before this call, because it is handed to the panel before the
        // node is loaded.
        this.targetView = __tgt;
        this.nodeEditPanel.setTreeView(this.treeView);
        this.nodeEditPanel.loadNode(this.targetView);
    }

    public final void setMultiSelection(final Set __multiSelectedView)
    {
        this.multiSelection = __multiSelectedView;
    }

}
