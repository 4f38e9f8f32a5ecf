/*
 * Holds the state that one tree load works on: the root of the object hierarchy, the tree node
 * being drawn, layout and redraw flags, an id-to-node map, a cache map and a node set. It
 * implements NodeLoader over that state. Locking goes through one StampedLock with fixed waits: a
 * caller keeps the stamp a try method returns and passes it back to the matching unlock, which
 * ignores a zero stamp. Two static helpers work on the node graph; one walks from a node to
 * collect the other virtual roots, and the other gets or registers a file-update checker for a
 * virtual root.
 */
package jp.or.solnonia.common.util.node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.StampedLock;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileWatcher;
import jp.or.solnonia.common.ui.LayoutContainer;
import jp.or.solnonia.common.ui.view.NodeInsertion;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.tree.NodeLoader;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.util.CsvCell;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * ツリー管理処理のための情報を保持するロード情報ブロック.
 */
public class NodeContext implements NodeLoader {

    /**
     * オブジェクト階層のルートノード.
     */
    private NodeLinkApi rootNode = null;

    /**
     * 描画対象のツリーノード.
     */
    private TreeNode view = null;

    /**
     * オートレイアウトON/OFF設定.
     */
    private boolean autoLayout = true;

    /**
     * 階層ラインのON/OFF設定.
     */
    private boolean visibleLinks = true;

    /**
     * 画面再描画処理実行可能スイッチ.
     */
    private boolean enableRedraw = true;

    /**
     * スクロールスイッチ.
     */
    private boolean enableScroll = true;

    /**
     * ビジースイッチ.
     */
    private boolean busy = false;

    /**
     * ロード処理完了スイッチ.
     */
    private boolean loaded = false;

    /**
     * イベント・ハンドラ.
     */
    private StyleManager eventHandler = null;

    /**
     * レイアウト設定.
     */
    private LayoutContainer settings = null;

    /**
     * IDからノードを引くマップ.
     */
    private Map nodeMap = null;

    /**
     * キャッシュ用マップ.
     */
    private Map cacheMap = null;

    /**
     * ノードのセット.
     */
    private Set nodeSet = null;

    /**
     * タグ.
     */
    private String tag = null;


    /**
     * 実行キュー.
     */
    private final ExecutorService executor;

    /**
     * 排他制御用ロック.
     */
    private final StampedLock lock;


    /**
     * 引数で与えられたノード以外の仮想ルートノードを探す.
     *
     * @param start 任意のノード
     * @return 見つかった仮想ルートノードの一覧、無ければnull
     */
    public static Set findLinkedRoots(final NodeLinkApi start) {
        // Walks the graph reachable from start. RootNodeCollector adds each visited node whose
        // System.UI.VirtualNode/Root attribute is true to results, except start itself.
        NodeWalker w = new NodeWalker();

        Set results = new HashSet();

        try {
            w.walk(start, new RootNodeCollector(start, results));
            // An empty result becomes null, as does any exception from the walk, so callers must
            // test for null rather than for an empty set.
            if (results.size() == 0) {
                results.clear();
                results = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            results = null;
        }
        return results;
    }

    /**
     * 仮想ルートノードに対し、ファイル更新チェッカを取得または登録する.
     *
     * @param root 仮想ルートノード
     * @param mgr ファイル監視マネージャ
     * @param path ファイルパス
     * @param delete 未使用
     * @return 監視オブジェクト
     */
    public static final synchronized CsvCell registerFileCheck(
            final NodeLinkApi root, final FileWatcher mgr,
            final String path, final boolean delete) {
        // A null root or path gives null without touching the manager.
        if (root == null || path == null) {
            return null;
        }

        // Only a node flagged System.UI.VirtualNode/Root gets a checker; any other root returns
        // null.
        boolean topCat = root.getBooleanAttribute("System.UI.VirtualNode", "Root");
        if (topCat == false) {
            return null;
        }

        CsvCell newObj = null;

        if (path != null || mgr != null) {
            // Checkers are keyed by path in the manager. An existing checker is refreshed and
            // reused; otherwise a new one is created, registered under path and logged. Calls of
            // this method are serialized on the class, so two of them cannot both miss and create
            // a checker for the same path.
            newObj = mgr.getChecker(path);

            if (newObj != null) {
                newObj.update();
            } else {
                newObj = new CsvCell();

                newObj.setPath(path);
                mgr.putChecker(path, newObj);
                newObj.update();

                AppEnvironment.logDebugAt(
                        "ファイル更新チェッカ登録：[" + path + "]", 1);
            }
        }

        // Runs update once more on whichever checker was found or made, then returns it.
        if (newObj != null) {
            newObj.update();
        }
        return newObj;
    }

    //-------------------------//
    // NodeLoader
    //-------------------------//
    /**
     * 書き込みロックを取得する（待ち時間は固定）.
     *
     * @param timeout 未使用
     * @throws InterruptedException 割り込みが入った
     * @return 0以外=ロック取得に成功、0=ロック取得に失敗
     */
    @Override
    public synchronized long tryWriteLock(
            final long timeout) throws InterruptedException {

        // Waits a fixed 100 ms whatever timeout is passed, and returns 0 when the lock is not won
        // in that time. The method is synchronized, so unlockRead and unlockWrite calls from other
        // threads wait until it returns.
        return lock.tryWriteLock(100, TimeUnit.MILLISECONDS);
    }

    /**
     * 読み込みロックを取得する（待ち時間は固定）.
     *
     * @param timeout 未使用
     * @throws InterruptedException 割り込みが入った
     * @return 「ロック取得に成功した」場合、0以外
     */
    @Override
    public long tryReadLock(
            final long timeout) throws InterruptedException {
        // Fixed 6-second wait, whatever timeout is passed. This method does not synchronize on
        // this, so a thread waiting here does not hold the monitor, and unlockRead or unlockWrite
        // from other threads can proceed meanwhile.
        return lock.tryReadLock(6000, TimeUnit.MILLISECONDS);
    }

    /**
     * 読み込みロックを取得する(短い待ち時間).
     *
     * @return 「ロック取得に成功した」場合、0以外
     * @throws InterruptedException 割り込みが入った
     */
    @Override
    public synchronized long tryReadLock() throws InterruptedException {
        // Fixed 200 ms wait. Like tryWriteLock, it holds this object's monitor while waiting and
        // returns 0 on timeout.
        return lock.tryReadLock(200, TimeUnit.MILLISECONDS);
    }

    /**
     * ロック解放処理.
     *
     * @param stamp ロック時に取得した ｽﾀﾝﾌﾟ
     */
    @Override
    public synchronized void unlockWrite(final long stamp) {
        // A zero stamp is what a failed try returns and is skipped here, so a caller can pass back
        // any stamp it got without checking it.
        if (stamp != 0L) {
            lock.unlockWrite(stamp);
        }
        return;
    }

    /**
     * ロック解放処理.
     *
     * @param stamp ロック時に取得した ｽﾀﾝﾌﾟ
     */
    @Override
    public synchronized void unlockRead(final long stamp) {
        // Same zero-stamp rule as unlockWrite.
        if (stamp != 0L) {
            lock.unlockRead(stamp);
        }
        return;
    }

    /**
     * 複製を作成し、タグとフラグ類を引き継ぐ.
     *
     * @return 新しい複製オブジェクト
     */
    @Override
    public NodeLoader copy() {
        // The result of NodeInsertion.duplicate is cast to NodeContext, so duplicate must return
        // one. Only the tag and the redraw, auto-layout and scroll flags are set here; all other
        // state is whatever duplicate gives.
        NodeLoader newObj = NodeInsertion.duplicate(
                getView(), this, true, true);

        ((NodeContext) newObj).tag = this.tag;
        ((NodeContext) newObj).enableRedraw = this.enableRedraw;
        ((NodeContext) newObj).autoLayout = this.autoLayout;
        ((NodeContext) newObj).enableScroll = this.enableScroll;

        return newObj;
    }

    /**
     * ノードマップを得る.
     *
     * @return ノードマップ
     */
    @Override
    public Map getNodeMap() {
        return this.nodeMap;
    }

    /**
     * ノードマップをセットする.
     *
     * @param m set node-map
     */
    @Override
    public void setNodeMap(final Map m) {
        // Stores the reference as given. findView and containsNode read this map, and a null map
        // makes both report no node.
        this.nodeMap = m;
        return;
    }


    //------------------------------------
    // 以降コンストラクタなど
    //------------------------------------
    public NodeContext() {
        super();

        // Each context creates its own single-thread executor and its own StampedLock, so the
        // locks of different contexts are independent.
        executor = Executors.newSingleThreadExecutor();
        lock = new StampedLock();

        // resetState then puts the flags at their defaults.
        this.resetState();
    }

    /**
     * フラグ情報をリセットする.
     */
    public void resetState() {
        // Clears the root, the view and the event handler, and sets the layout, link, scroll and
        // redraw flags back to true. Busy, loaded, settings, the tag, the maps and the set are
        // left as they are.
        this.rootNode = null;
        this.view = null;
        this.autoLayout = true;
        this.visibleLinks = true;
        this.eventHandler = null;
        this.enableScroll = true;
        this.enableRedraw = true;
    }


    /**
     * オブジェクト階層のルートノードを取得する.
     *
     * @return ルートノード
     */
    @Override
    public NodeLinkApi getRootNode() {
        return this.rootNode;
    }

    /**
     * ツリーノードを得る.
     *
     * @return ツリーノード
     */
    @Override
    public TreeNode getView() {
        return this.view;
    }


    //--------------------------------------//
    // Setter-gettersImpl
    //--------------------------------------//
    /**
     * オブジェクト階層のルートノードをセットする.
     *
     * @param n ルートノード
     */
    @Override
    public void setRootNode(final NodeLinkApi n) {
        this.rootNode = n;
        return;
    }

    /**
     * ツリーノードをセットする.
     *
     * @param n ツリーノード
     */
    @Override
    public void setView(final TreeNode n) {
        // A null view is still stored. Only when the debug level is above 0 does a debug error
        // dialog appear first.
        if (n == null) {
            if (AppEnvironment.getDebugLevel() > 0) {
                AppEnvironment.showErrorDialog(
                        "Null View was set.", "DEBUG-A");
            }
        }
        this.view = n;
        return;
    }

    /**
     * イベント・ハンドラをセットする.
     *
     * @param h イベント・ハンドラ
     */
    public void setEventHandler(final StyleManager h) {
        this.eventHandler = h;
        return;
    }


    /**
     * ビジーフラグをセットする.
     *
     * @param flag true to set
     */
    @Override
    public void setBusy(final boolean flag) {
        this.busy = flag;
        return;
    }

    /**
     * 読み込み終了を設定するフラグセッタ.
     *
     * @param flag 完了フラグ
     */
    @Override
    public void setLoaded(final boolean flag) {
        this.loaded = flag;
        return;
    }

    /**
     * レイアウト設定をセットする.
     *
     * @param s レイアウト設定
     */
    @Override
    public void setSettings(final LayoutContainer s) {
        this.settings = s;
        return;
    }

    /**
     * レイアウト設定を取得する.
     *
     * @return レイアウト設定
     */
    @Override
    public LayoutContainer getSettings() {
        return this.settings;
    }

    /**
     * タグをセットする.
     *
     * @param s タグ
     */
    @Override
    public void setTag(final String s) {
        this.tag = s;
        return;
    }

    /**
     * キャッシュ用マップを得る.
     *
     * @return キャッシュ用マップ
     */
    @Override
    public Map getCacheMap() {
        return this.cacheMap;
    }

    /**
     * ノードのセットを得る.
     *
     * @return ノードのセット
     */
    @Override
    public Set getNodeSet() {
        return this.nodeSet;
    }

    /**
     * ノードのセットを生成、またはクリアする.
     */
    @Override
    public void resetNodeSet() {
        // Creates the set on first use and afterwards clears the same instance. A set obtained
        // earlier from getNodeSet is therefore emptied too, not replaced.
        if (nodeSet == null) {
            nodeSet = new HashSet();
        } else {
            nodeSet.clear();
        }
        return;
    }

    /**
     * キャッシュ用マップを生成、またはクリアする.
     */
    @Override
    public void resetCacheMap() {
        // Same create-or-clear rule as resetNodeSet; cacheMap stays null until this is first
        // called.
        if (cacheMap == null) {
            cacheMap = new HashMap();
        } else {
            cacheMap.clear();
        }
        return;
    }

    //------------------------
    // public メソッド
    //------------------------

    /**
     * ノードマップからIDでノードを探し、そのビューを返す.
     *
     * @param path ノードID
     * @return TreeNode or null
     */
    @Override
    public TreeNode findView(final String path) {
        // Looks up path in the node map and returns the TreeNode held as that node's payload. A
        // missing map, an unknown id or a null payload each give null.
        Map map = this.getNodeMap();
        if (map == null) {
            return null;
        }
        NodeLinkApi link = (NodeLinkApi) map.get(path);
        if (link == null) {
            return null;
        }

        // payloadはViewノード
        TreeNode nd = (TreeNode) link.getPayload();
        if (nd == null) {
            return null;
        }
        return nd;
    }

    /**
     * ノードマップに含まれるノードかを判定する.
     *
     * @param link 調査対象のノード
     * @return true=既存のノードである
     */
    @Override
    public boolean containsNode(final NodeLinkApi link) {
        Map map = this.getNodeMap();
        if (map == null) {
            return false;
        }

        // Membership is tested by id only, so a different object whose id is already a key also
        // counts as contained.
        if (link == null) {
            return false;
        }

        if (map.containsKey(link.getId())) {
            return true;
        }

        return false;
    }

}
