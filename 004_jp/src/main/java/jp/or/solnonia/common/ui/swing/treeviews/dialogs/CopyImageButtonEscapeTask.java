/*
 * Runnable that disposes the preview frame held by its CopyImageButtonEscapeListener; the listener
 * creates one per key press for runOnEscape.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

/**
 * プレビューウィンドウを閉じるタスク
 * 
 */
final class CopyImageButtonEscapeTask implements Runnable{

	private CopyImageButtonEscapeListener listener;
	
	CopyImageButtonEscapeTask(CopyImageButtonEscapeListener listener){
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.frame.dispose();
	}
}
