/*
 * Static helpers shared by Swing dialogs. The color pickers wrap a lazily built panel in a
 * JOptionPane OK/Cancel dialog. The export flow proposes a file name, asks before overwriting and
 * hands the chosen path to a FileExporter. The rest cover screen centering, clipboard text, image
 * scaling, Escape-key handling, an apply/discard/cancel prompt and DPI-scaled sizing. The
 * localized save messages and the icon are loaded once in static initializers; the choosers are
 * kept in static fields and reused by every later call. The dialog methods that return objects
 * report cancel or close by returning null.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.Color;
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
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.util.CharTypes;

/**
 * 複数のダイアログで共通のコード(ユーティリティ的な)を集めたクラス.
 */
public class SwingDialogUtil {

	/**
	 * Localization shell for the save and export messages; exportFile formats its overwrite, error
	 * and completion texts from it.
	 */
	private static TWMUIMessageShell messages;

	static {
		// メニューバーのメッセージは取得するが保持しない.
		AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar");
		messages = AppEnvironment.getSettings().getAlphaStore().findShell("Messages/File/Save");
	}

	/**
	 * Loaded once from a classpath resource in the static block below, and shared by every caller
	 * of getIcon.
	 */
	private static Icon icon = null;

	static {
		icon = new ImageIcon(SwingDialogUtil.class
				.getResource("/jp/or/solnonia/common/resources/icons/pro16.png"));
	}

	/**
	 * Built on the first chooseColor call and then kept. chooserPanel is one of colorChooser's own
	 * panels, so it stays null until that first call.
	 */
	private static JColorChooser colorChooser = null;
	private static AbstractColorChooserPanel chooserPanel = null;
	/**
	 * Shared by getIndexedColor and chooseIndexedColor, so both use the same instance once either
	 * has created it.
	 */
	private static TWMPOIXSSFIndexedColorChooserPanel indexedPanel = null;

	/**
	 * インデックスを指定して、インデックスカラーの色取得.
	 * 
	 * @param index 色のインデックス.
	 * @return インデックスに対応する色
	 */
	public static Color getIndexedColor(int index) {
		// Lazy creation on first use; later calls reuse the panel that chooseIndexedColor also
		// shows.
		if (indexedPanel == null) {
			indexedPanel = new TWMPOIXSSFIndexedColorChooserPanel();
		}
		return indexedPanel.getColorAt(index);
	}

	/**
	 * 既定のダイアログを表示して、インデックスカラーを選択.
	 * 
	 * @param window ダイアログを表示させる親ウィンドウ
	 * @param title  ダイアログに付けるタイトル
	 * @return インデックスカラー選択時に呼び出された結果
	 */
	public synchronized static IndexedColorSelection chooseIndexedColor(Component window, String title) {
		if (indexedPanel == null) {
			indexedPanel = new TWMPOIXSSFIndexedColorChooserPanel();
		}
		// The panel itself is the dialog's message component, so the user picks within it and then
		// confirms with OK.
		int r = JOptionPane.showConfirmDialog(window, indexedPanel, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		// Cancel and closing the window both count as no choice.
		if (r == JOptionPane.CANCEL_OPTION || r == JOptionPane.CLOSED_OPTION) {
			AppEnvironment.logDebug("CANCELED", 1);
			return null;
		} else {
			// 選択結果報告
			Color selectedColor = indexedPanel.getSelectedColor();
			int selectedIndex = indexedPanel.getSelectedIndex();
			// A result is returned only when the panel has both a color and an index; pressing OK
			// without choosing anything still yields null.
			if (selectedColor != null && selectedIndex != -1) {
				IndexedColorSelection sel = new IndexedColorSelection();
				sel.colorIndex = selectedIndex;
				sel.color = selectedColor;
				return sel;
			} else {
				return null;
			}
		}
	}

	/**
	 * 既定のダイアログを表示させて、ユーザーに色を選択させる.
	 * @param window ダイアログを表示させる親ウィンドウ
	 * @param title  ダイアログに付けるタイトル
	 * @return ユーザーに選択された色.
	 */
	public synchronized static Color chooseColor(Component window, String title) {
		// The panel search runs only while colorChooser is null. If no panel qualifies,
		// chooserPanel stays null and every later call returns null without showing a dialog.
		if (colorChooser == null) {
			colorChooser = new JColorChooser();
			for (AbstractColorChooserPanel ccp : colorChooser.getChooserPanels()) {
				String nm = ccp.getDisplayName();
				// RGB/HSV/HSL/CMYK 以外のパネルを使う.
				if (!(nm.contains("RGB") || nm.contains("HSV") || nm.contains("HSL") || nm.contains("CMYK"))) {
					chooserPanel = ccp;
					AppEnvironment.logDebug("add", 1);
				}
			}
		}
		if (chooserPanel != null) {
			chooserPanel.getColorSelectionModel().setSelectedColor(null);

			// Same OK/Cancel pattern as chooseIndexedColor, but the result is read straight from
			// the panel's selection model.
			int r = JOptionPane.showConfirmDialog(window, chooserPanel, title, JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE);
			if (r == JOptionPane.CANCEL_OPTION || r == JOptionPane.CLOSED_OPTION) {
				AppEnvironment.logDebug("CANCELED", 1);
				return null;
			} else {
				// 選択結果報告
				Color selectedColor = chooserPanel.getColorSelectionModel().getSelectedColor();
				AppEnvironment.logDebug("Selected=" + CharTypes.toColorString(selectedColor), 1);
				return selectedColor;
			}
		}
		return null;
	}

	public static Icon getIcon() {
		return icon;
	}

	public static void showMessage(Component w, String msg, String title) {
		JOptionPane.showMessageDialog(w, msg, title, JOptionPane.WARNING_MESSAGE, null);
	}

	public static void centerDialog(JDialog w) {
		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the dialog on the whole screen using its current size, so it should be sized
		// first. For example, a 400x300 dialog on a 1920x1080 screen goes to (760, 390); a window
		// larger than the screen gets negative coordinates.
		w.setLocation((ss.width - w.getWidth()) / 2, (ss.height - w.getHeight()) / 2);
	}

	public static void centerComponent(Component w) {
		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		// Same arithmetic as centerDialog, for any component.
		w.setLocation((ss.width - w.getWidth()) / 2, (ss.height - w.getHeight()) / 2);
	}

	/**
	 * exportFile.
	 * 
	 * @param dialogTitle String
	 * @param window      JFrame
	 * @param sourcePath  保存先が無い場合に、既定のファイル名を作る元のパス
	 * @param targetPath 保存先のパス
	 * @param extension   既定のファイル名に付ける拡張子
	 * @param filter      FileNameExtensionFilter
	 * @param exporter    FileExporter
	 * @return String
	 */
	public static String exportFile(String dialogTitle, JFrame window, String sourcePath, String targetPath,
			String extension, FileNameExtensionFilter filter, FileExporter exporter) {
		final JFileChooser fileChooser = new JFileChooser();
		if (dialogTitle != null) {
			fileChooser.setDialogTitle(dialogTitle);
		}
		fileChooser.setFileFilter(filter);
		// Only the given filter is offered, with no "All files" choice.
		fileChooser.setAcceptAllFileFilterUsed(false);
		String exportPath = targetPath;
		// A default name is built only when no targetPath is given and sourcePath is non-empty; an
		// explicit targetPath is used as it stands.
		if (targetPath == null && sourcePath != null && !sourcePath.equals("")) {	
			// ディフォルトのファイル名を設定する.
			String fp = FileHelper.toForwardSlashes(sourcePath);
			String nm = FileHelper.removeExtension(fp);
			String ext = FileHelper.getExtension(fp);
			
			// When FileHelper finds no extension, the new extension is appended to the whole path;
			// otherwise it is appended to the path with its extension removed.
			if(ext==null) {
				exportPath = fp + "."+extension;				
			}else {// 拡張子がある場合は置き換える.
				exportPath = nm + "."+extension;
			}
		}

		// With neither a target path nor a usable source path, nothing is shown and null is
		// returned.
		if (exportPath != null) {
			fileChooser.setSelectedFile(new File(exportPath));
		} else {
			AppEnvironment.logDebug(" ** Error : No export path was given. abort.", 1);
			return null;
		}

		// Any result other than Save, including cancel or an error, falls through to the final
		// return of null.
		int dialogResult = fileChooser.showSaveDialog(window);
		if (dialogResult == JFileChooser.APPROVE_OPTION) { // Save pressed.
			// 既に同名ファイルがある場合、上書きモードで良いかどうか聞く
			String chosenPath = fileChooser.getSelectedFile().getPath();
			// The prompt appears only for an existing file. Only YES goes on to save; NO or
			// closing the prompt returns null.
			if (FileHelper.fileExists(chosenPath)) {
				int ans = JOptionPane.showConfirmDialog(window,
						messages.localize("同名のファイルが存在します。上書きしますか？", "Warnings/FileExists"),
						messages.localize("上書きの確認", "Warnings/FileExists/Title"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (ans == JOptionPane.YES_OPTION) { // 上書きOK
					AppEnvironment.logDebug("上書き: " + chosenPath, 1);
				} else if (ans == JOptionPane.NO_OPTION || ans == JOptionPane.CLOSED_OPTION) { // 上書きNo
					AppEnvironment.logDebug("上書き中止", 1);
					return null;
				}
			}
			String exportedPath;
			try {
				// The exporter's return value, not chosenPath, becomes this method's result, so an
				// exporter may report a different file.
				exportedPath = exporter.saveTo(chosenPath);
				AppEnvironment.logDebug(" Export completed. saved path=" + chosenPath, 1);
			} catch (Exception e1) {
				String message = messages.localize("%sへのエクスポートエラーが発生しました。(%s)", "Errors/FailedToExport");
				String caption = messages.localize("エクスポートエラー", "Errors/ExportFailed/Title");
				AppEnvironment.showError(String.format(message, filter.getDescription(), e1.getLocalizedMessage()),
						caption);
				e1.printStackTrace();
				return null;
			}

			// 正常終了した
			String message = messages.localize("%sへのエクスポートが完了しました。", "Information/SuccessToExport");
			String caption = messages.localize("エクスポート完了", "Information/SuccessToExport/Title");
			AppEnvironment.showError(String.format(message, filter.getDescription()), caption);
			return exportedPath;
		}
		return null;
	}

	/**
	 * Java側からのクリップボードの文字列を取得する.
	 * 
	 * @return クリップボードの文字列.
	 */
	public static String getClipboardText() {
		Toolkit tk = Toolkit.getDefaultToolkit();
		Clipboard cb = tk.getSystemClipboard();
		// The default data flavor handling applies: if the contents are not a string, or reading
		// them fails, the stack trace is printed and null is returned.
		Transferable clipData = cb.getContents(null);
		String ret = null;
		try {
			ret = (String) (clipData.getTransferData(DataFlavor.stringFlavor));
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 引数で指定した画像を、指定倍率で拡大する.
	 * @param img 拡大したい画像
	 * @param scale 拡大率(1.0が等倍)
	 * @return 拡大した画像
	 */
	public static final BufferedImage scaleImage(BufferedImage img, float scale) {
		int w = img.getWidth();
		int h = img.getHeight();
		// Target size is truncated to whole pixels: 100x50 at scale 1.5 gives 150x75, and 10 px at
		// 0.33 gives 3. A size that truncates to 0 makes the BufferedImage constructor throw
		// IllegalArgumentException.
		BufferedImage bi = new BufferedImage((int) (w * scale), (int) (h * scale), BufferedImage.TYPE_INT_ARGB);
		AffineTransform at = new AffineTransform();
		at.scale(scale, scale);
		// Bilinear interpolation smooths the enlarged pixels; the ARGB target keeps transparency
		// from the source.
		AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
		return scaleOp.filter(img, bi);
	}

	/**
	 * KEYEVENT===VK_ESCAPEイベントが発生した場合に、引数で指定したComponent(ダイアログやウィジェット)を閉じるハンドラ
	 * @param window 閉じる Component
	 * @param e ほとんど呼び出し元から見れば e渡ししてるだけの [ e is Event Object]
	 *        だけど、最初のハンドルでconsumeするのね.
	 */
	public static void handleEscape(Component window, KeyEvent e) {
		int kc = e.getKeyCode();
		// Every key code is logged, not just Escape.
		AppEnvironment.logDebug("kc=" + kc, 1);
		if (kc == KeyEvent.VK_ESCAPE) {
			e.consume(); // もうこれ以上は誰もハンドルしない.コンシューム.
			AppEnvironment.logDebug("** KEYEVENT:VK_ESCAPE:  Component " + window.getClass().getName()
					+ " closed by ESC .", 1);
			// The component is only hidden, not disposed, so it can be shown again with its state
			// intact.
			window.setVisible(false);
		}
	}

	/**
	 * KEYEVENT===VK_ESCAPEイベントが発生した場合に、引数で指定したRunnableを動作させるハンドラ
	 * @param e ほとんど呼び出し元から見れば e渡ししてるだけの [ e is Event Object]
	 * @param r 実行させたいRunnable処理
	 */
	public static void runOnEscape(KeyEvent e, Runnable r) {
		int kc = e.getKeyCode();
		if (kc == KeyEvent.VK_ESCAPE) {
			// The event is consumed before the runnable runs, so later listeners skip it even if
			// the runnable throws.
			e.consume(); // もうこれ以上は誰もハンドルしない.コンシューム.
			r.run();
			AppEnvironment.logDebug("** KEYEVENT:VK_ESCAPE:  Done the process triggered by an escape-hit.", 1);
		}
	}

	/**
	 * Show dialog.
	 * @param parent Component
	 * @return int
	 */
	public static int showApplyChangesDialog(Component parent) {

		// Every label comes from this dialog's own localization shell, and the English strings are
		// the fallback text.
		TWMUIMessageShell msg = AppEnvironment.getSettings().getAlphaStore()
				.findShell("/Main/Dialogs/ConfirmApplicationChangesDialog");
		String title = msg.localize("Confirmation", "Title");
		String message = msg.localize("Are you sure you want to finish editing?\r\n" + "Please choose the way of quit. ", "Message");

		String[] buttonLabels = { msg.localize("Apply Changes", "BtnApplyChanges"),
				msg.localize("Discard Changes", "BtnDiscardChanges"), msg.localize("Cancel", "BtnCancel") };
		Image img = AppIconProvider.getAppIcon();
		new ImageIcon(img);
		// Returns the index of the chosen button (0 Apply, 1 Discard, 2 Cancel), or
		// JOptionPane.CLOSED_OPTION (-1) when the dialog is closed; Apply is the default button.
		return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, buttonLabels, buttonLabels[0]);
	}
	
	/**
	 * @param f The Component
	 * @param x base width
	 * @param y base height
	 */	
	public static void setScaledSize(Component f,int x,int y) {
		float scale = AppEnvironment.getDpiScale();
		// 最小値
		if (scale < 0.7f) {
			scale = 1.f;
		}
		Dimension dim = new Dimension((int) (scale * (float)x), (int) (scale * (float)y));
		// Setting both the preferred and the current size keeps layout managers and the immediate
		// size in agreement.
		f.setPreferredSize(dim);
		f.setSize(dim);
		
	}

}
