/*
 * Runnable that disposes the preview frame held by its OpenFileButtonEscapeListener; the listener
 * creates one per key press for runOnEscape.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

/**
 * プレビューウィンドウを閉じるタスク
 * 
 */
final class OpenFileButtonEscapeTask implements Runnable{

	private OpenFileButtonEscapeListener listener;
	
	OpenFileButtonEscapeTask(OpenFileButtonEscapeListener listener){
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.frame.dispose();
	}
}
