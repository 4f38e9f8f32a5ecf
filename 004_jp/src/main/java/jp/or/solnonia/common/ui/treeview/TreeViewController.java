/*
 * Binds named tree models to their view trees, builds those views, paints them and answers
 * geometry questions about them. init creates the shared helpers. bindView registers element maps
 * in insertion order. buildAll then walks each directory root with one NodeWalker and
 * NodeViewBuilder, and stores the visited-node map and the root's view element back into its map.
 * The "Main" binding becomes the selection and sets the zoom to 100. paint and paintTree go
 * through the same bindings, shifting drawing by scrollOffset and drawing selection frames under
 * the nodes and a connector marker over them. Zoom, scroll offset, the last Graphics and the
 * selection slots are fields shared by all these calls.
 */
package jp.or.solnonia.common.ui.treeview;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import jp.or.solnonia.common.exception.TreeWalkException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.layout.MainLinkedElement;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.tree.NodeLayoutPainter;
import jp.or.solnonia.common.ui.tree.NodeViewBuilder;
import jp.or.solnonia.common.ui.tree.SelectionModel;
import jp.or.solnonia.common.ui.tree.SelectionState;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.ImageCache;
import jp.or.solnonia.common.ui.swing.nodeeditui.NodeInlineEditor;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.RgbTriple;
import jp.or.solnonia.common.util.serializers.ViewTreeElemHolder;
import jp.or.solnonia.common.util.treemodel.NodeWalker;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class TreeViewController {

	/**
	 * Maps binding key to TWMUIElemMapIntf; init makes it a LinkedHashMap, so buildAll and
	 * paintTree visit bindings in the order they were first bound.
	 */
	private Map viewBindings = null;
	/**
	 * One walker shared by every buildIdMap call; entries of a parent map are merged into its
	 * visited map before each walk.
	 */
	private NodeWalker modelBinder = null;
	private NodeLayoutPainter painter = null;
	private NodeViewBuilder viewBuilder = null;
	/**
	 * Cleared by init and set by buildAll, so buildAll does its work once per init.
	 */
	private boolean built = false;
	public JPanel panel = null;
	private StyleManager layout = null;
	/**
	 * The last non-null Graphics given to paint or paintTree, reused when either is called with
	 * null.
	 */
	private Graphics lastGraphics = null;
	public TWMUIViewTreeElemIntf defaultView = null;
	public TWMUIViewTreeElemIntf currentView = null;
	public TWMUIViewTreeElemIntf mainView = null;
	public SelectionModel selection = null;
	public SelectionState highlight = new SelectionState();
	public SelectionState selectedSlot = new SelectionState();
	public SelectionState connectorSlot = new SelectionState();
	public Point anchor = new Point(0, 0);
	/**
	 * Kept by setZoom between 10 and 1000 in steps of 5.
	 */
	private int zoomPercent = 10;
	/**
	 * Added to coordinates when painting and in toScreenPoint and offsetPoint, and subtracted in
	 * toContentPoint.
	 */
	public Point scrollOffset = new Point(0, 0);
	/**
	 * Center of currentView's bounds, or (-1, -1) after setCurrentView(null); getSelectedCenter
	 * turns that pair into null.
	 */
	public Point selectedCenter = new Point(0, 0);
	/**
	 * Created on the first non-null setCurrentView and then overwritten with scrollOffset on each
	 * later one.
	 */
	public Point savedOffset = null;
	public boolean enabled = false;
	public boolean debugMode = false;
	public int debugDrawLevel = 0;
	private Point mousePoint = null;
	public ImageCache imageCache = null;
	public String title = null;

	/**
	 * zoomPercent divided by 100, written by setZoom; it stays 0 until setZoom first runs.
	 */
	public float zoomScale = 0.0f;

	public boolean showBorder = false;

	public TWMUIViewIntf viewListener = null;

	/**
	 * Set to true by buildAll and setZoom; nothing in this class sets it back to false.
	 */
	public boolean refreshed = false;

	public boolean interactive = true;
	/** 点滅表示の前後フレームの切り替え（RepaintTask が周期ごとに反転） */
	public boolean blinkFlag = false;

	public TreeViewController() {
		init();
	}

	/**
	 * panel is stored after init; repaintPanel and paint cast it to TWMTreeViewComponent, so it
	 * must be of that type.
	 */
	public TreeViewController(JPanel panel) {
		init();
		this.panel = panel;
	}

	/**
	 * Each helper is created only while null, so a second call keeps the same objects but resets
	 * the painter, clears the image cache and clears built, which lets buildAll run again.
	 */
	public final void init() {
		built = false;
		if (layout == null) {
			layout = new StyleManager();
			layout.useCustomStyle = true;
			// midZoom feeds isCullable and isValidZoom, minZoom feeds isCullable, and maxZoom is
			// used as the visible child window in isAtScrollBottom and getScrollSteps.
			layout.midZoom = 3;
			layout.minZoom = 3;
			layout.maxZoom = 100;
		}
		if (viewBindings == null) {
			viewBindings = new LinkedHashMap();
		}
		if (modelBinder == null) {
			modelBinder = new NodeWalker();
		}
		if (viewBuilder == null) {
			viewBuilder = new NodeViewBuilder();
		}
		if (painter == null) {
			painter = new NodeLayoutPainter();
			painter.setContext(this);
		}
		painter.reset();
		if (imageCache == null) {
			imageCache = new ImageCache();
			imageCache.enableThumbnails(true);
		}
		imageCache.clear();
		if (selection == null) {
			selection = new SelectionModel();
		}
	}

	/**
	 * The listener is also handed to the selection model; init has already created that model, so
	 * it is non-null here.
	 */
	public final void setListener(TWMUIViewIntf listener) {
		this.viewListener = listener;
		this.selection.setChangeListener(listener);
	}

	/**
	 * Binding an existing mapId replaces its map; with a LinkedHashMap the key keeps its first
	 * position in the order.
	 */
	public final void bindView(String mapId, TWMUIElemMapIntf elemMap) {
		viewBindings.put(mapId, elemMap);
		// The map is attached to this controller.
		elemMap.setContext(this);
	}

	public final TWMUIElemMapIntf getBinding(String key) {
		return (TWMUIElemMapIntf) viewBindings.get(key);
	}

	public final TWMUIViewTreeElemIntf getView(String key) {
		TWMUIElemMapIntf map = getBinding(key);
		if (map != null) {
			return map.getElem();
		} else {
			return null;
		}
	}

	/**
	 * setView and setNode expect the key to be bound already: get returns null for an unknown key,
	 * and the call on null throws NullPointerException.
	 */
	public final void setView(String key, TWMUIViewTreeElemIntf elem) {
		TWMUIElemMapIntf tbeb = (TWMUIElemMapIntf) viewBindings.get(key);
		tbeb.setElem(elem);
	}

	public final void setNode(String key, TWMNode node) {
		TWMUIElemMapIntf tbeb = (TWMUIElemMapIntf) viewBindings.get(key);
		tbeb.setNode(node);
	}

	public final ViewTreeElemHolder hitTest(String key, Point p) {
		return hitTestWith(key, p, false, 3);
	}

	/**
	 * key may list several binding names separated by commas. Only the first name with a non-null
	 * view is searched, and the method returns there whether or not it hits. With "Main,Side" and
	 * Main bound, Side is never tried. The holder is always returned, with a null element when
	 * nothing is found.
	 */
	public final ViewTreeElemHolder hitTestWith(String key, Point p,
			boolean ignoreChecked, int level) {
		ViewTreeElemHolder found = new ViewTreeElemHolder();
		String[] keys = key.split(",");
		for (int i = 0; i < keys.length; ++i) {
			TWMUIViewTreeElemIntf tbe = this.getView(keys[i]);
			if (tbe != null) {
				TWMUIViewTreeElemIntf elem = tbe.findElemAt(p, null, this,
						ignoreChecked, level);
				if (elem != null) {
					found.element = elem;
					return found;
				}
				found.element = null;
				return found;
			}
		}
		found.element = null;
		return found;
	}

	/**
	 * Returns a new Rectangle object built from the element's bounds.
	 */
	public static Rectangle boundsOf(TWMUIViewTreeElemIntf tbe) {
		return new Rectangle(tbe.getBounds());
	}

	/**
	 * Roots that are null or not directories get no view. A failed walk gives null props, and then
	 * no view element is set from it. For "Main" the root view is selected, kept as mainView, and
	 * the zoom becomes 100.
	 */
	public final void buildAll() {
		if (built) {
			return;
		}
		for (String key : (Set<String>) viewBindings.keySet()) {
			TWMUIElemMapIntf value = (TWMUIElemMapIntf) viewBindings.get(key);
			TWMNode rootNode = value.getNode();
			if (rootNode != null && rootNode.isDirectory()) {
				HashMap visitedNodes = buildIdMap(rootNode, key, null, false);
				value.setProps(visitedNodes);
				if (visitedNodes != null && !visitedNodes.isEmpty()) {
					AppEnvironment.logDebug("IdMap[" + key + "] created. Length=" + visitedNodes.size(), 1);
				}
				TWMUIViewTreeElemIntf result = (TWMUIViewTreeElemIntf) rootNode
						.getViewElement();
				if (result != null) {
					setView(key, result);
					if (key.equals("Main")) {
						selection.select(result, false);
						mainView = result;
						setZoom(100);
					}
				}
			}
		}
		built = true;
		refreshed = true;
	}

	/**
	 * Returns null for a null or non-directory node or a failed walk; otherwise returns the
	 * walker's visited map after walking node with the view builder.
	 */
	public final HashMap buildIdMap(final TWMNode node, final String key,
			final Map parentMap, boolean marking) {
		if (node == null || node.isDirectory() == false) {
			return null;
		}
		viewBindings.get(key);
		if (parentMap != null) {
			modelBinder.getVisited().putAll(parentMap);
		}
		AppEnvironment.logDebug(key + "/ Build Started.", 2);
		try {
			modelBinder.walk(node, viewBuilder);
		} catch (TreeWalkException te) {
			te.printStackTrace();
			AppEnvironment.showError("Failed to bind tree Model and View.(FE001)", "Fatal Error");
			AppEnvironment.logDebug("!!! Fatal Error occurred.", 1);
			return null;
		}
		AppEnvironment.logDebug(key + "/ Build Completed.", 2);
		return modelBinder.getVisited();
	}

	/**
	 * With a null g this falls back to lastGraphics and does nothing if there is none. Sizes are
	 * precomputed per root before drawing. When ignoreChecked is false, viewListener must be set;
	 * the translate by scrollOffset and the matching translate back are both inside that
	 * condition, so the Graphics ends unshifted. When ignoreChecked is true, no offset or
	 * selection markers are applied.
	 */
	public final void paintTree(Graphics g, boolean ignoreChecked) {
		if (g == null) {
			g = lastGraphics;
		} else {
			lastGraphics = g;
		}
		if (g == null) {
			return;
		}
		for (String key : (Set<String>) viewBindings.keySet()) {
			TWMUIElemMapIntf value = (TWMUIElemMapIntf) viewBindings.get(key);
			TWMNode tviewRoot = value.getNode();
			if (tviewRoot == null) {
				continue;
			}
			if (tviewRoot.isDirectory() == false) {
				continue;
			}
			painter.setContext(this);
			painter.graphics = g;
			TWMUIViewTreeElemIntf tbe = (TWMUIViewTreeElemIntf) tviewRoot.getViewElement();
			painter.precalcNodeSizes(tbe, 0, 0);
			// selection frames are drawn below the nodes
			if (!ignoreChecked) {
				g.translate(scrollOffset.x, scrollOffset.y);
				if (viewListener.isInteractive()) {
					Graphics2D g2 = (Graphics2D) g;
					TWMUIViewTreeElemIntf highlighted = highlight.getCurrent();
					TWMUIViewTreeElemIntf selected = selectedSlot.getCurrent();
					// The hover frame is always light gray. The selected frame is drawn in blue
					// only when showBorder is on and the selected element lies inside the Main
					// view.
					if (highlighted != null) {
						Rectangle bounds = highlighted.getBounds();
						AppIconProvider.drawFrame(g2, bounds.x, bounds.y, bounds.width, bounds.height, 3, 4,
								Color.LIGHT_GRAY);
					}
					if (selected != null) {
						TWMUIViewTreeElemIntf main = getView("Main");
						if (selected.isInside(main, layout)) {
							Rectangle bounds = selected.getBounds();
							if (showBorder) {
								AppIconProvider.drawFrame(g2, bounds.x, bounds.y, bounds.width, bounds.height, 3, 4,
										Color.BLUE);
							}
							// A negative level on the slot leads to level -1 and start(); a slot
							// already at zero or above is left as it is.
							if (selectedSlot.getLevel() < 0) {
								selectedSlot.setLevel(-1);
								selectedSlot.start();
							}
						}
					}
				}
			}
			painter.drawNodes(tbe, 0, 0, ignoreChecked);
			// the connector marker is drawn above the nodes
			if (!ignoreChecked) {
				if (viewListener.isInteractive()) {
					Graphics2D g2 = (Graphics2D) g;
					TWMUIViewTreeElemIntf connected = connectorSlot.getCurrent();
					if (connected != null) {
						MainLinkedElement element = null;
						// Folded elements get no marker; an unfolded one is cast to
						// MainLinkedElement, so connectorSlot must hold that type when it is
						// unfolded.
						if (!connected.isFolded()) {
							element = (MainLinkedElement) connected;
						}
						// The marker needs at least one child and either an editable element or
						// children not all visible at maxZoom.
						if (element != null && element.getChildCount() > 0
								&& (!element.isReadOnly() || !element.isAllVisible(getLayout().maxZoom))) {
							Rectangle bounds = connected.getBounds();
							// Elements shorter than 16 pixels get no marker.
							if (bounds.height >= 16) {
								RgbTriple marker = AppIconProvider.computeMarker(bounds, zoomScale, 8,
										layout.compact);
								AppIconProvider.fillMarker(g2, marker.x, marker.y, marker.size,
										connected.isReadOnly());
								if (connectorSlot.getLevel() < 0) {
									connectorSlot.setLevel(-1);
									connectorSlot.start();
								}
							}
						}
					}
				}
				g.translate(-scrollOffset.x, -scrollOffset.y);
			}
		}
	}

	public final void repaintPanel() {
		((TWMTreeViewComponent) panel).repaint();
	}

	/**
	 * Before rescaling, a focused collapsible element is collapsed and made the current view.
	 * Levels above 1000 become 1000 and levels below 10 (negatives included) become 10. Other
	 * levels round down to a multiple of 5: 37 gives step 7, zoomPercent 35 and zoomScale 0.35.
	 * The layout cache is invalidated before the new level is applied.
	 */
	public final void setZoom(int level) {
		AppEnvironment.logDebug("zoom param:" + level, 1);
		this.refreshed = true;
		TWMUIViewTreeElemIntf tbe = null;
		if ((tbe = selection.getFocused()) != null && tbe.isCollapsible()) {
			tbe.setExpanded(false);
			setCurrentView(tbe);
		}
		if (level > 1000) {
			this.zoomPercent = 1000;
		} else if (level < 10) {
			this.zoomPercent = 10;
		} else {
			int step = level / 5;
			this.zoomPercent = 5 * step;
		}
		zoomScale = (this.zoomPercent / 100.0f);
		layout.invalidateCache();
		layout.setZoomLevel(zoomPercent);
		AppEnvironment.logDebug("ZoomLevel:" + zoomPercent, 1);
		if (viewListener != null && viewListener.isVerbose()) {
			AppEnvironment.showStatus("Zoom:" + zoomPercent + "%");
		}
	}

	public final void setMousePoint(Point p) {
		this.mousePoint = p;
	}

	public final Point getMousePoint() {
		return this.mousePoint;
	}

	/**
	 * At 1000 this asks for 1005, which setZoom clamps back to 1000; zoomOut at 10 likewise stays
	 * at 10.
	 */
	public final void zoomIn() {
		this.setZoom(this.zoomPercent + 5);
		this.repaintPanel();
	}

	public final void zoomOut() {
		this.setZoom(this.zoomPercent - 5);
		this.repaintPanel();
	}

	/**
	 * Stores or reuses lastGraphics, paints with markers, and then repaints a visible inline
	 * editor after the tree.
	 */
	public final void paint(Graphics g) {
		if (g == null) {
			g = lastGraphics;
		} else {
			lastGraphics = g;
		}
		this.paintTree(g, false);
		NodeInlineEditor ime = ((TWMTreeViewComponent) panel).editField;
		if (ime != null && ime.isVisible()) {
			ime.repaint();
		}
	}

	/**
	 * The argument is copied, never changed: screen (100, 50) with offset (20, 10) gives content
	 * (80, 40), and toScreenPoint maps it back.
	 */
	public final Point toContentPoint(Point p) {
		Point copied = new Point(p);
		copied.translate(-scrollOffset.x, -scrollOffset.y);
		return copied;
	}

	public final Point toScreenPoint(Point p) {
		Point copied = new Point(p);
		copied.translate(scrollOffset.x, scrollOffset.y);
		return copied;
	}

	/**
	 * Gives the same result as toScreenPoint, but from separate coordinates.
	 */
	public final Point offsetPoint(int x, int y) {
		Point newPt = new Point(x, y);
		newPt.translate(scrollOffset.x, scrollOffset.y);
		return newPt;
	}

	public final StyleManager getLayout() {
		return this.layout;
	}

	public final int getZoomPercent() {
		return zoomPercent;
	}

	/**
	 * Integer division rounds down: x 10, y 20, width 5, height 7 gives (12, 23).
	 */
	public static Point centerOf(Rectangle bound) {
		return new Point(bound.x + (bound.width / 2),
				bound.y + (bound.height / 2));
	}

	public final Point getSelectedCenter() {
		if (selectedCenter.x == -1 && selectedCenter.y == -1) {
			return null;
		}
		return new Point(selectedCenter.x, selectedCenter.y);
	}

	/**
	 * null resets the center to the (-1, -1) sentinel and leaves savedOffset alone; otherwise the
	 * center and the current scroll offset are recorded.
	 */
	public final void setCurrentView(TWMUIViewTreeElemIntf tbe) {
		currentView = tbe;
		if (currentView == null) {
			selectedCenter.x = -1;
			selectedCenter.y = -1;
			return;
		}
		Point center = centerOf(tbe.getBounds());
		selectedCenter.x = center.x;
		selectedCenter.y = center.y;
		if (savedOffset == null) {
			savedOffset = new Point();
		}
		savedOffset.x = scrollOffset.x;
		savedOffset.y = scrollOffset.y;
	}

	/**
	 * Compares with equals and skips null entries; returns -1 for a null array or target, an empty
	 * array, or no match.
	 */
	public static int indexOf(TWMUIViewTreeElemIntf[] view,
			TWMUIViewTreeElemIntf target) {
		if (view == null || target == null) {
			return -1;
		} else if (view.length == 0) {
			return -1;
		}
		for (int i = 0; i < view.length; i++) {
			TWMUIViewTreeElemIntf child = view[i];
			if (child == null) {
				continue;
			}
			if (child.equals(target)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True only when target is the visible child at the parent's view offset and that offset is
	 * above 0. With offset 3 and target at index 3 the result is true; with offset 0 it is always
	 * false. The parent must be a TreeViewElement.
	 */
	public final boolean isAtScrollTop(TWMUIViewTreeElemIntf target) {
		if (target == null) {
			return false;
		}
		TreeViewElement parent = (TreeViewElement) target.getParentElem();
		if (parent == null) {
			return false;
		}
		int start = parent.getViewOffset();
		TWMUIViewTreeElemIntf[] allChildren = parent.getVisibleChildArray(false, false,
				false, !parent.isBusy());
		if (allChildren == null || allChildren.length == 0) {
			return false;
		}
		int selfIndex = indexOf(allChildren, target);
		if (selfIndex == -1) {
			return false;
		} else if (selfIndex == start && start > 0) {
			return true;
		}
		return false;
	}

	/**
	 * maxZoom acts as the window size. With offset 2 and maxZoom 100, a target at index 101 is
	 * true unless it is the last visible child.
	 */
	public final boolean isAtScrollBottom(TWMUIViewTreeElemIntf target) {
		if (target == null) {
			return false;
		}
		StyleManager rule = this.layout;
		TreeViewElement parent = (TreeViewElement) target.getParentElem();
		if (parent == null) {
			return false;
		}
		TWMUIViewTreeElemIntf[] allChildren = parent.getVisibleChildArray(false, false,
				false, !parent.isBusy());
		if (allChildren == null || allChildren.length == 0) {
			return false;
		}
		int selfIndex = indexOf(allChildren, target);
		if (selfIndex == -1) {
			return false;
		}
		int topIndex = parent.getViewOffset();
		int bottom = allChildren.length - 1;
		if (((selfIndex + 1) == (topIndex + rule.maxZoom))
				&& selfIndex != bottom) {
			return true;
		}
		return false;
	}

	/**
	 * A null target, a missing parent or no visible children all count as last; otherwise target
	 * is compared with equals to the final visible child.
	 */
	public static boolean isLastSibling(TWMUIViewTreeElemIntf target) {
		if (target == null) {
			return true;
		}
		TreeViewElement parent = (TreeViewElement) target.getParentElem();
		if (parent == null) {
			return true;
		}
		TWMUIViewTreeElemIntf[] allChildren = parent.getVisibleChildArray(false, false,
				false, !parent.isBusy());
		if (allChildren == null || allChildren.length == 0) {
			return true;
		}
		int last = allChildren.length - 1;
		if (target.equals(allChildren[last])) {
			return true;
		}
		return false;
	}

	/**
	 * Same as isLastSibling, but compares with the first visible child.
	 */
	public static boolean isFirstSibling(TWMUIViewTreeElemIntf target) {
		if (target == null) {
			return true;
		}
		TreeViewElement parent = (TreeViewElement) target.getParentElem();
		if (parent == null) {
			return true;
		}
		TWMUIViewTreeElemIntf[] allChildren = parent.getVisibleChildArray(false, false,
				false, !parent.isBusy());
		if (allChildren == null || allChildren.length == 0) {
			return true;
		}
		if (target.equals(allChildren[0])) {
			return true;
		}
		return false;
	}

	/**
	 * With the init values (minZoom 3, midZoom 3): count -1 at zoom level 2 is true, any leaf is
	 * true, and counts 0 to 2 are true. A non-leaf with count 3 is false.
	 */
	public final boolean isCullable(TWMUIViewTreeElemIntf tbe, int zoomLevel,
			int sibilingCount) {
		if (sibilingCount == -1 && zoomLevel < layout.minZoom) {
			return true;
		}
		if (tbe.isLeaf()) {
			return true;
		}
		if (sibilingCount >= 0 && sibilingCount < layout.midZoom) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts 0 to midZoom inclusive, so 0 to 3 with the init values.
	 */
	public final boolean isValidZoom(int zoomStep) {
		if (zoomStep <= this.layout.midZoom && zoomStep >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * tbe must be a non-null TreeViewElement, because getViewOffset is called before the null test
	 * below.
	 */
	public final int getScrollSteps(TWMUIViewTreeElemIntf tbe) {
		StyleManager rule = this.layout;
		TWMUIViewTreeElemIntf parent = tbe;
		TreeViewElement scrollable = (TreeViewElement) parent;
		int top = scrollable.getViewOffset();
		int level = scrollable.getChildCount() - 1;
		int maxZoom = rule.maxZoom;
		// counts checked children after the top index; the step count below does not use it
		int busyCounter = 0;
		Set<TWMUIViewTreeElemIntf> children = null;
		if (parent == null || parent.isFolded() || parent.isLocked() == false
				|| parent.isBusy()) {
		} else if ((children = ((TreeViewElement) parent).getChildElements()) != null) {
			int i = 0;
			for (TWMUIViewTreeElemIntf child : children) {
				// The loop reads at most maxZoom + 1 children.
				if (i > maxZoom) {
					break;
				}
				if (i > top) {
					if (child.isChecked()) {
						busyCounter++;
					}
				}
				i++;
			}
		}
		// With top index 2, getChildCount() 11 and maxZoom 100, level is 10 and the result is 8; when
		// top plus maxZoom stays below level, maxZoom is returned.
		if (top + maxZoom >= level) {
			return level - top;
		}
		return maxZoom;
	}

	/**
	 * Pairs with resetPainter, which calls the painter's release.
	 */
	public final boolean isPainterReady() {
		return painter.tryAcquire();
	}

	public final void resetPainter() {
		painter.release();
	}

}
