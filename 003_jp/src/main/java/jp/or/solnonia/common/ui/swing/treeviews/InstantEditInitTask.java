/*
 * Runnable that installs the tree view's inline name editor once the tree view has an internal
 * frame. With a frame, it attaches the editor to the map panel, adds the panel to the frame, puts
 * both at (0, 0), refreshes the editor position if a node is selected, and leaves the editor
 * hidden. Without a frame, it removes the editor from the panel and sets the tree view's
 * nameEditor to null.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Container;

import javax.swing.JPanel;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.config.ConfigSource;

final class InstantEditInitTask implements Runnable
{
	private JPanel panel;
	private TreeViewComponent treeView;

	InstantEditInitTask(final TreeViewComponent tv, final JPanel dialog)
	{
		this.treeView = tv;
		this.panel = dialog;
	}

	@Override
	public final void run()
	{
		if (treeView.internalFrame != null)
		{
			treeView.nameEditor.attachTo(treeView.mapPanel);
			treeView.internalFrame.add(panel);
			treeView.nameEditor.setLocation(0, 0);
			panel.setLocation(0, 0);
			AppEnv.logAtLevel("*** InstantEditField Initialized.", 1);

			final ConfigSource selectedNode = treeView.getSelectedNode();
			if (selectedNode != null)
			{
				// The repaint goes to the tree view's grandparent container before the editor
				// position is updated from the selected node.
				Container comp = treeView.getParent().getParent();
				comp.repaint();
				treeView.nameEditor.updatePosition();
			}

			treeView.nameEditor.setVisible(false);
		}
		else
		{
			panel.remove(treeView.nameEditor);
			treeView.nameEditor = null;
		}
	}
}
