/*
 * File item the renderer draws with the folder row and icon; it adds no state of its own.
 */
package jp.or.solnonia.common.ui.swing.filelist;

import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * フォルダの表示
 */
public final class FolderItem extends FileItem {

	public FolderItem(TWMNode node, String basePath) {
		super(node, basePath);
	}
	
}
