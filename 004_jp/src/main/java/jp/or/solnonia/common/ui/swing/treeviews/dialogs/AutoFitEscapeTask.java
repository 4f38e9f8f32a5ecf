/*
 * Runnable that disposes the preview frame held by its AutoFitEscapeListener; the listener builds
 * it and hands it to runOnEscape.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

/**
 * プレビューウィンドウを閉じるタスク
 * 
 */
final class AutoFitEscapeTask implements Runnable{

	private AutoFitEscapeListener listener;
	
	AutoFitEscapeTask(AutoFitEscapeListener listener){
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.frame.dispose();
	}
}
