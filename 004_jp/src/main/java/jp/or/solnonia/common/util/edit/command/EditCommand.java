/*
 * Base for the tree edit commands, and the factory that makes them from string ids. UndoManager2
 * gets an instance from createCommand, then sets the controller with setView, the view with
 * setFilter, targets, destinations, flags and context, and only then calls execute(); undo() later
 * works from the same fields. Subclasses override execute, undo, getName and getId, whose base
 * versions fail or return null. The fields are public so that the manager and subclasses can read
 * them.
 */
package jp.or.solnonia.common.util.edit.command;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.or.solnonia.common.ui.interfaces.TWMEditCallBackIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.edit.action.AddChildCommand;
import jp.or.solnonia.common.util.edit.action.CopyNodeCommand;
import jp.or.solnonia.common.util.edit.action.DeleteAllChildNodeCommand;
import jp.or.solnonia.common.util.edit.action.DeleteNodeCommand;
import jp.or.solnonia.common.util.edit.action.EditArrowLinkCommand;
import jp.or.solnonia.common.util.edit.action.EditNodeCommand;
import jp.or.solnonia.common.util.edit.action.EmptyAction;
import jp.or.solnonia.common.util.edit.action.InsertParentNodeCommand;
import jp.or.solnonia.common.util.edit.action.InstantEditCommand;
import jp.or.solnonia.common.util.edit.action.MoveNodeAction;
import jp.or.solnonia.common.util.edit.action.PasteNodeAction;
import jp.or.solnonia.common.util.edit.action.SearchReplaceAction;
import jp.or.solnonia.common.util.edit.action.ThinOutCommand;
import jp.or.solnonia.common.util.edit.state.CommandSets;
import jp.or.solnonia.common.util.command.UndoableCommand;

public class EditCommand implements TWMEditCallBackIntf, UndoableCommand {
	
	public TWMUIViewIntf view = null;
	public TreeViewController panel = null;
	
	/*
	 * 操作対象ノード
	 */
	public TWMUIViewTreeElemIntf target = null;
	/*
	 * 操作先ノード
	 */
	public TWMUIViewTreeElemIntf destination = null;
	/*
	 * 複数選択時の操作対象
	 */
	public Set targets = null;
	/*
	 * 複数選択時の操作先
	 */
	public Set destinations = null;

	/**
	 * Caption of the step; it starts as "", is replaced by setCaption or by a subclass's
	 * execute(), and is read by getCaption.
	 */
	public String label = "";
	
	public boolean inPlace = false;
	/**
	 * true = 追加後のインスタント編集を行わない
	 */
	public boolean skipInstantEdit = false;
	
	protected Object extra;


	public EditCommand() {
		new CommandSets();
		extra = null;
	}
	
	/**
	 * setView stores the controller in panel and setFilter stores the view in view; refreshEditor
	 * needs view to be set first, since unlike repaintView it has no null check.
	 */
	@Override
	public final void setView(TreeViewController panel) {
		this.panel = panel;
	}
	@Override
	public final void setFilter(TWMUIViewIntf view) {
		this.view = view;
	}
	/**
	 * setDestination fills destination/destinations; setTarget fills target/targets. Each replaces
	 * the set's contents with this one node, and a null node is stored as a single null entry.
	 */
	@Override
	public final void setDestination(TWMUIViewTreeElemIntf node) {
		destination = node;
		if(destinations == null) {
			destinations = new LinkedHashSet();
		}else {
			destinations.clear();
		}
		destinations.add(node);
	}
	/**
	 * Stores the caller's set itself, not a copy, and leaves destination at whatever an earlier
	 * setDestination set.
	 */
	@Override
	public final void setDestinations(Set nodes) {
		destinations = nodes;
	}
	@Override
	public final void setTarget(TWMUIViewTreeElemIntf node) {
		target = node;
		if(targets == null) {
			targets = new LinkedHashSet();
		}else {
			targets.clear();
		}
		targets.add(node);
	}
	@Override
	public final void setTargets(Set nodes) {
		targets = nodes;
	}
	
	@Override
	public final void setCaption(String caption) {
		label = caption;
	}
	@Override
	public String getCaption() {
		return label;
	}
	
	/**
	 * An id with no case yields null, which UndoManager2 logs as a failure; a null id throws
	 * NullPointerException from the String switch. Four ids make an AddChildCommand with different
	 * mode flags, and two make a CopyNodeCommand with or without formatting.
	 */
	public static UndoableCommand createCommand(String commandId) {
		UndoableCommand cmd = null;
		switch(commandId) {
			case "addChildNode":
				cmd = new AddChildCommand();
				break;
			case "addComment":
				cmd = new AddChildCommand();
				((AddChildCommand)cmd).enableCommentMode(true);
				break;
			case "insertUserIndicatedPos":
				cmd = new AddChildCommand();
				((AddChildCommand)cmd).enableUserIndicatedPos(true);
				break;
			case "insertNode":
				cmd = new AddChildCommand();
				((AddChildCommand)cmd).enableInsertMode(true);
				break;
			case "insertParentNode":
				cmd = new InsertParentNodeCommand();
				break;
			case "deleteNode":
				cmd = new DeleteNodeCommand();
				break;
			case "deleteAllChildNode":
				cmd = new DeleteAllChildNodeCommand();
				break;
			case "thinOutNode":
				cmd = new ThinOutCommand();
				break;
			case "copyNode":
				cmd = new CopyNodeCommand();
				break;
			case "copyNode-wf":
				cmd = new CopyNodeCommand();
				((CopyNodeCommand)cmd).enableFormatting(true);
				break;
			case "pasteNode":
				cmd = new PasteNodeAction();
				break;
			case "moveNode":
				cmd = new MoveNodeAction();
				break;
			case "nodeDropAcceptFromAnotherFrame":
				cmd = new EmptyAction();
				break;
			case "editNode":
				cmd = new EditNodeCommand();
				break;
			case "instantEditNode":
				cmd = new InstantEditCommand();
				break;
			case "editArrowLink":
				cmd = new EditArrowLinkCommand();
				break;
			case "searchAndSubstituteNodeText":
				cmd = new SearchReplaceAction();
				break;
		}
		return cmd;
	}
	
	@Override
	public final void setInPlace(boolean inPlace) {
		this.inPlace = inPlace;
	}
	@Override
	public final void setSkipInstantEdit(boolean skipInstantEdit) {
		this.skipInstantEdit = skipInstantEdit;
	}
	/**
	 * A base instance fails execute(), so UndoManager2 logs it as failed and adds nothing to the
	 * history.
	 */
	@Override
	public boolean execute(boolean bSaveAction) {
		return false;
	}
	/**
	 * A false undo() keeps the entry in CommandHistory.
	 */
	@Override
	public boolean undo() {
		return false;
	}
	@Override
	public String getName() {
		return null;
	}
	@Override
	public String getId() {
		return null;
	}
	
	public final void refreshEditor() {
		view.resetView();
		view.clearHighlight();
	}
	public void repaintView() {
		if(view != null) {
			view.repaintMap();
			view.repaintMap();
			view.repaint();
		}
	}
	/**
	 * Empty hooks for subclasses to override.
	 */
	@Override
	public void preEdit(TWMUIViewTreeElemIntf newTarget) {
	}
	@Override
	public void postEdit(TWMUIViewTreeElemIntf newDestination) {
	}
	
	@Override
	public final void setContext(Object extra) {
		// extra comes unchanged from the last argument of UndoManager2.execute, and is null when
		// none is given.
		this.extra = extra;
	}
}
