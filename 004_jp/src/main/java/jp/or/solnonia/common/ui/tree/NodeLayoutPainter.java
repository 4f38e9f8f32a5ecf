/*
 * Runs tree layout passes over a view tree in two modes and paints nodes and their links.
 * precalcNodeSizes walks the tree under a quick read lock so that each element measures itself
 * through paintOverlay. drawNodes walks it under a write lock, paints each visited node, records
 * it in drawnNodeMap, and then draws the links whose target was recorded. Both passes share the
 * locked flag and the drawMode field, which acceptNode and acceptChild read on every visit, so a
 * pass must set drawMode before it calls layoutFrom.
 */
package jp.or.solnonia.common.ui.tree;

import java.awt.Color;
import java.awt.Point;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.layout.DrawMode;
import jp.or.solnonia.common.ui.layout.TreeLayout;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.Side;
import jp.or.solnonia.common.util.treemodel.AttributeMap;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ツリーレイアウトを計算し、Graphicsに描画を行うクラス
 * 
 */
public final class NodeLayoutPainter extends TreeLayout {

	/**
	 * Busy flag for a pass. The methods are synchronized, but Java monitors are reentrant, so this
	 * flag is what makes a nested call on the same thread, such as one made from inside
	 * layoutFrom, return at once.
	 */
	private boolean locked = false;

	/**
	 * Filled during a Draw pass with node id mapped to node. drawNodes takes it from mainView
	 * before the walk, and acceptNode and acceptChild add to it, so it must be set before any
	 * Draw-mode visit.
	 */
	private Map drawnNodeMap = null;

	/**
	 * 再実行時の初期化。
	 */
	@Override
	public final void reset() {
		super.reset();
		// Clears the busy flag as well, so that a reset between runs lets a new pass start.
		locked = false;
	}

	/**
	 * 処理中フラグを立てます。既に処理中の場合はfalseを返します。
	 */
	public final synchronized boolean tryAcquire() {
		if (!locked) {
			locked = true;
			return true;
		} else
			return false;
	}

	public final synchronized void release() {
		locked = false;
	}

	/**
	 * デフォルトコンストラクタ。
	 */
	public NodeLayoutPainter() {
		reset();
	}

	/**
	 * 各ノードのサイズを事前計算します。
	 */
	public final synchronized void precalcNodeSizes(TWMUIViewTreeElemIntf rootNode,
			int relatedLinkCount, int numChildren) {
		// 処理中であれば何もしない。
		if (!tryAcquire())
			return;

		// A size pass runs only after drawContext has been marked refreshed. The mark is cleared
		// at the end, so repeated calls do nothing until the next refresh.
		if (!drawContext.refreshed) {
			release();
			return;
		}

		long lockCookie = 0x0;
		try {
			// A cookie of 0 means the read lock was not taken. The early return still runs the
			// finally block, which logs the failure and clears the busy flag again.
			if ((lockCookie = mainView.acquireQuickReadLock()) == 0x0) {
				AppEnvironment.logDebug(
						"Skipped layout-calc due to lock-failure.", 1);
				release();
				return;
			}

			cloning = false;
			// In this mode acceptNode and acceptChild call paintOverlay, which measures each
			// element and stores its size without painting.
			drawMode = DrawMode.PrecalcEachNodeSize;

			layoutFrom(rootNode, 0, 0);

			if (drawContext != null) {
				drawContext.refreshed = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (lockCookie == 0x0)
				AppEnvironment.logDebug(
						"layout-calc: reached fainally-clause with lock-failure.",
						1);
			else
				mainView.releaseReadLock(lockCookie);
			release();
		}
	}

	/**
	 * GraphicsにUIのデータを描画します。
	 */
	public final synchronized void drawNodes(TWMUIViewTreeElemIntf rootNode,
			int unused, int unused_, boolean calcOnly) {
		// 処理中であれば何もしない。
		if (!tryAcquire())
			return;

		long lockCookie = 0x0;
		try {
			// Asks for the write lock with the argument 100. A 0 cookie skips the whole draw, and
			// the finally block then logs instead of releasing.
			if ((lockCookie = mainView.acquireWriteLock(100)) == 0x0) {
				AppEnvironment.logDebug(
						"** Skipped drawing nodes: failed to get the lock.", 1);
				release();
				return;
			} else {
				cloning = false;

				// With calcOnly set, only the layout is calculated. The view state is not
				// cleared and no links are drawn.
				if (calcOnly) {
					// acceptNode and acceptChild act only in PrecalcEachNodeSize and Draw modes,
					// so in CalcOnly mode they paint and record nothing during layoutFrom.
					drawMode = DrawMode.CalcOnly;
				} else {
					if (mainView != null) {
						mainView.clearState();
						mainView.flush();
						// Taken after clearState and flush, so the map starts from the state they
						// leave. The Draw visits then add each painted node under its id.
						this.drawnNodeMap = mainView.getAttributes();
					}
					drawMode = DrawMode.Draw;
				}

				layoutFrom(rootNode, 0, 0);

				if (!calcOnly) {
					// 描画されたノードを対象とするリンクを描画します。
					final Set linkKeys = mainView.getKeys();
					// linkSet comes from the same getAttributes call that supplied drawnNodeMap,
					// so a link counts as drawn only when its target is among the node values
					// recorded during this walk.
					final Map linkSet = mainView.getAttributes();

					if (linkKeys != null && linkSet != null) {
						for (final Iterator it = linkKeys.iterator(); it
								.hasNext();) {
							final NodeLink active = (NodeLink) it.next();
							if (linkSet.containsValue(active.getLinkTarget())) {
								// The path is cleared before drawLink, and its first two points
								// are read only after drawLink returns.
								active.clearPath();

								AppIconProvider.drawLink(graphics, active);
								active.setHighlighted(true);

								final AttributeMap attr = active.getAttributes();
								final String label = attr
								.getValue("Label");

								// Relation属性を取得
								boolean isNotRel = false;
								final String isNotRelStr = attr
								.getValue("Relation");
								if (isNotRelStr != null) {
									if (isNotRelStr.equals("NOT"))
										isNotRel = true;
								}

								final Point from = (Point) active.getPath().getFirst()
								.getValue();
								final Point to = (Point) active.getPath().getSecond()
								.getValue();
								// Interpolates between the first two path points with a factor of
								// 0.25, giving the point where the NOT mark and the label are
								// placed.
								final Point mid = AppIconProvider.interpolate(from.x, from.y, to.x, to.y, 0.25f);
								final float scale = mainView.getContext().zoomScale;

								// Marker size follows zoom. At scale 1.5, usize is 24, so the NOT
								// mark is a 24-by-24 box offset by 12 from mid, with 24 / 5 = 4 as
								// its last size argument, and a label starts 24 pixels right of
								// mid.
								final int usize = (int) (16f * scale);
								if (isNotRel) {
									AppIconProvider.drawNotMark(graphics, mid.x - (usize / 2), mid.y - (usize / 2), usize, usize / 5, Color.RED);
								}

								// Labels are skipped when they are empty or when the zoom is at or
								// below 0.3.
								if (label != null && !label.equals("")
										&& scale > 0.3f) {
									final StyleSet style = active.getView();
									AppIconProvider.drawString(style.labelStyle.font, label, style.labelStyle.foregroundColor, style.labelStyle.selectionColor, mid.x
											+ usize, mid.y, graphics);
								}
							} else
								active.setHighlighted(false);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (lockCookie == 0x0)
				AppEnvironment.logDebug(
						"layout-calc: reached fainally-clause with lock-failure.",
						1);
			else
				mainView.releaseWriteLock(lockCookie);
			release();
		}
	}

	@Override
	public final boolean acceptNode(TWMUIViewTreeElemIntf root, int handled) {

		// 描画を行わず、各ノードのサイズを計算する
		if (drawMode == DrawMode.PrecalcEachNodeSize) {
			// Size pass only: the root is measured with nodeLayout and is not painted.
			root.paintOverlay(graphics, nodeLayout);
		} else if (drawMode == DrawMode.Draw) {
			// Paints in a fixed order: depth from alpha, then context and links, then body. The
			// node is then recorded so that drawNodes can match link targets to it.
			root.setDepth(alpha);
			root.paintWithContext(graphics, nodeLayout, mainView);
			root.paintBody(graphics, nodeLayout);

			final TWMNode nodeObj = (TWMNode) root.getUserObject();
			drawnNodeMap.put(nodeObj.getId(), nodeObj);

			// Details are added at the scroll edges. At the top, the Top side is used in compact
			// layout and the Left side otherwise; at the bottom, the Bottom or Right side.
			boolean needTitleBar = drawContext.isAtScrollTop(root);
			final boolean vertical = drawContext.getLayout().compact;
			if (needTitleBar)
				if (vertical)
					root.paintDetail(graphics, nodeLayout, Side.Top);
				else
					root.paintDetail(graphics, nodeLayout, Side.Left);

			needTitleBar = drawContext.isAtScrollBottom(root);
			if (needTitleBar)
				if (vertical)
					root.paintDetail(graphics, nodeLayout, Side.Bottom);
				else
					root.paintDetail(graphics, nodeLayout, Side.Right);
		}
		return false;
	}

	@Override
	public final boolean acceptChild(TWMUIViewTreeElemIntf child, int handled) {
		// Style for the child's depth, with handled as the level. userData must hold drawContext,
		// because paintOverlay in TreeViewElement casts style.userData to TreeViewController to
		// read the zoom.
		final StyleSet innerstyle = drawContext.getLayout()
		.getStyleForLevel(handled, false);
		innerstyle.userData = drawContext;

		if (drawMode == DrawMode.PrecalcEachNodeSize) {
			child.paintOverlay(graphics, innerstyle);
		} else if (drawMode == DrawMode.Draw) {
			child.setDepth(alpha);
			child.paintWithContext(graphics, innerstyle, mainView);
			child.paintBody(graphics, innerstyle);

			final TWMNode nodeObj = (TWMNode) child.getUserObject();
			drawnNodeMap.put(nodeObj.getId(), nodeObj);
		}
		return false;
	}
}
