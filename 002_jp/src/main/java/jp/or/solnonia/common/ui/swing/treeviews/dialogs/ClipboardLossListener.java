/*
 * Acts as the clipboard owner for copied contents; when another owner replaces them, lostOwnership
 * only writes a debug log message and changes no dialog state.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

import jp.or.solnonia.common.core.AppEnvironment;

/**
 * クリップボード保有喪失ハンドラ。
 */
final class ClipboardLossListener implements ClipboardOwner {
	private ImageDialog dialog;

	ClipboardLossListener(ImageDialog dial) {
		dialog = dial;
	}

	public final void lostOwnership(Clipboard clipboard, Transferable contents) {
		AppEnvironment.logDebugAt("image lost ownership.",1);
	}
}//class ClipboardLossListener
