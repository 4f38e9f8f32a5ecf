/*
 * Window a view reaches through getWindowCallback; it takes a title and key–value entries, removes
 * items, closes, and exposes a ViewModeControl.
 */
package jp.or.solnonia.common.ui.interfaces;

public interface TWMUIWindowIntf
{
	public abstract void setWindowTitle(final String value);
	public abstract void putEntry(final String key,final String value);
	public abstract void close();
	public abstract void removeItem(final String value);
	public abstract ViewModeControl getModel();
	
	public boolean isActive();
}
