/*
 * List entry for a node with a file link: it resolves the link against basePath into the File
 * whose name and size the renderer shows.
 */
package jp.or.solnonia.common.ui.swing.filelist;

import java.io.File;

import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ファイルの表示
 */
public class FileItem extends NodeItem {

	public File file;

	public FileItem(TWMNode node, String basePath) {
		super(node);

		String filepath = FileHelper.resolvePath(basePath, DataDirNode.getFileLink(node));

		file = new File(filepath);
	}

}
