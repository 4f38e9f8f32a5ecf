/*
 * Represents a directed link between two map nodes. It keeps their ids, node references that are
 * looked up lazily, an attribute context, layout data and a cached drawing route. resolveSource
 * and resolveTarget turn the stored ids into MapNode objects through the map given to setIdNodeMap
 * and cache what they find, so that map should be set first. computeRoute reads the views of the
 * endpoint nodes that are already set and caches a Connector until clearRoute drops it.
 * setLinkSource and setLinkTarget keep a reference and its id in step, while the plain id setters
 * leave a cached reference untouched.
 */
package jp.or.solnonia.common.util.search;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.link.Anchor;
import jp.or.solnonia.common.ui.link.Connector;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.zoom.HistoryBuffer;
import jp.or.solnonia.common.util.search.tree.MapNode;
import jp.or.solnonia.common.util.search.tree.Route;

/**
 * ノード間のリンク。
 */
public final class NodeLink {
    private AttributeMap    context     = null;
    private String          label       = null;
    private String          targetId    = null;
    private String          sourceId    = null;
    
    /** 
     * 経路を保持しているコネクターオブジェクト。
     */
    private Route         route       = null;
    /** リンク元ノード。 */
    private MapNode         linkSource  = null;
    /** リンク先ノード。 */
    private MapNode         linkTarget  = null;
    /** レイアウト情報。 */
    private HistoryBuffer       layoutInfo  = null;
    /** 一時利用的なフラグ。用途は柔軟に。初期化も逐次必要。 */
    private boolean         flagged;
    
    /**
     * Maps node ids to MapNode objects. Values are cast to MapNode when looked up or scanned, and
     * copy gives the clone this same map.
     */
    private Map idNodeMap       = null;
    
    public NodeLink() {
        // The field initializer has just set context to null, so this test always passes and each
        // new link starts with its own empty AttributeMap.
        if (context == null) {
            this.context    = new AttributeMap();
        }
        
        this.label  = null;
        this.route  = null;
        this.flagged= false;
    }

    public final void setIdNodeMap(final Map info) {
        this.idNodeMap = info;
    }
    
    /**
     * 保有される経路表示情報をクリアする。
     */
    public final void clearRoute() {
        this.route  = null;
    }
    
    /**
     * Builds a connector only when none is cached and both endpoint fields are already set,
     * because ids alone are not used here. If either node has no view, it returns the still-null
     * route, so a later call can try again.
     */
    public final Route computeRoute() {
        if ((route == null) && (linkSource != null) && (linkTarget != null)) {
            GraphNode sv = (GraphNode) linkSource.getView();
            GraphNode ev = (GraphNode) linkTarget.getView();
            
            if (sv == null) { return route; }
            if (ev == null) { return route; }
            
            Rectangle sb = sv.getViewBounds();
            Rectangle eb = ev.getViewBounds();
            
            Point sc = DrawingUtils.getCenter(sb);
            Point ec = DrawingUtils.getCenter(eb);

            boolean isStairs   = false;

            int sourceWidth = sb.width;
            int targetWidth = eb.width;
            
            Connector connector = new Connector();
            // 始点座標
            int sx  = sc.x;
            
            // 終点座標
            int ex  = ec.x;
            
            // 始点が終点より上にあるか
            if (sc.y < ec.y) {
                // AWT y grows downward, so a smaller center y means the source is above the
                // target. This flag picks top or bottom anchors below.
                isStairs = true;
            }

            int dx = ec.x - sc.x;
            int dy = ec.y - sc.y;
            
            // Viewの形状に対応した経路設定
            if ((sb.x + sb.width) < eb.x) {
                // 始点ビュウが左にある場合
                connector.setStart(new Anchor(sv.getRightPoint()));

                // The source lies wholly left of the target. If the centers are farther apart
                // horizontally than half the summed widths, the line ends on the target's left
                // side; otherwise it ends on the top or bottom. Example: widths 100 and 80 with
                // centers 140 apart give 140 > (80+100)/2 = 90, so the left point is used.
                if (Math.abs(dx) > (targetWidth + sourceWidth) / 2) {
                    connector.setEnd(new Anchor(ev.getLeftPoint()));
                } else {
                    if (isStairs) {
                        connector.setEnd(new Anchor(ev.getTopPoint()));
                    } else {
                        connector.setEnd(new Anchor(ev.getBottomPoint()));
                    }
                }
                
            } else if (sb.x > (eb.x + eb.width)) {
                // The source lies wholly right of the target, so the line leaves from its left
                // side. By the same distance test, it enters the target's right side, top or
                // bottom.
                connector.setStart(new Anchor(sv.getLeftPoint()));

                if (Math.abs(dx) > (targetWidth + sourceWidth) / 2) {
                    connector.setEnd(new Anchor(ev.getRightPoint()));
                } else {
                    if (isStairs) {
                        connector.setEnd(new Anchor(ev.getTopPoint()));
                    } else {
                        connector.setEnd(new Anchor(ev.getBottomPoint()));
                    }
                }

            } else if (isStairs) {
                // The horizontal ranges overlap or touch, so the line runs vertically: from the
                // source's bottom to the target's top when the source is above.
                connector.setStart(new Anchor(sv.getBottomPoint()));
                connector.setEnd(new Anchor(ev.getTopPoint()));

            } else {
                connector.setStart(new Anchor(sv.getTopPoint()));
                connector.setEnd(new Anchor(ev.getBottomPoint()));
            }
            
            // Kept until clearRoute, so moving a node does not rebuild the route by itself.
            route   = connector;
        }

        return route;
    }
    
    public final AttributeMap getContext() {
        return this.context;
    }
    
    public final void setContext(final AttributeMap context) {
        this.context = context;
    }
    
    /**
     * The new link gets copies of the context and route, and shares the ids, the target node and
     * idNodeMap. linkSource, layoutInfo and flagged are not carried over, so the clone finds its
     * source again through resolveSource.
     */
    public final NodeLink copy() {
        NodeLink clone  = new NodeLink();
        clone.context   = this.context.copy();
        if (this.route != null) {
            clone.route = this.route.copy();
        }
        clone.label     = this.label;
        clone.targetId  = this.targetId;
        clone.linkTarget= this.linkTarget;
        clone.sourceId  = this.sourceId;
        clone.idNodeMap = this.idNodeMap;
        
        return clone;
    }
        
    /**
     * リンク元ノードを設定し、リンク元IDも合わせて更新する。
     * @param node
     */
    public final void setLinkSource(final MapNode node) {
        // node must not be null, since its id is read to refresh sourceId.
        this.linkSource = node;
        // Idの初期化を確実に行う
        this.sourceId   = node.getId();
    }
    
    public final void setSourceId(final String sourceId) {
        this.sourceId = sourceId;
    }
    
    /**
     * Returns the cached linkSource if set; otherwise it looks sourceId up as a key in idNodeMap
     * and caches a hit. If the id, the map or the entry is missing, it logs why and returns null,
     * and the next call tries again.
     */
    public final MapNode resolveSource() {
        // リンクオブジェクト取得済みの場合は、既存リンクオブジェクトを返す
        if (linkSource == null) {
            Logger.log("linkSource is null.", 1);
            // 明示的にリンク元が設定されていない場合
            // 関連するノードIDが、リンク情報に保存されてるかチェック
            if ((sourceId != null) && (this.idNodeMap != null)) {
                Logger.log("linkSource-Id & Id-Node map detected.", 1);
                linkSource = (MapNode) this.idNodeMap.get(sourceId);
                
                if (linkSource == null) {
                    Logger.log("linkSource obj not found.", 1);
                } else {
                    Logger.log("linkSource obj found.[" + linkSource.getTitle(), 1);
                }
            } else {
                if (sourceId == null) {
                    Logger.log("linksource Id is null.", 1);
                }
                // IDオブジェクトリストが登録されていない
                if (idNodeMap == null) {
                    Logger.log("Id-Node map is null.", 1);
                }
            }
        }
        
        return linkSource;
    }

    public final String getSourceId() {
        return sourceId;
    }
    
    public final String getTargetId() {
        return this.targetId;
    }
    
    public final void setTargetId(final String targetId) {
        this.targetId   = targetId;
    }
    
    public final void clearLinkTarget() {
        this.linkTarget = null;
    }
    
    /**
     * 保持しているノード情報リストから対応するリンク先ノードを返す。
     * @return 対応するノードデータ。見つからない場合はnull.
     */
    public final MapNode resolveTarget() {
        // リンクオブジェクト取得済みの場合は、既存オブジェクトを返す
        if (linkTarget == null) {
            // 明示的にリンクオブジェクトが設定されていない場合
            // 関連するノードIDが、リンク情報に保存されてるかチェック
            linkTarget = lookupTarget(this.idNodeMap);
            
            // 参照先ノードがみつからなかった場合
            if ((linkTarget == null) && (this.idNodeMap != null)) {
                // This fallback is for virtual nodes. With a null targetId no node can match, so
                // the result stays null.
                linkTarget = findByOrgNodeId(this.idNodeMap, targetId);
            }

        }
        
        return linkTarget;
    }
    
    /**
     * Scans the map's values in iteration order and returns the first node whose
     * System.UI.VirtualNode/OrgNodeId attribute equals targetId. Nodes without that attribute are
     * skipped, and nodeMap must not be null.
     */
    public static final MapNode findByOrgNodeId(final Map nodeMap, final String targetId) {
        String nodeId;
        MapNode node;
        for (Iterator i = nodeMap.values().iterator(); i.hasNext(); ) {
            node = (MapNode) i.next();
            
            nodeId = node.getAttribute("System.UI.VirtualNode", "OrgNodeId");
            if (nodeId == null) {
                continue;
            }
            
            if (nodeId.equals(targetId)) {
                return node;
            }
        }
        
        return null;
    }
    
    /**
     * 指定されたノード情報リストから対応するリンクデータを返す。
     * @param map 関連するノード情報リスト。
     * @return 対応するノードデータ。未設置またはTargetId値がnull、または失敗の場合はnull.
     */
    public final MapNode lookupTarget(final Map map) {
        MapNode node = null;
        if ((map != null) && (targetId != null)) {
            // Only a direct key lookup; unlike resolveTarget, it stores nothing in linkTarget.
            node = (MapNode)map.get(targetId);
        }

        return node;
    }
    
    /**
     * 外部コンポーネントからのリンク先ノード設定用。
     * @param node リンク先ノード
     */
    public final void setLinkTarget(final MapNode node) {
        // node must not be null. targetId follows it, so resolveTarget after clearLinkTarget finds
        // the same node by id.
        this.linkTarget = node;
        String id       = node.getId();
        
        this.targetId   = id;
    }
    
    public final HistoryBuffer getLayout() {
        return this.layoutInfo;
    }
    
    public final void setLayout(final HistoryBuffer layout) {
        this.layoutInfo = layout;
    }
    
    /**
     * フラグ値を返す。用途に応じて都度初期化を忘れずに。
     * @return フラグ値
     */
    public final boolean isFlagged() {
        return flagged;
    }
    
    /**
     * フラグ値を設定する。
     * @param flagged フラグ値。
     */
    public final void setFlagged(final boolean flagged) {
        this.flagged = flagged;
    }
    
    /**
     * このリンクの属性情報のコピーを、指定されたリンクに設定する。
     * 
     * @param target 属性情報のコピー先。
     * @return 常にtrue。
     */
    public final boolean copyContextTo(final NodeLink target) {

        // target must not be null. It gets an independent copy, so later edits on either link stay
        // separate.
        target.context                          = this.context.copy();
        return true;
    }
    
    /**
     * 属性情報オブジェクトの参照のみ移し替えを行う。
     * ＃＃＃ このメソッドを呼び出すときは、処分するターゲットNodeLinkの変数の扱いに注意せよ。
     * @param adopter
     * @return パラメータがnullならfalse。
     */
    public final boolean adoptContext(final NodeLink adopter) {
        if (adopter == null) {
            Logger.log("##### parameter is NULL.", 1);
            return false;
        }

        // Shares the adopter's AttributeMap object itself, so from now on edits through either
        // link are seen by both.
        this.context = adopter.context;
        
        return true;
    }
}
