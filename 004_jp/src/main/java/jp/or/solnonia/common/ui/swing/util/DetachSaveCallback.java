/*
 * Writes a given node subtree as a new map document at the path passed to saveTo, with its
 * resource base placed beside the editor's bound file, and returns that same path.
 */
package jp.or.solnonia.common.ui.swing.util;

import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class DetachSaveCallback implements FileExporter {
	private TWMNode node;
	private TreeViewEditActions editor;
	
	DetachSaveCallback(TreeViewEditActions te, TWMNode _node) {
		this.editor = te;
		this.node = _node;
	}
	
	@Override
	public final String saveTo(String path) {
		String baseDir = this.editor.component.bindedFilePath;
		String parentPath;
		
		// With a bound file, the base becomes the normalized parent folder followed by dummy.tvm.
		// Without one, the null bound path is passed on unchanged.
		if (baseDir != null && (parentPath = FileHelper.getParentPath(baseDir)) != null) {
			baseDir = FileHelper.normalizePath(parentPath) + "dummy.tvm";
		}
		
		final MapDocument document = new MapDocument();
		
		// 初期化
		document.initialize();
		
		// リソースフォルダーを指定
		document.setBaseDirPath(baseDir);
		
		// バインドパスを変更
		document.setBindPath(path);
		
		// ツリーのルートノードを設定
		document.setMapRoot(this.node);
		document.setModified(true);
		document.setLock(this.editor.component.getView("Main"));
		
		// 保存
		document.save();
		
		return path;
	}
}
