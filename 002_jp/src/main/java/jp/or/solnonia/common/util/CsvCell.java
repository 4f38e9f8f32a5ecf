/*
 * Provides a static CSV field escaper plus per-instance state: start and end marks, a label, a
 * comment, enabled and visible flags, a lock flag, and a nesting depth that drives the finished
 * flag. The constructor calls reset, which sets every field back to its initial value, so reset
 * returns a reused instance to the same state as a new one. Only tryLock and unlock use the
 * instance monitor; the other accessors are unsynchronized.
 */
package jp.or.solnonia.common.util;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;

/**
 * CSVセルクラス。
 */
public class CsvCell {

    public static String escapeCsv(String field) {
        if (field == null) return null;
        // A field is quoted only when it contains a comma, CR, LF or double quote, and inner
        // quotes are doubled, e.g. a"b becomes "a""b".
        boolean needsEscaping = field.contains(",") || field.contains("\n") || field.contains("\r") || field.contains("\"");
        if (needsEscaping) {
            String escaped = "\"" + field.replaceAll("\"", "\"\"") + "\"";
            AppEnvironment.logDebugAt( "ESCAPED=[" + escaped  + "]" ,  1);
            return escaped;
        } else {
            return field;
        }
    }

    private long startMark ;
    private long endMark ;

    private boolean finished ;
    private boolean locked;
    private boolean enabled;
    private String label;
    private String comment;
    private boolean visible;
    private int depth;


    /**
    * コンストラクタ
    */
    public CsvCell() {
        reset();
    }

    public void setStartMark(long index) {
        this.startMark = index;
    }

    public long getStartMark() {
        return this.startMark;
    }

    public void setEndMark(long index) {
        this.endMark = index;
    }

    public long getEndMark() {
        return this.endMark;
    }


    /**
    *
    * このインスタンスの状態をリセットする。
    *
    */
    public void reset() {
        // Marks start at -1 and depth at 1; only reset sets finished back to false.
        this.startMark = -1;
        this.endMark = -1;
        this.finished = false;
        this.locked = false;
        this.enabled = false;
        this.label = null;
        this.visible = false;
        this.comment = null;
        this.depth = 1;
    }

    public int incrementDepth() {
        // Returns the depth from before the increment, whereas decrementDepth returns the value
        // after its decrement.
        return this.depth++;
    }
    public int decrementDepth() {
        return --this.depth;
    }

    public void setLabel(String label) {
        if (label != null) {
            // The label is stored after FileUtils.stripFragment; null is stored as given.
            String strippedFileName = FileUtils.stripFragment(label);
            label = strippedFileName;
        }
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return this.comment;
    }

    public boolean tryLock() {
        // The check and the set happen under the same monitor, so only one caller gets true until
        // unlock is called.
        synchronized (this) {
            if (this.locked) {
                return false;
            } else {
                this.locked = true;
                return true;
            }
        }
    }

    public boolean unlock() {
        synchronized (this) {
            if (this.locked) {
                this.locked = false;
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void updateFinished(boolean isOpened) {
        // From the starting depth of 1, a single call drops depth to 0 and sets finished; each
        // earlier incrementDepth needs one more call. The argument is not read.
        if (this.decrementDepth() <= 0) this.finished = true;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    public boolean isVisible() {
        return this.visible;
    }

}
