/*
 * Keeps the latest objects, up to a fixed capacity, in an ArrayList used as a circular store.
 * start marks the physical slot of the oldest element and end marks the slot the next add writes,
 * so once the buffer is full each add overwrites the oldest. toPhysicalIndex maps logical
 * positions, oldest first, to slots, and reads, removal and the list and array copies all use it.
 * While syncing is on, a cursor over logical positions follows the newest element after each add,
 * and it can be stepped back and forth. Freezing makes add drop new items.
 */
package jp.or.solnonia.common.util;

import java.util.ArrayList;
import java.util.List;

import jp.or.solnonia.common.system.AppEnvironment;

public class RingBuffer
{
    /**
     * Elements in physical slot order; the list is smaller than capacity until the buffer first
     * fills or after removals.
     */
    private ArrayList items = null;
    /**
     * Physical slot of the oldest element; end is the slot the next add fills, wrapping to 0 at
     * capacity.
     */
    private int start = 0;
    private int end = 0;
    private int capacity = 0;
    /**
     * Logical element count, which add keeps capped at capacity.
     */
    private int count = 0;
    /**
     * Logical position of the cursor; it stays -1 until the first add.
     */
    private int cursor = -1;
    /**
     * While true, every add moves the cursor to the newest element, count - 1.
     */
    private boolean syncCursorWithEnd = true;
    private boolean frozen = false;

	public RingBuffer()
	{
		// The default capacity is 10.
		reset(10);
	}

    /**
     * Discards all elements and sets a new capacity; the cursor keeps its old value until the next
     * add moves it.
     */
    public final void reset(int size)
    {
        items = new ArrayList(size);
        start = 0;
        capacity = size;
        end = 0;
        count = 0;
        syncCursorWithEnd = true;
        frozen = false;
    }

    public final void resetWithArray(int size, Object initElementArray[])
    {
        int arrayLen = 0;
        int currElemIndex = 0;
        int initSize = 0;

        if (initElementArray == null)
            return;

        arrayLen = initElementArray.length;
        initSize = 0;
        if (arrayLen > size)
            initSize = arrayLen - size;

        items = new ArrayList(size);
        currElemIndex = 0;
        start = 0;
        capacity = size;
        end = 0;
        count = 0;
        syncCursorWithEnd = true;
        // This must be cleared before the adds below, or each add would be skipped.
        frozen = false;

        currElemIndex = 0;
        int i = 0;
        for (i = currElemIndex; i < size && initSize < arrayLen; ++i)
        {
            add(initElementArray[initSize]);
            ++initSize;
        }

    }

	public final void clearWithCapacity(int size)
	{
		// Empties the buffer and changes its capacity while keeping the same list object; cursor,
		// frozen and the sync flag keep their values.
		items.clear();
		start = 0;
		end = 0;
		capacity = size;
		count = 0;
	}

    // リセット
	public final void clear()
	{
		// Keeps the current capacity.
		this.clearWithCapacity(capacity);
	}

    // 指定されたインデックスに対応する要素を取得
    private Object getElement(int index)
    {
        Object retItem = null;
        int lRealIndex = 0;

        // -1 means the logical index lies at or past the stored slots.
        lRealIndex = toPhysicalIndex(index);
        if (lRealIndex == -1)
        {
            return null;
        }

        try
        {
            retItem = items.get(lRealIndex);
        }
        catch (IndexOutOfBoundsException iobe)
        {
            // A slot outside the list also yields null, so neither case can be told apart from a
            // stored null element.
            return null;
        }

        return retItem;
    }

    // 要素を追加
    public boolean add(Object obj)
    {
        // A frozen buffer reports success without storing the item.
        if (frozen)
            return true;

        if (items.size() < this.capacity)
        {
            // start != 0 means the oldest element is not in slot 0, so the item is inserted at
            // end. ArrayList shifts the slots from end onward to the right, which is why start is
            // bumped when it lies at or after end.
            if (start != 0)
            {
                try
                {
                    items.add(this.end, obj);
                    if (start >= end)
                        ++start;

                    advanceIndices();

                    if (this.count < this.capacity)
                        ++this.count;

                    updateCursor();

                    return true;
                }
                catch (Exception e)
                {
                    return false;
                }
            }
            else if (items.add(obj))
            {
               // Appended at the physical end: end may still read 0 ("after the last slot") after a removal.
               this.end = items.size() - 1;
               // Moves end one past the new slot and wraps it to 0 once the list reaches capacity.
               // Example: with capacity 3, the third add sets end to 2, then 3 wraps to 0.
               advanceIndices();

                if (this.count < this.capacity)
                    ++this.count;

                updateCursor();

                return true;
            }
            else
                return false;
        }
        else
        {
            try
            {
                // Full: the oldest slot is overwritten. Example: capacity 3 holding a, b, c with
                // start 0 and end 0; adding d gives [d, b, c] with end 1 and start 1, so the
                // logical order is b, c, d.
                this.items.set(this.end, obj);

                advanceIndices();

                // Checking before the increment keeps count at capacity.
                if (this.count < this.capacity)
                    ++this.count;

                updateCursor();

                return true;
            }
            catch (Exception ioe)
            {
                ioe.printStackTrace();
                return false;
            }
        }
    }

    private void updateCursor()
    {
        if (syncCursorWithEnd)
            this.cursor = this.count - 1;
    }

    // start と end をインクリメント
    private void advanceIndices()
    {
    	// add calls this before raising count, so count here is the size before the new item; if
    	// that already equals capacity, the oldest was replaced and start moves past it.
    	++this.end;

        if (this.end >= this.capacity)
            this.end -= this.capacity;

        if (this.count >= this.capacity)
        {
            ++this.start;
            if (this.start >= this.capacity)
                this.start -= this.capacity;
        }
        else
        {
            // While the buffer is not full, start moves only when it lies ahead of end.
            if (this.start > this.end)
                ++this.start;
        }

        AppEnvironment.logDebug("start=" + start + ", end=" + end, 3);
    }

    // すべての要素をリストにして返す
    public final List toList()
    {
        int i;

        List tmpList;
        // Copies the slots in logical order, oldest first; any exception prints a stack trace and
        // returns null instead of a partial list.
        int len = items.size();

        tmpList = new ArrayList();

        try
        {
            for (i=0; i < items.size(); i++)
            {
                tmpList.add(items.get(toPhysicalIndex(i)));
                AppEnvironment.logDebug("[" + i + "]=" + tmpList.get(i), 1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return tmpList;
    }

    // すべての要素を配列にして返す
    public final Object[] toArray(Object[] src)
    {
        int i;
        List tmpList;

        int len = items.size();

        // Fills the copy the same way as toList; src is passed to List.toArray, so it sets the
        // runtime array type.
        tmpList = new ArrayList(len);

        try
        {
            for (i=0; i < items.size(); i++)
            {
                tmpList.add(items.get(toPhysicalIndex(i)));
                AppEnvironment.logDebug("[" + i + "]=" + tmpList.get(i), 3);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

   		return tmpList.toArray(src);
    }

    // 指定されたインデクスをリスト内部のインデクスに変換
    private int toPhysicalIndex(int index)
    {
        // Slots from start to the list's end hold the first logical positions, and later positions
        // wrap to slot 0. Example: a list of 3 with start 1 gives placeholderlen 2, so index 0
        // maps to slot 1 and index 2 to slot 0.
        int internalIndex = index;
        int lsize = items.size();

        if (index >= lsize)
            return -1;

        int placeholderlen = lsize - start;
        AppEnvironment.logDebug("lsize=" + lsize + " ,regsize=" + this.count, 3);

        if (placeholderlen <= index)
            internalIndex = index - placeholderlen;
        else
            internalIndex = start + index;

        return internalIndex;
    }

    // 末尾の要素を削除して返す
    public final Object pollLast()
    {
        // Reads the newest element through peekLast, then removes logical position count - 1.
        Object obj = peekLast();

        this.removeAt(this.count - 1);

        return obj;
    }

    // 末尾の要素を取得
    public final Object peekLast()
    {
        Object obj;
        int tail = this.endIndex();

        if (tail < 0)
            return null;

        obj = items.get(tail);

        return obj;
    }

    // インターナルエンドポジションを返す
    private int endIndex()
    {
        // end points one past the newest slot, so the newest is at end - 1; when end has wrapped
        // to 0, the newest is in slot count - 1. A fresh or cleared buffer gives -1, which
        // peekLast turns into null.
        int retIndex = this.end - 1;
        if (retIndex < 0)
            retIndex = this.count - 1;

        AppEnvironment.logDebug("internalEndIndex=" + retIndex + ", CursorPos=" + this.cursor + " syncCursorWithRingEnd: " + syncCursorWithEnd, 1);

        return retIndex;
    }

    // リストサイズを返す
    public final int size()
    {
        return this.count;
    }

    // 指定されたインデックス部分の要素を消す
    private boolean removeAt(int index)
    {
        int delindex = index;
        int delinternal = 0;
        boolean sdf=false;

        // インターナルインデクスに変換
        delinternal = toPhysicalIndex(index);
        if (delinternal == -1)
            return false;

        int internalStartIndex = this.start;
        AppEnvironment.logDebug("internalStartIndex=" + internalStartIndex, 1);

        // 削除前の start ポジションを保持
        int StartPos = this.start;

        try
        {
            // インターナルインデクスの要素を削除
            items.remove(delinternal);

            // ArrayList.remove shifts later slots left, so start and end each drop by one when the
            // removed slot lay below them, keeping them on the same elements.
            if (delinternal < StartPos)
            {
                --this.start;
            }

            if (delinternal < end)
                --end;

            --this.count;

            if (end < 0)
            {
                AppEnvironment.logDebug("end <0", 3);
                end = this.count - 1;
            }

            AppEnvironment.logDebug("delindex=" + delindex + " ,delinternal=" + delinternal + " ,regsize=" + this.count + ", start=" + this.start + " ,end=" + this.end + " ,sdf=" + sdf, 3);


            return true;
        }
        catch (IndexOutOfBoundsException iobe)
        {
            return false;
        }
    }

    // カーソルをポジション pos へ移動
    private int moveCursorTo(int pos)
    {
        Object obj = getElement(pos);
        // A position that getElement turns into null, even one holding a stored null, leaves the
        // cursor unchanged and returns -1.
        if (obj == null)
        {
            return -1;
        }

        this.cursor = pos;

        return this.cursor;
    }

    // カーソルポジション取得
    public final int getCursor()
    {
        return this.cursor;
    }

    // カーソルを末尾に移動
    public final int moveCursorToEnd()
    {
        return this.moveCursorTo(this.count - 1);
    }

    // カーソルを前に移動
    public final int moveCursorPrevious()
    {
        // -1 signals no move when the cursor is unset or already at the oldest element.
        if (( cursor == -1) || (this.cursor == 0))
        {
            AppEnvironment.logDebug("Can't move cursor to the previous.", 1);
            return -1;
        }

        return this.moveCursorTo(this.cursor - 1);
    }

    // カーソルを次に移動
    public final int moveCursorNext()
    {
        // -1 signals no move when the cursor is unset or already at the newest element.
        if ((this.cursor == -1) || (this.cursor >= this.count - 1))
        {
            AppEnvironment.logDebug("Can't move cursor to the next.", 1);
            return -1;
        }

        return this.moveCursorTo(this.cursor + 1);
    }

    public final Object getCurrent()
    {
        AppEnvironment.logDebug("Get Elem at Current CursorPos " + cursor, 1);
        return this.getElement(this.cursor);
    }

    public final void setFrozen(boolean frozen)
    {
        this.frozen = frozen;
    }
}
