/*
 * Exports the node behind the component's focused element to the given path through JsonExporter.
 */
package com.solnonia.s4s.desktop;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.FileExporter;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.format.JsonExporter;

/**
 * マップ書き込みサービス
 */
final class TreeWriterCallback implements FileExporter {
  /** 対象コンポーネント */
  private TWMTreeViewComponent component;
  
  /**
   *　マップ書き込みサービスを構築します。
   * @param target ターゲットコンポーネント
   */
  TreeWriterCallback(TWMTreeViewComponent target) {
    component = target;
  }
  
  /* マップ書き込みを実行します。 */
  @Override
  public final String saveTo(String path) throws FileNotFoundException {
    // フォーカスされたノードをファイルへエクスポートします。
    final TWMUIViewTreeElemIntf element = component.getFocusedElement();
    
    // With no focused element, nothing is written and null is returned instead of the path, so
    // callers can tell the two cases apart.
    if (element != null) {
      TWMNode root = (TWMNode)element.getUserObject();
      JsonExporter.export(path, root);
      return path;
    }
    else {
      return null;
    }
  }
}
