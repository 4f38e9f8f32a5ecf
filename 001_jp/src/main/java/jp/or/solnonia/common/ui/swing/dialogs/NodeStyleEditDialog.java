/*
 * Builds a dialog that shows a NodeStyleEditPanel above a right-aligned OK/Cancel row, with button
 * labels taken from a message bundle. The OK and Cancel listeners read its package-private fields:
 * node, nodes, treeView, styleEditor, and the self reference they use to hide it. Call setTreeView
 * before setNode, because setNode passes the current tree view to the panel before loading the
 * node. setNodes adds an optional multi-selection.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

/**
 * ノード・スタイル編集ダイアログ
 */
public final class NodeStyleEditDialog extends JDialog {

	private static final long serialVersionUID = -7128720033463837703L;

	private final JPanel contentPanel = new JPanel();

	/**
	 * Self reference that the button listeners use to hide the dialog.
	 */
	Component dialog = this;
	NodeStyleEditPanel styleEditor = new NodeStyleEditPanel();
	GraphNode node = null;

	/**
	 * Raw set of GraphNode objects; when it is null, NodeStyleOkListener edits only node.
	 */
	Set nodes = null;

	TreeViewPanel treeView = null;

	public NodeStyleEditDialog() {
		MessageBundle bundle = Logger.getInstance().getResourceManager().getBundle(
				"/Main/Desktop/MenuBar/Edit/NodeStyle/Dialogs/NodeStyleEditDialog");
		setIconImage(DrawingUtils.getLogoImage());
		setBounds(100, 100, 447, 229);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new FlowLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(bundle.getText("OK", "BtnOK"));
				okButton.addActionListener(new NodeStyleOkListener(this));
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
			}
			{
				JButton cancelButton = new JButton(bundle.getText("キャンセル",
						"BtnCancel"));
				cancelButton.addActionListener(new NodeStyleCancelListener(this));
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		// Replaces the FlowLayout set above with absolute positioning, so the editor panel's
		// explicit location and size take effect.
		contentPanel.setLayout(null);
		
		styleEditor.setLocation(12, 10);
		styleEditor.setSize(350, 132);
		contentPanel.add(styleEditor);
	}

	public final void setTreeView(TreeViewPanel tvp) {
		this.treeView = tvp;
	}

	public final void setNode(GraphNode gn) {
		this.node = gn;
		this.styleEditor.setTreeView(this.treeView);
		this.styleEditor.loadNode(this.node);
	}

	public final void setNodes(Set nodes) {
		this.nodes = nodes;
	}
}
