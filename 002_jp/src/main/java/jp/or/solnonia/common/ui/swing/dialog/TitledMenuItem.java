/*
 * A menu item that keeps a key string beside its displayed text. The no-argument constructor
 * leaves the key empty rather than null.
 */
package jp.or.solnonia.common.ui.swing.dialog;

import javax.swing.JMenuItem;

/**
 * キーを保持するメニュー上のアイテム。
 */
public final class TitledMenuItem extends JMenuItem {
	/**
	 * シリアル ID。
	 */
	private static final long serialVersionUID = 153716364382512469L;
	private String label = "";
	private String key = "";
	public TitledMenuItem() {
	}
	public TitledMenuItem(String label, String key) {
		this.key = key;
		this.setText(label);
	}
	/**
	 * 保持しているキーを取得。
	 * @return キー
	 */
	public final String getKey() {
		return key;
	}
}
