/*
 * Key adapter that passes every key press, together with the frame's component, to
 * UiUtils.handleEscape; typed and released keys are ignored.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

final class TreeKeyAdapter extends KeyAdapter
{
	private MapFrame frame = null;
	
	TreeKeyAdapter(MapFrame o)
	{
		super();
		
		frame = o;
	}
	
	public final void keyPressed(KeyEvent e)
	{
		UiUtils.handleEscape(frame.component, e);
	}
}
