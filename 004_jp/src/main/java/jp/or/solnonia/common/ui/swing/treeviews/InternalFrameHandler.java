/*
 * Runs the close, post-close and activation steps for tree-view internal frames, all through the
 * TreeActionHandler given to setSaver, which must be set before any event arrives. Closing a frame
 * with changes prompts to save, discard or cancel. Each frame's layout-done flag carries state
 * between the handlers: internalFrameClosing leaves it true when a save fails or the user cancels,
 * and internalFrameClosed then skips the reload and the count decrement. frameCount rises on every
 * activation and falls on every close that is not skipped.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.swing.TreeActionHandler;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

/**
 * マップ編集ウインドウを閉じるときの処理を実装するクラス
 */
public final class InternalFrameHandler extends InternalFrameAdapter {
	
    private TreeActionHandler saver = null;
    /**
     * Read only by the debug log lines, where it is shown next to frameCount.
     */
    private int maxFrames = 3;
    /**
     * Activations minus completed closes, so activating the same frame again raises it each time;
     * it does not track the number of open frames.
     */
    private int frameCount = 0;
	/**
	 * Both shells are looked up once, when the handler is constructed, so the settings store must
	 * be ready by then.
	 */
	private TWMUIMessageShell mapMessages = AppEnvironment
			.getSettings().getAlphaStore().findShell("/Main/System/Map");
    private TWMUIMessageShell messages = AppEnvironment
			.getSettings().getAlphaStore().findShell("/Messages/");
    
    /**
     * セーバーをセットする
     */
    public void setSaver(final TreeActionHandler saver) {
    	
    	this.saver = saver;
    }
    
    /**
     * フレームクローズ時の処理
     */
    @Override
    public synchronized void internalFrameClosing(final InternalFrameEvent e) {
  	  
    	// The cast requires every frame this handler listens to to be a TreeViewFrame; unlike
    	// internalFrameActivated, there is no instanceof check here.
    	TreeViewFrame source = (TreeViewFrame)e.getInternalFrame();
    	AppEnvironment.logDebug("\u5185\u90e8\u30d5\u30ec\u30fc\u30e0\u30af\u30ed\u30fc\u30ba\u51e6\u7406\u958b\u59cb:" + source.filePath
				+ " EventInfo:" + e.toString(), 3);
    	// Cleared first so the closed event fired by dispose on the success paths is not skipped.
    	source.setLayoutDone(false); // レイアウト更新フラグを外す
    	
    	if (source.hasChanges()) {
    		 
    		// message becomes the dialog title and messageLn2 its body.
    		String message = messages.localize("\u4fdd\u5b58\u306e\u78ba\u8a8d", "File/Save/Warnings/MapModified/Title");
    		String messageLn2 = messages.localize("\u66f4\u65b0\u3092\u4fdd\u5b58\u3057\u307e\u3059\u304b\uff1f",
    				"File/Save/Warnings/MapModified");
    		// An untitled frame gets a default name before the prompt, so the save and the log
    		// lines have a path.
    		if (source.filePath == null) {
    			/* ファイル名が存在しない場合、名前を仮にセットする. */
    			source.filePath = mapMessages.localize("\u65b0\u898f\u30d5\u30a1\u30a4\u30eb.tvm", 
    					"File/UntitledDefaultFileName");
    		}
    		
    		/* 変更が存在する場合は保存確認ダイアログを立ち上げる. */
    		int ret = JOptionPane.showConfirmDialog
    		(source,messageLn2, message , 
    		JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    		
    		// showConfirmDialog can also return CLOSED_OPTION when the dialog is dismissed; that
    		// value matches none of the three branches, so nothing is saved or disposed and only
    		// the final flag reset runs.
    		if (ret == JOptionPane.YES_OPTION) {
    			
    			/* 保存して終了. */
    			AppEnvironment.logDebug("\u4fdd\u5b58\u3057\u3066\u30af\u30ed\u30fc\u30ba:" + source.filePath,3);
    			
				boolean saved = false;
				try {
					// accept can return false or throw. Either outcome sets the flag to true,
					// clears the saver and returns without disposing the frame, but only an
					// exception shows an error dialog.
					saved = saver.accept(source);
				} catch (Exception ex) {
					/* セーブに失敗した場合や例外が発生した場合、処理を破棄する. */
					AppEnvironment.logDebug("\u4fdd\u5b58\u5931\u6557:"
							+ source.filePath, 3);
					source.setLayoutDone(true);
					saver.clear();
					String messageFmt = messages.localize("\u30d5\u30a1\u30a4\u30eb\u306e\u4fdd\u5b58\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002(%s)",
								"File/Save/Errors/SaveFailed");
					String messageTitle = messages.localize
							("\u4fdd\u5b58\u5931\u6557",
					    			"File/Save/Errors/SaveFailed/Title");
					// The exception's localized message fills the %s in the localized format.
					JOptionPane.showMessageDialog
					(null,String.format(messageFmt, ex.getLocalizedMessage())
					,messageTitle,JOptionPane.WARNING_MESSAGE);
					return;
				}

				if (!saved) {
					/* セーブに失敗した場合や例外が発生した場合、処理を破棄する. */
					AppEnvironment.logDebug("\u4fdd\u5b58\u5931\u6557:" + source.filePath,
							3);
					source.setLayoutDone(true);
					saver.clear();
					return;
				}
					
				AppEnvironment.logDebug("\u4fdd\u5b58\u6210\u529f:" + source.filePath,3);
    			// The frame leaves the saver's item list before dispose. dispose fires the closed
    			// event while the flag is still false, so internalFrameClosed goes on to reload
    			// and decrement.
    			TreeViewFrame.removeFrame(saver.getItems(),source);
    			super.internalFrameClosing(e);    			
    			source.dispose();
    			
    		} else if (ret == JOptionPane.NO_OPTION) {
    			
    			/* そのまま閉じる. */
    			AppEnvironment.logDebug("\u7834\u68c4\u3057\u3066\u30af\u30ed\u30fc\u30ba:" + source.filePath, 3);
    			if (TreeViewFrame.removeFrame(saver.getItems(), source)) {
        			AppEnvironment.logDebug("\u7834\u68c4\u6210\u529f:" + source.filePath, 3);    				
    			}
    			source.dispose();
    			
    		} else if (ret == JOptionPane.CANCEL_OPTION){
    			
    			/* クローズをキャンセル. */
    			AppEnvironment.logDebug("\u30af\u30ed\u30fc\u30ba\u30ad\u30e3\u30f3\u30bb\u30eb:" + source.filePath,3);
    			// Cancel sets the flag back to true and clears the saver, leaving the frame open.
    			source.setLayoutDone(true);
    			saver.clear();
    			return;
    		}
    		
    	} else {

    		// With no changes, the frame is removed and disposed without a prompt.
    		if (TreeViewFrame.removeFrame(saver.getItems(), source)) {
    			AppEnvironment.logDebug("\u7834\u68c4\u6210\u529f:" + source.filePath, 3);    				
			}
			source.dispose();
    	}
    	// Reached after a save, a discard, no changes, or a dialog result that matched no branch.
    	// The failure and cancel returns skip this line and keep the flag true.
    	source.setLayoutDone(false);  // レイアウト更新フラグを外す
    }
    
    /**
     * フレームが閉じられた後の処理
     */
    @Override
    public void internalFrameClosed(final InternalFrameEvent e) {
    	
    	super.internalFrameClosed(e);
    	
    	TreeViewFrame source = (TreeViewFrame)e.getInternalFrame();
    	AppEnvironment
    			.logDebug("\u30d5\u30ec\u30fc\u30e0\u30af\u30ed\u30fc\u30ba\u5f8c\u51e6\u7406:" + source.filePath, 3);
        
        // A true flag marks a frame whose close was aborted, so no reload and no count change
        // happen for it.
        if (source.isLayoutDone()) {
        	AppEnvironment.logDebug("\u30a2\u30d7\u30ea\u7d42\u4e86\uff06\u30af\u30ed\u30fc\u30ba\u51e6\u7406\u30ad\u30e3\u30f3\u30bb\u30eb:"
					+ source.filePath, 3);
        	return;
        }
        
        AppEnvironment
				.logDebug("\u30af\u30ed\u30fc\u30ba\u5f8c\u51e6\u7406:" + source.filePath, 3);
        saver.reload();
        frameCount--;
        AppEnvironment.logDebug("\u30d5\u30ec\u30fc\u30e0\u6570:" + frameCount + "/" + maxFrames, 1);
    }
    
    /**
     * フレームアクティブ時の処理
     */
    @Override
    public void internalFrameActivated(final InternalFrameEvent e) {
    		
    	super.internalFrameActivated(e);
    	
		JInternalFrame source = e.getInternalFrame();
		if (source == null) {
			return;
		}

		// Only TreeViewFrame activations are counted and recorded; other internal frames pass
		// through untouched.
		if (source instanceof TreeViewFrame) {

			/* アクティブ化の回数を記録する. */
			frameCount++;
			AppEnvironment.logDebug("\u30d5\u30ec\u30fc\u30e0\u6570:" + frameCount + "/" + maxFrames,
					1);
			TreeViewFrame childFrame = (TreeViewFrame) source;
			// Makes this frame the saver's current selection.
			saver.select(childFrame); // 選択されたフレームをセットする．

			/* 子フレームのレイアウト設定をコールバックに記録する. */
			TWMTreeViewComponent viewContainer = childFrame.getTreeView();
			TreeViewController layoutInfo = viewContainer.mapController;
			StyleManager layout = layoutInfo.getLayout();
			TWMUIWindowIntf callback = childFrame.getCallback();
			// Copies the view's style into the callback as strings: pers gets the style key;
			// simple is "0" when antialiasing is on and "1" when it is off; layoutHorizontal is
			// "1" for compact layouts; centeringSelectedObjInFrame copies showGrid as "true" or
			// "false".
			callback.putEntry("pers",
					layout.getStyleKey());
			callback.putEntry("simple",
					layout.antialias ? "0" : "1");
			callback.putEntry("layoutHorizontal",
					layout.compact ? "1" : "0");
			callback.putEntry("centeringSelectedObjInFrame",
					layout.showGrid ? "true" : "false");
			// Focus is requested last so that key input goes to the activated frame's tree view.
			viewContainer.requestFocusInWindow();
		}
    }
}
