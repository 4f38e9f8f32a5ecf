/*
 * Popup a view returns from getPopup; it is bound through setController and setTarget, then shown,
 * hidden or dismissed.
 */
package jp.or.solnonia.common.ui.interfaces;

public interface TWMUIPopupIntf
{
	public void dismiss();
	public void setTarget(final TWMUIViewTreeElemIntf target);
	
	public void setController(final TWMUIViewIntf val);
	
	public void setVisible(boolean val);
	public boolean isDisplayed();
}
