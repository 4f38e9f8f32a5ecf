package jp.or.solnonia.common.util.treemodel.interfaces;

//
// TWMノードファイルストリームのデータ形式チェック用API
//
// 用途例:
// 1.ネットワークデータファイル操作コマンドのリモート呼び出し時の
//   既存ファイルとの衝突チェック
// 2.ネットワークデータファイルの各種ローカル操作時のデータ保護
//
//
// [ I/F が複雑すぎ&発展性足りない? 用途別にAPIを定義するかも? getFrom()とか? ]
//
public interface NodeVisitor2 extends NodeVisitor {

  //
  // ソースの内容の整合性をチェックするメソッド
  //
  public boolean isPruned();


}
