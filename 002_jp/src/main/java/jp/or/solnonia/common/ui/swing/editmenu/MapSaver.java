/*
 * Exporter that saves the node tree given at construction as a new MapDocument at the path passed
 * to export, and returns that same path. Before save is called, the document is reset, filled,
 * marked modified and given the view's "Main" lock, so save sees a complete document.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.swing.treeviews.TreeView;
import jp.or.solnonia.common.util.map.document.MapDocument;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

final class MapSaver implements Exporter
{
	// 内部参照変数群.
	private TreeEditController owner = null;
	private NodeLinkApi settings      = null;
	
	MapSaver(TreeEditController o, NodeLinkApi nla)
	{
		owner = o;
		settings = nla;
	}
	
	/**
	 * マインドマップを保存する.
	 * 
	 * @param pResponse 指定されたパス
	 * @return 指定されたパス
	 */
	@Override
	public final String export(String pResponse)
	{
		TreeView _view = owner.view;
		String _path = _view.mapPath;
		
		// マインドマップのパスが設定済みの場合、そのディレクトリ配下のダミーパスに置き換える.
		if (_path != null) {
			String _dirPath = null;
			// If no parent directory is found, the view's own map path is recorded as the saved
			// path; with no map path the saved path stays null.
			if ((_dirPath = FileUtils.getParentPath(_path)) != null) {
				_dirPath = FileUtils.normalizePath(_dirPath);
				_path = _dirPath + "dummy.tvm";
			}
		}

		MapDocument doc = new MapDocument();
		doc.reset();
        doc.setSavedPath(_path);
        doc.setFilePath(pResponse);
        doc.setMapRoot(settings);
        doc.setModified(true);
        doc.setReadLock(owner.view.getLock("Main"));
        doc.save();
		
		return pResponse;
	}
}
