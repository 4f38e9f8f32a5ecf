/*
 * Saves a copy of a map document to a new path as mind map XML, after rewriting file and task
 * links in that copy. The constructor's path is the map's current location and is used only to
 * find the old directory. The argument to saveTo is the destination. The link converters and the
 * writer only ever receive the copied root, never the root taken from the source document.
 */
package com.solnonia.s4s.desktop;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.swing.util.FileExporter;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.format.MindMapXml;

/**
 * マップファイル保存サービス
 */
final class SaveFileCallback implements FileExporter {
  /** 保存先パス */
  private String   path;
  /** ソースマップ */
  private MapDocument source;
  
  /**
   * マップファイルの保存を実行するサービスを構築します。
   * @param path 保存先パス
   * @param source ソースマップ
   */
  SaveFileCallback(String path, MapDocument source) {
  	this.path  = path;
  	this.source = source;
  }
  
  /* マップファイルの保存を実行します。 */
  @Override
  public String saveTo(String path) throws IOException, XMLStreamException {
    String newDirPath;
    
    // マップファイルのフルパスからディレクトリを取得
    if ((newDirPath = FileHelper.getParentPath(this.path)) == null) {
      // When the current location has no parent directory, the default directory from FileHelper
      // is used as the old directory.
      newDirPath = FileHelper.getParentDirectory(); // 取得できない場合は既定のディレクトリを使用
    }

    // 保存先のパスとその親ディレクトリパスを取得
    String newPath = FileHelper.toForwardSlashes(path);
    String newParentPath = FileHelper.getParentPath(newPath);
    
    // ルートノードを複製します。（ディレクトリノードは専用の複製処理）
    TWMNode root = source.getMapRoot();
    root = root.isDirectory() ?
    	         DataDirNode.deepCopy((DataDirNode)root, true) :
    	         root.copy(true);
    
    DataDirNode.convertFileLinksOnly(root, newDirPath, newParentPath);
    HtmlLinkConverter.convertTaskLinks(root, newDirPath, newParentPath, false);
    MindMapXml.write(newPath, root);
    
    // The returned path is the slash-converted destination, which may differ from the argument
    // passed in.
    return newPath;
  }
}
