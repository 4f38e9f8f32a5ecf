package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Reload内部フレーム。
 * 
 *
 */
final class ReloadTreeAction extends AbstractAction
{

	/** 参照。 */
	private TreeViewActions o;
	
	/**
	 * Constructer.
	 * 
	 *  @param newRoot TreeViewActions
	 */
	ReloadTreeAction(final TreeViewActions newRoot)
	{
		super();
		
		o = newRoot;
	}
	
	/**
	 * Push 'Reload Internal frame' menu.
	 */
	@Override
	public final void actionPerformed(final ActionEvent ae) {

		// Reloading here only closes the internal frame. Nothing is reread in this method.
		o.view.closeInternalFrame();
	}
}
