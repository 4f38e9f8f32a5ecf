/*
 * Turns off IME composition on the tree view while it has focus, but only on Windows, and restores
 * the earlier setting when focus is lost. focusGained stores the earlier setting in
 * AppEnvironment, and focusLost reads it back from there. The two events must come in that order
 * for the right value to be restored. On other platforms focusGained only logs and focusLost does
 * nothing.
 */
package jp.or.solnonia.common.ui.swing.treeviews.handlers;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.im.InputContext;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

/**
 * <pre>
 * Windowsでは、フォーカス取得時にIMEの変換を無効にし、
 * フォーカス喪失時に取得前の状態へ戻します。
 * </pre>
 */
final class FocusIMEListener extends FocusAdapter {

	/**
	 * 設置元ビューへの参照を持っておくフィールドです。
	 */
	private TWMTreeViewComponent component;

	FocusIMEListener(TWMTreeViewComponent view){
		component=view;
	}

	@Override
	public final void focusGained(FocusEvent ev){
		if(AppEnvironment.isWindows()){
		InputContext inputContext = component.getInputContext();
			if(inputContext!=null){
				boolean isComposEnabled=inputContext.isCompositionEnabled();
				// This must be stored before the next line disables composition, or focusLost
				// would later restore false instead of the user's setting.
				AppEnvironment.setImeCompositionEnabled(isComposEnabled);

				inputContext.setCompositionEnabled(false);
				AppEnvironment.logDebug("IMEComposition Disabled. (prev state= "+isComposEnabled+")",1);
			}
		}
		AppEnvironment.logDebug("TreeViewComponent focusGained",1);
	}

	@Override
	public final void focusLost(FocusEvent ev){
		if(AppEnvironment.isWindows()){
			InputContext inputContext = component.getInputContext();
			if (inputContext!=null){
			inputContext.setCompositionEnabled(AppEnvironment.isImeCompositionEnabled());
		}
			AppEnvironment.logDebug("IMEComposition Recovered.",1);
		}
	}
}
