/*
 * Decides whether a click completes a double click by keeping the last clicked object and the last
 * click time. isDoubleClick returns true only when an object equal to the last one is clicked
 * again within thresholdMillis, as measured by elapsedSinceLast. A match clears lastObject, so a
 * quick third click starts a new pair instead of matching again.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.util.Date;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.timeline.CalendarDate;

/**
 * ダブルクリックを検出します。
 *
 */
public final class DoubleClickDetector {
    /**
     * A value of 0 means no click time is recorded yet; setThreshold puts it back to 0.
     */
    private long lastClickTime = 0;

    private long lastInterval = 0;

    private long thresholdMillis = 0;

    /**
     * Stays null until the first click, and becomes null again right after a detected double
     * click.
     */
    private Object lastObject = null;

    /**
     * デフォルトのしきい値でオブジェクトを生成します。
     */
    public DoubleClickDetector() {
        // Default threshold.
        this.setThreshold(400);
    }

    /**
     * しきい値を設定し、計測状態をリセットします。
     * 
     * @param millis
     *            しきい値(ミリ秒)
     */
    public final void setThreshold(int millis) {
        lastClickTime = 0;
        lastInterval = 0;
        this.thresholdMillis = millis;
    }

    /**
     * ダブルクリックを検出します。
     * 
     * @param source
     *            比較対象(同一性判定のため)
     * @return 結果
     */
    public final synchronized boolean isDoubleClick(Object source) {
        Date curr = new Date();
        long n = curr.getTime();
        AppEnvironment.logDebug(">>clicked.("
                + CalendarDate.formatMillis(n, false) + ")",
                1);
        // initial
        if (lastObject == null) {
            // obj=1st
            lastObject = source;
            lastClickTime = n;
            AppEnvironment.logDebug(">>exit with false.(obj=null)",
                    1);
            return false;
        }
        // judge
        if (lastObject.equals(source)) {
            AppEnvironment.logDebug("clicked same object.",
                    1);
            // elapsedSinceLast also stores the current time in lastClickTime. Example with
            // threshold 400: clicks at 1000 and 1250 ms give 250, which is below 400, so the
            // result is true.
            int elapsed = elapsedSinceLast();
            if (thresholdMillis > elapsed) {
                // With the object cleared, the next click takes the first-click branch above.
                lastObject = null;
                AppEnvironment
                        .logDebug("*double clicked.(diff=" + elapsed + " msec) < "
                                + thresholdMillis + " msec.",
                                1);
                lastClickTime = n;
                return true;
            }
            AppEnvironment.logDebug("no double clicked.(diff=" + elapsed
                    + " msec) > " + thresholdMillis + " msec.",
                    1);
        } else {
            AppEnvironment.logDebug("clicked different object.",
                    1);
        }
        lastObject = source;
        lastClickTime = n;
        AppEnvironment.logDebug(">>exit with false.", 1);
        return false;
    }

    /**
     * 前回のクリックからの経過時間を取得します。
     * 
     * @return 経過時間(ミリ秒)
     */
    private synchronized int elapsedSinceLast() {
        Date curr = new Date();
        long n = curr.getTime();
        // After setThreshold the stored time is 0, so this call only records the time and reports
        // 0 elapsed.
        if (lastClickTime == 0) {
            // Initial click.
            lastClickTime = n;
            return 0;
        }
        lastInterval = n - lastClickTime;
        lastClickTime = n;
        return (int) lastInterval;
    }
}
