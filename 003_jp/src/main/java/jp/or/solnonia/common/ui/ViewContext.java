/*
 * Holds one view's state: the model root, its view element, display flags, an id-to-node map, a
 * layout cache, a selection set, and a StampedLock exposed through timed acquire and release
 * methods. The id map set through setProps drives findElem and containsNode, which resolve ids to
 * model nodes and their view elements. The cache and selection set start null and are created on
 * the first flush or clearState, so their getters can return null before that. copy builds a new
 * context from the view's subtree and carries over the name and three display flags.
 */
package jp.or.solnonia.common.ui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.StampedLock;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class ViewContext implements TWMUIElemMapIntf {
	private TWMNode rootNode = null;
	private TWMUIViewTreeElemIntf view = null;
	private boolean showRoot = true;
	private boolean showIcons = true;
	private boolean showLinks = true;
	private boolean showComments = true;
	private boolean modified = false;
	private boolean readOnly = false;
	private StyleManager styleSettings = null;
	private TreeViewController context = null;
	/**
	 * Id-to-model-node map, set by setProps and read by getProps, findElem and containsNode.
	 */
	private Map idNodeMap = null;
	private Map layoutCache = null;
	private Set selectedNodes = null;
	private String name = null;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final StampedLock lock = new StampedLock();

	/**
	 * The write lock waits up to 100 ms, read locks 6 s or 200 ms. A timeout returns stamp 0, and
	 * the passed stamp is ignored. These methods are synchronized, so a waiting caller holds this
	 * object's monitor, and other acquire and release calls queue behind it; acquireReadLock is not, so
	 * its 6 s wait lets the writer release the lock meanwhile.
	 */
	@Override
	public final synchronized long acquireWriteLock(long stamp) throws InterruptedException {
		return lock.tryWriteLock(100L, TimeUnit.MILLISECONDS);
	}

	@Override
	public final long acquireReadLock(long stamp) throws InterruptedException {
		return lock.tryReadLock(6000L, TimeUnit.MILLISECONDS);
	}

	@Override
	public final synchronized long acquireQuickReadLock() throws InterruptedException {
		return lock.tryReadLock(200L, TimeUnit.MILLISECONDS);
	}

	@Override
	public final synchronized void releaseWriteLock(long stamp) {
		// A zero stamp means the acquire timed out and holds nothing, so unlocking is skipped;
		// StampedLock throws on a stamp that does not match its state.
		if (stamp != 0L)
			lock.unlockWrite(stamp);
	}

	@Override
	public final synchronized void releaseReadLock(long stamp) {
		if (stamp != 0L)
			lock.unlockRead(stamp);
	}

	@Override
	public final TWMUIElemMapIntf copy() {
		TWMUIElemMapIntf result = TreeOperations.extractSubtree(view, this, true, true);
		ViewContext c = (ViewContext) result;
		c.name = name;
		c.showLinks = showLinks;
		c.showRoot = showRoot;
		c.showComments = showComments;
		return result;
	}

	@Override
	public final Map getProps() {
		return idNodeMap;
	}

	@Override
	public final void setProps(Map idNodeMap) {
		this.idNodeMap = idNodeMap;
	}

	/**
	 * Repeats the field defaults; modified, readOnly and the maps keep their declared values.
	 */
	public ViewContext() {
		rootNode = null;
		view = null;
		showRoot = true;
		showIcons = true;
		styleSettings = null;
		showComments = true;
		showLinks = true;
	}

	@Override
	public final TWMNode getNode() {
		return rootNode;
	}

	@Override
	public final TWMUIViewTreeElemIntf getElem() {
		return view;
	}

	@Override
	public final void setNode(TWMNode rootNode) {
		this.rootNode = rootNode;
	}

	@Override
	public final void setElem(TWMUIViewTreeElemIntf view) {
		// A null view is still stored; with a debug level above 0, an error is reported first.
		if ((view == null) && (AppEnvironment.getDebugLevel() > 0)) {
			AppEnvironment.showError("Null View was set.", "DEBUG-A");
		}
		this.view = view;
	}

	public final void setStyleSettings(StyleManager styleSettings) {
		this.styleSettings = styleSettings;
	}

	public final void setModified(boolean modified) {
		this.modified = modified;
	}

	public final void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public final void setContext(TreeViewController c) {
		context = c;
	}

	@Override
	public final TreeViewController getContext() {
		return context;
	}

	@Override
	public final void setName(String name) {
		this.name = name;
	}

	@Override
	public final Map getAttributes() {
		return layoutCache;
	}

	@Override
	public final Set getKeys() {
		return selectedNodes;
	}

	@Override
	public final void clearState() {
		if (selectedNodes == null)
			selectedNodes = new HashSet();
		else
			selectedNodes.clear();
	}

	@Override
	public final void flush() {
		if (layoutCache == null)
			layoutCache = new HashMap();
		else
			layoutCache.clear();
	}

	@Override
	public final TWMUIViewTreeElemIntf findElem(String id) {
		Map m = getProps();
		if (m != null) {
			TWMNode olabeled = (TWMNode) m.get(id);
			if (olabeled != null) {
				TWMUIViewTreeElemIntf vnode = (TWMUIViewTreeElemIntf) olabeled.getViewElement();
				if (vnode != null) {
					return vnode;
				}
			}
		}

		return null;
	}

	@Override
	public final boolean containsNode(TWMNode node) {
		Map Id2NodeMap = getProps();

		if ((Id2NodeMap != null) && (node != null)) {
			String id = node.getId();
			if (Id2NodeMap.containsKey(id)) {
				return true;
			}
			return false;
		}
		return false;
	}
}
