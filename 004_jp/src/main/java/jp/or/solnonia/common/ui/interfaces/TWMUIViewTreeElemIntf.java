/*
 * A laid-out, paintable node of a view tree. Each element has bounds, anchor points, a parent and
 * indexed children, a part type, a selection state, and edit, drop, lock and visibility flags.
 * Painting goes through paintBody, paintWithContext, paintDetail and paintOverlay, each given a
 * StyleSet, while the edit and drop checks take a StyleManager instead. The element reaches its
 * data through getNodeData and setNodeData as a NodeLink.
 */
package jp.or.solnonia.common.ui.interfaces;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.swing.util.Side;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.treemodel.NodeLink;

public interface TWMUIViewTreeElemIntf
{
	public boolean isCollapsible();
	public boolean isSelectable();
	public boolean isHighlighted();
	public boolean isFolded();
	public boolean isEnabled();
	public boolean isHidden();
	public boolean isAnimating();
	
	public void paintBody(final Graphics gc,final StyleSet style);
	/**
	 * Besides the style, this paint call also gets the element map, which pairs node, element and
	 * context.
	 */
	public void paintWithContext(final Graphics gc,final StyleSet style,final TWMUIElemMapIntf elemMap);
	public void paintDetail(final Graphics gc,final StyleSet style,final Side side);
	public void paintOverlay(final Graphics gc,final StyleSet style);
	
	public Dimension getPreferredSize();
	public Dimension getMinimumSize();
	public Dimension getMaximumSize();
	
	public Rectangle getBounds();
	public void setBounds(final Rectangle value);
	/**
	 * Takes a third coordinate, z, beyond the x and y that getLocation returns.
	 */
	public void setPosition(int x,int y,int z);
	
	/**
	 * Tree links run both ways: getParentElem goes up, getChildAt and getChildCount go down, and
	 * getRoot goes to the top.
	 */
	public TWMUIViewTreeElemIntf getParentElem();
	public void setParentElem(final TWMUIViewTreeElemIntf value);
	/**
	 * Carries an arbitrary Object alongside the NodeLink.
	 */
	public void setUserObject(Object userObject);
	public Object getUserObject();
	
	public Point getLocation();
	public Point getCenter();
	public Point getTopLeft();
	public Point getBottomRight();
	public Point getTopPoint();
	public Point getBottomPoint();
	public Point getLeftPoint();
	public Point getRightPoint();
	public TWMUIViewTreeElemIntf findElemAt(final Point point,final Point paneSize,final TreeViewController parentController,final boolean trace,final int depth);
	public boolean containsElem(final TWMUIViewTreeElemIntf target);
	
	public boolean isChildOf(final TWMUIViewTreeElemIntf target);
	public TWMUIViewTreeElemIntf getChildAt(int index);
	
	public int getChildCount();
	public void setDepth(int val);
	public void setExpanded(boolean val);
	
	public boolean isLeaf();
	
	/**
	 * Current and previous selection are set separately, both with TWMUISelectionState values.
	 */
	public void setSelectionState(final TWMUISelectionState val);
	public void setPreviousSelection(final TWMUISelectionState val);
	
	public int getIndex();
	/**
	 * The part type is a single TWMUIPartType value, such as Body or OpenCloseIcon.
	 */
	public TWMUIPartType getPartType();
	public void setPartType(final TWMUIPartType val);
	public TWMUIViewTreeElemIntf getRoot();
	public TWMUIViewTreeElemIntf getAncestor(final boolean omitSelf);
	public void setIndex(final int val);
	
	public boolean isSelected();
	public void setHidden(final boolean val);
	
	public NodeLink getNodeData();
	public void setNodeData(final NodeLink val);
	
	public void setEditable(final boolean value);
	public boolean isEditable();
	public boolean canAcceptEdit(final StyleManager styles);
	public void addEditListener(final StyleManager styles);
	public void setSpacing(final int val);
	public int getSpacing();
	
	public int compareOrder(final TWMUIViewTreeElemIntf other);
	
	public boolean isInside(final TWMUIViewTreeElemIntf parent,final StyleManager styles);
	public void setRemovable(final boolean val);
	
	public boolean acceptsDrop(final StyleManager styles,final TWMUIViewTreeElemIntf dropped);
	
	public void setName(final String val);
	public String getName();
	
	public TreeOperations getFileChecker();
	public void setDropTarget(final boolean val);
	
	public boolean isDirty();
	
	public void refresh();
	public boolean isOpen();
	public void setOpen(boolean value);
	public void setLabel(final String val);
	public String getLabel();
	public void setVisibleFlag(boolean value);
	public boolean isReadOnly();
	public void setReadOnly(final boolean val);
	
	public boolean isChecked();
	public void setChecked(boolean value);
	public boolean isBusy();
	public boolean isLocked();
	public boolean isRoot();
	public void setLocked(final boolean value);
	public boolean isMarked();
	public boolean isGrouped();
	public String getTooltip();
	public void reset();
	public boolean isValid();
	public boolean isDisplayed();
	public boolean containsSelection();
	public void updateSiblings();
	public String getBasePath();
	public void setBasePath(final String val);
}
