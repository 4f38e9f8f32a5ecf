package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

/**
 * プレビューウィンドウを閉じるタスク
 * 
 */
final class PreviewFrameDisposeKeyTask implements Runnable{

	private PreviewFrameDisposeKeyListener listener;
	
	PreviewFrameDisposeKeyTask(PreviewFrameDisposeKeyListener listener){
		this.listener = listener;
	}

	/**
	 * Disposes the frame held by the listener that created this task.
	 */
	@Override
	public final void run() {
		listener.frame.dispose();
	}
}
