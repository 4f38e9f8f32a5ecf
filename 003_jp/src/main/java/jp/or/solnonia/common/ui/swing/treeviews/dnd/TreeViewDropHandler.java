/*
 * Handles drops onto the tree view in two phases. First the transferable is sorted by flavor, in
 * order: internal node, file list, URL (Windows only), plain string; each case either acts at once
 * or stores a path, URL or imported node in fields. Then a stored path becomes a file-link node
 * and a stored URL a URL-link node, both inserted at the node under the drop point, and all three
 * fields are cleared. setTreeView must be called before the first drop, because drop dereferences
 * both view references. A drop that ends a local drag skips all this and hands over to the view's
 * own drag-end move.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dnd;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.ListIterator;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.link.scan.FileLinkScanner;
import jp.or.solnonia.common.ui.ArrowInfo;
import jp.or.solnonia.common.ui.config.ConfigSource;
import jp.or.solnonia.common.ui.layout.LayoutParams;
import jp.or.solnonia.common.ui.swing.transfer.NodeTransferable;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;
import jp.or.solnonia.common.ui.tree.DocumentWindow;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

// ツリービューへのドロップ（ノード・ファイル・URL・文字列）を処理する
final public class TreeViewDropHandler extends DropTargetAdapter {

  /**
   * The view's layout parameters; they carry the drag state (localDragging, dragNode, dropNode)
   * that this handler shares with the mouse listeners.
   */
  private LayoutParams treeComponent = null;
  private TreeViewComponent treeView = null;

  /**
   * Set by the sorting phase and read by the link-creation phase of the same drop; each is null
   * again when drop returns.
   */
  private String droppedPath = null;
  private String droppedUrl = null;
  private Labeled importedNode = null;

  /**
   * Built once for all instances; if DataFlavor construction throws ClassNotFoundException, the
   * exception is only printed.
   */
  private static DataFlavor urlFlavor = null;
  private static DataFlavor nodeFlavor = null;

  static {
    try {
      urlFlavor = new DataFlavor("application/x-java-url; class=java.net.URL");
      // ノード転送用の独自フレーバー
      nodeFlavor = new DataFlavor(NodeTransferable.getMimeType());
    } catch (ClassNotFoundException err) {
      err.printStackTrace();
    }
  }

  public TreeViewDropHandler() {
    super();
  }

  @Override
  public final void drop(DropTargetDropEvent evt) {
    AppEnv.logAtLevel("drop", 1);
    // ローカルのドラッグ中なら、ドロップは無視してドラッグ終了処理だけを行う
    if (treeComponent.localDragging) {
      AppEnv.logAtLevel("Detected End of Local-Dragging. DropEvent was ignored.", 1);

      // Copied, so later conversion cannot change the event's own point.
      Point dequeuedPnt = new Point(evt.getLocation());

      // The Swing transfer is refused; the node is moved by dropDraggedNode, at the point
      // converted to tree coordinates, instead.
      evt.rejectDrop();
      Point treeDrp = treeComponent.toTreePoint(dequeuedPnt);
      ConfigSource dropSrc = treeComponent.dragNode;
      Labeled dropSrc_ = (Labeled) dropSrc.getContent();

      AppEnv.logAtLevel("ドラッグ終了(DropTarget) from:[" + dropSrc_.getName() + "]", 1);
      treeView.dropDraggedNode(treeDrp, dropSrc);
      // Clearing the flag marks the end of the local drag, so the next drop goes through normal
      // handling.
      treeComponent.localDragging = false;
      return;
    }
    AppEnv.logAtLevel("", 1);

    Point pt = new Point(evt.getLocation());
    Point treep = treeComponent.toTreePoint(pt);

    // The arrow search gives the node under the drop point as startNode; with no node there, or a
    // locked one, nothing is accepted.
    ArrowInfo tmpArr1 = treeComponent.findArrow("Main", treep, true, treeView.searchMode);
    ConfigSource tmpNd = tmpArr1.startNode;
    if (tmpNd == null ||
        tmpNd.isLocked()) {
      evt.rejectDrop();
      return;
    }
    // True once acceptDrop has been called and dropComplete is still owed; it is settled once at
    // the end, unless a branch completes the drop itself.
    boolean dropPending = false;

    try {
      AppEnv.logAtLevel("getting transferable...", 1);
      Transferable t = evt.getTransferable();
      AppEnv.logAtLevel("done.", 1);
      DataFlavor[] flavors = t.getTransferDataFlavors();
      StringBuffer sb = new StringBuffer();
      for (DataFlavor flavor : flavors) {
        sb.append("dropped flavors:").
          append(flavor.getHumanPresentableName()).
          append("(").append(flavor.toString()).append(")");
        AppEnv.logAtLevel(sb.toString(), 1);
        // Clearing the buffer after each line gives one log line per flavor.
        sb.setLength(0);
      }
      // Checked first, so a node transfer wins even when the transferable also offers string or
      // file flavors.
      if (t.isDataFlavorSupported(nodeFlavor)) {
        evt.acceptDrop(DnDConstants.ACTION_MOVE);
        dropPending = true;
        AppEnv.logAtLevel("Drop from another frame.", 1);
        if (evt.getSource().equals(this)) {
          AppEnv.logAtLevel("reject drop: same frame.", 1);
          evt.rejectDrop();
        } else {
          ConfigSource imported1 = (ConfigSource) t.getTransferData(nodeFlavor);
          if (imported1 != null) {
            Labeled slave1 = ((Labeled) imported1.getContent());
            AppEnv.logAtLevel("imported:[" + slave1.getName() + "]", 1);
            String bind = imported1.getBindLabel();
            String path = slave1.getPath();
            if (bind != null && path != null) {
              // The path is stored as bind label, "#", path: bind "A" with path "x/y" gives
              // "A#x/y". importedNode is set only with it, and later selects the node-file link
              // branch.
              droppedPath = bind + "#" + path;
              importedNode = slave1;
            }
            // 渡したら破棄することにしている
            imported1.setBindLabel((String) null);
          } else {
            AppEnv.logAtLevel("imported:[null]", 1);
          }
        }
      } else if (
        // ファイルドラッグを受け付ける
        t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        evt.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        dropPending = true;
        String dataField = null;
        // Every dragged file is logged, but only the first is kept: dropping a.txt then b.txt
        // links a.txt alone.
        List fileList = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
        ListIterator i = fileList.listIterator();
        File file = null;
        while (i.hasNext()) {
          file = (File) i.next();
          AppEnv.logAtLevel("/ Dragged: " + file.getAbsolutePath(), 1);
          if (dataField == null) {
            dataField = file.getAbsolutePath();
          }
        }
        //　　つねに一つのファイルドラッグのみ受け付けることにする
        droppedPath = dataField;
      } else if (t.isDataFlavorSupported(urlFlavor) &&
                 AppEnv.isWindows()) {
        evt.acceptDrop(DnDConstants.ACTION_MOVE);
        URL url = (URL) t.getTransferData(urlFlavor);
        AppEnv.logAtLevel("Dragged URL: " + url.toString(), 1);
        // Completed at once, so dropPending stays false and the end of drop does not complete it
        // again.
        evt.dropComplete(true);
        if (droppedUrl == null ||
            !droppedUrl.equals(url.toString())) {
          droppedUrl = url.toString();
        }
      } else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        evt.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        dropPending = true;
        String dataField = null;

        treeComponent.dropNode = tmpNd;
        if (tmpNd != null) {
          try {
            dataField = (String) t.getTransferData(DataFlavor.stringFlavor);
            if (dataField != null &&
                dataField.startsWith("http")) {
              // ここではURLを受け取るだけ：ノードの追加は後のURL処理で行う
              droppedUrl = dataField;
            } else {
              AppEnv.logAtLevel("dropped string:[" + dataField + "]", 1);
              // Other text becomes a new child node through the "addChildNode" command of the
              // view's command manager.
              DataDirNode dropNode = new DataDirNode();
              dropNode.setText(dataField);
              DocumentWindow configSource = TreeEditor.createView(dropNode);
              treeView.getCommandManager().execute("addChildNode", tmpNd, configSource, false, "文字情報ドロップによるノード作成", false);
              treeView.repaint();
            }
          } catch (Exception err) {
            if (treeView.isDebugMode()) {
              AppEnv.logAtLevel("" + err.getLocalizedMessage(), 1);
            }
          }
        }
      } else {
        // 未対応のデータ形式がドロップされた
        sb = new StringBuffer();
        // Flavors are only logged for an unsupported drop; it is neither accepted nor rejected
        // here.
        flavors = evt.getCurrentDataFlavors();
        for (DataFlavor flavor : flavors) {
          sb.append("Unsupported dropped flavors:").
            append(flavor.getHumanPresentableName()).
            append("(").append(flavor.toString()).append(")");
          AppEnv.logAtLevel(sb.toString(), 1);
          sb.setLength(0);
        }
      }
    } catch (Exception err) {
      AppEnv.logAtLevel("EXCEPTION:" +
                     err.toString() + "," +
                     err.getMessage(), 1);
      err.printStackTrace();
    }

    // まずファイルのドロップ処理を済ませてから、URLの取り込み処理へ進む

    if (droppedPath != null) {
      if (tmpNd != null) {
        Labeled slave1 = (Labeled) tmpNd.getContent();
        AppEnv.logAtLevel("ファイルドロップ先[" + slave1.getName() + "]", 1);
        String abspMapFileDir = null;
        // On a read-only target no link is made, but the view is still repainted and the path
        // cleared.
        if (tmpNd != null &&
            !tmpNd.isReadOnly()) {
          AppEnv.logAtLevel("/ Appending\u3000DraggedFileASNode: ", 2);
          AppEnv.logAtLevel("Dropped File's path = " + droppedPath, 1);
          String ext = null;
          // The directory of the view's bound file is the base for the link; an empty result falls
          // back to the current working directory.
          abspMapFileDir = FileUtils.getParentDir(treeView.bindedFilePath);
          if (abspMapFileDir.equals("")) {
            abspMapFileDir = FileUtils.getCurrentDir();
            AppEnv.logAtLevel("#### abspMapFileDir is unset. set current working dir instead. [" + abspMapFileDir + "]", 1);
          }

          DataDirNode droppedDataNode17 = new DataDirNode();
          ext = FileUtils.getExtension(droppedPath);
          AppEnv.logAtLevel("Dropped File's extension = " + ext, 1);
          // Matches case-insensitively, so "site.URL" and "page.Website" are both read as shortcut
          // files.
          if (ext != null &&
              (ext.equalsIgnoreCase("url") ||
               ext.equalsIgnoreCase("website"))) {
            // webサイトの場合
            boolean fClean = FileLinkScanner.readShortcut(droppedDataNode17, droppedPath);
            if (fClean) {
              DocumentWindow configSource = TreeEditor.createView(droppedDataNode17);
              treeView.getCommandManager().execute("insertUserIndicatedPos", tmpNd, configSource, false, "URLリンクの作成(ショートカットファイルより)", true);
            }
            evt.dropComplete(true);
            // Already completed here, so the completion at the end is skipped.
            dropPending = false;
          } else if (FileUtils.isLinkableExtension(ext, false) &&
                     importedNode != null) {
            // S4S ファイル 処理(ローカル)
            boolean fClean = DataDirNode.linkFile(droppedDataNode17, droppedPath, abspMapFileDir, false);
            if (fClean) {
              // 名前を変更
              String n = importedNode.getName();
              String fileLabel = FileUtils.getFileName(droppedPath);
              String s2 = importedNode.getText();
              StringBuilder sbpp = new StringBuilder();
              if (n != null) {
                droppedDataNode17.setName(n);
              }

              sbpp.append("[@" + fileLabel + "]");
              if (s2 != null) {
                sbpp.append("\n");
                sbpp.append(s2);
              }
              droppedDataNode17.setText(sbpp.toString());

              DocumentWindow configSource = TreeEditor.createView(droppedDataNode17);
              AppEnv.logAtLevel("ファイルドロップ先[" + ((Labeled) tmpNd.getContent()).getName() + "]", 1);
              treeView.getCommandManager().execute("insertUserIndicatedPos", tmpNd, configSource, false, "S4Sファイルリンクの作成", true);

              String openMode = droppedDataNode17.getAttribute("System.Link", "OpenMode");
              // Short-circuit: applyOpenMode runs only when the node has no OpenMode attribute,
              // and the command manager is refreshed only when that call returns false.
              if (openMode == null &&
                  !treeView.applyOpenMode(droppedDataNode17)) {
                treeView.getCommandManager().refresh();
              }
            }
          } else {
            //通常ファイルドロップ

            boolean fClean = DataDirNode.linkFile(droppedDataNode17, droppedPath, abspMapFileDir, false);
            if (fClean) {
              DocumentWindow configSource = TreeEditor.createView(droppedDataNode17);
              AppEnv.logAtLevel("ファイルドロップ先[" + ((Labeled) tmpNd.getContent()).getName() + "]", 1);
              treeView.getCommandManager().execute("insertUserIndicatedPos", tmpNd, configSource, false, "ファイルリンクの作成", true);
              // For these extensions the open mode is applied whatever OpenMode holds; a false
              // result triggers a refresh.
              if (FileUtils.isLinkableExtension(ext, true)) {
                String openMode = droppedDataNode17.getAttribute("System.Link", "OpenMode");
                if (!treeView.applyOpenMode(droppedDataNode17)) {
                  treeView.getCommandManager().refresh();
                }
              }
            }
          }
        }
        treeView.repaint();
      }
      droppedPath = null;
    }
    // webサイトのタイトルを取得するタスクを起動し、URLリンクを作成する
    if (droppedUrl != null) {
      // Third phase: a stored URL becomes a link node.
      treeComponent.dropNode = tmpNd;
      if (tmpNd != null) {
        DataDirNode droppedDataNode17 = new DataDirNode();
        // The title download starts before linkUrl, even if linkUrl then fails; the node name is
        // overwritten whenever the title arrives.
        fetchTitleInBackground(droppedDataNode17, droppedUrl);

        boolean fClean = DataDirNode.linkUrl(droppedDataNode17, droppedUrl);
        if (fClean) {
          DocumentWindow configSource = TreeEditor.createView(droppedDataNode17);
          treeView.getCommandManager().execute("insertUserIndicatedPos", tmpNd, configSource, false, "URLリンクの作成(ショートカットファイルより)", true);
        }
        treeView.repaint();
      }
      droppedUrl = null;
    }
    if (dropPending) {
      // Completes drops accepted above that no branch completed.
      evt.dropComplete(true);
    }
    importedNode = null;
  }

  public final void setTreeView(TreeViewComponent treeView1) {
    this.treeView = treeView1;
    // The layout parameters are read once here; a later replacement of treeView.layoutParams is
    // not seen.
    this.treeComponent = treeView.layoutParams;
  }


  /**
   * Returns at once; each call starts a new thread, and the lock serializes only the starting.
   */
  public static synchronized void fetchTitleInBackground(DataDirNode doc, String url) {

    Thread t = new Thread(new TitleFetchTask(url, doc));
    t.start();
  }
}
