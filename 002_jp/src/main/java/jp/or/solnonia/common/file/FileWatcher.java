/*
 * Polls the files named by registered CsvCell entries from a background thread. start launches one
 * thread running run, which makes a single pass over the entry map. For each entry it resolves the
 * label against basePath, records on the entry whether the file exists and its last-modified time,
 * and flags a change when that time is later than the entry's previous end mark. registerEntry and
 * run share the map through the locked flag rather than a held monitor, so registering during a
 * pass fails and returns false. Finished entries are dropped during the pass, and setBasePath must
 * be called before start for any file to be checked.
 */
package jp.or.solnonia.common.file;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.util.CsvCell;

/**
 * Watching file-system.
 */
public final class FileWatcher implements Runnable {

    /**
     * A raw map from registration key to CsvCell; run casts every value to CsvCell.
     */
    private java.util.HashMap entries = null;// <CsvCell> is allowed to put
    /**
     * Also serves as the stop signal: run loops only while this still refers to its own thread,
     * and start creates a thread only while it is null.
     */
    private volatile Thread thread = null;
    private boolean running;
    private String basePath;		// ベースとなるディレクトリ(convertdir)
    /**
     * Guarded by synchronized(this) in tryLock and unlock. It is a plain flag, not reentrant, so a
     * second tryLock fails even on the thread that set it.
     */
    private boolean locked;
    private Runnable callback = null;

    /**
     * Reset at the start of each run, and set when a checked file's modification time is later
     * than its entry's end mark.
     */
    private boolean modified = false;
    
    private Runnable finishListener = null;
    private boolean finished = false;
    public final boolean getFinished() {return this.finished;}
    public final void setFinished(boolean value) {
        this.finished = value;
    }
    
    public final Runnable getFinishListener() {return finishListener;}
    public final void setFinishListener(Runnable listener){this.finishListener = listener;}
    
    /**
     * 初期化が、implementing-classより先に呼び出される必要がある。
     */
    public FileWatcher() {
        thread = null;
        this.basePath = null;
        this.running = false;
        this.locked = false;

        if (entries == null) {
            entries = new java.util.HashMap();
        } else {
            entries.clear();
        }

    }

    /**
     * ロック
     * @return
     */
    private boolean tryLock() {
        // Returns false at once on a collision instead of waiting.
        synchronized (this) {
            if (locked) {
                // Already locked
                AppEnvironment.logDebugAt("!! detected a lock() collision.",1);
                return false;
            }
            locked = true;
            return true;
        }
    }

    /**
     * アンロック
     * @return
     */
    private boolean unlock() {
        synchronized (this) {
            if (locked) {
                locked = false;
                return true;
                // Success
            }
            return false;
            // Not opened
        }
    }

    /**
     * Try start Watch thread
     */
    public final void start() {
        if (thread == null) {
            thread = new java.lang.Thread(this);
            thread.start();
        }
    }

    /**
     * ローカルベースパス を指定
     */
    public final void setBasePath(String base) {
        this.basePath = base;
    }

    /**
     * Entry取得
     *
     * @param key
     * @return
     */
    public final CsvCell getEntry(String key) {
        return (CsvCell) entries.get(key);
    }

    /**
     *  Any entry requested check.
     * @return 登録物有ればtrue
     */
    public final boolean hasEntries() {
        if (entries != null) {
            if (entries.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Entry登録
     *
     * @param key とりあえずはタイムスタンプ
     * @param entry
     * @return
     */
    public final synchronized boolean registerEntry(String key, CsvCell entry) {
        // The flag stays set for a whole pass of run, so a call made during a pass returns false
        // and the caller must retry.
        if (tryLock()) {
            entries.put(key, entry);
            unlock();
            AppEnvironment.logDebugAt("Success to reg: " + key,1);
            return true;
        }
        return false;	// Lock Collision
    }

    /**
     * 監視スレッドのメイン処理
     */
    @Override
    public final void run() {
        running = true;
        Thread currentThread = Thread.currentThread();
        this.modified = false;
        while (thread == currentThread) {
            // Until the flag is free, the outer loop simply retries; once the flag is won, a
            // single pass runs.
            if (tryLock()) {
                // @TODO 処理中にentryが増減すると例外
                Set set = entries.entrySet();
                Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry ent_row = (Map.Entry) iterator.next();
                    CsvCell entry = (CsvCell) ent_row.getValue();
                    // An entry whose own lock cannot be taken is skipped for this pass.
                    if (entry.tryLock()) {
                        if (entry.isFinished()) {
                            entry.setEnabled(false);	// ロックする
                            String entrylabel = entry.getLabel();
                            // A finished entry leaves the map only when its label equals its key;
                            // otherwise it stays in the map, disabled.
                            if (entrylabel != null && entrylabel.equals(ent_row.getKey())) {
                                iterator.remove();
                            }
                            AppEnvironment.logDebugAt("### Unregistered entry: [" + entry.getLabel() + "]",1);
                        } else {
                            entry.setEnabled(false);	// ロックする    
                            String checkPath = entry.getLabel();
                            if (checkPath != null) {
                                if (basePath != null) {
                                    // The current time is read before the file is checked.
                                    // checkPath is then replaced by the resolved path; a
                                    // non-absolute basePath makes resolvePath return null, which
                                    // exists2 treats as missing.
                                    java.util.Date now = new java.util.Date();
                                    long timemarknow = now.getTime();
                                    // basePathを基準に絶対パスへ解決
                                    if (FileUtils.exists2(checkPath = FileUtils.resolvePath(basePath, checkPath))) {
                                        // 存在する
                                        entry.setVisible(true);
                                        long timemark = FileUtils.getLastModified(checkPath);
                                        long endmarknow = entry.getEndMark();
                                        // The end mark is the time the previous check began. An
                                        // end mark of 1000 and a modification time of 1500 set
                                        // modified, and a non-positive end mark skips the
                                        // comparison.
                                        if (endmarknow > 0) {
                                            if (timemark > endmarknow) {
                                                this.modified = true;
                                                AppEnvironment.logDebugAt("FUC: Detected Modification on CheckPath(ABS)=[" + checkPath + "]",1);
                                            }
                                        }
                                        entry.setStartMark(timemark);
                                        entry.setComment(checkPath);
                                    } else {
                                        // ファイルが存在しない（未着信）
                                        AppEnvironment.logDebugAt("!! File not found : CheckPath(ABS)=[" + checkPath + "] / basedir=[" + basePath + "]",1);
                                        entry.setVisible(false);
                                    }
                                    // The check's start time becomes the new end mark whether or
                                    // not the file was found.
                                    entry.setEndMark(timemarknow);
                                }
                            } else {
                                AppEnvironment.logDebugAt("!! NULL path :ignored.",1);
                            }
                            entry.setEnabled(true);	// ロックを解除する
                        }
                        entry.unlock();
                    }
                    try {
                        // The 50 ms pause comes once per entry while the flag is held, so a pass
                        // over 20 entries lasts at least a second and blocks registerEntry in the
                        // meantime.
                        Thread.sleep(50);	// async-thread CPU Treading Slice
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                unlock();
                // Clearing thread ends the outer loop after this one pass.
                thread = null;
            }
        }
        running = false;
        
        if(this.finishListener != null) {
            // The listener runs on the watcher thread, after running is already false.
            finishListener.run();
        }
        
        this.finished = false;
        
        // Leaving thread null lets a later start call launch a new pass.
        thread = null;
    }


    /**
     * Check the Status of Watching situation on dir watch
     *
     * @return is FollowUpDocCheck Running ?
     */
    public final boolean isRunning() {
        return running;
    }
};
