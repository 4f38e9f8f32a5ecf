/*
 * Keeps the most recent objects up to a fixed capacity in an ArrayList that grows until it holds
 * capacity entries and is then overwritten in place. startIndex is the internal slot of the oldest
 * entry and endIndex is the slot the next add writes; logical index 0 is the oldest entry, and
 * toInternalIndex maps logical indexes to internal slots. Once the buffer is full, each add
 * overwrites the oldest entry and moves start forward. After each add, a cursor follows the newest
 * entry while syncCursorWithEnd is true, and it can be stepped back and forth. pop reads the
 * newest entry through peekLast and removes it with removeAt.
 */
package jp.or.solnonia.common.util;

import java.util.ArrayList;
import java.util.List;

import jp.or.solnonia.common.core.AppEnvironment;

public class RingBuffer {

    /**
     * Internal storage; its size can trail capacity until the buffer first fills or after
     * removals.
     */
    private ArrayList buffer = null;
    private int startIndex = 0;
    /**
     * Next internal slot to write, wrapped back into 0..capacity-1 by advanceEnd.
     */
    private int endIndex = 0;
    private int capacity = 0;
    /**
     * Number of stored entries, never raised above capacity by add.
     */
    private int count = 0;
    private boolean wrapped = false;
    /**
     * Logical index, with -1 meaning no position.
     */
    private int cursor = -1;
    private boolean syncCursorWithEnd = true;
    private boolean frozen = false;

    public RingBuffer() {

        this.initialize(10);
    }

    /**
     * The cursor keeps its old value here and is updated only by the next add.
     */
    public final void initialize(int newsize) {

        this.buffer = new ArrayList(newsize);
        this.startIndex = 0;
        this.capacity = newsize;
        this.endIndex = 0;
        this.count = 0;
        this.wrapped = false;
        this.syncCursorWithEnd = true;
        this.frozen = false;
    }

    public final void initializeFrom(int newsize, Object[] data) {

        if (data == null)   return;
        int myStart = 0;
        int len = data.length;
        // Keeps only the last newsize items, e.g. 5 items with newsize 3 store data[2], data[3]
        // and data[4] through add, oldest first.
        if ( len > newsize) {
            myStart = len - newsize;
        }
        this.buffer = new ArrayList(newsize);
        this.startIndex = 0;
        this.capacity = newsize;
        this.endIndex = 0;
        this.count = 0;
        this.wrapped = false;
        this.syncCursorWithEnd = true;
        this.frozen = false;
        int cnt=0;
        while (cnt < newsize && myStart < len) {
            this.add(data[myStart]);
            myStart++;
            cnt++;
        }
    }

    public final void clearAndResize(int newsize) {

        // Frozen and cursor are left as they were; the new capacity applies to later adds.
        this.buffer.clear();
        this.startIndex = 0;
        this.endIndex = 0;
        this.capacity = newsize;
        this.wrapped = false;
        this.count = 0;
    }

    public final void clear() {

        this.clearAndResize(this.capacity);
    }


    private Object getRaw(int index) {

        int aindex = this.toInternalIndex(index);
        if (aindex == -1) {
            return null;
        }
        try {
            Object obj = this.buffer.get(aindex);
            return obj;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public boolean add(Object obj) {
        if (this.frozen) {
            // A frozen buffer discards the object but still reports success.
            return true;
        }

        if (this.buffer.size() < this.capacity) {
            // While nothing has shifted the start, appending is enough and end follows the list
            // size.
            if (this.startIndex == 0) {
                this.endIndex = this.buffer.size();
                if (this.buffer.add(obj)) {
                    this.advanceEnd();
                    if (this.count < this.capacity) {
                        this.count++;
                    }
                    this.syncCursor();
                    return true;
                } else {
                    return false;
                }
            } else {
                try {

                    // After a removal has left the start past 0, the new object is inserted at
                    // end, shifting later slots right; the oldest entry moves with them when it
                    // lies at or after end.
                    this.buffer.add(this.endIndex, obj);
                    if (this.startIndex >= this.endIndex) {
                        this.startIndex++;
                    }
                    this.advanceEnd();
                    if (this.count < this.capacity) {
                        this.count++;
                    }
                    this.syncCursor();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

        } else {
            try {
                // When full, the slot at end holds the oldest entry and is overwritten; advanceEnd
                // then moves start forward by one.
                this.buffer.set(this.endIndex, obj);
                this.advanceEnd();
                if (this.count < this.capacity) {
                    this.count++;
                }
                this.syncCursor();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }
    }

    private void syncCursor() {

        if (this.syncCursorWithEnd) {
            // Points the cursor at the newest logical index, e.g. count 3 gives cursor 2.
            this.cursor = this.count - 1;
        }
    }

    private void advanceEnd() {
        this.endIndex++;
        if (this.endIndex >= this.capacity) {
            this.endIndex -= this.capacity;
        }
        // count is still the value from before add increments it, so start first moves on the add
        // that follows the one filling the buffer: capacity 3 with a, b, c, d gives [d, b, c],
        // start 1 and end 1.
        if (this.count >= this.capacity) {
            // 一旦、バッファが一杯になったら
            this.wrapped = true;
            // end の場所が、フレームの途中に食い込む感じに。
            this.startIndex++;
            if (this.startIndex >= this.capacity) {
                this.startIndex -= this.capacity;
            }
        } else {
            this.wrapped = false;
            if (this.startIndex > this.endIndex) {
                this.startIndex++;
            }
        }
        AppEnvironment.logDebugAt("start=" + this.startIndex + ", end=" + this.endIndex, 3);
    }

    public final List toList() {

        int regsize = this.buffer.size();
        List list = new ArrayList();
        Object val = null;


        try {
            // Walks in logical order, so the [d, b, c] example above yields b, c, d.
            for (int i = 0; i < this.buffer.size(); i++) {
                val = this.buffer.get(this.toInternalIndex(i));
                list.add(val);
                AppEnvironment.logDebugAt("[" + i + "]=" + list.get(i), 1);


            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public final Object[] toArray(Object[] proto) {

        int regsize = this.buffer.size();
        List list = new ArrayList(regsize);

        Object val = null;


        try {
            for (int i = 0; i < this.buffer.size(); i++) {
                val = this.buffer.get(this.toInternalIndex(i));
                list.add(val);
                AppEnvironment.logDebugAt("[" + i + "]=" + list.get(i), 3);


            }

            return list.toArray(proto);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private int toInternalIndex(int lineIndex) {

        int lsize = this.buffer.size();

        // Indexes past the list size return -1, and getRaw turns that into null.
        if (lineIndex > lsize) {
            return -1;
        }

        int delta = lsize - this.startIndex;
        AppEnvironment.logDebugAt("lsize=" + lsize + " ,regsize=" + this.count, 3);
        // Logical indexes that pass the end of the list wrap to its front, e.g. size 3 with start
        // 1 maps 0, 1, 2 to 1, 2, 0.
        if (delta <= lineIndex) {
            int linei = lineIndex - delta;
            return linei;
        } else {
            int linei = this.startIndex + lineIndex;
            return linei;
        }
    }

    public final Object pop() {

        // Reads the newest entry before removing it, returning null when there is none.
        Object obj = this.peekLast();
        RingBuffer self = this;
        self.removeAt(this.count-1);
        return obj;
    }

    public final Object peekLast() {

        int endIndex = this.lastInternalIndex();
        if (endIndex < 0) {
            return null;
        }
        return this.buffer.get(endIndex);
    }

    private int lastInternalIndex() {

        int endIndex = this.endIndex - 1;
        // When end has wrapped to 0, the newest entry is in the last slot, e.g. after a, b, c in
        // capacity 3, end is 0 and the result is 2.
        if (endIndex < 0) {
            endIndex = this.count - 1;
        }
        AppEnvironment.logDebugAt("internalEndIndex=" + endIndex + ", CursorPos=" + this.cursor + " syncCursorWithRingEnd: " + this.syncCursorWithEnd, 1);

        return endIndex;
    }

    public final int size() {

        return this.count;
    }

    private boolean removeAt(int lineIndex) {

        int aindex = this.toInternalIndex(lineIndex);
        if (aindex == -1) {
            return false;
        }
        RingBuffer self = this;
        AppEnvironment.logDebugAt("internalStartIndex=" + self.startIndex, 1);
        int start = self.startIndex;
        boolean adjustStart = false;

        try {
            self.buffer.remove(aindex);

            // Removing from the list shifts later slots left, so start and end move down when the
            // removed slot lay before them.
            if (aindex < start) {
                self.startIndex-=1;
            }
            if (aindex < self.endIndex) {
                self.endIndex-=1;
            }
            self.count--;
            // An end that drops below 0 is set to the last stored slot.
            if(self.endIndex<0){
                AppEnvironment.logDebugAt("end <0", 3);
                self.endIndex = self.count-1;
            }
            AppEnvironment.logDebugAt("delindex=" + lineIndex + " ,delinternal=" + aindex + " ,regsize=" + self.count + ", start="+ self.startIndex + " ,end=" + self.endIndex + " ,sdf=" + adjustStart, 3);

            return true;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    private int moveCursorTo(int index) {

        Object obj = this.getRaw(index);
        // A target holding null or lying out of range leaves the cursor unchanged and returns -1.
        if (obj == null) {
            return -1;
        } else {
            this.cursor = index;
            return this.cursor;
        }
    }

    public final int getCursor() {

        return this.cursor;
    }

    public final int moveCursorToEnd() {

        RingBuffer self = this;
        return self.moveCursorTo(self.count - 1);
    }

    public final int moveCursorPrevious() {
        // The cursor cannot move back from -1 or from the oldest entry.
        if (this.cursor == -1 || this.cursor == 0) {
            AppEnvironment.logDebugAt("Can't move cursor to the previous.", 1);
            return -1;
        } else {
            return this.moveCursorTo(this.cursor - 1);
        }
    }

    public final int moveCursorNext() {
        RingBuffer self = this;
        if (self.cursor == -1 || self.cursor >= self.count - 1) {
            AppEnvironment.logDebugAt("Can't move cursor to the next.", 1);
            return -1;
        } else {
            return self.moveCursorTo(self.cursor + 1);
        }
    }

    public final Object getAtCursor() {

        AppEnvironment.logDebugAt("Get Elem at Current CursorPos " + this.cursor, 1);
        return this.getRaw(this.cursor);
    }

    public final void setFrozen(boolean mode) {

        this.frozen = mode;
    }
}
