/*
 * Inline text field a view returns from getEditField; it takes the view through setController and
 * an element through setTarget, then gets text, caret and focus calls.
 */
package jp.or.solnonia.common.ui.interfaces;

public interface TWMUITextEditIntf
{
	public void selectAll();
	
	public void setTarget(final TWMUIViewTreeElemIntf target);
	
	public void setController(final TWMUIViewIntf controller);
	
	public void clearSelection();
	public void setText(final String text);
	public void setCaretPosition(final int val);
	public void setVisible(final boolean val);
	public boolean requestFocusInWindow();
	public void updateLocation();
}
