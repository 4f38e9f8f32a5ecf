/*
 * A RingBuffer of undoable commands in which every add also moves the cursor to the end. undoLast
 * runs the newest command's undo() and drops that entry only when it returns true. logHistory
 * writes each entry's id and caption to the debug log and stars the entry at the cursor.
 */
package jp.or.solnonia.common.util.edit.action;

import java.util.List;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.RingBuffer;
import jp.or.solnonia.common.util.command.UndoableCommand;

public final class CommandHistory extends RingBuffer {
	
	@Override
	public final boolean add(Object command) {
		// Routes plain RingBuffer adds through addCommand, so an object that is not a command
		// fails the cast with ClassCastException.
		return addCommand((UndoableCommand)command);
	}
	public final boolean addCommand(UndoableCommand command) {
		boolean result = super.add(command);
		moveCursorToEnd();
		return result;
	}
	
	public final void undoLast() {
		UndoableCommand undoCommand = (UndoableCommand)peekLast();
		if((undoCommand != null) && undoCommand.undo()) { // Execute undo command
			pollLast();
			AppEnvironment.logDebug("Undo succeeded. Remains:" + size(), 1);
		}else {
			AppEnvironment.logDebug("Undo failed.", 1);
		}
	}
	
	public final synchronized void logHistory() {
		List list = toList();
		int index = 0;
		AppEnvironment.logDebug("== Command History Content ========= [*: cursor pos.]", 1);
		for(UndoableCommand cmd : (List<UndoableCommand>)list) {
			String marker = "";
			if(index == getCursor()) {
				marker = "*";
			}
			AppEnvironment.logDebug(marker + "[" + index + "]=[" + cmd.getId() + "]:" + cmd.getCaption(), 1);
			index++;
		}
	}
}
