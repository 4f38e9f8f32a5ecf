/*
 * Checks the files behind registered tree nodes for changes on a background thread, updating each
 * node's visibility, timestamp and description as it goes. register() stores nodes by name, and
 * start() launches a thread whose run() makes one pass over all entries and then ends. start()
 * must therefore be called again for each later check. A flag-based lock shared by register() and
 * run() keeps registration out while a scan walks the map. The modification and finish callbacks
 * fire after the pass.
 */
package jp.or.solnonia.common.system.file;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.tree.TreeOperations;

/**
 * 登録されたファイルの更新を監視するスレッド
 */
public final class FileMonitor
    implements Runnable {

  /**
   * Keys are the names passed to register(); a finished node is removed during the scan.
   */
  private HashMap entries = null;

  /**
   * Identifies the current monitor thread; run() keeps looping only while this equals its own
   * thread, and it is cleared after one pass so start() can launch a new one.
   */
  private volatile Thread thread;

  private boolean running;

  private String basePath;

  private boolean locked; // Lock Flag: thread dangerous operations are prohibited when true

  private Runnable onModified // 変更を検知した場合に呼ばれるイベント
      = null;

  private boolean modified // 変更を検知した場合に立つフラグ
      = false;

  private Runnable onFinish // 終了時に呼ばれるイベント
      = null;

  /**
   * Reset to false at the end of every run(), so isFinished() reports true between a setFinished()
   * call and the end of the next pass.
   */
  private boolean finished // 終了フラグ
      = false;

  /**
   * @return boolean
   */
  public final boolean isFinished() {
    return this.finished;
  }

  /**
   * 引数に関わらず終了フラグを立てる
   *
   * @param finished
   *          boolean
   */
  public final void setFinished(boolean finished) {
    this.finished = true;
  }

  /**
   * @return Runnable
   */
  public final Runnable getOnFinish() {
    return this.onFinish;
  }

  /**
   * @param onFinish Runnable
   */
  public final void setOnFinish(Runnable onFinish) {
    this.onFinish = onFinish;
  }

  /**
   * デフォルトコンストラクタ
   */
  public FileMonitor() {
    this.thread = null;
    this.basePath = null;
    this.running = false;
    this.locked = false;

    // Field initializers have just set entries to null, so each instance gets a fresh map here.
    if (this.entries == null) {
      this.entries = new HashMap();
    }
    else {
      this.entries.clear();
    }
  }

  /*
   * lockをかける。
   */
  private boolean tryLock() {
    // Test-and-set of the locked flag under this object's monitor; it never waits, so a caller
    // that loses the race gets false at once and must retry or give up.
    synchronized (this) {
      if (this.locked) {
        AppEnvironment.logDebug("!! detected a lock() collision.", 1);
        return false;
      }
      else {
        this.locked = true;
      }
    }

    return true;
  }

  /*
   * lockをはずす。ロックフラグが立っていない場合は FALSEを返す。
   */
  private boolean unlock() {
    synchronized (this) {
      if (this.locked == false) {
        return false;
      }
      else {
        this.locked = false;
      }
    }

    return true;
  }

  /**
   * 監視スレッドを開始する
   */
  public final void start() {
    // Launches only when no monitor thread is recorded; run() clears the field at the end of its
    // pass, which lets a later call start the next pass.
    if (this.thread == null) {
      this.thread = new Thread(this);
      this.thread.start();
    }
  }

  /**
   * ベースパスを設定する
   */
  public final void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  /**
   * エントリを取りだす
   */
  public final synchronized TreeOperations getEntry(String name) {
    return (TreeOperations)this.entries.get(name);
  }

  public final boolean hasEntries() {
    if (this.entries != null) {
      if (this.entries.isEmpty()) {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * 監視対象を登録する
   *
   * @param fileName String
   * @param entry TreeOperations
   */
  public final synchronized boolean register(String fileName, TreeOperations entry) {

    // Fails instead of waiting while run() holds the flag, so the map is not changed while the
    // scan's iterator walks it; the caller sees false and may register again later.
    if (this.tryLock()) {

      this.entries.put(fileName, entry);

      this.unlock();
    }
    else {
      return false;
    }
    AppEnvironment.logDebug("Success to reg: " + fileName, 1);

    return true;
  }

  /**
   * スレッドの実行
   */
  @Override
  public final void run() {

    this.running = true;

    Thread currentThread = Thread.currentThread();
    this.modified = false;
    // While tryLock() fails the loop retries immediately without sleeping; after one successful
    // pass it ends because thread is cleared below.
    while (this.thread == currentThread) {
      if (this.tryLock()) {

        Set set = this.entries.entrySet();

        for (Iterator it = set.iterator(); it.hasNext(); ) {
          Map.Entry e = (Map.Entry)it.next();
          TreeOperations node = (TreeOperations)e.getValue();
          // A node already acquired elsewhere is skipped for this pass, but the 50 ms pause below
          // still applies to it.
          if (node.tryAcquire() == false) {
            // 評価中につき.
          }
          else {

            // 終了したエントリは登録を解除する
            if (node.isFinished()) {

              node.setExpanded(false);
              synchronized (this) {
                // Removal goes through the iterator so the walk over the HashMap stays valid.
                it.remove();
              }
              AppEnvironment.logDebug("### Unregistered entry: [" + node.getTitle() + "]", 1);

            }
            else {

              // Each live node is collapsed while it is checked and expanded again once the check
              // is done.
              node.setExpanded(false);
              String title = node.getTitle();

              if (title == null) {
                AppEnvironment.logDebug("!! NULL path :ignored.", 1);
              }
              else {
                if (this.basePath != null) {
                  // check times

                  Date currentTime = new Date();
                  long currentMillis = currentTime.getTime();

                  String checkPath = FileHelper.resolvePath(this.basePath, title);

                  if (FileHelper.fileExists(checkPath) == false) {
                    AppEnvironment.logDebug("!! File not found : CheckPath(ABS)=[" + checkPath + "] / basedir=[" + this.basePath + "]", 1);

                    // 無効状態とする
                    node.setHidden(false);
                  }
                  else {
                    node.setHidden(true);
                    long lastModified = FileHelper.getLastModified(checkPath);

                    // sequence holds the time of this node's previous check, and a file modified
                    // after it counts as changed. Example: a check at 1000 ms, a write at 1500 ms,
                    // and on the next pass 1500 > 1000 sets modified. A sequence of zero or less
                    // reports nothing and only records the times.
                    long sequence = node.getSequence();
                    if (sequence > 0) {
                      if (lastModified > sequence) {
                        // エントリーに変更があります
                        this.modified = true;
                        AppEnvironment.logDebug("FUC: Detected Modification on CheckPath(ABS)=[" + checkPath + "]", 1);
                      }
                    }
                    node.setTimestamp(lastModified);
                    node.setDescription(checkPath);
                  }

                  // Recorded even when the file is missing, so a file that reappears is compared
                  // against the time of the failed check.
                  node.setSequence(currentMillis);
                }
              }
              node.setExpanded(true);

            }
            node.release();
          }
          try {
            // Paces the scan at 50 ms per entry; an interrupt is printed and the scan carries on.
            Thread.sleep(50);

          }
          catch (InterruptedException ex) {
            ex.printStackTrace();
          }
        } // for end
        this.unlock();
        // Clearing thread ends the while loop after this single pass.
        this.thread = null;
      }
    } // thread end
    this.running = false;

    // Both callbacks run on the monitor thread after the lock flag is released; onModified runs
    // only if some file was newer than its last check.
    if ( (this.modified == true) && (this.onModified != null)) {
      this.onModified.run();
    }
    if (this.onFinish != null) {
      this.onFinish.run();
    }
    this.finished = false;
    if (this.thread == currentThread) {
      this.thread = null;
    }
  }

  public final boolean isRunning() {
    return this.running;
  }
}
