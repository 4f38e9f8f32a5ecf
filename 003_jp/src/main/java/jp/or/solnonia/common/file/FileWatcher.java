/*
 * Keeps a map of keys to XmlCodec entries and, on its own thread, makes one pass over them
 * checking the file each entry names. register and the scan share a hand-made locked flag, so
 * register returns false instead of waiting while a pass holds it. In the pass, each entry that
 * can be acquired is either dropped when isComplete reports true, or has its prefix resolved
 * against basedir, its file's last-modified time compared with the previous check time, and its
 * times and flags updated. basedir must be set before start, or no file is checked. After the pass
 * the thread clears itself, runs the callback and ends.
 */
package jp.or.solnonia.common.file;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.util.format.XmlCodec;

/**
 * @brief ファイルの変更があるか調べ(ファイルの存在監視 等. のこと)
 * 
 */
public final class FileWatcher implements Runnable {
    /** ファイルの変化の監視対象とするパスセットを保管・管理するオブジェクト */
    private HashMap registry;
    /** 監視スレッド */
    private volatile Thread thread;
    /** 監視スレッドが動作中か否か */
    private boolean running;
    /** 相対パスを解決する基準となる絶対パス */
    private String basedir;
    /** registry 操作時の排他フラグ */
    private boolean locked;
    private Runnable onStart = null;
    /** 監視中にファイルの変更を検出したら true */
    private boolean modified = false;
    /** 監視スレッド終了時に実行する処理 */
    private Runnable callback = null;
    /**
     * run sets this to false when it ends; in this class it is set to true only through setDone.
     */
    private boolean done = false;

    public final boolean isDone() {
        return this.done;
    }

    public final void setDone(boolean b) {
        this.done = b;
    }

    public final Runnable getCallback() {
        return this.callback;
    }

    public final void setCallback(Runnable callback) {
        this.callback = callback;
    }


    /**
     * コンストラクタ
     */
    public FileWatcher() {
        // A fresh object has no map yet, so a new empty one is created.
        super();
        this.thread = null;
        this.basedir = null;
        this.running = false;
        this.locked = false;
        if (this.registry == null) {
            this.registry = new HashMap();
        } else {
            this.registry.clear();
        }
    }

    /**
     * @brief コレクション操作の直前に排他lockを掛ける。
     * @return 状態が排他ロック状態に遷移できたなら、true
     * @attension [!] コレクション操作終了後は unlock とセット
     */
    private boolean lock2() {
        synchronized (this) {
            // locked is a plain flag guarded by this monitor, so a scan can hold it for a whole
            // pass without holding the monitor. A second lock2 returns false rather than blocking,
            // and the caller decides whether to retry.
            if (this.locked) {
                AppEnv.logAtLevel("!! " + "detected a lock() collision.", 1);
                return false;
            }
            this.locked = true;
        }
        return true;
    }

    private boolean unlock() {
        synchronized (this) {
            if (this.locked) {
                // Returns false if the flag was not set.
                this.locked = false;
            } else {
                return false;
            }
        }
        return true;
    }

    /** 監視スレッドを開始する */
    public final void start() {
        // A second call while a thread is set does nothing; run clears the field at its end, so
        // start may be called again afterwards.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public final void setBasedir(String basedir2) {
        this.basedir = basedir2;
    }


    /**
     * @brief 登録済みのエントリを取得する
     */
    public final synchronized XmlCodec getEntry(String key) {
        return (XmlCodec) this.registry.get(key);
    }

    /**
     * @brief 1エントリでも情報が既に格納されたか否か
     */
    public final boolean hasEntries() {
        if (this.registry != null) {
            if (this.registry.isEmpty()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * @brief 情報を登録
     */
    public final synchronized boolean register(String key, XmlCodec val) {
        // register is synchronized and lock2 synchronizes on the same object, which works because
        // Java monitors are reentrant. If a scan holds the flag, the entry is not stored and false
        // is returned.
        if (lock2()) {
            this.registry.put(key, val);
            unlock();
            AppEnv.logAtLevel("Success to reg: " + key, 1);
            return true;
        }
        return false;
    }

    /**
     * @brief マルチスレッド
     */
    @Override
    public final void run() {
        this.running = true;
        Thread thisthr = Thread.currentThread();

        Set entries;
        Iterator it;

        this.modified = false;
        while (this.thread == thisthr) {
            // While register holds the flag, the loop retries at once without sleeping.
            if (lock2() == false) {
                continue;
            }
            entries = this.registry.entrySet();
            it = entries.iterator();

            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                XmlCodec entry_data = (XmlCodec) entry.getValue();
                // An entry that cannot be acquired is skipped for this pass but still costs the 50
                // ms pause below.
                if (entry_data.tryAcquire()) {
                    if (entry_data.isComplete()) {
                        entry_data.setSealed(false);
                        String eKey = entry_data.getPrefix();
                        synchronized (this) {
                            // Removing through the iterator lets the entry be dropped while the
                            // HashMap is being iterated without a ConcurrentModificationException.
                            it.remove();
                        }
                        AppEnv.logAtLevel("### Unregistered entry: [" + entry_data.getPrefix() + "]", 1);
                    } else {
                        entry_data.setSealed(false);
                        String treepath;
                        if ((treepath = entry_data.getPrefix()) != null) {
                            
                            if (this.basedir != null) {
                                /** チェック実行時刻 */
                                Date now = new Date();
                                long now_time = now.getTime();
                                String full_path;
                                // resolvePath gives null for a relative basedir, and exists(null)
                                // is false, so that case lands in the not-found branch.
                                if (FileUtils.exists(full_path = FileUtils.resolvePath(this.basedir, treepath))) {
                                    entry_data.setHidden(true);
                                    long entryModified = FileUtils.getLastModified(full_path);
                                    long last_modified = entry_data.getCreatedTime();
                                    // The created time holds the previous check time, and a first
                                    // check with no positive value only records times. Example: a
                                    // check stored 1000, the file is modified at 1500, and the
                                    // next pass sees 1500 > 1000 and sets modified.
                                    if (last_modified > 0) {
                                        if (entryModified > last_modified) {
                                            this.modified = true;
                                            AppEnv.logAtLevel("FUC: Detected Modification on CheckPath(ABS)=[" + full_path + "]", 1);
                                        }
                                    }
                                    entry_data.setModifiedTime(entryModified);
                                    entry_data.setDisplayName(full_path);
                                } else {
                                    AppEnv.logAtLevel("!! " + "File not found : CheckPath(ABS)=[" + full_path + "] / basedir=[" + this.basedir + "]", 1);
                                    entry_data.setHidden(false);
                                }
                                // Stored after either branch, so a missing file still moves the
                                // reference time forward.
                                entry_data.setCreatedTime(now_time);
                                entry_data.setSealed(true);
                            }
                        } else {
                            AppEnv.logAtLevel("!! " + "NULL path :ignored.", 1);
                        }
                    }
                    /** 一旦解放 */
                    entry_data.release();
                }
                
                // The pause is per entry, so a pass over ten entries lasts at least 500 ms.
                try {
                    /** ファイル操作なので、間隔を開ける */
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } // end of it.hasNext()
            unlock();
            // Clearing thread ends the outer loop after a single completed pass.
            this.thread = null;
        }
        this.running = false;
        // The callback runs on the watcher thread, after running has been set to false.
        if (this.callback != null) {
            this.callback.run();
        }
        this.done = false;
        if (this.thread == thisthr) {
            this.thread = null;
        }
    } // end of run()

    public final boolean isRunning() {
        return this.running;
    }

}
