package com.solnonia.s4s;

import jp.or.solnonia.common.ui.swing.MenuStateAction;

/**
 *	Delegates to the view mode action. 
 */
final class ResetFlagsAction extends MenuStateAction {
	//
	/// The application model.
	private S4SApp app = null;
	
	// 
	/**
	 * @param inApp
	 * @param min
	 * @param max
	 */
	ResetFlagsAction(S4SApp inApp, int min, int max) {
		super(min, max);
		this.app = inApp;
	}
	
	@Override
	public final void perform() {
		super.perform();

		// Re-runs the view mode action after this action's own state update.
		app.viewModeAction.perform();
		
	}

}
