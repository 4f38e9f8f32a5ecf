/*
 * Pastes into a non-leaf node of the Main tree, preferring the node the view holds as copied and
 * falling back to clipboard text. pasteNodeAt resolves the target and, for a copied node, rewrites
 * its relative links from the copy source's directory to the document's directory. It then adds
 * the child and records the node and its parent in pasteState. undo removes that recorded node
 * again. After either kind of paste, resetSelection clears the view's copied node and source path.
 */
package jp.or.solnonia.common.util.edit.command;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.path.PathUtil;
import jp.or.solnonia.common.exception.BindException;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.PreferenceNode;
import jp.or.solnonia.common.ui.swing.actions.GuiUtils;
import jp.or.solnonia.common.ui.swing.treeviews.dnd.TreeViewDropHandler;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.base.AbstractCommand;
import jp.or.solnonia.common.util.edit.state.CommandState;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.NodeTraverser;
import jp.or.solnonia.common.util.search.model.MapNode;

/**
 * ノードの貼り付けを行うコマンドです。
 *
 */
public final class PasteNodeCommand extends AbstractCommand implements Command
{
	/**
	 * Holds the last pasted node and its parent; undo acts only when both are set.
	 */
	private CommandState pasteState = new CommandState();

	@Override
	public final boolean execute(boolean redo)
	{
		boolean exec = pasteNodeAt(contextNode);

		if(exec){
			this.modified = true;
		}
		return exec;
	}

	/**
	 * undoを行います。
	 */
	@Override
	public final boolean undo()
	{
		GraphNode oldNode = pasteState.node;
		ContentNode parentNode = (ContentNode)pasteState.parent;

		if(oldNode != null && parentNode != null){
			try{
				// Any exception from the removal is printed and reported as a failed undo.
				return TreeEditor.remove(oldNode, treeState.getTree("Main"));
			}catch(Exception ex){
				ex.printStackTrace();
				return false;
			}
		}

		return false;
	}

	@Override
	public final String getName()
	{
		return "ペースト";
	}

	@Override
	public final String getCommandId()
	{
		return "pasteNode";
	}

	private boolean pasteNodeAt(GraphNode refNode)
	{
		// Target precedence: the given reference node first, then the pointed node, then the
		// selected node; with none of them the paste fails.
		GraphNode targetNode = view.getPointedNode();
		String symbol = view.getCopySourcePath();

		if(refNode != null){
			targetNode = refNode;
		}

		if(targetNode == null){
			targetNode = view.getSelectedNode();
			if(targetNode == null){
				return false;
			}
		}

		if(!TreeEditor.isEditable(targetNode)){
			return false;
		}

		MapNode chart2 = (MapNode)targetNode.getModel();

		Logger.log("paste target :"+chart2.getName(), 1);

		String text = GuiUtils.getClipboardText();

		// 相対パスの相対基準先を設定します。
		String orgDir = PathUtil.getDirectory(view.getCopySourcePath());
		String newDir = PathUtil.getDirectory(view.getDocumentPath());
		// An empty directory from either path is replaced by the default directory; a null
		// directory is left as it is.
		if(orgDir != null && orgDir.equals("")){
			orgDir = PathUtil.getDefaultDirectory();
		}
		if(newDir != null && newDir.equals("")){
			newDir = PathUtil.getDefaultDirectory();
		}
		Logger.log("org="+orgDir+", new="+newDir, 1);

		// Leaf targets are rejected before anything is added.
		if(targetNode.isLeaf()){
			Logger.log("/ リーフのペーストは未サポート.("+chart2.getName()+")", 1);
			return false;

		}else{

			GraphNode node = view.getCopiedNode();
			if(node != null){
				// 相対リンクを変換します。
				if(symbol != null){
					// Links are converted only when a copy source path exists and both directories
					// exist; a BindException during the traversal is printed and the paste still
					// goes on.
					if(PathUtil.exists(orgDir)){
						if(PathUtil.exists(newDir)){
							Logger.log("Convert relative links...", 1);

							NodeTraverser traverser = new NodeTraverser();
							try {
								traverser.traverse((MapNode)node.getModel(), new RelativeLinkConverter(this, orgDir, newDir));
							} catch (BindException e) {
								e.printStackTrace();
							}
						}
					}
				}

				TreeEditor.addChild((ContentNode)targetNode, node, treeState.getTree("Main"));

				pasteState.setNode(node);
				pasteState.setParent((ContentNode)targetNode);

				// Clearing the copied node and source path here means a following paste takes the
				// clipboard-text branch.
				resetSelection();

				Logger.log("/ ノードのペースト.("+chart2.getName()+")", 1);
				view.setModified(true);
				view.fireAction("paste", false);
				view.updateLayout();
				view.repaint();
				view.selectNode(node);
				view.highlight(node, 4000);

				return true;

			} else if(text != null) {
				Logger.log("paste from clipboard (text)", 1);

				// クリップボードのテキストからノードを追加
				ContentNode parent = (ContentNode)targetNode;

				DataModelTree tree = new DataModelTree("");
				tree.setText(text);

				// Text beginning with "http" is also set as the new node's link and passed to the
				// drop handler's URL processing.
				if(text.startsWith("http")){
					DataModelTree.setLink(tree, text);
					TreeViewDropHandler.applyUrl(tree, text);
				}

				ContentNode newNode = TreeEditor.createNode(tree);
				TreeEditor.addChild(parent, newNode, treeState.getTree("Main"));

				pasteState.setNode(newNode);
				pasteState.setParent(parent);

				resetSelection();

				Logger.log("/ クリップボードテキストのペースト.("+chart2.getName()+")", 1);

				// Unlike the copied-node branch, the node built from text is registered with the
				// view before it is selected.
				view.registerNode(newNode);

				view.setModified(true);
				view.fireAction("paste", false);
				view.updateLayout();
				view.repaint();
				view.selectNode(newNode);

				view.highlight(newNode, 4000);
				return true;

			} else {
					// 何もしない
				return false;
			}
		}
	}

	private void resetSelection()
	{
		view.setCopiedNode((GraphNode)null);
		view.setCopySourcePath((String)null);

		PreferenceNode pf = view.getPreferences();
		if(pf != null){
			pf.flush();
		}
	}
}
