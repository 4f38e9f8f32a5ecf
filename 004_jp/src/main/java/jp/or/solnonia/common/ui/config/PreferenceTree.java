package jp.or.solnonia.common.ui.config;

import jp.or.solnonia.common.system.shell.basic.ShellStore;

/**
 * ユーザ設定の階層データを扱うシェルです。
 */
public final class PreferenceTree extends jp.or.solnonia.common.system.shell.basic.Shell {

	/** The store whose file this shell's tree is written to. */
	private ShellStore store = null;

	final void setStore(ShellStore store) {
		this.store = store;
	}

	/**
	 * Writes the store's file when this shell (or another of the store) was modified.
	 * @param modified true marks this shell as modified first
	 * @return true when the store could be written
	 */
	public final boolean save(boolean modified) {
		if (modified) {
			setModified(true);
		}
		if (store == null) {
			return false;
		}
		try {
			store.saveIfModified();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
