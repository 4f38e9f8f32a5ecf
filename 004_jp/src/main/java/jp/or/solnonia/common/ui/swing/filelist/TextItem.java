/*
 * File item for a file with a text extension, carrying a word count that starts at -1.
 */
package jp.or.solnonia.common.ui.swing.filelist;

import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * テキストファイルの表示
 */
public final class TextItem extends FileItem {

	int wordCount;

	public TextItem(TWMNode node, String basePath) {
		super(node, basePath);
		wordCount = -1;
	}
	
}
