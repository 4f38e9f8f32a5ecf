/*
 * Static helpers for Swing screens: a warning dialog, centering windows on screen, a save-as flow
 * that runs a caller-supplied exporter, reading clipboard text, bilinear image scaling, Escape-key
 * handling, and a three-way confirm dialog for ending an edit. Message bundles and the shared icon
 * load in static initializers, so first use of the class needs the logger's resources and the icon
 * on the classpath. exportFile is the one multi-step path. It derives a default file name, shows
 * the chooser, asks before overwriting, runs the exporter, and reports the outcome through
 * Logger.showMessage.
 */
package jp.or.solnonia.common.ui.swing.actions;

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

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.util.PathUtil;
import jp.or.solnonia.common.ui.i18n.MessageBundle;

/**
 * GUI 操作に一般的に利用されるユーティリティクラスです。
 * 以下のような機能があります。
 * <UL>
 * <LI>メッセージダイアログの表示</LI>
 * <LI>画像出力</LI>
 * <LI>クリップボード上のコピー&ペースト</LI>
 * <LI>その他 GUI 操作の各種</LI>
 * </UL>
 */
public class GuiUtils {

    // メニューバーの文字列を読み込みます
    static {
        // The bundle is fetched and the result discarded, so only the loading itself happens here.
        Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar");
    }

    /** ファイル保存に関するメッセージの文字列 */
    private static MessageBundle messages
        = Logger.getInstance().getResources().getBundle("Messages/File/Save");

    /** アイコン画像 */
    private static Icon clipboardText = null;

    // クラスの初期化時に実行されます
    static {
        // アイコン画像の生成
        clipboardText = new ImageIcon(GuiUtils.class.getResource(
                "/jp/or/solnonia/common/resources/icons/pro16.png"));
    }

    /**
     * メニュー項目などに利用されているアイコンイメージを返します。
     */
    public static Icon getIcon() {
        // Every caller shares this one instance, created when the class loads.
        return clipboardText;
    }

    /**
     * 警告メッセージダイアログを表示します。
     */
    public static void showMessage(java.awt.Component parentComponent, String message, String title) {
        javax.swing.Icon icon = null;
        // A null icon makes JOptionPane draw the look and feel's standard warning icon.
        javax.swing.JOptionPane.showMessageDialog(parentComponent, message, title, javax.swing.JOptionPane.WARNING_MESSAGE, icon);
    }

    /**
     * 指定されたダイアログを、画面中央に移動させます。
     */
    public static void centerDialog(JDialog sender) {
        Dimension v = Toolkit.getDefaultToolkit().getScreenSize();
        // The dialog is centered on the default screen, not on a parent window. A 400x300 dialog
        // on a 1920x1080 screen goes to (760, 390), and a dialog larger than the screen gets
        // negative coordinates.
        sender.setLocation((v.width-sender.getWidth())/2,(v.height-sender.getHeight())/2);
    }

    /**
     * 指定されたコンポーネントを、画面中央に移動させます。
     */
    public static void centerComponent(Component target) {
        Dimension v = Toolkit.getDefaultToolkit().getScreenSize();
        // This uses the same arithmetic as centerDialog. The size must be set first, or a 0x0
        // component lands on the screen's center point.
        target.setLocation(
                (v.width-target.getWidth())/2,
                (v.height-target.getHeight())/2);
    }

    /**
     * ファイルのエクスポート共通処理を実行します。
     * エクスポートの実処理は fileExporter で実装します。
     * 又、ファイル系の入出力で頻繁に利用されるもの以外で、エクスポート特有の処理は、
     * 呼び出し元で指定するようにしてください。
     *
     * @param title         ダイアログのタイトル
     * @param parent        ダイアログの親ウインドウ
     * @param srcPath       エクスポート対象の登録されているパス
     * @param tgtPath       エクスポート対象を保存するパス
     * @param fileExt       出力の拡張子
     * @param fileFilter    拡張子を指定したファイルフィルタ
     * @param fileExporter  実際のエクスポート処理
     * @return エクスポート処理の戻り値。中止または失敗した場合は null
     */
    public static String exportFile(String title, JFrame parent,
            String srcPath, String tgtPath, String fileExt,
            FileNameExtensionFilter fileFilter, FileExporter fileExporter) {
        JFileChooser fc = new JFileChooser();
        if (title != null)
            fc.setDialogTitle(title);
        fc.setFileFilter(fileFilter);
        // Only the given filter is offered in the chooser.
        fc.setAcceptAllFileFilterUsed(false);

        // A default name is derived only when no target is given and the source is non-empty. If
        // PathUtil finds an extension, it is replaced with fileExt; otherwise "." plus fileExt is
        // appended to the normalized source.
        if (tgtPath == null && srcPath != null && !srcPath.equals("")) {
            String tentative = PathUtil.normalizePath(srcPath);
            // 拡張子を除いたパス
            String dirs = PathUtil.removeExtension(tentative);
            if (PathUtil.getExtension(tentative) == null)
                tgtPath = tentative + "." + fileExt;
            else
                tgtPath = dirs + "." + fileExt;
        }
        // With neither path available the chooser is never shown, and the method logs and returns
        // null.
        if (tgtPath == null) {
            Logger.log(" ** Error : "
                    + "No export path was given. abort.", 1);

            return null;
        }
        fc.setSelectedFile(new File(tgtPath));

        int result = fc.showSaveDialog(parent);
        if (result == JFileChooser.APPROVE_OPTION) {
            String path = fc.getSelectedFile().getPath();

            // ファイルが存在する場合のみ、上書き確認を行います。
            boolean exists = PathUtil.exists(path);
            // The overwrite prompt appears only for an existing file. YES logs and continues, and
            // NO or closing the dialog returns null before anything is written.
            if (exists) {
                // 一応確認しておく
                int yno = JOptionPane.showConfirmDialog(parent,
                        messages.getString(
                                "同名のファイルが存在します。上書きしますか？",
                                "Warnings/FileExists"),
                        messages.getString(
                                "上書きの確認",
                                "Warnings/FileExists/Title"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (yno == JOptionPane.YES_OPTION) {
                    Logger.log("上書き: " + path, 1);
                }
                else
                if (yno == JOptionPane.NO_OPTION || yno == JOptionPane.CLOSED_OPTION) {
                    Logger.log("上書き中止", 1);
                    return null;
                }
            }

            String savedPath;
            try {
                // Any exception from the exporter is caught, shown to the user with the filter's
                // description and the exception text, and turned into a null return.
                savedPath = fileExporter.export(path);
                Logger.log(" Export completed. saved path=" + path, 1);
            }
            catch (Exception ex) {
                Logger.showMessage(
                String.format(
                        messages.getString(
                                "%sへのエクスポートエラーが発生しました。(%s)",
                                "Errors/FailedToExport"),
                        fileFilter.getDescription(),
                        ex.getLocalizedMessage()
                ),
                messages.getString(
                        "エクスポートエラー",
                        "Errors/FailedToExport/Title")
                );
                ex.printStackTrace();
                return null;
            }

            // Success is reported only after export returns normally. The returned value is
            // whatever the exporter gave back.
            Logger.showMessage(String.format(
                    messages.getString(
                            "%sへのエクスポートが完了しました。",
                            "Information/SuccessToExport"),
                    fileFilter.getDescription()),
                    messages.getString(
                            "エクスポート完了",
                            "Information/SuccessToExport/Title")
                    );
            return savedPath;
        }

        // Reached when the chooser is cancelled or closed.
        return null;
    }
    
    /**
     * クリップボードから、現在コピーされているテキストを抜き出して返します。
     */
    public static String getClipboardText() {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable tf = cb.getContents(null);

        String data = null;
        try {
            // Non-text clipboard content throws UnsupportedFlavorException, which is printed and
            // leaves data null, so callers must handle a null result.
            data = (String) tf.getTransferData(DataFlavor.stringFlavor);
        } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
    
    /**
     * 指定された画像をスケーリングして、バッファされたビットマップ形式の
     * {@link BufferedImage} オブジェクトとして返します。
     *
     * @param bi ソースとなるBufferedImageオブジェクトの参照
     * @param scale 表示するスケール倍率
     * @return スケーリングされた画像の {@link BufferedImage} オブジェクト
     */
    public final static BufferedImage scaleImage(
            BufferedImage bi, float scale) {
        int width = bi.getWidth();
        int height = bi.getHeight();

        // The target size is truncated toward zero, so a 101x50 image at scale 0.5 gives 50x25. A
        // scale that makes either side 0 makes the BufferedImage constructor throw.
        BufferedImage result = new BufferedImage(
                (int) (width * scale), (int) (height * scale),
                BufferedImage.TYPE_INT_ARGB);
        AffineTransform transform = new AffineTransform();
        transform.scale(scale, scale);
        // filter writes the bilinear-interpolated pixels into result and returns that same image.
        AffineTransformOp op = new AffineTransformOp(transform,
                AffineTransformOp.TYPE_BILINEAR);

        BufferedImage scaled = op.filter(bi, result);
        return scaled;
    }

    /**
     * 指定されたダイアログやウインドウ上で Esc ボタンが押された際に、
     * 指定された component を非表示に切り替えます。
     *
     * @param label  非表示に切り替えるコンポーネント
     * @param e      観測対象となるキーイベント
     */
    public static void handleEscape(Component label, KeyEvent e) {
        // Every key code is logged, not only Escape.
        int kc = e.getKeyCode();
        Logger.log("kc=" + kc, 1);
        if (kc == KeyEvent.VK_ESCAPE) {
            // Consuming marks the event handled, so default processing after this listener skips
            // it.
            e.consume();
            Logger.log("** KEYEVENT:VK_ESCAPE:  Component "
                   + label.getClass().getName()
                   + " closed by ESC .", 1);
            label.setVisible(false);
        }
    }

    /**
     * 指定されたダイアログやウインドウ上で Esc ボタンが押された際に、
     * 指定された処理を実行します。
     *
     * <pre><code>
     *     addKeyListener(new KeyAdapter() {
     *         public void keyPressed(KeyEvent ev) {
     *             GuiUtils.runOnEscape(ev, new Runnable() {
     *                 public void run() {
     *                     close();
     *                 }
     *             });
     *         }
     *     });
     * </code></pre>
     *
     * @param ev      観測対象となるキーイベント
     * @param process Esc キーが押された際に実行する処理
     */
    public static void runOnEscape(KeyEvent ev,
            Runnable process) {
        int kc = ev.getKeyCode();
        if (kc == KeyEvent.VK_ESCAPE) {
            ev.consume();
            // The process runs synchronously on the calling thread before the log line is written.
            process.run();
            Logger.log("** KEYEVENT:VK_ESCAPE:  Done the process "
                   + "triggered by an escape-hit.", 1);
        }
    }
    
    /**
     * 編集終了時に変更の扱いを利用者に確認し、選択された項目の番号を返します。
     */
    public static int confirmApplicationChanges(Component sender) {
        MessageBundle dialogMessages
              = Logger.getInstance().getResources().getBundle(
                    "/Main/Dialogs/ConfirmApplicationChangesDialog");

        String title = dialogMessages.getString(
                "Confirmation", "Title");
        String message = dialogMessages.getString(
                "Are you sure you want to finish editing?\r\n"
                + "Please choose the way of quit. ", "Message");
        // The option order fixes the return value: 0 applies, 1 discards, 2 cancels, and closing
        // the dialog returns JOptionPane.CLOSED_OPTION (-1).
        String[] options = {
                dialogMessages.getString("Apply Changes", "BtnApplyChanges"),
                dialogMessages.getString("Discard Changes", "BtnDiscardChanges"),
                dialogMessages.getString("Cancel", "BtnCancel")
        };

        Image image = DrawingUtils.getLogoImage();
        ImageIcon icon = new ImageIcon(image);

        int yno = JOptionPane.showOptionDialog(sender,
                message, title,
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]);
        return yno;
    }
}
