package jp.or.solnonia.common.ui.interfaces;

/**
 * The view-mode switches of the main window, used by the View menu actions through
 * TWMUIWindowIntf.getModel().
 */
public interface ViewModeControl
{
	public void toggleSimpleMode();
	public void toggleLayout();
	public void cyclePerspective();
	public void setNearSightedMode();
	public void setBirdViewMode();
	public void setPerspectiveMode();
	public void toggleSmartScroll();
}
