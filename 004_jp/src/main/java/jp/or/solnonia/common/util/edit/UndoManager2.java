package jp.or.solnonia.common.util.edit;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.edit.action.CommandHistory;
import jp.or.solnonia.common.util.edit.command.EditCommand;
import jp.or.solnonia.common.util.command.UndoableCommand;

/**
 * Keeps one command history per view. execute() builds a command from its id, runs it, and records
 * it only if it succeeds. undo() reverts and drops the newest entry.
 */
public final class UndoManager2 {
	
	private TWMUIViewIntf view = null;
	private CommandHistory history = null;
	/**
	 * Commands taken back by undo(), newest last, each as {command, state after the command}.
	 * The state is an "editNode" backup of the command's targets, taken just before the undo, for
	 * the commands whose change is made outside execute() (edit dialogs, inline edit); redo()
	 * restores it. The other commands are run again.
	 */
	private LinkedList undone = new LinkedList();
	private boolean redoing = false;
	/** true while a command runs: one it starts itself (the title edit of an add) is no step of its own */
	private boolean running = false;
	
	public UndoManager2() {
		setView(null);
	}
	public UndoManager2(TWMUIViewIntf view) {
		setView(view);
	}
	
	public final void setView(TWMUIViewIntf view) {
		this.view = view;
		// History holds 5 commands, or 100 when AppEnvironment.validateLicense((byte) 70) returns
		// true.
		int historySize = 5;
		if(AppEnvironment.validateLicense((byte) 70)) {
			historySize = 100;
		}
		// The first call creates the history. Later calls clear it, so switching views discards
		// every undo entry.
		if(history == null) {
			history = new CommandHistory();
			history.reset(historySize);
		}else {
			history.clearWithCapacity(historySize);
		}
		undone.clear();
		AppEnvironment.logDebug("**** UNDO COMMAND HISTORY SIZE=" + historySize, 1);
	}
	
	/**
	 * Wraps origin and anchor in one-element sets, so the set overload takes its single-node path
	 * for both.
	 */
	public final synchronized void execute(String commandId, TWMUIViewTreeElemIntf origin, TWMUIViewTreeElemIntf anchor, boolean inPlace, String caption, boolean afterEdit) {
		Set nodes = new LinkedHashSet();
		nodes.add(origin);
		Set anchors = new LinkedHashSet();
		anchors.add(anchor);
		execute(commandId, nodes, anchors, inPlace, caption, afterEdit);
	}
	public final void execute(String commandId, TWMUIViewTreeElemIntf origin, TWMUIViewTreeElemIntf anchor, boolean inPlace) {
		execute(commandId, origin, anchor, inPlace, null, false);
	}
	
	public final synchronized void execute(String commandId, Set nodes, Set anchors, boolean inPlace, String caption, boolean afterEdit) {
		execute(commandId, nodes, anchors, inPlace, caption, afterEdit, null);
	}
	public final synchronized void execute(String commandId, Set nodes, Set anchors, boolean inPlace, String caption, boolean afterEdit, Object extra) {

		// If the view reports isEditFieldVisible(), the request is dropped and only logged. An unknown
		// command id, for which createCommand returns null, is also only logged.
		if(view.isEditFieldVisible()) {
			AppEnvironment.logDebug("User already in edit. Command was ignored.", 1);
			return;
		}
		
		// 最初にeditFieldのフォーカスをはずしておく。
		view.getEditField().clearSelection();
		view.stopMiniAnimation();

		UndoableCommand newCommand = EditCommand.createCommand(commandId);
		if(newCommand == null) {
			AppEnvironment.logDebug("Failed to create Edit-Command instance.", 1);
			return; 
		}
		
		newCommand.setView(view.getMapController());
		newCommand.setFilter(view);
		
		// A null set still calls the single-node setter with null. One element uses the
		// single-node setter, and two or more hand over the set itself.
		if(nodes == null) {
			newCommand.setTarget(null);
		}else if(nodes.size() == 1) {
			TWMUIViewTreeElemIntf origin = (TWMUIViewTreeElemIntf)nodes.iterator().next();
			newCommand.setTarget(origin);
		}else {
			newCommand.setTargets(nodes);
		}
		
		if(anchors == null) {
			newCommand.setDestination(null);
		}else if(anchors.size() == 1){
			TWMUIViewTreeElemIntf anchor = (TWMUIViewTreeElemIntf)anchors.iterator().next();
			newCommand.setDestination(anchor);
		}else {
			newCommand.setDestinations(anchors);
		}

		newCommand.setInPlace(inPlace);
		newCommand.setSkipInstantEdit(afterEdit);
		newCommand.setContext(extra);

		// Add edited content and update state
		boolean nested = running;
		running = true;
		boolean result;
		try {
			result = newCommand.execute(true);
		} finally {
			running = nested;
		}
		
		// The caption is applied after execute(), so it replaces any label the command set while
		// running.
		if(result && !nested) {
			if(caption != null) {
				newCommand.setCaption(caption);
			}

			// Log key is id, then name, then caption, joined by ':'. For example:
			// addChildNode:子の追加:<caption>.
			String cName = newCommand.getName();
			String cCap = newCommand.getCaption();
			String id = newCommand.getId();
			if(cName != null) {
				id = id + ":" + cName;
			}
			if(cCap != null) {
				id = id + ":" + cCap;
			}
			AppEnvironment.logDebug(id + "", 1);
						
			history.addCommand(newCommand);
			// A new edit ends the redo chain (not the edits that a redone command starts itself).
			if(!redoing) {
				undone.clear();
			}
			// logHistory() changes nothing; addCommand() has already moved the cursor to
			// the end.
			history.logHistory();
			
			view.refreshMenus();
			
		}else if(!result) {
			AppEnvironment.logDebug("command failed or canceled.", 1);
		}
	}
	
	/**
	 * Goes by history size alone, not by the view's isEditFieldVisible().
	 */
	public final boolean canUndo() {
		if(history.size() <= 0) {
			return false;
		}
		return true;
	}
	
	public final synchronized void undo() {
		// Spin until the tree view controller can be locked.
		while(true) {
			// Busy-waits with no sleep or timeout. The lock is released only at the end of this
			// method.
			if(view.getMapController().isPainterReady()) {
				break;
			}
		}
		
		UndoableCommand lastCmd = (UndoableCommand)history.peekLast();
		if(lastCmd != null) {
			String caption = lastCmd.getCaption();
			if(caption != null) {
				AppEnvironment.logDebug(caption, 1);
			}
		}
		
		// undoLast() runs the newest command's undo() and removes it from history only when
		// that returns true. The view is marked modified either way.
		history.logHistory();
		UndoableCommand afterState = backupAfterState(lastCmd);
		int before = history.size();
		history.undoLast();
		if(lastCmd != null && history.size() < before) {
			undone.addLast(new Object[] {lastCmd, afterState});
		}
		view.setModified(true);
		
		view.clearHover();
		view.resetView();
		
		if(view.isEditFieldVisible()) {
			view.closeEditField(false);
		}
		view.repaintMap();
		view.repaint();
		
		view.getMapController().resetPainter();
	}

	/**
	 * Runs the newest command taken back by undo() again, with the targets it had, and puts it
	 * back on the history.
	 */
	public final synchronized void redo() {
		if(undone.isEmpty() || view.isEditFieldVisible()) {
			return;
		}
		view.getEditField().clearSelection();
		Object[] entry = (Object[])undone.removeLast();
		UndoableCommand cmd = (UndoableCommand)entry[0];
		UndoableCommand afterState = (UndoableCommand)entry[1];
		String caption = cmd.getCaption();
		redoing = true;
		boolean result;
		try {
			if(afterState != null) {
				result = afterState.undo();
			}else {
				result = cmd.execute(true);
			}
		}finally {
			redoing = false;
		}
		if(result) {
			if(caption != null) {
				cmd.setCaption(caption);
			}
			AppEnvironment.logDebug("redo: " + cmd.getId() + ":" + cmd.getCaption(), 1);
			history.addCommand(cmd);
			history.logHistory();
			view.setModified(true);
			view.refreshMenus();
		}else {
			AppEnvironment.logDebug("Redo failed.", 1);
		}
	}

	/**
	 * For "editNode" and "instantEditNode" the edit itself is made by a dialog or the inline
	 * editor after the command has run, so running the command again would not redo it. Their
	 * targets are backed up as they are now (after the edit) with an "editNode" command, whose
	 * undo() later puts this state back. Returns null for the other commands or when the backup
	 * fails.
	 */
	private UndoableCommand backupAfterState(UndoableCommand cmd) {
		if(!(cmd instanceof EditCommand)) {
			return null;
		}
		String id = cmd.getId();
		if(!"editNode".equals(id) && !"instantEdit".equals(id)) {
			return null;
		}
		EditCommand done = (EditCommand)cmd;
		UndoableCommand backup = EditCommand.createCommand("editNode");
		backup.setView(view.getMapController());
		backup.setFilter(view);
		if(done.target == null && done.targets != null) {
			backup.setTargets(done.targets);
		}else {
			backup.setTarget(done.target);
		}
		backup.setDestination(null);
		backup.setInPlace(false);
		backup.setSkipInstantEdit(true);
		if(backup.execute(true)) {
			return backup;
		}
		return null;
	}

	/**
	 * Drops every undo and redo entry.
	 */
	public final synchronized void clearHistory() {
		history.clear();
		undone.clear();
	}

}
