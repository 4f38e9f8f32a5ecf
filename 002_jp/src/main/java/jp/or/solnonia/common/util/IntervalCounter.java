/*
 * tick returns true once every limit + 2 calls and then starts over, e.g. with limit 3, calls 1 to
 * 4 return false and call 5 returns true; the default limit of 0 gives true on every second call.
 */
package jp.or.solnonia.common.util;

public final class IntervalCounter {

    private int limit = 0;
    private int count = 0;

    public IntervalCounter() {
        reset();
    }
    public IntervalCounter(int limit) {
        // reset zeroes limit, so the limit must be assigned after it.
        reset();
        this.limit = limit;
    }

    private void reset() {
        this.limit = 0;
        this.count = 0;
    }

    public final boolean tick() {
        if (this.count > this.limit) {
            this.count = 0;
            return true;
        } else {
            this.count++;
            return false;
        }
    }

}
