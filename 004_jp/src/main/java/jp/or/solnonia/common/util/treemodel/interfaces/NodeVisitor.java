package jp.or.solnonia.common.util.treemodel.interfaces;

import jp.or.solnonia.common.exception.TreeWalkException;
import jp.or.solnonia.common.util.treemodel.NodeWalker;

//
// TWMノードをストリームデータとして書き出しするためのAPI
// 用途例:
// 1.ネットワーク配送のためのデータオブジェクト構築
// 2.ローカルなファイルシステムでの格納のためのFS用データ作成
//
//
// [ I/F が複雑すぎ? 用途別にAPIを定義するかも? ]
//
public interface NodeVisitor {

  void visitBranch(TWMNode source_node, NodeWalker walker)
       throws TreeWalkException;


  void visitLeaf(TWMNode target_node, NodeWalker walker)
       throws TreeWalkException;


  void visit(TWMNode child_node)
       throws TreeWalkException;


  /**
   * Declared without throws, so unlike visitBranch, visitLeaf and visit it cannot report a
   * TreeWalkException.
   */
  void reset();

  //
  // 読み込み/書き出し対象のオブジェクトを設定
  //
  void setData(Object object);


  //
  // 読み込み/書き出し対象のオブジェクトを取得
  //
  Object getData();
}
