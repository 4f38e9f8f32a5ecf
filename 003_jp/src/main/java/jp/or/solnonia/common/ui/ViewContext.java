package jp.or.solnonia.common.ui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.StampedLock;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.MapLock;
import jp.or.solnonia.common.ui.layout.LayoutParams;
import jp.or.solnonia.common.ui.editor.EditorController;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.node.view.Labeled;

public final class ViewContext implements MapLock {
	private Labeled rootNode = null;
	private ConfigSource view = null;
	private boolean showRoot = true;
	private boolean showIcons = true;
	private boolean showLinks = true;
	private boolean showComments = true;
	private boolean modified = false;
	private boolean readOnly = false;
	private EditorController styleSettings = null;
	private LayoutParams context = null;
	private Map idNodeMap = null;
	private Map layoutCache = null;
	private Set selectedNodes = null;
	private String name = null;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final StampedLock lock = new StampedLock();

	/**
	 * The write lock waits up to 100 ms, read locks 6 s or 200 ms. A timeout returns stamp 0, and
	 * the passed stamp is ignored. These methods are synchronized, so a waiting caller holds this
	 * object's monitor, and other acquire and release calls queue behind it.
	 */
	@Override
	public final synchronized long acquireWriteLock(long stamp) throws InterruptedException {
		return lock.tryWriteLock(100L, TimeUnit.MILLISECONDS);
	}

	@Override
	public final synchronized long acquireReadLock(long stamp) throws InterruptedException {
		return lock.tryReadLock(6000L, TimeUnit.MILLISECONDS);
	}

	@Override
	public final synchronized long acquireQuickReadLock() throws InterruptedException {
		return lock.tryReadLock(200L, TimeUnit.MILLISECONDS);
	}

	/**
	 * A zero stamp means the lock was never acquired, so nothing is unlocked.
	 */
	@Override
	public final synchronized void releaseWriteLock(long stamp) {
		if (stamp != 0L)
			lock.unlockWrite(stamp);
	}

	@Override
	public final synchronized void releaseReadLock(long stamp) {
		if (stamp != 0L)
			lock.unlockRead(stamp);
	}

	@Override
	public final MapLock copy() {
		MapLock result = TreeEditor.copySubtree(view, this, true, true);
		ViewContext c = (ViewContext) result;
		c.name = name;
		c.showLinks = showLinks;
		c.showRoot = showRoot;
		c.showComments = showComments;
		return result;
	}

	@Override
	public final Map getIdNodeMap() {
		return idNodeMap;
	}

	@Override
	public final void setIdNodeMap(Map idNodeMap) {
		this.idNodeMap = idNodeMap;
	}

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
	public final Labeled getRootNode() {
		return rootNode;
	}

	@Override
	public final ConfigSource getView() {
		return view;
	}

	@Override
	public final void setRootNode(Labeled rootNode) {
		this.rootNode = rootNode;
	}

	@Override
	public final void setView(ConfigSource view) {
		// A null view is accepted. The dialog appears only at debug level above 0.
		if ((view == null) && (AppEnv.getDebugLevel() > 0)) {
			AppEnv.showErrorDialog("Null View was set.", "DEBUG-A");
		}
		this.view = view;
	}

	public final void setStyleSettings(EditorController styleSettings) {
		this.styleSettings = styleSettings;
	}

	@Override
	public final void setModified(boolean modified) {
		this.modified = modified;
	}

	@Override
	public final void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public final void setContext(LayoutParams c) {
		context = c;
	}

	@Override
	public final LayoutParams getContext() {
		return context;
	}

	@Override
	public final void setName(String name) {
		this.name = name;
	}

	@Override
	public final Map getLayoutCache() {
		return layoutCache;
	}

	@Override
	public final Set getSelectedNodes() {
		return selectedNodes;
	}

	/**
	 * This creates the set on first use, so the selection is non-null after this call.
	 */
	@Override
	public final void clearSelectedNodes() {
		if (selectedNodes == null)
			selectedNodes = new HashSet();
		else
			selectedNodes.clear();
	}

	/**
	 * This creates the cache on first use, so it is non-null after this call.
	 */
	@Override
	public final void clearLayoutCache() {
		if (layoutCache == null)
			layoutCache = new HashMap();
		else
			layoutCache.clear();
	}

	/**
	 * Returns null when there is no map, the id is unknown, or the node has no view.
	 */
	@Override
	public final ConfigSource findViewById(String id) {
		Map m = getIdNodeMap();
		if (m != null) {
			Labeled olabeled = (Labeled) m.get(id);
			if (olabeled != null) {
				ConfigSource vnode = (ConfigSource) olabeled.getView();
				if (vnode != null) {
					return vnode;
				}
			}
		}

		return null;
	}

	/**
	 * Membership is by id key only, and is false when the map or node is null.
	 */
	@Override
	public final boolean containsNode(Labeled node) {
		Map Id2NodeMap = getIdNodeMap();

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
