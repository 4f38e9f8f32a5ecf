/*
 * Keeps Shell instances by path in insertion order; clear must be called first to create the map,
 * since until then put returns false and get returns null.
 */
package jp.or.solnonia.common.shell;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 複数のShellをキャッシュして管理します。
 */
public final class ShellCache {

	private Map shells = null;

	public final synchronized void clear() {

		if (shells != null) {
			shells.clear();
		} else {
			shells = new LinkedHashMap();
		}
	}

	public final boolean put(String path, Shell shell) {

		if (shells != null) {
			shells.put(path, shell);
			return true;
		} else {
			return false;
		}

	}

	public final Shell get(String path) {
		Shell shell = null;

		if (shells == null || shells.isEmpty()) {
			return shell;
		} else {
			return (Shell) shells.get(path);
		}

	}

	public final Collection values() {
		// Throws NullPointerException if clear was never called.
		return shells.values();
	}
}
