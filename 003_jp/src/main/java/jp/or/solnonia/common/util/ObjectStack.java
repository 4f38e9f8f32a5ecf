/*
 * A last-in-first-out stack over an ArrayList whose index 0 is the bottom. push appends, and pop
 * and peek work on the last entry, returning null on an empty stack. Entries may be of any type,
 * but dump renders only Labeled objects and Strings, and buildPath also renders Integers.
 * buildPath joins the entries with '/' in push order, or from top to bottom with a leading '/'
 * when forward is true.
 */
package jp.or.solnonia.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.util.node.view.Labeled;

public final class ObjectStack {
	/**
	 * Assigned only in clear, which the constructor calls, so it is never null after construction.
	 */
	private List items = null;
	/**
	 * Gates the size logging in push and pop and the output of dump; disableTracing sets it false.
	 */
	private boolean tracing = false;

	/**
	 *  コンストラクタ。
	 */
	public ObjectStack() {
		clear();
	}
	/**
	 * 全ての要素を削除する。
	 */
	public final void clear() {
		// Later calls reuse the existing list instead of allocating a new one.
		if (items == null) {
			items = new ArrayList();
		} else {
			items.clear();
		}
	}
	/**
	 * スタックの要素数を返却する。
	 * @return 要素数。
	 */
	private int size() {
		return items.size();
	}
	/**
	 * スタック内に指定された要素が存在するかを判定する。
	 * @param item 判定対象とする要素。
	 * @return true: 存在する / false: 存在しない。
	 */
	public final boolean contains(final Object item) {
		// Membership is decided by equals on the list entries.
		return items.contains(item);
	}
	/**
	 * 要素をスタックに登録する。
	 * @param item スタックに登録する要素。
	 */
	public final void push(final Object item){
		items.add(item);
		if (tracing) {
			AppEnv.logAtLevel(
				new StringBuilder("Pushed. StackSize=").append(Integer.toString(this.size())).toString(), 2);
			dump();
		}
	}
	/**
	 * 要素をスタックから取り出す。
	 * @return スタックから取り出した要素。
	 */
	public final Object pop() {
		if (!items.isEmpty()) {
			int last = items.size() - 1;
			// Removing the last index takes the top entry without shifting the rest of the list.
			final Object item = items.remove(last);
			if (tracing) {
				AppEnv.logAtLevel(
					new StringBuilder("Pulled. StackSize=").append(Integer.toString(this.size())).toString(), 2);
				dump();
			}
			return item;
		} else {
			return null;
		}
	}
	/**
	 * 最後に追加された要素を参照する。
	 * @return 最後に追加された要素。
	 */
	public final Object peek() {
		if (!items.isEmpty()) {
			int last = items.size() -  1;
			if (last >= 0) {
				final Object item = items.get(last);
				return item;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	/**
	 * デバッグ用。スタックの内容を文字列に置き換えてトレースする。
	 */
	public final void dump() {
		if (tracing) {
			ListIterator iterator = items.listIterator();
			StringBuffer buffer = new StringBuffer("Stack=");
			while (iterator.hasNext()) {
				Object node = iterator.next();
				// Strings and Labeled entries print as [text]; entries of other types, including
				// Integer, are left out.
				if (node instanceof Labeled) {
					Labeled nodeCell = (Labeled) node;
					buffer.append("[").append(nodeCell.getLabel()).append("]");
				} else if (node instanceof String) {
					String str = (String) node;
					buffer.append("[").append(str).append("]");
				}
			}
			AppEnv.logAtLevel(buffer.toString(), 1);
		}
	}
	/**
	 * 指定された位置の要素を返却する。
	 * @param depthIndex スタックの位置。
	 * @return スタックに登録された要素(Node,文字列など)。
	 */
	public final Object getItem(final int depthIndex) {
		// depthIndex counts from the bottom, so 0 is the first pushed entry; an index outside 0 to
		// size - 1 makes List.get throw IndexOutOfBoundsException.
		return items.get(depthIndex);
	}

	/**
	 * スタックに含まれるパスを文字列に変換して参照する。
	 * @return '/'で各要素を区切った文字列。
	 */
	public final String getPath() {
		return buildPath(false);
	}
	/**
	 * スタックに含まれるパスを文字列に変換して参照する。
	 * @param forward true で要素を逆順に並べ、先頭に'/'を付加する。または false で登録順に並べ、'/'を付加しない。
	 * @return '/'で各要素を区切った文字列。
	 */
	public final String buildPath(final boolean forward) {
		// Example: after pushing "a", "b" and 3, false gives "a/b/3" and true gives "/3/b/a";
		// entries of other types are skipped, and an empty stack gives "" or "/".
		ListIterator iterator = items.listIterator();
		StringBuilder buff = new StringBuilder("");
		while (iterator.hasNext()) {
			Object node = iterator.next();
			if (node instanceof Labeled) {
				Labeled nodeCell = (Labeled) node;
				if (forward) {
					buff.insert(0, nodeCell.getLabel() + "/");
				} else {
					buff.append(nodeCell.getLabel() + "/");
				}
			} else if (node instanceof String) {
				String str = (String) node;
				if (forward) {
					buff.insert(0, str + "/");
				} else {
					buff.append(str + "/");
				}
			} else if (node instanceof Integer) {
				Integer num = (Integer) node;
				if (forward) {
					buff.insert(0, num + "/");
				} else {
					buff.append(num + "/");
				}
			}
		}
		String path = buff.toString();
		// Drops the single trailing '/' left by the last entry.
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		if (forward) {
			path = new StringBuilder("/").append(path).toString();
		}
		return path;
	}
	/**
	 * デバッグ用。トレースを禁止する。
	 * @param disable 未使用。指定値に関わらずトレースは禁止される。
	 */
	public final void disableTracing(final boolean disable) {
		tracing = false;
	}
}
