/*
 * Pairs a data node with a view element and adds a property map, attributes and a
 * TreeViewController context; TWMUIViewIntf.getView returns one by name.
 */
package jp.or.solnonia.common.ui.interfaces;

import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public interface TWMUIElemMapIntf
{
	public TWMNode getNode();
	public TWMUIViewTreeElemIntf getElem();
	
	public void setNode(TWMNode val);
	public void setElem(TWMUIViewTreeElemIntf val);
	public void setProps(Map val);
	public Map getProps();
	public void setContext(TreeViewController val);
	public TreeViewController getContext();
	public void setName(String text);
	public Map getAttributes();
	public void clearState();
	public Set getKeys();
	
	public void flush();
	public TWMUIViewTreeElemIntf findElem(String path);
	public TWMUIElemMapIntf copy();
	public boolean containsNode(TWMNode node);
	
	/**
	 * Each acquire returns a long and each release takes one; acquiring can throw
	 * InterruptedException, which a waiting caller has to handle.
	 */
	public long acquireWriteLock(long waitMillis) throws InterruptedException;
	public long acquireReadLock(long expectedTime) throws InterruptedException;
	public long acquireQuickReadLock() throws InterruptedException;
	public void releaseWriteLock(long val);
	public void releaseReadLock(long val);
}
