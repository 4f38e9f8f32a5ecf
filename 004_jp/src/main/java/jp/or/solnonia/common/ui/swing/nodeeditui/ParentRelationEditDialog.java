/*
 * Dialog that hosts an ArrowLinkEditPanel for one tree element. setTreeView passes the tree view
 * and its base-level style to the panel, and setElement loads the element into it. Both calls
 * should come before OK, since ParentRelationOkListener reads the panel's tree view and the stored
 * element. OK records an undo entry and applies the panel's changes, while Cancel only hides the
 * dialog.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleLevel;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;

public final class ParentRelationEditDialog extends JDialog {
    private final JPanel panel = new JPanel();

    Component self = this;

    ArrowLinkEditPanel editor = new ArrowLinkEditPanel();
    TWMUIViewTreeElemIntf element = null;

    public final void setTreeView(TWMTreeViewComponent tvc) {
        this.editor.setTreeView(tvc);
        this.editor.setColorTheme(tvc.mapController.getLayout().getStyle(StyleLevel.Base));
    }

    public final void setElement(TWMUIViewTreeElemIntf element) {
        // The panel loads the element before it is stored here, so element is set only after
        // loadNode returns.
        this.editor.loadNode(element);
        this.element = element;
    }

    public ParentRelationEditDialog() {
        setTitle(AppEnvironment.getSettings().getAlphaStore()
                .findShell("/Main/Desktop/MenuBar/Edit/ParentRelation/Dialogs/ParentRelationEditDialog/Title")
                .localize("Edit Parent-Relation", "親子関係のプロパティ"));
        setIconImage(AppIconProvider.getAppIcon());
        setBounds(100, 100, 312, 202);
        getContentPane().setLayout(new BorderLayout());
        this.panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(this.panel, "Center");

        JPanel buttonPanel = new JPanel();

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPanel, "South");

        JButton button = new JButton("OK");

        button.addActionListener(new ParentRelationOkListener(this));
        button.setActionCommand("OK");
        buttonPanel.add(button);
        // Making OK the default button lets Enter trigger it.
        getRootPane().setDefaultButton(button);

        button = new JButton("キャンセル");

        button.addActionListener(new ParentRelationCancelListener(this));
        button.setActionCommand("Cancel");
        buttonPanel.add(button);
        // With a null layout nothing is laid out automatically, so the editor's location and size
        // below must be set explicitly.
        this.panel.setLayout(null);

        this.editor.setLocation(12, 10);
        this.editor.setSize(282, 134);
        this.panel.add(this.editor);
    }
}
