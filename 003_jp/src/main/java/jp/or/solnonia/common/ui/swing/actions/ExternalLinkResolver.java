/*
 * Resolves an external link by saving a node subtree as its own map document at the suggested path
 * and returning that path unchanged. The document's saved path is derived from the view's bound
 * file, pointing into that file's directory.
 */
package jp.or.solnonia.common.ui.swing.actions;

import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * 外部ファイル作成クラス。
 *
 */
final class ExternalLinkResolver implements LinkResolver{


    // Field.
    /** 参照。 */
    private Labeled linkNode;
    /** 参照。 */
    private TreeViewActions ta;


    /**
     * Constructer.
     *
     * @param owner TreeViewActions
     * @param node Labeled
     */
	ExternalLinkResolver(final TreeViewActions owner, final Labeled node){

    	ta = owner;
		linkNode = node;
    }


   /**
    * {@inheritDoc}.
    */
   @Override
   public final String resolve(final String suggestedPath) {

		String savePath = null;
		{
			// tvmファイルを保存する親パスを生成
			final String bindedFilePath = ta.view.bindedFilePath;
			savePath = bindedFilePath;
			// With no bound file savePath stays null; with a bound file whose parent directory is
			// null it stays the bound path itself.
			if( bindedFilePath != null){

				final String parentDir = FileUtils.getParentDirectory(bindedFilePath);
				if( parentDir != null){
					savePath = FileUtils.normalizePath(parentDir) + "dummy.tvm";
				}
			}
		}

		// マインドマップデータを保存する。
		MapDocument doc = null;
		{
			doc = new MapDocument();
			doc.reset();
			doc.setSavedPath(savePath);
			doc.setFilePath(suggestedPath);

			doc.setRootTree(linkNode);

			doc.setModified(true);
			doc.load(ta.view.getString("Main"));
			doc.save();
		}

		return suggestedPath;
	}
}
