/*
 * Runs a Searcher's replace-all over the tree and makes the result undoable. The command
 * implements EditHandle and hands itself to the Searcher before calling replaceAll. Through
 * backupNode it stores each node's state before replacement in backups. undo restores every
 * backed-up node from its CommandState.
 */
package jp.or.solnonia.common.util.edit.command;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.EditHandle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.base.AbstractCommand;
import jp.or.solnonia.common.util.edit.state.CommandState;
import jp.or.solnonia.common.util.search.Searcher;
import jp.or.solnonia.common.util.search.model.MapNode;

/**
 * 文字列の検索置換を行うクラスです。
 * - 対象はノードテキスト、URL、ノートテキスト
 *
 */
public final class SearchAndSubstituteCommand extends AbstractCommand implements EditHandle, Command
{
	private CommandState substituteState = new CommandState();

	/**
	 * Maps each node to its state before replacement; a node backed up twice keeps only the later
	 * state.
	 */
	private Map backups = new LinkedHashMap();

	@Override
	public final boolean execute(boolean redo)
	{
		boolean result = false;
		Object context = parameter;

		if(view.isEditable() && context != null){
			// Only a Searcher parameter does anything; a null or other parameter, or a view that
			// is not editable, makes execute return false.
			if(context instanceof Searcher){
				Searcher searcher = (Searcher)context;

				view.updateSelection();
				Logger.info("/ ノードテキストの検索と置換.");

				searcher.setEditHandle(this);
				searcher.replaceAll();

				// The view is redrawn and the command reported as successful once replaceAll
				// returns, whether or not any text matched.
				refresh();	// 全画面再描画

				view.setModified(true);

				Logger.log("search & substitution succeeded.", 1);
				result = true;
				description = "ノードテキストの検索と置換";
			}
		}

		if(result){
			modified = true;
		}
		return result;
	}

	/**
	 * 前回の検索置換をすべて元に戻します。
	 *  - 置換したノードを全て元に戻します。
	 *
	 */
	@Override
	public final boolean undo()
	{
		if(backups != null){
			if(!backups.isEmpty()){
				for(Iterator ite = backups.entrySet().iterator(); ite.hasNext();){
					Map.Entry entry = (Map.Entry)ite.next();
					GraphNode node = (GraphNode)entry.getKey();
					CommandState locator = (CommandState)entry.getValue();
					if(locator != null){
						// Undo処理を実行します。
						locator.restore(node);
					}
				}
			}

			// Returns true whenever the map exists, even if nothing was backed up.
			return true;
		}
		return false;
	}


	@Override
	public final String getName()
	{
		return "ノードテキストの検索置換";
	}

	@Override
	public final String getCommandId()
	{
		return "searchAndSubstituteNodeText";
	}

	/**
	 * 変更前のノード状態を記憶します。
	 *
	 */
	@Override
	public final void backupNode(GraphNode node)
	{
		if(node == null || !(node instanceof GraphNode)){
			return;
		}
		// The node's current state is captured through CommandState.backup and later applied by
		// restore in undo.
		CommandState locator = new CommandState();
		locator.backup(node);
		backups.put(node, locator);
		Logger.log("### Backup before replacement: node="+((MapNode)node.getModel()).getName(), 1);
	}

	@Override
	public final void refresh()
	{
		view.updateLayout();
		view.repaint();
	}

	@Override
	public final void expandNode(GraphNode node)
	{
		node.setExpanded(true);
	}
}
