/*
 * Writes a copy of the working map to a data path derived from the requested path. File-name
 * references inside the copy are rewritten from the old name to the new one, so the source
 * document's own map is not the one being edited. The method returns the data path it actually
 * wrote, not the path argument.
 */
package com.solnonia.s4s.base;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.core.files.PathUtil;
import jp.or.solnonia.common.ui.swing.actions.FileExporter;
import jp.or.solnonia.common.util.freemind.FreeMindFile;
import jp.or.solnonia.common.util.html.HtmlPathRewriter;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.model.MapNode;

/**
 * 文書を複製し、ファイル名の参照を書き換えてから保存する。
 * ここで実際のファイルが物理的に生成される。
 * */
final class DocumentSaver implements FileExporter {
  private MainFrameController owner;
  private String fileName;
  private MapDocument source;

  DocumentSaver(MainFrameController owner, String fileName, MapDocument source) {
    this.owner = owner;
    this.fileName = fileName;
    this.source = source;
  }
  
  @Override
  public final String export(String path) throws IOException, XMLStreamException {
      String oldFileName = PathUtil.fileNameOf(this.fileName);
      // A null file name falls back to PathUtil.defaultFileName.
      if (oldFileName == null) oldFileName = PathUtil.defaultFileName();
      String dataPath = PathUtil.toDataPath(path);
      String dataName = PathUtil.fileNameOf(dataPath);
      MapNode clonedMap;
      MapNode map = this.source.getWorkingMap();
      // A DataModelTree is copied through DataModelTree.copyTree, and any other map is copied
      // through its own copy method; both calls pass true.
      if (map.isDataModelTree()) clonedMap = DataModelTree.copyTree((DataModelTree) map, true);
      else clonedMap = map.copy(true);
      // Both rewrites run before writing, so the saved file already refers to dataName.
      DataModelTree.replaceFileName(clonedMap, oldFileName, dataName);
      HtmlPathRewriter.rewritePaths(clonedMap, oldFileName, dataName, false);
      FreeMindFile.write(dataPath, clonedMap);
      return dataPath;
  }
}
