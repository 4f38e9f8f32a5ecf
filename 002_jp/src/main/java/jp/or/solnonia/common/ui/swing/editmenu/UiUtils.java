/*
 * Static Swing helpers shared by the menus: the application icon, warning and option dialogs,
 * screen centering, clipboard text, image scaling, Escape-key handling and a save-as export flow.
 * Message text comes from localized LangEntry nodes loaded when the class initializes.
 * chooseAndExport is the longest path: it proposes a file name, asks before overwriting, runs an
 * Exporter and reports the outcome in a dialog.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.i18n.LangEntry;

/**
 * 処理系ユーティリティーなどのメソッドを集めたクラス。
 * 
 */
public class UiUtils {

  static {
    // メニューバーのノードを取得する（戻り値は使用しない）
    AppEnvironment.getUiSettings().getMessages().getEntry("/Main/Desktop/MenuBar");
  }

  /** 保存メッセージのノード */
  private static LangEntry saveMenuNode = AppEnvironment.getUiSettings()
      .getMessages().getEntry("Messages/File/Save");

  /** アプリケーションのアイコンリソース */
  private static Icon appIcon = null;

  static {
    // Loaded once during class initialization from the classpath and shared by every caller of
    // getAppIcon.
    appIcon =
        new ImageIcon(UiUtils.class
            .getResource("/jp/or/solnonia/common/resources/icons/pro16.png"));
  }

  /**
   * アプリケーションのアイコンを返す。
   * 
   * @return アイコンオブジェクト
   */
  public static Icon getAppIcon() {
    return appIcon;
  }

  /**
   * ダイアログボックスを表示する。
   * 
   * @param compo
   *          親コンポーネント
   * @param message
   *          メッセージ文
   * @param title
   *          ダイアログタイトル
   */
  public static void showMessage(Component compo, String message, String title) {
    // Always a warning-type dialog; the null icon lets the look and feel supply its warning icon.
    // The call blocks until the dialog is closed.
    JOptionPane.showMessageDialog(compo, message, title,
        JOptionPane.WARNING_MESSAGE, null);
  }

  /**
   * ダイアログを画面中央へ移動する。
   * 
   * @param dialog
   *          ダイアログオブジェクト
   */
  public static void centerDialog(JDialog dialog) {
    // Centers on the whole screen, not on an owner window, so the dialog must already be sized.
    // Example: a 400x300 dialog on a 1920x1080 screen goes to (760, 390); an unsized dialog would
    // put its corner at the center.
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    dialog.setLocation((dim.width - dialog.getWidth()) / 2,
        (dim.height - dialog.getHeight()) / 2);
  }

  /**
   * コンポーネントを画面中央へ移動する。
   * 
   * @param compo
   *          コンポーネントオブジェクト
   */
  public static void centerComponent(Component compo) {
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    // Uses the same arithmetic as centerDialog, for any component.
    compo.setLocation((dim.width - compo.getWidth()) / 2,
        (dim.height - compo.getHeight()) / 2);
  }

  /**
   * ファイル選択ダイアログで保存先を選び、指定のエクスポーターで保存 する。
   * 
   * @param dialogTitle
   *          ダイアログタイトル
   * @param monFrame
   *          親フレーム(null可)
   * @param actionName
   *          元ファイルのパス(null可)
   * @param outputPath
   *          移行先のファイルパス(null可)
   * @param newExtension
   *          移行先の拡張子
   * @param extension
   *          ファイルフィルタ
   * @param exporter
   *          保存処理を行うエクスポーター
   * @return エクスポーターの戻り値。中止または失敗の場合は null
   */
  public static String chooseAndExport(String dialogTitle, JFrame monFrame,
      String actionName, String outputPath, String newExtension,
      FileNameExtensionFilter extension, Exporter exporter) {

    JFileChooser outl = new JFileChooser();
    if (dialogTitle != null) {
      outl.setDialogTitle(dialogTitle);
    }
    outl.setFileFilter(extension);
    // With the accept-all filter off, only the given extension filter is offered.
    outl.setAcceptAllFileFilterUsed(false);

    // A name is derived only when no output path was given and the source path is non-empty. The
    // extension is replaced by newExtension, or newExtension is appended when getExtension finds
    // none. Example: if removeExtension yields "work/plan" and newExtension is "csv", the proposal
    // is "work/plan.csv".
    if ((outputPath == null) && (actionName != null) && !("".equals(actionName))) {
      // 開いたファイルパスがある場合は
      // 別の拡張子をつけて保存する。
      //
      String extRemoved = FileUtils.addExtensionIfMissing(actionName);
      String preExt = FileUtils.removeExtension(extRemoved);
      String postExt = FileUtils.getExtension(extRemoved);
      if (postExt == null) {
        outputPath = extRemoved + "." + newExtension;

      } else {
        outputPath = preExt + "." + newExtension;
      }
    }
    // With neither path available, no dialog is shown and null is returned.
    if (outputPath == null) {
      AppEnvironment.logDebugAt(" ** Error : No export path was given. abort.", 1);
      return null;
    }
    outl.setSelectedFile(new File(outputPath));
    int retVal = outl.showSaveDialog(monFrame);

    // Cancelling or closing the chooser skips everything below and returns null.
    if (JFileChooser.APPROVE_OPTION == retVal) {
      String saveFilePath = outl.getSelectedFile().getPath();

      // 出力先ファイルが存在するときは、上書き確認を行う。
      //
      if (FileUtils.exists2(saveFilePath)) {
        int ret =
            JOptionPane.showConfirmDialog(monFrame, saveMenuNode.localize("同名のファイルが存在します。上書きしますか？",
                "Warnings/FileExists"), saveMenuNode.localize("上書きの確認",
                "Warnings/FileExists/Title"), JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
        if (ret == JOptionPane.YES_OPTION) {
          AppEnvironment.logDebugAt("上書き: " + saveFilePath, 1);

        } else {
          // Only NO or a closed dialog aborts; YES goes on to the export.
          if (ret == JOptionPane.NO_OPTION || ret == JOptionPane.CLOSED_OPTION) {
            AppEnvironment.logDebugAt("上書き中止", 1);
            return null;
          }
        }
      }

      // エクスポーターで保存
      //
      String exportedPath = null;
      try {
        // Any exception from the exporter, not only the declared IOException and
        // XMLStreamException, is shown in a dialog with the filter description, and the method
        // returns null.
        exportedPath = exporter.export(saveFilePath);
        AppEnvironment.logDebugAt(" Export completed. saved path="
            + saveFilePath, 1);

      } catch (Exception e1) {
        String message =
            String.format(saveMenuNode.localize("%sへのエクスポートエラーが発生しました。(%s)",
                "Errors/FailedToExport"),
                extension.getDescription(), e1.getLocalizedMessage()
            );
        String messageTitle =
            saveMenuNode.localize("エクスポートエラー", "Errors/ExportFailed/Title");
        AppEnvironment.showErrorDialog(message, messageTitle);
        e1.printStackTrace();
        return null;
      }

      String message =
          String.format(saveMenuNode.localize("%sへのエクスポートが完了しました。",
              "Information/SuccessToExport"),
              extension.getDescription()
          );
      String messageTitle =
          saveMenuNode.localize("エクスポート完了", "Information/SuccessToExport/Title");
      // The completion text is shown through AppEnvironment.showErrorDialog. The value returned is
      // the exporter's, which need not equal the chosen path.
      AppEnvironment.showErrorDialog(message, messageTitle);
      return exportedPath;
    }
    return null;
  }

  /**
   * クリップボードに貯められているテキストデータを 取得する。
   * 
   * @return 取得テキスト
   */
  public static String getClipboardText() {
    String text = null;

    Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
    // When the clipboard has no string data or reading fails, a stack trace is printed and the
    // result stays null.
    Transferable received = clipBoard.getContents(null);

    try {
      text = (String) received.getTransferData(DataFlavor.stringFlavor);

    } catch (UnsupportedFlavorException e) {
      e.printStackTrace();

    } catch (IOException e) {
      e.printStackTrace();
    }
    return text;
  }

  /**
   * 指定の乗数で縮小・または拡大した画像をアルファ付きで取得する。
   * 
   * @param srcImage
   *          対象の画像
   * @param factor
   *          拡縮率(1.0で同一画像が返る)
   * @return 縮小後の画像
   */
  public static final BufferedImage scaleImage(BufferedImage srcImage,
      float factor) {
    int w = srcImage.getWidth();
    int h = srcImage.getHeight();
    // Target size truncates toward zero: a 200x100 image at factor 0.5 becomes 100x50, and at 0.3
    // becomes 60x30. A factor small enough to give zero width or height makes the BufferedImage
    // constructor throw. filter draws into newImage with bilinear smoothing and an alpha channel,
    // and returns it.
    BufferedImage newImage =
        new BufferedImage((int) (w * factor), (int) (h * factor),
            BufferedImage.TYPE_INT_ARGB);
    AffineTransform scaler = new AffineTransform();

    scaler.scale(factor, factor);

    AffineTransformOp scaleOp =
        new AffineTransformOp(scaler, AffineTransformOp.TYPE_BILINEAR);
    BufferedImage dst = scaleOp.filter(srcImage, newImage);
    return dst;
  }
  
  /**
   * エスケープが押された場合、コンポーネントを非表示にする。
   * 
   * @param compo
   *          対象のコンポーネント
   * @param e
   *          KeyEventオブジェクト
   */
  public static void handleEscape(Component compo, KeyEvent e) {
    int kc = e.getKeyCode();
    // Every key code is logged. Only Escape is consumed and hides the component; other keys pass
    // on untouched.
    AppEnvironment.logDebugAt("kc=" + kc, 1);
    if (kc == KeyEvent.VK_ESCAPE)
    {
      e.consume();
      AppEnvironment.logDebugAt("** KEYEVENT:VK_ESCAPE:  Component "
          + compo.getClass().getName() + " closed by ESC .", 1);
      compo.setVisible(false);
    }
  }

  /**
   * エスケープが押された時の処理を行う。
   * 
   * @param e
   *          KeyEventオブジェクト
   * @param act
   *          処理アクションオブジェクト
   */
  public static void onEscape(KeyEvent e, Runnable act) {
    int kc = e.getKeyCode();
    if (kc == KeyEvent.VK_ESCAPE) {
      // The event is consumed before act runs; the log line follows only when act returns
      // normally.
      e.consume();
      
      act.run();
      AppEnvironment.logDebugAt("** KEYEVENT:VK_ESCAPE:  Done the process triggered by an escape-hit.",
          1);
      
    }
  }

  /**
   * 編集終了時に変更の扱いを選択させるダイアログを表示する。
   * 
   * @param owner
   *          親コンポーネント
   * @return 選択されたオプションの番号
   */
  public static int confirmQuit(Component owner) {

    LangEntry dialogEntry = AppEnvironment.getUiSettings().getMessages().getEntry("/Main/Dialogs/ConfirmApplicationChangesDialog");
    String title = dialogEntry.localize(
        "Confirmation", "Title");
    String confirmMessage = dialogEntry.localize(
        "Are you sure you want to finish editing?\r\n" 
        + "Please choose the way of quit. ", "Message");
    // showOptionDialog returns an index into this array (0 apply, 1 discard, 2 cancel), or
    // JOptionPane.CLOSED_OPTION when the dialog is closed.
    String[] options = new String[] {
        dialogEntry.localize("Apply Changes", "BtnApplyChanges"), 
        dialogEntry.localize("Discard Changes", "BtnDiscardChanges"),
        dialogEntry.localize("Cancel", "BtnCancel")};
    
    Image imgIcon = IconRegistry.getImage();

    Icon icon = new ImageIcon(imgIcon);
    int selected = JOptionPane.showOptionDialog(
        owner,
        confirmMessage, 
        title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
        null, options, options[0]);
    
    return selected;
  }
}
