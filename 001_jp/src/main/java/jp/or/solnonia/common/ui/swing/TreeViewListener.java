/*
 * Declares, without implementation, what a tree-view listener offers over MapFrame roots:
 * accepting and selecting a root, listing nodes, resetting and closing.
 */
package jp.or.solnonia.common.ui.swing;

import java.util.List;

import jp.or.solnonia.common.ui.swing.treeviews.MapFrame;

/**
 * Tree View (NodeView) Listener
 *
 */
public interface TreeViewListener {
   
   /**
    * (読取専用) 当該リスナのツリーノード配列を提供。
    */
   public List getNodes();

   public void reset();

   /**
    * 新しくツリーノードを追加する。
    */
   public boolean accept(MapFrame rootFrame);
   
   /**
    * 引数のルートノードを現在のツリーリスナの元でSELECTする。
    */
   public void select(MapFrame rootFrame);

   /**
    * ルートノードを削除（解放）する。
    */
   public void close();
}
