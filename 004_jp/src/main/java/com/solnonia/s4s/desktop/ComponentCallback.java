/*
 * Writes the active frame's tree view to the given path as SVG when called as a FileExporter, and
 * returns that same path unchanged.
 */
package com.solnonia.s4s.desktop;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.treeviews.TreeFileHandler;
import jp.or.solnonia.common.ui.swing.util.FileExporter;

/**
 * コンポーネント出力サービス
 */
@SuppressWarnings("javadoc")
final class ComponentCallback implements FileExporter {
	/** 本体 */
	private MainWindowController owner;
  
  ComponentCallback(MainWindowController owner) {
		this.owner = owner;
  }
  
  /* コンポーネント出力を実行します。 */
  @Override
  public String saveTo(String path) {
  	// owner.activeFrame must already be set when saveTo is called.
  	final TWMTreeViewComponent component = owner.activeFrame.getTreeView();	
  	
		TreeFileHandler.exportSvg(component, path);
		
		return path;
  }
}
