/*
 * Walks a graph node tree in one of two passes: a sizing pass that asks each node to lay out its
 * content, and a drawing pass that paints nodes, records them by id, adds sibling arrows and then
 * redraws links whose targets were painted. Both entry points share a busy flag, taken with
 * resetCounters and cleared with release, plus a lock obtained from mainLayer. Each sets drawMode
 * before calling renderAt, and the shouldVisit and shouldExpand callbacks branch on it. The sizing
 * pass runs only while the view is marked dirty and clears that mark when it finishes.
 */
package jp.or.solnonia.common.ui.drawing;

import java.awt.Color;
import java.awt.Point;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.node.DrawMode;
import jp.or.solnonia.common.ui.node.TreeRenderer;
import jp.or.solnonia.common.ui.swing.actions.ArrowSide;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.zoom.HistoryBuffer;
import jp.or.solnonia.common.util.search.AttributeMap;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.search.tree.MapNode;

/**
 *
 * ペイントオブジェクトです。
 *
 */
public final class LayoutPainter extends TreeRenderer {

	/**
	 * True while a sizing or drawing pass holds this painter.
	 */
	private boolean busy;
	/**
	 * The layer's id-to-node map, captured when a full draw starts and filled by the callbacks as
	 * nodes are painted.
	 */
	private Map nodeMap2;

	///////////////////////////
	// Constructors
	///////////////////////////

	public LayoutPainter() {

		this.busy = false;
		this.nodeMap2 = null;

		/**
		 * Internal state
		 * 初期化
		 */
		this.reset();
	}

	/**
	 * インスタンスのリセットを行います。
	 *
	 */
	@Override
	public final void reset() {
		super.reset();
		this.busy = false;
	}

	/**
	 * ビジーフラグを取得します。
	 *
	 * @return  True if it could be layout the view.
	 */
	public final synchronized boolean resetCounters() {
		if (busy == false) {
			busy = true;
			return true;
		}
		return false;
	}

	/**
	 * インスタンスをリレースします。
	 *
	 */
	public final synchronized void release() {
		busy = false;
	}

	/**
	 * ノードのサイズを測定します。
	 *
	 * @param x In parameter in int type.
	 * @param y In parameter in int type.
	 */
	public final synchronized void passesFilter(
			GraphNode node,
			int x, int y) {
		// Nothing happens if another pass holds the painter; a clean view releases it at once, so
		// sizes are recomputed only after something marks the view dirty.
		if (resetCounters()) {
			if (view.dirty == false) {
				// dirtyでない場合は、何もしない
				release();
				return;
			}
			long lockId = 0L;
			try {
				/**
				 * multiple ACCESSを防ぎます。
				 */
				lockId = mainLayer.acquireLayoutLock();
				// A zero id means the lock was not granted. Returning here still runs the finally
				// block, which logs the failure and calls release a second time, with no further
				// effect.
				if (lockId == 0L) {
					Logger.log("Skipped layout-calc due to lock-failure.", 1);
					release();
					return;
				}

				/**
				 * ドロー関連のフラグ類
				 */
				duplicateMode = false;
				// PrecalcEachNodeSize makes the callbacks call layoutContent on each node instead
				// of painting. The walk always starts at 0, 0; the x and y arguments are not used.
				drawMode = DrawMode.PrecalcEachNodeSize;
				renderAt(
						node,
						0,
						0
				);
				// The dirty mark is cleared only when renderAt finishes without throwing, so a
				// failed pass runs again on the next call.
				if (view != null)
					view.dirty = false;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// Only a granted lock is released, and busy is cleared on every exit from the try
				// block, so an exception does not block later passes.
				if (lockId == 0L) {
					Logger.log("layout-calc: reached fainally-clause with lock-failure.", 1);
				}
				else {
					mainLayer.releaseLayoutLock(lockId);
				}
				release();
			}
		}
	}


	/**
	 * 座標位置を指定して、ノードの図形描写
	 * を行います。
	 *
	 * @param node GraphNode instance.
	 * @param x start position in x-axis.
	 * @param y start position in y-axis.
	 */
	public final synchronized void drawNodes( GraphNode node, int x, int y, boolean calcOnly ) {

		if (resetCounters()) {
			long lockId = 0L;
			try {
				/**
				 * multiple ACCESSを防ぎます。
				 */
				lockId = mainLayer.acquireDrawLock (100L);
				// Same zero-means-failure rule as the sizing pass, applied to the draw lock
				// requested with the argument 100.
				if (lockId == 0L) {
					Logger.log("** Skipped drawing nodes: failed to get the lock.", 1);
					release();
					return;
				}

				/**
				 * ドロー関連のフラグ類
				 */
				duplicateMode = false;

				// calcOnly runs the walk without touching the layer; otherwise the layer is
				// prepared for drawing and its node map is captured so the callbacks can record
				// each painted node in it.
				if (calcOnly) {
					drawMode = DrawMode.CalcOnly;
				}
				else {
					if (mainLayer != null) {
						mainLayer.beginDraw();
						mainLayer.clearDrawState();
						nodeMap2 = mainLayer.getNodeMap();
					}

					drawMode = DrawMode.Draw;
				}
				this.renderAt(
						node,
						0,
						0
				);

				// Each dirty link is redrawn and flagged true only if its target is among the node
				// map's values; a link whose target was not painted is flagged false and not
				// drawn.
				if (calcOnly == false) {
					// 座標UPDの行われたリンクに関して、
					// リンクオブジェクトの、内部状態をUPDします。
					Set dirtyLinkBag = mainLayer.getDirtyLinks();
					Map nMap = mainLayer.getNodeMap();

					if (dirtyLinkBag != null
						&& nMap != null) {
						Iterator iterator =
							dirtyLinkBag.iterator();
						while (iterator.hasNext()) {
							NodeLink link = (NodeLink) iterator.next();
							if (nMap.containsValue(
									link.resolveTarget()))	{
	                            link.clearRoute();
	                            DrawingUtils.drawConnector(graphics, link);
	                            link.setFlagged(true);

								AttributeMap styles =
									link.getContext();
								String labelTxt =
									styles.getAttribute("Label");
								String flag =
									styles.getAttribute("Relation");
								boolean                notFlag = false;
								if (flag != null && flag.equals("NOT"))
									notFlag = true;
								// The route is computed again for both endpoints; the anchor for
								// the marker and label is derived from the two points with the
								// factor 0.25.
								Point srcPnt = (Point)link.computeRoute().getStart().getLocation();
								Point dstPnt = (Point)link.computeRoute().getEnd().getLocation();
								Point anchor = 
										DrawingUtils.computeEdgePoint(
												srcPnt.x, srcPnt.y,
												dstPnt.x, dstPnt.y,
												0.25f
										);
			                    float yFactor =
			                    	mainLayer.getView().scale;
			                    // Marker and label scale with the view: at scale 0.5 baseSize is
			                    // 8, so the NOT marker is an 8 by 8 square offset 4 each way from
			                    // the anchor, with 8 / 5 = 1 by integer division as its fifth
			                    // argument.
			                    int baseSize =
			                        (int)(16 * yFactor);

			                    // 否定ノード
			                    if (notFlag) {
			                        DrawingUtils.drawNotMarker(
			                        		graphics,
			                        		anchor.x - (baseSize / 2),
			                        		anchor.y - (baseSize / 2),
			                        		baseSize,
			                                baseSize / 5,
			                        		Color.RED );
			                    }

								// ラベルの表示
								if (labelTxt != null
									&& !labelTxt.equals("")
									&& (yFactor > 0.30)) {
									// Labels appear only above scale 0.30 and use the link's own
									// style, drawn baseSize to the right of the anchor.
									HistoryBuffer histBuff =
										link.getLayout();
									DrawingUtils.drawOutlinedString(
											histBuff.linkStyle.font, // font
											labelTxt, // text
											histBuff.linkStyle.foreground, // fore
											histBuff.linkStyle.background, // back
											anchor.x + baseSize,
											anchor.y,
											graphics
									);
								}
	                        }
	                        else {
	                            link.setFlagged(false);
	                        }
	                    }
	                }
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// Same release rule as the sizing pass, here for the draw lock.
				if (lockId == 0L) {
					Logger.log("layout-calc: reached fainally-clause with lock-failure.", 1);
				}
				else {
					mainLayer.releaseDrawLock(lockId);
				}
				release();
			}
		}
	}

	/**
	 * 事前走査 メソッド
	 */
	@Override
	public final boolean shouldVisit (
			GraphNode node,
			int depth
	) {
		// In PrecalcEachNodeSize the node is sized with the painter's current layout, in Draw it
		// is painted, and in CalcOnly nothing happens here. It always returns false.
		if (drawMode == DrawMode.PrecalcEachNodeSize) {
			/**
			 * コンテントのサイズを
			 * 測定します。
			 */
			node.layoutContent(
					graphics,
					currentLayout
			);
		}
		else if (drawMode == DrawMode.Draw) {
            node.setAlpha(alpha);

            /**
             * ノード及びリンク を書きます。
             */
            node.paintNode(
                    graphics,
					currentLayout,
                    mainLayer
            );

            /**
             * コンテントを書きます。
             */
			node.paintContent(
					graphics,
					currentLayout
			);

            // Records the painted node by model id in the map captured by drawNodes, which the
            // dirty-link step checks targets against; the user object must be a MapNode.
            MapNode onode = (MapNode)node.getUserObject();
            nodeMap2.put(
            		onode.getId(),
            		onode
            );

            // ブランチ装飾
            boolean horizontal = view.getOptions().horizontal;
            // A first child gets an arrow on top in horizontal layouts and on the left otherwise;
            // a last child gets bottom or right. An only child is both and gets two arrows.
            boolean isFirst =
                    view.isFirstSibling(node);

            // first子供
            if (isFirst) {
                if (horizontal) {
                    node.paintDecoration(
                            graphics,
							currentLayout,
                            ArrowSide.Top
                    );
                }
                else {
                    node.paintDecoration(
                            graphics,
							currentLayout,
                            ArrowSide.Left
                    );
                }
            }

            // 最終子供
            boolean last = view.isLastSibling(node);
            if (last) {
                if (horizontal) {
                    node.paintDecoration(
                            graphics,
							currentLayout,
                            ArrowSide.Bottom
                    );
                }
                else {
                    node.paintDecoration(
                            graphics,
							currentLayout,
                            ArrowSide.Right
                    );
                }
            }
        }
		return false;
	}


	/**
	 * Unlike shouldVisit, uses the style for this depth and points it at the view, which
	 * ContentNode.layoutContent casts to DiagramView. It sizes or paints the node the same way but
	 * adds no sibling arrows, and always returns false.
	 */
	@Override
	public final boolean shouldExpand (
			GraphNode node,
			int depth
	) {
		/**
		 * ノードパス上の
		 * スタイルを取得します。
		 */
		HistoryBuffer layout =
			view.getOptions().getStyleAt(
					depth,
					false
			);
		layout.view = view;

		/**
		 * コンテントのサイズを
		 * 測定します。
		 */
		if (drawMode == DrawMode.PrecalcEachNodeSize) {
			node.layoutContent(
					graphics,
					layout
			);
		}
		else if (drawMode == DrawMode.Draw) {
            node.setAlpha(alpha);

            /**
             * ノード及びリンク を書きます。
             */
            node.paintNode(
                    graphics,
					layout,
                    mainLayer
            );

            /**
             * コンテントを書きます。
             */
			node.paintContent(
					graphics,
					layout
			);

            MapNode onode = (MapNode)node.getUserObject();
            nodeMap2.put(
            		onode.getId(),
            		onode
            );
        }
		return false;
	}

}
