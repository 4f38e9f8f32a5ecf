/*
 * Draws one or more keyed diagram models on a Swing panel and tracks zoom, scroll offset and
 * selection for them. addModel registers models in an insertion-ordered map. buildViews then walks
 * each container model node once with a NodeTraverser and LinkBinder to bind views and build id
 * maps, and the model keyed "Main" becomes the selected root at 100% zoom. paint and paintNodes
 * render every model through the shared LayoutPainter, shifted by viewOffset, adding selection
 * brackets and a child marker when the listener allows it. setListener must be called before
 * on-screen painting, and panel must be a TreeViewPanel for repaintView and paint.
 */
package jp.or.solnonia.common.ui.view;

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

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.errors.BindException;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.LayoutPainter;
import jp.or.solnonia.common.ui.drawing.LinkBinder;
import jp.or.solnonia.common.ui.drawing.NodeList;
import jp.or.solnonia.common.ui.drawing.SelectionModel;
import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.node.CompositeNode;
import jp.or.solnonia.common.ui.swing.ImageCache;
import jp.or.solnonia.common.ui.swing.actions.ArrowGeometry;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.dialogs.InlineTextField;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.freemind.TwmDocumentStore;
import jp.or.solnonia.common.util.search.NodeSearchUtil;
import jp.or.solnonia.common.util.search.NodeTraverser;
import jp.or.solnonia.common.util.search.nodes.MapNode;

/**
 * DiagramView : グラフツリー構造を視覚化します。
 */
public final class DiagramView {

	/**
	 * 親パネル
	 */
	public JPanel panel = null;

	/**
	 * モデル登録用
	 */
	private Map nodeMap = null;

	private boolean busy = false;

	public GraphNode mainNode = null;

	public GraphNode currentNode = null;

	/**
	 * Mainモデルのルートノード
	 */
	public GraphNode rootNode = null;

	/**
	 * 選択情報
	 */
	public SelectionModel selectorView = null;

	/**
	 * 選択情報- 描画用スタック(左)
	 */
	public NodeList leftNodes = new NodeList();

	/**
	 * 選択情報- 描画用スタック(右)
	 */
	public NodeList rightNodes = new NodeList();

	/**
	 * 選択情報- 描画用スタック(下)
	 */
	public NodeList bottomNodes = new NodeList();

	public Point offset = new Point(0, 0);

	public GraphNode prevNode = null;
	public GraphNode nextNode = null;

	/**
	 * 現在のズーム率
	 */
	private int zoomLevel = 10;

	/**
	 * 直前のズーム率
	 */
	private int previousZoom = 1;

	/**
	 * 描画時の移動量
	 */
	public Point viewOffset = new Point(0, 0);

	/**
	 * ズーム要求時の計算中心
	 */
	public Point centerPoint = new Point(0, 0);

	/**
	 * 保存した移動量
	 */
	public Point savedOffset = null;

	public boolean repaintPending = false;

	public boolean dragging = false;

	public boolean lockedSelection = false;

	private GraphNode selectedNode = null;

	public int pendingCount = 0;

	private int depth = 0;

	private boolean visible = true;

	private Point lastPoint = null;

	public boolean autoCenter = true;

	private NodeTraverser treeBuilder = null;

	private LayoutPainter nodeSelector = null;

	private LinkBinder nodeFactory = null;

	/**
	 * Cleared by initialize and set by buildViews, so views are built only once for each call to
	 * initialize.
	 */
	private boolean initialized = false;

	/**
	 * このビュー固有のオプション設定群
	 */
	private ZoomStyle zoomStyle = null;

	/**
	 * constructOR
	 */
	public DiagramView() {
		initialize();
	}

	/**
	 * constructOR
	 */
	public DiagramView(JPanel panel) {
		initialize();
		this.panel = panel;
	}

	/**
	 * メンバを初期化します。
	 */
	public final void initialize() {
		// initialize can be called again: helpers created earlier are kept, but the painter is
		// reset, the image cache is cleared and initialized is cleared, so the next buildViews
		// rebuilds every view.
		initialized = false;

		// These limits feed isPositionVisible and isZoomValid, and visibleCount sets how many
		// children a window shows in isLastSibling and getNodeIndex.
		if (zoomStyle == null) {
			zoomStyle = new ZoomStyle();
			zoomStyle.enabled = true;
			zoomStyle.upperLimit = 3; //拡張上限
			zoomStyle.lowerLimit = 3; //拡張下限
			zoomStyle.visibleCount = 100;
		}

		if (nodeMap == null) {
			// Insertion-ordered, so builds, paints and findAt searches go through the models in
			// the order they were added.
			nodeMap = new LinkedHashMap();
		}

		if (treeBuilder == null) {
			treeBuilder = new NodeTraverser();
		}

		if (nodeFactory == null) {
			nodeFactory = new LinkBinder();
		}

		if (nodeSelector == null) {
			nodeSelector = new LayoutPainter();
			// The painter holds a reference back to this view; paintNodes sets it again before
			// each model is drawn.
			nodeSelector.setView(this);
		}
		nodeSelector.reset();
		
		if (viewOptions == null) {
			viewOptions = new ImageCache();
			viewOptions.enableFlush(true);
		}
		
		viewOptions.clear();

		if (selectorView == null) {
			selectorView = new SelectionModel();
		}
	}

	public final void setListener(ClipRegion listener) {
		// The listener is read without a null check during on-screen painting, so it must be set
		// before the first paint.
		this.listener = listener;
		this.selectorView.setTreeView(listener);
	}

	/**
	 * Declared after initialize, but its null initializer runs before the constructor body calls
	 * initialize, so the cache created there is kept.
	 */
	public ImageCache viewOptions = null;

	public String fileName = null;

	/**
	 * View描画時の展開スケール
	 */
	public float scale = 0;

	private Graphics graphics = null;

	public boolean showFocusFrame = false;

	/**
	 * 要求元のリスナクラス
	 */
	public ClipRegion listener = null;

	public boolean dirty = false;

	public boolean autoRepaint = true;

	public final void addModel(String mapType, ComponentModel model) {
		// A second model under the same key replaces the first but keeps the first one's place in
		// the order. Each model must also be a TwmDocumentStore, which gets this view as its
		// listener and this view's zoomStyle as its filter.
		nodeMap.put(mapType, model);
		((TwmDocumentStore) model).setListener(this);
		((TwmDocumentStore) model).setFilter(zoomStyle);
		((TwmDocumentStore) model).setReadOnly(false);

	}

	/**
	 * モデルを取得します。
	 * <p>
	 * @param mapType モデルキー
	 */
	public final ComponentModel getModel(String mapType) {
		// Returns null for a key that was never added.
		return (ComponentModel) nodeMap.get(mapType);
	}

	public final GraphNode getRootNodeOf(String mapType) {
		ComponentModel model = getModel(mapType);
		if (model != null) {
			return model.getNode();
		}
		return null;
	}

	public final void setRootNodeOf(String mapType, GraphNode rootNode) {
		// The key must already be registered with addModel, or model is null here.
		ComponentModel model = (ComponentModel) nodeMap.get(mapType);
		model.setNode(rootNode);
	}

	public final void setMapNodeOf(String mapType, MapNode modelNode) {
		ComponentModel model = (ComponentModel) nodeMap.get(mapType);
		model.setModelNode(modelNode);
	}

	/**
	 * 描画されたGUI座標系における検索条件と一致するGraphNodeを返します。
	 * <p>
	 * @param keyList 検索対象ルートノードのキー群（カンマ区切り）
	 * @param point 検索のために選択された座標
	 * @return 検索結果
	 */
	public final NodeSearchUtil findAt(String keyList, Point point) {
		// Defaults: no duplicate flag, and 3 passed to findNodeAt as its zoomFactor.
		return findAt(keyList, point, false, 3);
	}

	/**
	 * 描画されたGUI座標系における検索条件と一致するGraphNodeを返します。
	 * <p>
	 * 最初に見つかったルートノードのみを検索します。
	 * @param keyList 検索対象ルートノードのキー群（カンマ区切り）
	 * @param point 検索のために選択された座標
	 * @param isSync 同期・非同期モード 
	 * @return 検索結果
	 */
	public final NodeSearchUtil findAt(String keyList, Point point, boolean isSync, int traverseLevel) {
		NodeSearchUtil foundInfo = new NodeSearchUtil();
		// Keys are tried in order, but the search stops at the first key that has a root node,
		// whether or not the point hits: for "Main,Sub" with a Main root, Sub is never searched.
		String views[] = keyList.split(",");
		for (int ix = 0; ix < views.length; ix++) {
			GraphNode startView = getRootNodeOf(views[ix]);
			if (startView != null) {
				GraphNode targetNode = startView.findNodeAt(point, null, this, isSync, traverseLevel);
				if (targetNode != null) {
					// endView receives the root that was searched, startView the node that was hit
					// or null when the point misses, and label the key.
					foundInfo.endView = startView;
					foundInfo.startView = targetNode;
					foundInfo.label = views[ix];
					return foundInfo;
				} else {
					foundInfo.endView = startView;
					foundInfo.startView = null;
					foundInfo.label = views[ix];
					return foundInfo;
				}
			}

		}
		// All three fields are null only when no listed key has a root node.
		foundInfo.endView = null;
		foundInfo.startView = null;
		foundInfo.label = null;
		return foundInfo;
	}

	public static Rectangle nodeBounds(GraphNode cview) {
		// Returns a new rectangle, so callers can move or resize it without changing the one
		// getBounds returned.
		return new Rectangle(cview.getBounds());
	}

	// + ノード構築,ノードマップ(フラット)構築
	// + /////////////////////////////////////////////////////////////////////////
	public final void buildViews() {
		// Runs only once until initialize clears the flag again.
		if (!initialized) {
			for (Object keyObj : nodeMap.keySet()) {
				String key = (String) keyObj;
				ComponentModel model = (ComponentModel) nodeMap.get(key);
				MapNode modelNode = model.getModelNode();
				if (modelNode != null) {
					if (modelNode.isContainer()) {
						// This local map shadows the nodeMap field; it is the id map from binding
						// and is stored even when it is null after a failed bind.
						HashMap nodeMap = buildNodeMap(modelNode, key, null, false);
						model.setIdMap(nodeMap);
						if (nodeMap != null && !nodeMap.isEmpty()) {
							Logger.log("IdMap[" + key + "] created. Length=" + nodeMap.size(), 1);
						}
						// The root view is read from the model node after binding; a model node
						// without a view leaves the model without a root.
						GraphNode rootNode = (GraphNode) modelNode.getView();
						if (rootNode != null) {
							setRootNodeOf(key, rootNode);
							// Only the "Main" model becomes the selection and the view's rootNode,
							// and it resets the zoom to 100%.
							if (key.equals("Main")) {
								selectorView.select(rootNode, false);
				
								this.rootNode = rootNode;
								setZoomLevel(100);
							}
						}
					}
				}
			}
			initialized = true;
			dirty = true;
		}
	}
	// - /////////////////////////////////////////////////////////////////////////
	// - ノード構築,ノードマップ(フラット)構築

	/**
	 * モデルノードからビューを構築し、IDマップを返します。
	 * @return IDマップ/null:構築失敗
	 */
	public final HashMap buildNodeMap(MapNode modelNode, String key, Map hoge, boolean buildTrans) {
		if (modelNode != null && modelNode.isContainer()) {
			ComponentModel model = (ComponentModel) nodeMap.get(key);
			Logger.log(key + "/ Build Started.", 2);
			try {
				treeBuilder.traverse(modelNode, nodeFactory);
			} catch (BindException e) {
				e.printStackTrace();
	
				Logger.showError("Failed to bind tree Model and View.(FE001)", "Fatal Error");
				Logger.log("!!! Fatal Error occurred.", 1);
	
				// null tells buildViews the model has no id map; the fatal error has already been
				// shown to the user.
				return null;
			}
			Logger.log(key + "/ Build Completed.", 2);
			return treeBuilder.getVisited();
		} else {
			return null;
		}
	}

	/*
	 * 描画処理
	 */
	/**
	 * ノード群を描画します。
	 */
	public final void paintNodes(Graphics g, boolean print) {
		// A null g reuses the last Graphics that was passed in; if none has been cached, nothing
		// is drawn.
		if (g == null) {
			g = graphics;
		} else {
			graphics = g;
		}

		if (g == null) {
			return;
		}

		// Every model root is painted starting from depth 0.
		int ROOT_DEPTH = 0;
		for (Object keyObj : nodeMap.keySet()) {
			String key = (String) keyObj;
			MapNode modelNode = ((ComponentModel) nodeMap.get(key)).getModelNode();
			if (modelNode != null && modelNode.isContainer()) {
				nodeSelector.setView(this);
				nodeSelector.graphics = g;
				// The filter pass runs over the whole tree before drawing, using the same Graphics
				// that was set on the painter.
				nodeSelector.passesFilter((GraphNode) modelNode.getView(), ROOT_DEPTH, ROOT_DEPTH);
				if (!print) {
					// On screen the origin is shifted by viewOffset for the brackets, the nodes
					// and the marker, then shifted back at the end of each model so the offset
					// does not pile up across models; printing draws unshifted.
					g.translate(viewOffset.x, viewOffset.y);
	
					// 左辺と右辺の選択ノードの描画
					if (listener.isSelectionVisible()) {
						Graphics2D g2d = (Graphics2D) g;
						GraphNode leftNode = leftNodes.peek();
						GraphNode rightNode = rightNodes.peek();
	
						if (leftNode != null) {
							Rectangle bounds2 = leftNode.getBounds();
							// The top of the left stack gets a light gray bracket pair; the right
							// one gets a blue pair only when showFocusFrame is set and the node is
							// placeable under the Main root.
							DrawingUtils.drawBracketPair(g2d, bounds2.x, bounds2.y, bounds2.width, bounds2.height, 3, 4,
									Color.LIGHT_GRAY);
						}
	
						if (rightNode != null && rightNode.isPlaceable(getRootNodeOf("Main"), zoomStyle)) {
							Rectangle bounds2 = rightNode.getBounds();
							if (showFocusFrame) {
								DrawingUtils.drawBracketPair(g2d, bounds2.x, bounds2.y, bounds2.width, bounds2.height,
										3, 4, Color.BLUE);
							}
							// A negative stack position is pinned to -1 and the stack is reset.
							if (rightNodes.getPosition() < 0) {
								rightNodes.setPosition(-1);
								rightNodes.reset();
							}
						}
					}
				}
	
				nodeSelector.drawNodes((GraphNode) modelNode.getView(), ROOT_DEPTH, ROOT_DEPTH, print);
	
				if (!print) {
					// 下辺選択ノードの描画
					if (listener.isSelectionVisible()) {
						Graphics2D g2d = (Graphics2D) g;
						GraphNode bottomNode = bottomNodes.peek();
						CompositeNode parentNode = null;
						if (bottomNode != null) {
							// Only a non-branch bottom node gets a marker, and such a node must be
							// a CompositeNode for this cast.
							if (!bottomNode.isBranch()) {
								parentNode = (CompositeNode) bottomNode;
							}
							if (parentNode != null && parentNode.getChildCount() > 0) {
								// The marker is skipped only when the node is both constrained and
								// bordered.
								if (!parentNode.isConstrained() || !parentNode.isBordered()) {
									Rectangle bounds2 = bottomNode.getBounds();
	
									// Nodes under 16 pixels high get no marker; the circle's place
									// and size come from the bounds, the current scale, a fixed 8
									// and the zoom style's marker size.
									if (bounds2.height >= 16) {
										ArrowGeometry geom = DrawingUtils.computeArrowGeometry(
												bounds2,
												scale,
												8,
												zoomStyle.markerSize);
										DrawingUtils.drawCircleSymbol(g2d, geom.x, geom.y,
												geom.size, bottomNode.isBordered());
	
										if (bottomNodes.getPosition() < 0) {
											bottomNodes.setPosition(-1);
											bottomNodes.reset();
	
										}
									}
								}
							}
						}
					}
					g.translate(-viewOffset.x, -viewOffset.y);
				}
			}
		}
	}

	/**
	 * ツリービューを再描画リクエストします。
	 * <p>
	 */
	public final void repaintView() {
		((TreeViewPanel) panel).repaint();
	}

	/**
	 * 倍率(100%ベース)を求めて再描画のための情報を保持します。
	 * <p>
	 * @param zoomRatio ズームレベル(%)
	 */
	public final void setZoomLevel(int zoomRatio) {
		Logger.log("zoom param:" + zoomRatio, 1);

		float newScale = 0;
		dirty = true;
		SelectionModel selection = selectorView;
		// This local shadows the currentNode field; an expandable focused node goes through
		// selectNode, which records its center and saves the offset before the zoom changes.
		GraphNode currentNode = selection.getFocusedNode();
		if (currentNode != null) {
			if (currentNode.isExpandable()) {
				selectNode(currentNode);
			}
		}

		// Values above 1000 become 1000 and values below 10 become 10; anything else is rounded
		// down to a multiple of 5, so 97 gives 95.
		previousZoom = zoomLevel;
		if (zoomRatio > 1000) {
			zoomLevel = 1000;
		} else if (zoomRatio < 10) {
			zoomLevel = 10;
		} else {
			// 5%刻みに丸める
			zoomLevel = 5 * (zoomRatio / 5);
		}

		// scale is the zoom as a fraction, for example 95 gives 0.95, and paintNodes uses it for
		// the marker geometry.
		newScale = zoomLevel / 100.0f;
		this.scale = newScale;
		zoomStyle.invalidate();
		zoomStyle.setZoomLevel(zoomLevel);

		Logger.log("ZoomLevel:" + zoomLevel, 1);
		// The status text needs a listener that enables it; without a listener only the log line
		// is written.
		if (listener != null && listener.isStatusEnabled()) {
			Logger.showStatus("Zoom:" + zoomLevel + "%");
		}

	}

	public final void setLastPoint(Point aLastPoint) {
		lastPoint = aLastPoint;
	}

	public final Point getLastPoint() {
		return lastPoint;
	}

	public final void zoomIn() {
		// At 1000 this asks for 1005, which is clamped back to 1000.
		setZoomLevel(zoomLevel + 5);
		this.repaintView();
	}

	public final void zoomOut() {
		// At 10 this asks for 5, which is clamped back to 10.
		setZoomLevel(zoomLevel - 5);
		this.repaintView();
	}

	public final void paint(Graphics g) {
		if (g == null) {
			g = graphics;
		} else {
			graphics = g;
		}

		paintNodes(g, false);
		// panel must be a TreeViewPanel; its inline edit field, when shown, is repainted after the
		// nodes.
		InlineTextField editField = ((TreeViewPanel) panel).editField;
		if (editField != null && editField.isVisible()) {
			editField.repaint();
		}
	}

	/**
	 * 世界軸（アプリ基準）の座標を局所座標系に変換します。
	 * <p>
	 * @param source 世界軸の点
	 * @return 局所座標系点
	 */
	public final Point toLocal(Point source) {
		// toLocal and toAbsolute are inverses: with viewOffset (20, 30), toAbsolute((5, 5)) gives
		// (25, 35), and toLocal turns that back into (5, 5).
		Point local = new Point(source);
		local.translate(-viewOffset.x, -viewOffset.y);
		return local;
	}

	/**
	 * 局所座標系の座標を世界軸（アプリ基準）に変換します。
	 * <p>
	 * @param src 局所座標系の点
	 * @return 世界軸の点
	 */
	public final Point toAbsolute(Point src) {
		Point absolute = new Point(src);
		absolute.translate(viewOffset.x, viewOffset.y);
		return absolute;
	}

	/**
	 * 局所座標系の座標を世界軸（アプリ基準）に変換します。
	 * <p>
	 * @param x 局所座標系の点 x座標
	 * @param y 局所座標系の点 y座標
	 * @return 世界軸の点
	 */
	public final Point toAbsolutePoint(int x, int y) {
		Point absolute = new Point(x, y);
		absolute.translate(viewOffset.x, viewOffset.y);
		return absolute;
	}

	public final ZoomStyle getOptions() {
		return zoomStyle;
	}

	public final int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * 矩形の中心点を算出します。
	 * <p>
	 * @param bounds 基準矩形
	 * @return 中心点
	 */
	public static Point centerOn(Rectangle bounds) {
		// Integer halves round down: a 5 by 5 box at (10, 10) centers on (12, 12).
		return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
	}

	/**
	 * ズーム中心点を返します。未設定の場合はnullを返します。
	 */
	public final Point getCenterPoint() {
		// (-1, -1) is the unset marker written by selectNode(null); before any selection the point
		// is (0, 0) and is returned as is. The result is a copy, so callers cannot move the stored
		// point.
		if (centerPoint.x == -1 && centerPoint.y == -1) {
			return null;
		}
		return new Point(centerPoint.x, centerPoint.y);
	}

	public final void selectNode(GraphNode requestNode) {
		currentNode = requestNode;
		// A null node clears the zoom center. Otherwise the center of the node's bounds becomes
		// the zoom center, and the current viewOffset is saved into savedOffset, which is created
		// on first use.
		if (requestNode == null) {
			centerPoint.x = -1;
			centerPoint.y = -1;
		} else {
			Point center = DiagramView.centerOn(requestNode.getBounds());

			centerPoint.x = center.x;
			centerPoint.y = center.y;
			if (savedOffset == null) {
				savedOffset = new Point();
			}
			savedOffset.x = viewOffset.x;
			savedOffset.y = viewOffset.y;
		}
	}

	/**
	 * 配列中のノード位置を返します。
	 * @param nodes ノード配列
	 * @param requestNode 検索対象ノード
	 * @return 位置/-1:なし
	 */
	public static int indexOfNode(GraphNode[] nodes, GraphNode requestNode) {
		int targetIndex = -1;
		// Matches with equals and stops at the first hit.
		if (nodes == null || requestNode == null || nodes.length == 0) {
			return targetIndex;
		}
		for (int i = 0; i < nodes.length; i++) {
			GraphNode currentNode = nodes[i];
			if (currentNode != null && currentNode.equals(requestNode)) {
				targetIndex = i;
				break;
			}
		}
		return targetIndex;
	}

	/**
	 * 現在表示ノードが親ノードの表示範囲の先頭にあるか判定します。
	 * <p>
	 * @return true：先頭
	 */
	public final boolean isFirstSibling(GraphNode requestNode) {
		if (requestNode == null) {
			return false;
		}
		ContentNode parentContent = (ContentNode) requestNode.getParent();
		if (parentContent == null) {
			return false;
		}

		int idxStart = parentContent.getOffset();
		// The parent must be a ContentNode; which children are listed depends on whether the
		// parent is editable.
		GraphNode[] childArray = parentContent.toChildArray(false, false, false, !parentContent.isEditable());
		if (childArray == null || childArray.length == 0) {
			return false;
		}

		int requestIndex = indexOfNode(childArray, requestNode);
		if (requestIndex == -1) {
			return false;
		}

		// True only for the first child of a scrolled window: offset 4 with index 4 gives true,
		// but offset 0 with index 0 gives false because nothing is hidden before it.
		if (requestIndex == idxStart && requestIndex > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 現在表示ノードが親ノードの表示範囲の末尾にあるか判定します。
	 * <p>
	 * @return true：末尾
	 */
	public final boolean isLastSibling(GraphNode requestNode) {
		if (requestNode == null) {
			return false;
		}
		ZoomStyle zoomCfg = zoomStyle;
		ContentNode parentContent = (ContentNode) requestNode.getParent();
		if (parentContent == null) {
			return false;
		}
		GraphNode[] childArray = parentContent.toChildArray(false, false, false, !parentContent.isEditable());
		if (childArray == null || childArray.length == 0) {
			return false;
		}

		int requestIndex = indexOfNode(childArray, requestNode);
		if (requestIndex == -1) {
			return false;
		}

		int offsetIndex = parentContent.getOffset();
		int endIndex = childArray.length - 1;

		// True when the node is the last one a window of visibleCount shows and more children
		// follow it. With offset 0, visibleCount 100 and 150 children, index 99 gives true, while
		// index 149 is the real end and gives false.
		if (requestIndex + 1 == offsetIndex + zoomCfg.visibleCount && requestIndex != endIndex) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ツリー要素としてノードが末尾にあるかを判断します。
	 * <p>
	 * @return trueは最後の要素
	 */
	public static boolean isLastAmongSiblings(GraphNode requestNode) {
		if (requestNode == null) {
			// A null node, a node with no parent, or a parent with no children all count as last.
			return true;
		}
		ContentNode parentContent = (ContentNode) requestNode.getParent();
		if (parentContent == null) {
			return true;
		}
		GraphNode[] childArray = parentContent.toChildArray(false, false, false, !parentContent.isEditable());
		if (childArray == null || childArray.length == 0) {
			return true;
		}

		GraphNode lastNode = childArray[childArray.length - 1];
		if (requestNode.equals(lastNode)) {
			return true;
		}

		return false;
	}

	/**
	 * ツリー要素としてノードが先頭にあるかを判断します。
	 * <p>
	 * @return trueは最初の要素
	 */
	public static boolean isFirstAmongSiblings(GraphNode requestNode) {
		if (requestNode == null) {
			// Mirrors isLastAmongSiblings, comparing against the first child instead of the last.
			return true;
		}
		ContentNode parentContent = (ContentNode) requestNode.getParent();
		if (parentContent == null) {
			return true;
		}
		GraphNode[] childArray = parentContent.toChildArray(false, false, false, !parentContent.isEditable());
		if (childArray == null || childArray.length == 0) {
			return true;
		}

		GraphNode headNode = childArray[0];
		if (requestNode.equals(headNode)) {
			return true;
		}

		return false;
	}

	public final boolean isPositionVisible(GraphNode requestNode, int dictionaryIndex, int nodeIndex) {
		 // Visible when nodeIndex is -1 and dictionaryIndex is below lowerLimit, when the node is
		 // marked, or when nodeIndex is from 0 up to but not including upperLimit. With the
		 // default limits of 3, (-1, 2) is visible and (-1, 3) only if marked; nodeIndex 2 is
		 // visible and 3 only if marked.
		 if ((nodeIndex == -1 && dictionaryIndex < zoomStyle.lowerLimit)
		    || requestNode.isMarked() 
		    || nodeIndex >= 0 && nodeIndex < zoomStyle.upperLimit) {
		        return true;
		  }

		return false;
	}

	public final boolean isZoomValid(int nodeIndex) {
		// Unlike isPositionVisible, upperLimit itself is accepted: with the default 3, indexes 0
		// to 3 are valid, and -1 or 4 are not.
		if (nodeIndex <= zoomStyle.upperLimit && nodeIndex >= 0) {
			return true;
		}

		return false;
	}

	/**
	 * 表示範囲内の子ノード数を返します。
	 * @return 表示件数と残りの子ノード数の小さい方
	 */
	public final int getNodeIndex(GraphNode requestNode) {
		int nodeIndex = 0;
		ZoomStyle zoomCfg = zoomStyle;
		// requestNode must be a ContentNode.
		ContentNode content = (ContentNode) requestNode;
		int offsetIndex = content.getOffset();
		int endIndex = content.getChildCount() - 1;
		int visibleCount = zoomCfg.visibleCount;
		int contentIndex = 0;
		if (content != null && !content.isBranch() && content.isDetached()
				&& !content.isEditable()) {
			Set hiddenNodes = content.getChildNodes();
			if (hiddenNodes != null) {
				int idx = 0;
				for (Object iObj : hiddenNodes) {
					GraphNode iNode = (GraphNode) iObj;
					if (idx > visibleCount) {
						break;
					}
					if (idx > offsetIndex) {
						if (iNode.isHidden()) {
							++contentIndex;
						}
					}
					++idx;
				}
			}
		}
		// Returns visibleCount while more children remain beyond the window, otherwise the count
		// left: 150 children (endIndex 149) at offset 0 give 100, at offset 60 give 89, and a
		// childless node at offset 0 gives -1.
		if (offsetIndex + visibleCount < endIndex) {
			nodeIndex = visibleCount;
		} else {
			nodeIndex = endIndex - offsetIndex;
		}

		return nodeIndex;
	}

	/**
	 * ノード選択が可能かを問い合わせます。
	 */
	public final boolean isNodeSelectable() {
		// Answered by the painter's resetCounters; this is the same painter that paintNodes draws
		// with.
		return nodeSelector.resetCounters();
	}

	/**
	 * ノード選択処理を解放します。
	 */
	public final void resetSelection() {
		nodeSelector.release();
	}
}
