/*
 * Copies the tree viewer's drawDebug value into the drawing-debug checkbox when the debug page
 * gains focus. Any nonzero value ticks the box, and treeViewer must already be set through
 * setTreeViewer.
 */
package com.solnonia.s4s;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * 描画デバッグモードのチェックボックスは、
 * このタブがフォーカスを得た時に値を更新する。
 * 
 *
 */
final class DebugTabFocusListener extends FocusAdapter {
	private PreferencesDialog e;
	DebugTabFocusListener(PreferencesDialog value){
		e = value;
	}
	@Override
	public final void focusGained(FocusEvent arg0) {
		if (e.treeViewer.drawDebug == 0) {
			// デバッグモード停止の状態から始める。
			e.drawDebugCheckBox.setSelected(false);
		} else {
			// デバッグモード動作の状態から始める。
			e.drawDebugCheckBox.setSelected(true);
		}
	}
}
