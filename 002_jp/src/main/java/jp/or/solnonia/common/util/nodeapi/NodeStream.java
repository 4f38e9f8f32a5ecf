package jp.or.solnonia.common.util.nodeapi;

import jp.or.solnonia.common.errors.BaseException;
import jp.or.solnonia.common.util.node.NodeWalker;

//
// TWMノードをストリームデータとして書き出しするためのAPI
// 用途例:
// 1.ネットワーク配送のためのデータオブジェクト構築
// 2.ローカルなファイルシステムでの格納のためのFS用データ作成
//
//
// [ I/F が複雑すぎ? 用途別にAPIを定義するかも? ]
//
public interface NodeStream {

  void writeTo(NodeLinkApi source_node, NodeWalker walker)
       throws BaseException;


  void readFrom(NodeLinkApi target_node, NodeWalker walker)
       throws BaseException;


  void visit(NodeLinkApi child_node)
       throws BaseException;


  /**
   * Declared without throws, so unlike writeTo, readFrom and visit it cannot report a
   * BaseException.
   */
  void flush();

  //
  // 読み込み/書き出し対象のオブジェクトを設定
  //
  void setObject(Object object);


  //
  // 読み込み/書き出し対象のオブジェクトを取得
  //
  Object getObject();
}
