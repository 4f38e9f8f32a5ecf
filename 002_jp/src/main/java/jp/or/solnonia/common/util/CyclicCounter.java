/*
 * Holds an int that next() steps by one, wrapping to 0 once it passes max, and after every step
 * calls refresh(), which by default runs the subclass's apply(); setValue changes the value
 * without refreshing.
 */
package jp.or.solnonia.common.util;

/**
 * 0 から最大値までを巡回するカウンタ.
 */
public abstract class CyclicCounter {
    private int value = -1;
    private int max = -1;

    /**
     * With no arguments the counter cycles over 0, 1 and 2.
     */
    public CyclicCounter() {
        final int minVal = 0;
        final int maxVal = 2;
        setBounds(minVal, maxVal);
    }
    
    public CyclicCounter(int min, int max) {
        setBounds(min, max);
    }

    private void setBounds(final int min, final int max) {
        this.value    = min;
        this.max      = max;        
    }
    
    /**
     * Example: with max 2 and value 2, the increment gives 3, which exceeds max, so value becomes
     * 0 before refresh() runs.
     */
    public final void next() {
        this.value = this.value + 1;
        if (value > max) {
            this.value = 0;
        }
        refresh();
    }

    public abstract void apply();

    public final int getValue() {
        return value;
    }

    /**
     * Values below 0 or above max are ignored silently.
     */
    public void setValue(final int newVal) {
        if (newVal < 0 || newVal > max) {
            return;
        }
        this.value = newVal;
    }

    public final int getMax() {
        return max;
    }
    
    public void refresh() {
        apply();
    }
}
