/*
 * Keeps the most recent elements, up to a set capacity, in one ArrayList, together with a movable
 * cursor over them. While the list is shorter than capacity, add grows it. After that, add
 * overwrites the oldest slot, and advanceIndices moves end (the next write slot) and start (the
 * oldest element) around the list. toList, toArray and the cursor methods use logical positions,
 * where 0 is the oldest element, and toInternalIndex turns each one into a list index. The cursor
 * follows the newest element after each add while syncCursorWithEnd is set, and the move methods
 * step it through setCursor.
 */
package jp.or.solnonia.common.util;

import java.util.ArrayList;
import java.util.List;

import jp.or.solnonia.common.core.AppEnv;

/**
 * カーソルプロパティをもつリングバッファ。
 */
public class CursorRingBuffer {
	/**
	 * Backing list in rotated order: once it holds capacity elements, slots are overwritten in
	 * place, so the oldest element sits at start rather than at 0.
	 */
	private ArrayList buffer = null;
	/**
	 * リングバッファ先頭の内部添字。
	 */
	private int start = 0;
	/**
	 * 次に要素を格納する内部添字。
	 */
	private int end = 0;
	/**
	 * リングバッファの容量。
	 */
	private int capacity = 0;
	/**
	 * リングバッファに格納された現在の要素数。
	 */
	private int count = 0;
	/**
	 * バッファの充足状態を示す。
	 * 初期値はfalse。満杯のときtrueになる。
	 */
	private boolean full = false;
	/**
	 * 現在のカーソル位置。-1は未設定を示す。
	 */
	private boolean dummyPlaceholderNeverUsed;
	/**
	 * Holds a logical position as taken by toInternalIndex, not an index into buffer; setCapacity,
	 * initFromArray and clearAndResize leave it unchanged.
	 */
	private int cursor = -1;
	/**
	 * 要素追加ごとにカーソルを末尾に合わせるか否かを表す。
	 */
	private boolean syncCursorWithEnd = true;
	/**
	 * true の間は要素の追加を無視する。
	 */
	private boolean frozen = false;

	/**
	 * コンストラクタ。
	 */
	public CursorRingBuffer() {
		// Starts with room for 10 elements; setCapacity and initFromArray both drop stored
		// elements when resizing.
		setCapacity(10);
	}

	/**
	 * RingBuffer のサイズを設定する。
	 * @param size サイズ。
	 */
	public final void setCapacity(final int size) {
		// Replacing the list drops all stored elements; the size passed to ArrayList is only an
		// initial hint, while the ring limit is held in capacity.
		this.buffer = new ArrayList(size);
		start = 0;
		capacity = size;
		end = 0;
		count = 0;
		full = false;
		syncCursorWithEnd = true;
		frozen = false;
	}
	/**
	 * 配列から要素を初期化する。配列が容量より長い場合は末尾側の要素を格納する。
	 * @param n 容量。
	 * @param elements 初期化要素を含む配列。
	 */
	public final void initFromArray(final int n, final Object[] elements) {
		if (elements == null) {
			return;
		}
		int len = elements.length;
		// Local start shadows the field and marks the first array element to copy: with 5 elements
		// and n = 3 it becomes 2, so elements 2, 3 and 4 are kept.
		int start = 0;
		if (len > n) {
			start = 0 + (len - n);
		}
		// Resets the same state as setCapacity before copying, so earlier contents are discarded;
		// a null array returns before this and leaves the buffer untouched.
		this.buffer = new ArrayList(n);
		this.start = 0;
		capacity= n;
		end = 0;
		count = 0;
		full = false;
		syncCursorWithEnd = true;
		frozen = false;
		int index = 0;
		// Copies through add, so indices, count and cursor are kept as for ordinary additions, and
		// frozen was just cleared so every copy is stored.
		while ((index < n) && (start < len)) {
			add(elements[start]);
			start += 1;
			index++;
		}
	}
	/**
	 * RingBuffer のサイズを設定し、格納された要素をクリアする。
	 * @param size サイズ。
	 */
	public final void clearAndResize(final int size) {
		// Unlike setCapacity, this keeps the same list object and leaves syncCursorWithEnd, frozen
		// and the cursor as they were.
		buffer.clear();
		this.start = 0;
		end = 0;
		capacity = size;
		full = false;
		count = 0;
	}
	/**
	 * RingBuffer の内容をクリアする。
	 */
	public final void clear() {
		clearAndResize(capacity);
	}
	/**
	 * 指定 index のデータエリアの添字から要素を参照して返す。
	 * @param externIndex RingBuffer の添字。
	 * @return 指定 index のデータ。
	 */
	private Object getElementAt(final int externIndex) {
		// Returns null both for a position with no element and for a stored null, so setCursor
		// cannot tell them apart.
		int internalIndex = toInternalIndex(externIndex);
		if (internalIndex == -1) {
			return null;
		}
		try {
			return buffer.get(internalIndex);
		} catch (IndexOutOfBoundsException ex) {
			return null;
		}
	}

	/**
	 * RingBuffer に要素を追加する。
	 * @param newElem 追加要素。
	 * @return true: 追加成功(追加が凍結中の場合も含む) / false: 追加失敗。
	 */
	public boolean add(final Object newElem) {
		if (frozen) {
			return true;
		}
		if (buffer.size() < capacity) {
			// 最初の1周は直線的にデータを追加する
			if (start != 0) {
				try {
					// With start not at 0 while the list is still short, the element is inserted
					// at end, shifting later slots right; start is bumped when it lies at or after
					// end so it keeps naming the same element.
					buffer.add(end, newElem);
					if (start >= end) {
						start += 1;
					}
					advanceIndices();
					if (count < capacity) {
						count += 1;
					}
					updateCursor();
				} catch (Exception e) {
					return false;
				}
			} else {
				// With start at 0 the list is in logical order, so a plain append places the
				// newest element last.
				if (buffer.add(newElem)) {
					advanceIndices();
					if (count < capacity) {
						count += 1;
					}
					updateCursor();
				} else {
					return false;
				}
			}
		}	// 2周目以降はend位置の最も古い要素を上書きする
		else {
			try {
				// Example with capacity 3 holding A, B, C (start 0, end 0): adding D gives list
				// [D, B, C] with end 1 and start 1, so the logical order is B, C, D; count stays
				// 3.
				buffer.set(end, newElem);
				advanceIndices();
				if (count < capacity) {
					count += 1;
				}
				updateCursor();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	/**
	 * 要素(データ)が追加されたため、カーソルの位置を更新する。
	 */
	private void updateCursor() {
		if (syncCursorWithEnd) {
			// count - 1 is the logical position of the newest element.
			cursor = count - 1;
		}
	}
	/**
	 * 要素が追加された直後の状態を設定する。
	 */
	private void advanceIndices() {
		end += 1;
		if (end >= capacity) {
			end -= capacity;
		}
		// count still holds the value from before this addition, so a buffer that was already full
		// moves start past the slot just overwritten, wrapping like end.
		if (count >= capacity) {
			full = true;	// BufferOverflow!
			start += 1;
			if (start >= capacity) {
				start -= capacity;
			}
		} else {
			full = false;
			if (start > end) {
				start += 1;
			}
		}
		AppEnv.logAtLevel(
				new StringBuilder("start=").append(start).append(", end=").append(end).toString(), 3);
	}

	/**
	 * RingBuffer をリストに変換して返す。
	 * ArrayList から先頭の要素から順に抜き出して新たなリストを構築する。
	 * @return 現在のRingBufferの要素の列挙。
	 */
	public final List toList() {
		int nElems = buffer.size();
		List list = new ArrayList();
		try {
			// Walks buffer.size() logical positions from the oldest, so the list is in insertion
			// order (B, C, D in the example in add); any exception yields null rather than a
			// partial list.
			for (int i = 0; i < buffer.size(); i++) {
				list.add(buffer.get(toInternalIndex(i)));
				AppEnv.logAtLevel("[" + i + "]=" + list.get(i), 1);
			}
	        return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	/**
	 * RingBuffer を指定された配列に変換して返す。
	 * @param outputData 配列変換動作に使用するデータとしての配列。
	 * @return 現在のRingBufferの要素を格納する配列。
	 */
	public final Object[] toArray(final Object[] outputData) {
		int nElems = buffer.size();
		List list = new ArrayList(nElems);
		try {
			for (int i = 0; i < buffer.size(); i++) {
				list.add(buffer.get(toInternalIndex(i)));
				AppEnv.logAtLevel("[" + i + "]=" + list.get(i), 3);
			}
	        // Uses the same ordering as toList; list.toArray fills outputData when it is large
	        // enough and otherwise returns a new array of its runtime type.
	        return list.toArray(outputData);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * RingBuffer内の内部添字を計算する。
	 * @param externIndex RingBuffer内の位置。
	 * @return 対応する内部添字の値。範囲外の場合は-1。
	 */
	private int toInternalIndex(final int externIndex) {
		int lsize = buffer.size();
		if (externIndex >= lsize) {
			return -1;
		}
		// start からリスト末尾までの要素数
		int counte = lsize - start;
		AppEnv.logAtLevel(
				new StringBuilder("lsize=").append(lsize).append(" ,regsize=").append(count).toString(), 3);
		// Positions past the tail segment wrap to the front of the list: with size 3 and start 1,
		// counte is 2, so positions 0, 1 and 2 map to 1, 2 and 0.
		if (counte <= externIndex) {
			int newIndex = externIndex - counte;
			return newIndex;
		} else {
			int newIndex = start + externIndex;
			return newIndex;
		}
	}

	/**
	 * RingBufferの最後の要素を参照して、その要素を削除する。
	 * @return 削除された要素。
	 */
	public final Object removeLast() {
		// getLast runs before removeAt so the element can still be returned; getLast finds it
		// through end, while removal uses logical position count - 1.
		Object elem = getLast();
		removeAt(count - 1);
		return elem;
	}

	/**
	 * RingBufferの末尾の要素を参照する。
	 * @return 現在のRingBufferの末尾の要素。
	 */
	public final Object getLast() {
		int internalEndIndex = lastInternalIndex();
		if (internalEndIndex < 0) {
			return null;
		}
		return buffer.get(internalEndIndex);
	}

	/**
	 * 最後の内部添字を参照する。
	 * @return 現在のRingBufferの末尾の内部添字。
	 */
	private int lastInternalIndex() {
		// The newest element sits just before end; when end has wrapped to 0 the last slot, count
		// - 1, is used instead, and an empty buffer gives -1, which getLast turns into null.
		int internalEndIndex = end - 1;
		if (internalEndIndex < 0) {
			internalEndIndex = count - 1;
		}
		AppEnv.logAtLevel(new StringBuilder("internalEndIndex=").append(internalEndIndex)
				.append(", CursorPos=").append(cursor)
				.append(" syncCursorWithRingEnd: ").append(syncCursorWithEnd).toString(), 1);
		return internalEndIndex;
	}

	/**
	 * RingBufferの要素数を参照する。
	 * @return 現在のRingBufferの要素数。
	 */
	public final int size() {
		return count;
	}

	/**
	 * 指定の位置の要素を削除する。範囲を超えた添字の要素の削除は失敗する。
	 * @param externIndex 削除対象の位置を示す添字。
	 * @return true: 削除成功/false: 削除失敗。
	 */
	private boolean removeAt(final int externIndex) {
		int internalDelIndex = toInternalIndex(externIndex);
		if (internalDelIndex == -1) {
			return false;
		}
		AppEnv.logAtLevel(
			new StringBuilder("internalStartIndex=").append(start).toString(), 1);
		int startIndex = start;
		try {
			// Removal shifts every later slot left by one, so start and end are lowered when they
			// lay after the removed slot.
			buffer.remove(internalDelIndex);
			// 削除位置より後ろを指す添字を詰める
			if (internalDelIndex < startIndex) {
				start -= 1;

			}
			if (internalDelIndex < end) {
				end -= 1;
			} else if (end == 0 && internalDelIndex == buffer.size()) {
				end = buffer.size();
			}
			count -= 1;
			if (end < 0) {
				AppEnv.logAtLevel("end <0", 3);
				end = count - 1;
			}
			AppEnv.logAtLevel(
					new StringBuilder("delindex=").append(externIndex)
					.append(" ,delinternal=").append(internalDelIndex)
					.append(" ,regsize=").append(count)
					.append(", start=").append(start)
					.append(" ,end=").append(end)
					.append(" ,sdf=").append(false).toString(), 3);
		} catch (IndexOutOfBoundsException ex) {
			return false;
		}
		return true;
	}
    /**
     * カーソル位置を移動する。
     * @param pos 移動先の添字位置の値。
     * @return 移動成功時:現在のカーソル位置。移動失敗時:-1が返る。
     */
	private int setCursor(final int pos) {
		Object elem = getElementAt(pos);
		if (elem == null) {
			return -1;
		}
		// On failure the cursor keeps its old value.
		cursor = pos;
        return cursor;
	}
    /**
     * Returns the current cursor position in this ring.
     * @return カーソル位置。
     */
    public final int getCursor() {
        return cursor;
    }
	/**
	 * カーソル位置を最新位置に移動する。
	 * @return 移動後のカーソル位置。
	 */
	public final int moveCursorToEnd() {
		// On an empty buffer count - 1 is -1, no element is found, and -1 is returned.
		return setCursor(count - 1);
	}
    /**
     * カーソルを一つ前に戻す。
     * @return 戻った位置のカーソル値。
     */
    public final int moveCursorBack() {
    	// Position 0 is the oldest element, so nothing lies before it, and an unset cursor cannot
    	// move.
    	if (cursor == -1 || cursor == 0) {
    		AppEnv.logAtLevel("Can't move cursor to the previous.", 1);
    		return -1;
    	}
        return setCursor(cursor - 1);
    }

    /**
     * カーソルを一つ進める。
     * @return 進めた位置のカーソル値。
     */
    public final int moveCursorForward() {
    	if (cursor == -1 || cursor == count) {
    		AppEnv.logAtLevel("Can't move cursor to the next.", 1);
    		return -1;
    	}
        return setCursor(cursor + 1);
    }

    /**
     * カーソル位置の要素を参照する。
     * @return カーソル位置の要素。
     */
    public final Object getAtCursor() {
        AppEnv.logAtLevel(new StringBuilder("Get Elem at Current CursorPos ").append(cursor).toString(), 1);
        // Yields null for a position beyond the stored elements as well as for a stored null.
        return getElementAt(cursor);
    }

    /**
     * RingBufferへの要素追加の凍結を設定する。
     * @param param true で追加を無視する。false で追加を許可する。
     */
    public final void setFrozen(final boolean param) {
    	// While frozen, add also leaves indices, count and cursor untouched; setCapacity and
    	// initFromArray clear the flag, clearAndResize does not.
    	frozen = param;
    }
}
