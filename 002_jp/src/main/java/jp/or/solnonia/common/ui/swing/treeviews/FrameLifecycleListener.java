/*
 * Reacts to map frame events inside the controller's desktop. When a frame with changes is
 * closing, it asks Yes/No/Cancel: Yes saves through the panel and disposes the frame only on
 * success, No discards and disposes it, and Cancel keeps it open. A frame without changes is
 * discarded and disposed at once. Activation adds the frame to the panel, raises the frame count
 * and copies the layout's style into the frame's shell. After a close, the panel is reset and the
 * count lowered, unless the exit was cancelled. setPanel must run before events arrive, since each
 * handler uses panel.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.MapLayout;
import jp.or.solnonia.common.ui.lang.LangCategory;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.ui.style.TreeStyle;
import jp.or.solnonia.common.ui.swing.TreeViewController;

public final class FrameLifecycleListener extends InternalFrameAdapter
{
	// パネルへの参照.
	private TreeViewController panel   = null;
	private JFrame       frame   = null;
	private int          maxFrameCount  = 3;
	private int          frameCount  = 0;

	/**
	 * Resolved once, when the listener is constructed, so AppEnvironment's UI settings and
	 * language root must already be loaded.
	 */
	private LangCategory mapCategory = AppEnvironment.getUiSettings().getLangRoot().getEntry("/Main/System/Map");
	private LangCategory messageCategory = AppEnvironment.getUiSettings().getLangRoot().getEntry("/Messages/");


	/**
	 * @param 親コンポジットを設定する.
	 */
	public final void setPanel(TreeViewController p)
	{
		panel = p;
	}
	
	/**
	 * @param 親フレームを設定する.
	 */
	public final void setFrame(JFrame f)
	{
		frame = f;
	}
	
	/**
	 * フレーム閉鎖前処理
	 */
	public final synchronized void internalFrameClosing(InternalFrameEvent e)
	{
		// The cast assumes a MapFrame; any other internal frame throws ClassCastException here.
		MapFrame _frame = (MapFrame)e.getInternalFrame();
		AppEnvironment.logDebugAt("内部フレームクローズ処理開始:" + _frame.filePath + " EventInfo:" + e.toString(), 3);
		_frame.setClosing(false);

		// 変更があれば保存を確認する.
		if (_frame.hasChanges()) {
			String _title = null;
			String _msg        = null;
			
			_title = messageCategory.localize(
					"保存の確認", 
					"File/Save/Warnings/MapModified/Title"
					);
			
			_msg = messageCategory.localize(
					"更新を保存しますか？",
					"File/Save/Warnings/MapModified"
					);
			
			// 新規ファイルのダミーパスを設定.
			if (_frame.filePath == null) {
				_frame.filePath = mapCategory.localize(
						"新規ファイル.tvm",
						"File/UntitledDefaultFileName"
						);
			}
			
			// ダイアログの表示
			int _dialogResult = 0;
			// The dialog is parented to the closing frame. Dismissing it with no button returns
			// CLOSED_OPTION, which matches no branch, so the frame falls through to the end
			// without being disposed.
			_dialogResult = JOptionPane.showConfirmDialog(
					_frame,
					_msg,
					_title,
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE
					); 

			if (_dialogResult == JOptionPane.YES_OPTION) {
				// 保存してクローズ.
				AppEnvironment.logDebugAt("保存してクローズ:" + _frame.filePath, 3);
						
				boolean _result = false;
				
				try {
					// A false result and an exception end the same way: the closing flag is set to
					// true, panel.commit is called, and the method returns without disposing the
					// frame.
					_result = panel.accepts(_frame);
				} catch(Exception ex) {
					AppEnvironment.logDebugAt("保存失敗:" + _frame.filePath, 3);
					_frame.setClosing(true);
					panel.commit();
					
					_msg = messageCategory.localize(
							"ファイルの保存に失敗しました。(%s)", 
							"File/Save/Errors/SaveFailed"
							);
					_title = messageCategory.localize(
							"保存失敗", 
							"File/Save/Errors/SaveFailed/Title");
		
					// The failure text is a format string whose %s receives the exception's
					// localized message; the dialog has no parent component.
					JOptionPane.showMessageDialog(null, String.format(_msg, ex.getLocalizedMessage()), _title, JOptionPane.WARNING_MESSAGE);	
					return;
				}
				
				if (_result == false) {
					AppEnvironment.logDebugAt("保存失敗:" + _frame.filePath, 3);
					_frame.setClosing(true);
					panel.commit();
					return;
				}

				AppEnvironment.logDebugAt("保存成功:" + _frame.filePath, 3);
				// discard's result is not checked on this path; super.internalFrameClosing and
				// dispose run regardless.
				MapFrame.discard(panel.getItems(), _frame);
				
				super.internalFrameClosing(e);
	
				_frame.dispose();
				
			} else if (_dialogResult == JOptionPane.NO_OPTION) {
				// 破棄してクローズ.
				AppEnvironment.logDebugAt("破棄してクローズ:" + _frame.filePath, 3);
				boolean _result = MapFrame.discard(panel.getItems(), _frame);

				if (_result) {
					AppEnvironment.logDebugAt("破棄成功:" + _frame.filePath, 3);
				}

				// The frame is disposed even when discard reports false; only the success log
				// depends on the result.
				_frame.dispose();
			} else if (_dialogResult == JOptionPane.CANCEL_OPTION) {
				// クローズキャンセル.
				AppEnvironment.logDebugAt("クローズキャンセル:" + _frame.filePath, 3);
				_frame.setClosing(true);
				panel.commit();
				return;
			}
		} else {
			boolean _result = MapFrame.discard(panel.getItems(), _frame);

			if (_result) {
				AppEnvironment.logDebugAt("破棄成功:" + _frame.filePath, 3);
			}
			_frame.dispose();
		}
		// Reached after a successful save, a No answer, a close with no changes or a dismissed
		// dialog; Cancel and failed saves return earlier.
		_frame.setClosing(false);
	}
	
	public final void internalFrameClosed(InternalFrameEvent e)
	{
		super.internalFrameClosed(e);
		MapFrame _frame = (MapFrame)e.getInternalFrame();

		AppEnvironment.logDebugAt("フレームクローズ後処理:" + _frame.filePath, 3);
		// A cancelled exit skips both the panel reset and the count decrement.
		if (_frame.isExitCancelled()) {
			AppEnvironment.logDebugAt("アプリ終了＆クローズ処理キャンセル:" + _frame.filePath, 3);
			return;
		}
		AppEnvironment.logDebugAt("クローズ後処理:" + _frame.filePath, 3);
		
		panel.reset();
		// Lowered once per completed close, while activation raises it on every activation of a
		// map frame.
		--frameCount;
		AppEnvironment.logDebugAt("フレーム数:" + frameCount + "/" + maxFrameCount, 1);
	}
	
	public final void internalFrameActivated(InternalFrameEvent e)
	{
		super.internalFrameActivated(e);
		// 選択されたアイテムを取得してTreeControllerに追加する.
		JInternalFrame _nframe = e.getInternalFrame();
		
		// Null or non-map frames are ignored and not counted.
		if(_nframe == null || !(_nframe instanceof MapFrame)) {
			return;
		}

		// Manage Frame Count
		++frameCount;
		AppEnvironment.logDebugAt("フレーム数:" + frameCount + "/" + maxFrameCount, 1);
		
		// Initialize Frame 
		MapFrame _mframe = (MapFrame)_nframe;
		// The frame is handed to the panel on every activation, so the panel may receive the same
		// frame more than once.
		panel.add(_mframe);
		TreeView _tv = _mframe.getTreeView();
		MapLayout _layout = _tv.layout;
		TreeStyle _tvc = _layout.getStyle();
		Shell _shell = _mframe.getShell();
		
		// The style key is copied as-is. simple is the inverse of showHeader and layoutHorizontal
		// follows highContrast, both as "0"/"1" strings.
		_shell.setValue("pers", _tvc.getStyleKey());
		
		if (_tvc.showHeader) _shell.setValue("simple", "0");
		else _shell.setValue("simple", "1");

		if (_tvc.highContrast) _shell.setValue("layoutHorizontal", "1");
		else _shell.setValue("layoutHorizontal", "0");

		// Focus goes to the tree view last, after the shell values are set.
		_tv.requestFocusInWindow();				
	}
}
