package jp.or.solnonia.common.ui.swing.history;

import javax.swing.JMenuItem;

/**
 * 最近開いたファイルのメニュー項目。項目はファイルパスを保持します。
 */
public final class FileHistoryMenuItem extends JMenuItem {
	private static final long serialVersionUID = 1L;

	private final String filePath;

	public FileHistoryMenuItem(String label, String path) {
		super(label);
		this.filePath = path;
		setToolTipText(path);
	}

	public final String getFilePath() {
		return filePath;
	}
}
