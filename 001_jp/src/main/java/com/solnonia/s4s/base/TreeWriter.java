/*
 * Writes the content of the node currently selected in the given view as JSON to the requested
 * path.
 */
package com.solnonia.s4s.base;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.actions.FileExporter;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.freemind.JsonExporter;
import jp.or.solnonia.common.util.search.model.MapNode;

final class TreeWriter implements FileExporter {
  private MainFrameController owner;
  private TreeViewPanel view;
  
  TreeWriter(MainFrameController owner, TreeViewPanel view) {
    this.owner = owner;
    this.view = view;
  }

  @Override
  public final String export(String path) throws FileNotFoundException {
    GraphNode node = view.getSelectedNode();
    if (node != null) {
      // The node's content must be a MapNode, or the cast throws.
      JsonExporter.writeFile(path, (MapNode) node.getContent());
      return path;
    } else {
      return null;
    }
  }
}
