/*
 * Shared helpers for node searches. collectMatches runs a NodeTraverser with a HitCollector over
 * the tree under a node and returns what was gathered. refreshCache keeps display options for
 * virtual root nodes registered and updated in an OptionsCache keyed by path. It relies on
 * updateOptions to find or create the entry, then calls update once more on the result.
 */
package jp.or.solnonia.common.util.search;

import java.util.HashSet;
import java.util.Set;

import jp.or.solnonia.common.core.cache.OptionsCache;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.DisplayOptions;
import jp.or.solnonia.common.util.search.tree.MapNode;

/**
 * ノード検索系共通の継承オブジェクトクラス。
 */
public class NodeSearchUtil {
    public String       label           = null;
    public GraphNode    startView       = null;
    public GraphNode    endView         = null;

    public NodeSearchUtil() {
        // NOP
    }

    /**
     * 指定されたノードから、その配下にあるノードを収集して返す。
     * 
     * @param sourceNode 探索の始点。
     * @return 収集したノード。一件もなければnull。
     */
    static public Set collectMatches(final MapNode sourceNode) {
        // Returns null, not an empty set, both when nothing was collected and when the traversal
        // throws. A null or folded sourceNode makes traverse return at once, which also leads to
        // null.
        NodeTraverser traverser = new NodeTraverser();
        Set hits = new HashSet();
        
        try {
            HitCollector collector = new HitCollector(sourceNode, hits);
            traverser.traverse(sourceNode, collector);
            
            if (hits.size() != 0) {
                return hits;
            }
            hits.clear();
            
        } catch (Exception e) {
            e.printStackTrace();

            
        }
        
        return null;
    }

    /**
     * 仮想ルートノードの場合に、パスに対応する設定情報を取得・更新する。
     * 
     * @param synFile
     * @param cache
     * @param path
     * @param isRootNode
     * @return 設定情報。対象外の場合はnull。
     */
    public static final synchronized DisplayOptions refreshCache(final MapNode    synFile,
                                                                        final OptionsCache cache,
                                                                        final String       path,
                                                                        final boolean      isRootNode) {
        // Because the method is synchronized on the class, two refreshes cannot both find a path
        // missing and register it twice.
        if (synFile == null || path == null) {
            return null;
        }
        
        DisplayOptions  envOptions  = null;
        
        // 仮想ノードの場合しか検証しないことにする。
        boolean isVirtualRoot = synFile.getBooleanAttribute(
                "System.UI.VirtualNode",
                "Root");
        
        // Only nodes whose System.UI.VirtualNode/Root attribute is true are handled; any other
        // node gets null and the cache is not touched.
        if (isVirtualRoot) {
        	envOptions = updateOptions(path, cache);
        }
        if (envOptions != null) {
            envOptions.update();
        }
        
        return envOptions;
    }

    /**
     * 各種の環境設定情報を更新する。
     * 
     * @param path
     * @param cache
     * @return 設定情報。
     */
    private static DisplayOptions updateOptions(final String path, final OptionsCache cache) {
        DisplayOptions  options = null;
        
        if ((path == null) && (cache == null)) {
            return options;
        }

        String key  = path;                 
        // An existing entry is updated in place. A missing one is created, given the path,
        // registered under it, updated and logged.
        options     = cache.find(key);
        // 更新
        if (options != null) {
            options.update();
            
        } else {
            // 未登録なら新たに生成して登録する
            options = new DisplayOptions();
            options.setPath(key);
            cache.register(key, options);
            
            options.update();
            
            Logger.log("ファイル更新チェッカ登録：[" + key 
                + "]", 1);
        }
        
        return options;
    }
    
}
