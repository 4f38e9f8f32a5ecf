/*
 * The view contract the other UI interfaces hang from. It hands out its popup, inline edit field,
 * element maps by name, undo manager, file monitor and link scanner, and its window through
 * getWindowCallback. Popups and edit fields take this type back through setController. Its methods
 * cover focus, hover, selection, scrolling, centering and repainting of TWMUIViewTreeElemIntf
 * elements.
 */
package jp.or.solnonia.common.ui.interfaces;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.system.file.FileMonitor;
import jp.or.solnonia.common.system.link.FileLinkScanner;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.edit.UndoManager2;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public interface TWMUIViewIntf
{
	public Rectangle getVisibleBounds();
	public TWMUIViewTreeElemIntf getPopupElement();
	public void setPopupElement(final TWMUIViewTreeElemIntf val);
	public String getElementLabel();
	public void setElementLabel(final String val);
	public String getBindedFilePath();
	public void setActionEnabled(final String text,final boolean modal);
	public void setModified(final boolean val);
	public boolean isInteractive();
	
	public void repaint();
	public void repaintMap();
	public void stopMiniAnimation();
	
	public UndoManager2 getUndoManager();
	public TWMUIPopupIntf getPopup();
	public TWMUITextEditIntf getEditField();
	
	public int confirm(final String text,final String filter);
	
	/**
	 * The name selects an element map, which pairs a node with an element, rather than a single
	 * element.
	 */
	public TWMUIElemMapIntf getView(final String name);
	
	public TWMUIViewTreeElemIntf getFocusedElement();
	public TWMUIViewTreeElemIntf getHoverElem();
	public FileMonitor getFileMonitor();
	public FileLinkScanner getLinkScanner();
	
	/**
	 * Takes a String key and returns a boolean, unlike focusElem, which takes an element and
	 * returns nothing.
	 */
	public boolean focusNodeById(final String key);
	public void clearHover();
	public boolean scrollIntoView(final TWMUIViewTreeElemIntf elem);
	public void moveElem(final TWMUIViewTreeElemIntf elem,final int depth);
	
	public void resetView();
	
	public void focusElem(final TWMUIViewTreeElemIntf elem);
	
	public void clearHighlight();
	
	public TWMUIViewTreeElemIntf getTopElem();
	public TWMUIViewTreeElemIntf getSelectedElement();
	/**
	 * This is the same controller type that an element map stores through setContext.
	 */
	public TreeViewController getMapController();
	
	public boolean isVerbose();
	public TWMUIWindowIntf getWindowCallback();
	
	public void closeEditField(final boolean value);
	
	public boolean isEditFieldVisible();
	public void refreshMenus();
	
	public void focusOnElement(final TWMUIViewTreeElemIntf elem);
	
	public TWMUIViewTreeElemIntf getNextElem();
	public Point toLocal(final Point val);
	public TWMUIViewTreeElemIntf getRefLinkElement();
	public void selectElem(final TWMUIViewTreeElemIntf elem);
	
	/**
	 * Takes a TWMNode, the same node type that element maps pair with elements.
	 */
	public void bindNode(final TWMNode node);
	
	public void recordHistory(final TWMUIViewTreeElemIntf elem);
	
	public boolean isNavigationEnabled();
	public void paintMap(final Graphics g);
	public void notifySelection(final TWMUIViewTreeElemIntf elem);
	public void centerOnElement(final TWMUIViewTreeElemIntf elem,final boolean toScrollOrigin);
	public void notifyViewSettingsChanged();
}
