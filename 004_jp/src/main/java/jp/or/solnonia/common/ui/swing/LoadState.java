/*
 * Load states kept per path in ImageCache.loadStates; any value blocks reloading.
 */
package jp.or.solnonia.common.ui.swing;

/**
 * イメージキャッシュのロード状態。
 *
 */
enum LoadState {

	Failed,
	Loading,
	Completed;

	private LoadState() { }
}
