/*
 * Exports the active frame's view through DateRange.exportSvg to the given path and returns that
 * path unchanged; owner.activeFrame must not be null.
 */
package com.solnonia.s4s.base;

import jp.or.solnonia.common.ui.swing.actions.FileExporter;
import jp.or.solnonia.common.ui.swing.treeviews.DateRange;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

final class TreeNameSetter implements FileExporter {
  private MainFrameController owner;

  TreeNameSetter(MainFrameController owner) {
    this.owner = owner;
  }

  @Override
  public final String export(String path) {
    TreeViewPanel view = owner.activeFrame.getView();
    DateRange.exportSvg(view, path);
    return path;
  }
}
