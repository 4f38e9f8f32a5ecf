package jp.or.solnonia.common.util.edit.command;

import java.util.Iterator;
import java.util.List;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.util.RingBuffer;
import jp.or.solnonia.common.util.edit.api.Command;

/**
 *
 * Class CommandHistory 
 * コマンド履歴リングバッファ.
 * <p>
 * コマンドリスト操作(Undo).
 *
 */
public final class CommandHistory extends RingBuffer {

	/**
	 * Every entry is added through here, so after an add the cursor always sits at the newest
	 * command.
	 */
	public final boolean addCommand(Command cmd) {
		boolean result = super.add(cmd);
		this.moveCursorToEnd();
		return result;
	}

	/**
	 * <p>
	 * コマンドを一つ取り消す.
     *     <p>
     *     1). 最後のコマンドを取り出し<br>
     *         2). アンドゥ処理を行い<br>
     *         3). 取消し成功した場合のみバッファの最新を削除.<br>
	 */
	public final void syncCursor() {
		// A missing entry or a failed undo leaves the last entry in place, so the next undo tries
		// the same command again.
		Command cmd = (Command) this.peekLast();

		if (cmd != null) {
			if (cmd.undoCommand()) {
				// successfully undone. we remove the item.
				this.pop();

				AppEnvironment.logDebugAt("Undo succeeded. Remains:" + this.size(), 1);
				return;

			}
		}

		AppEnvironment.logDebugAt("Undo failed.", 1);
	}

    /**
     * <p>
     * 履歴の内容をログに出力する.
     * <p>
     */
    public final synchronized void advanceEnd() {
        // loop the commands.
        List list = this.toList();

        int idx = 0;
        AppEnvironment.logDebugAt("== Command History Content ========= [*: cursor pos.]", 1);
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Command cmd = (Command) iter.next();

            // display info.
            String marker = "";

            // The entry at the cursor index gets a leading asterisk in the log.
            if (idx == this.getCursor()) {
                marker = "*";
            }

            AppEnvironment.logDebugAt(marker + "[" + idx + "]=["
					+ cmd.getName() + "]:" + cmd.getDescription(), 1);
            idx++;
        }
    }

	/**
	 * Adds an object at the end.
	 * 
	 * @param o
	 *            Object
	 * @return boolean
	 */
	@Override
	public final boolean add(Object o) {
		// Plain add is routed through addCommand so the cursor moves as well. An object that is
		// not a Command fails at the cast.
		return this.addCommand((Command) o);
	}
}
