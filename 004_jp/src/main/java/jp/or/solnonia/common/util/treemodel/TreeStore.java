/*
 * Combines static helpers for virtual root nodes with an instance that holds two configuration
 * stores. collectRootNodes walks the tree from a node and gathers the other root nodes through
 * RootNodeCollector. findOrCreateRootEntry keeps one counted TreeOperations entry per title key in
 * a FileMonitor, for root nodes only. loadStores creates and initializes the main and sub stores,
 * and saveStores writes each store only if it was modified, so loadStores must run before
 * saveStores.
 */
package jp.or.solnonia.common.util.treemodel;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileMonitor;
import jp.or.solnonia.common.ui.config.UserChoiceConfig;
import jp.or.solnonia.common.ui.config.UserPreferencesConfig;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ツリー・ストア定義
 * 
 */
public class TreeStore {
    
    /**
     * 対象でrootノードを収集する
     * 
     * @param currentNode  検索対象ノード
     * @return root node set
     */
    public static Set collectRootNodes(TWMNode currentNode)  {   
        Set result = null;
        
        NodeWalker walker = new NodeWalker();
        result = new HashSet();
        try {
            // The collector adds every other root node it meets to result in place.
            RootNodeCollector collector = new RootNodeCollector(currentNode, result);
            walker.walk(currentNode, collector);
            // An empty set is turned into null, so callers get null both when no roots are found
            // and when the walk fails.
            if (result.size() == 0) {
                result.clear();
                result = null;
            }
        } catch (Exception ex) {
            // Any exception from the walk is printed and reported as a null result.
            result = null;
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * ルートエントリファイルチェックのオペレーターエントリ取得or作成。
     *
     * @param currentNode                 ノード
     * @param fsManager                   ファイルモニタ
     * @param titleKey                    title key 
     * @param rootCheckMode               モード
     * @return                            成功時結果
     */
    public static final synchronized TreeOperations findOrCreateRootEntry(TWMNode currentNode, final FileMonitor fsManager, final String titleKey, boolean rootCheckMode) {
        // The method is synchronized on TreeStore, so the lookup and the later registration for a
        // key are never interleaved between threads.
        TreeOperations item = null;
        boolean isRoot;

        // nullチェック
        if (currentNode == null || titleKey == null) {
            return null;
        }
        
        // A non-root node returns null without touching the monitor.
        isRoot = currentNode.getBoolAttribute("System.UI.VirtualNode", "Root");

        // rootの場合
        if (isRoot) {
            // item 探索
            item = null;
            // A null fsManager also yields null.
            if (null == titleKey || null == fsManager) {
                item = null;
            } else {
                // Both paths increment the counter exactly once: an existing entry is incremented,
                // and a new entry is incremented right after it is registered.
                item = fsManager.getEntry(titleKey);
                if (item != null) {
                    // カウンタインクリメント
                    item.nextCounter();
                } else {
                    item = new TreeOperations();
                    item.setTitle(titleKey);
                    // カウンタ・エントリ登録
                    fsManager.register(titleKey, item);
                    item.nextCounter();
                    AppEnvironment.logDebug("ファイル更新チェッカ登録：[" + titleKey + "]", 1);
                }
            }
            return item;
        }
        return null;
    }
    
    
    /** メインストア */
    private UserPreferencesConfig mainStore = null;
    
    /** サブストア */
    private UserChoiceConfig subStore = null;
    

    /**
     * ストアのオープン
     * @throws NodeException 
     * @throws XMLStreamException 
     * @throws IOException 
     */
    public void loadStores() throws IOException, XMLStreamException, NodeException {
        // Repeated calls reuse the existing store objects and initialize them again.
        if (mainStore == null) {
            mainStore = new UserPreferencesConfig();
        }
        if (subStore == null) {
            subStore = new UserChoiceConfig();
        }
        mainStore.initialize();
        subStore.initialize();
    }
    
    /**
     * メインストアの取得
     *
     * @return メインストア
     */
    public UserPreferencesConfig getMainStore() {
        return mainStore;
    }
    
    /**
     * サブストアの取得
     *
     * @return サブストア
     */
    public UserChoiceConfig getSubStore() {
        return subStore;
    }
    
    /**
     * 保存 
     * @throws IOException 
     * @throws XMLStreamException 
     */
    public void saveStores() throws IOException, XMLStreamException {
        // Both stores are null until loadStores has run, so this needs loadStores first.
        mainStore.saveIfModified();
        subStore.saveIfModified();
    }
    
}
