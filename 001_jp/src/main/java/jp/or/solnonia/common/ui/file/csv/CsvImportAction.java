/*
 * Links content nodes to files and imports CSV files as trees. openFileLink reads a file path
 * stored on a loaded, opened node's model and attaches a DisplayOptions link to the node. It keeps
 * one link per path in the document's LinkRegistry and stops a link that is already running.
 * accepts reads the first line of the file as SJIS and looks for one of the parser's separators.
 * If it finds one, it parses the file into a new DataModelTree and opens that tree; otherwise, or
 * when parsing fails, it passes the file to the generic file handler.
 */
package jp.or.solnonia.common.ui.file.csv;

import java.io.IOException;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.file.LinkRegistry;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.linkapi.LinkAcceptor;
import jp.or.solnonia.common.error.DataException;
import jp.or.solnonia.common.error.ParseException;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.HistoryBuffer;
import jp.or.solnonia.common.util.DisplayOptions;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.csv.CsvParser;
import jp.or.solnonia.common.util.search.node.MapNode;

public class CsvImportAction implements LinkAcceptor {

   /**
    * Returned as is by extensions(), so a caller that edits the array changes this action's list.
    */
   private String[] extensions = { "csv" };

   /**
    * CSV読み込み済みOMEを開く
    */
   public static synchronized final void openFileLink(ContentNode foiNode, HistoryBuffer parent) {

      // 構造モデルを取得
      MapNode omeNode = (MapNode) foiNode.getModel();
      // A node without a model has no link property to read, so nothing is done.
      if (omeNode == null) {
         return;
      }

      // 読み込み済み
      if (omeNode.isLoaded() && foiNode.isOpened()) {

         // リンク作成済みか
         String filepath = ((DataModelTree) omeNode).getProperty("System.Link", "FileLink");
         // Without the System.Link/FileLink property the node keeps whatever link it already has.
         if (filepath != null) {

            // リンク作成済み
            DisplayOptions link = foiNode.getLink();
            if (link != null) {

               if (link.isRunning()) {
                  // リンクオブジェクトで開かれている場合

                  if (filepath.equals(link.getPath())) {
                     // リンク済みのOMEが開いたまま
                     link.stop();
                     // A running link already on this path is stopped and the method returns
                     // without restarting it, so a repeated call turns the link off. A running
                     // link on another path is stopped and then replaced below.
                     return;
                  } else {
                     // 別のファイルにリンクする
                     link.stop();
                  }
               }
            }

            // The parent's view must be a DiagramView, or this cast throws ClassCastException.
            DiagramView dgView = (DiagramView) parent.view;

            // リンク集合を取得
            LinkRegistry lr = dgView.document.getLinkRegistry();
            // The registry is keyed by path, so every node linked to the same file gets the same
            // DisplayOptions object.
            DisplayOptions contentLink = lr.get(filepath);

            // 指定されたファイルのオプションリンクがあるか
            if (contentLink != null) {

               // 指定されたファイルのオプションリンクに遷移
               foiNode.setLink(contentLink);
               contentLink.start();
               return;

            } else {

               // 新しいリンクを作成
               contentLink = new DisplayOptions();
               contentLink.setPath(filepath);
               // Registered before starting so that later calls for this path take the reuse
               // branch above.
               lr.put(filepath, contentLink);
               contentLink.start();
               Logger.log("ファイル更新チェッカ登録：[" + filepath + "]", 1);

               // リンクに遷移
               foiNode.setLink(contentLink);
            }
         }

      }
   }

   @Override
   public void bind(DataModelTree dataModel, Object ref) {
      // Nothing to do.
   }

   @Override
   public boolean accepts(String filePath) {

      boolean ok = true;
      Logger.log("CSV reading...", 1);
      
      CsvParser p = new CsvParser();
      p.setEncoding("SJIS");
      String mark = PathUtil.readFirstLine(filePath, "SJIS");

      // When readFirstLine returns null or the line holds none of the parser's separators, the
      // file goes to the generic handler below.
      if (mark != null && TextUtils.containsAny(mark, p.getSeparators(), false)) {

         DataModelTree tree = new DataModelTree("CSVからインポートされたノード");
         
         try {
            
            // CSVをツリーへ変換
            p.parse(filePath, tree, null);

         } catch (ParseException|DataException|IOException e) {
            // After a parse failure the file is still opened with the generic handler, but the
            // method returns false whether or not that succeeds.
            e.printStackTrace();

            try {
               // 汎用ファイルロードシンクで開く
               jp.or.solnonia.common.core.FileOpener.openFileWithHandler(filePath, true);
            } catch (IOException e1) {
               e1.printStackTrace();
            }
            return false;
         }

         try {
            jp.or.solnonia.common.core.FileOpener.openObject(tree, "tvm");
         } catch (IOException e) {
            e.printStackTrace();
            return false;
         }

         Logger.log("CSV Import finished successfully.", 1);
      } else {
         
         try {
            // 汎用ハンドラで開く
            jp.or.solnonia.common.core.FileOpener.openFileWithHandler(filePath, true);
         } catch (IOException e) {
            e.printStackTrace();
            ok = false;
         }
      }

      return ok;
   }

   @Override
   public String[] extensions() {
      return extensions;
   }
}
