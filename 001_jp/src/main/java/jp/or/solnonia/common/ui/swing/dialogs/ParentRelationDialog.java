/*
 * A dialog that edits a node's main link through an ArrowLinkEditPanel. setTreeView gives the
 * panel the view and the view's Base context, and setNode loads the node's main link into the
 * panel, so both come before the dialog is used. OK is handled by OkActionListener, which saves
 * through the panel and hides the dialog; Cancel is handled by CancelActionListener. The panel
 * sits at a fixed position inside a null-layout content panel.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.zoom.ViewType;

public final class ParentRelationDialog extends JDialog {
    private final JPanel contentPanel = new JPanel();

    /**
     * OkActionListener hides the dialog through this reference.
     */
    Component self = this;

    /**
     * OkActionListener reads the tree view from this panel and calls it to save changes.
     */
    ArrowLinkEditPanel pane = new ArrowLinkEditPanel();

    /**
     * Passed to the edit controller when OK is pressed.
     */
    GraphNode node = null;

    /**
     * ツリービューとそのBaseのcontextをパネルにわたす。
     *
     * @param _view
     */
    public final void setTreeView(final TreeViewPanel _view) {
        pane.setTreeView(_view);
        // The panel receives the context the model registers under ViewType.Base.
        pane.setContext(_view.mapModel.getContexts().lookup(ViewType.Base));
    }

    public final void setNode(final GraphNode _n) {
        pane.loadMainLink(_n);
        node = _n;
    }

    public ParentRelationDialog() {
        // The title text is looked up in the message catalog under P_TITLE.
        setTitle(Logger.getContext().getMessages().get(ParentRelationDialog.P_TITLE).pick(
                "Edit Parent-Relation", "親子関係のプロパティ"));
        setIconImage(DrawingUtils.getLogoImage());
        this.setBounds(100, 100, 312, 202);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        {
            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            getContentPane().add(buttonPane, BorderLayout.SOUTH);
            {
                JButton okButton = new JButton("OK");

                okButton.addActionListener(new OkActionListener(this));
                okButton.setActionCommand("OK");
                buttonPane.add(okButton);
                // OK is the root pane's default button, so Enter in the dialog presses it.
                getRootPane().setDefaultButton(okButton);
            }
            {
                JButton cancelButton = new JButton("キャンセル");
                cancelButton.addActionListener(new CancelActionListener(this));
                cancelButton.setActionCommand("Cancel");
                buttonPane.add(cancelButton);
            }
        }
        {
            // With a null layout the panel is placed only by the location and size set below.
            contentPanel.setLayout(null);
            pane.setLocation(12, 10);
            pane.setSize(282, 134);
            contentPanel.add(pane);
        }
    }

    private static final String P_TITLE = "/Main/Desktop/MenuBar/Edit/ParentRelation/Dialogs/ParentRelationEditDialog/Title";

}
