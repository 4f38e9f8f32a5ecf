/*
 * Represents a link between a source tree node and a target tree node. It holds their ids, an
 * attribute map, a label, a style view and a highlight flag. The end nodes can be set directly, or
 * resolved lazily from their ids through the id-to-node map given to setIdNodeMap; getLinkTarget
 * can also match a node's virtual-node OrgNodeId attribute. getPath builds a two-point connection
 * path from the end nodes' view elements and caches it, and isVisible reports whether such a path
 * can be built. The cached path is dropped only by clearPath, so it must be called before the path
 * is recomputed after the nodes move.
 */
package jp.or.solnonia.common.util.treemodel;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.location.LocationPair;
import jp.or.solnonia.common.ui.location.PointLocation;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.util.treemodel.interfaces.LinkPath;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * 射影ノード(ノードの関連)を構成するオブジェクト。
 */
final public class NodeLink  {
    
    /** 属性データ */
    private AttributeMap attributes = null;
    
    /** ラベル */
    private String label = null;

    
    /** LinkTarget Id */
    private String linkTargetId = null;
    /** LinkSource Id */
    private String linkSourceId = null;
    
    /** 補完パス */
    private LinkPath path = null;
    
    /** LinkSource Node */
    private TWMNode linkSource = null;
    /** LinkTarget Node */
    private TWMNode linkTarget = null;
    
    /** ビュー */
    private StyleSet view = null;
    
    /** リンクのハイライト状態 */
    private boolean highlighted = false;
    
    /**
     * Id->Node Map
     *
     */
    private Map idNodeMap = null;
    
    
    
    /** コンストラクタ */
    public NodeLink()
    {
        // The attributes field is still null here, so initAttributes creates a fresh empty
        // AttributeMap. A new link therefore always starts with a usable map.
        initAttributes(null);
        this.label = null;
        this.path = null;
        this.highlighted = false;
    }
    
    /**
     * 属性データの初期化。
     * 
     * @param attrs   属性データ。nullの場合は未設定時のみ新規に生成する。
     */
    private void initAttributes(AttributeMap attrs)
    {
        // A null argument keeps any existing map and creates one only when none exists; a non-null
        // argument replaces the map outright.
        if (attrs == null) {
            if (this.attributes == null) {
                this.attributes = new AttributeMap();
            }
        } else {
            this.attributes = attrs;
        }
    }
    
    /**
     * Set Id->Node Map
     *
     * @param idNodeMap
     */
    public final void setIdNodeMap(Map idNodeMap) {
        // The map is held by reference, and links made by copy() share the same map. getLinkSource
        // and getLinkTarget look up node ids in it when their node fields are still null.
        this.idNodeMap = idNodeMap;
    }
    
    
    /**
     * 射影パスのクリア。
     */
    public final void clearPath()
    {
        // The next call to getPath rebuilds the path from the elements' current bounds.
        path = null;
    }
    
    /**
     * 補完パスを求める。
     * 
     * @return                 補完パス。
     */
    public final LinkPath getPath()
    {
        // The path is cached. It is built only when both end nodes are set or can be resolved
        // through getLinkSource()/getLinkTarget().
        if (path == null && getLinkSource() != null && getLinkTarget() != null) {
            // 補完パスの生成。
            TWMUIViewTreeElemIntf elemSource = null;
            // The fields can be read directly because the getters in the condition above have
            // already resolved and cached both nodes.
            TWMUIViewTreeElemIntf elemTarget = null;
            elemSource = linkSource.getViewElement();
            elemTarget = linkTarget.getViewElement();
            // If either node has no view element, path stays null, so isVisible returns false and
            // the build is retried on the next call.
            if (elemSource != null  &&  elemTarget != null) {
                // 描画座標の取得。
                Rectangle rectSource = elemSource.getBounds();
                Rectangle rectTarget = elemTarget.getBounds();
                
                // These locations supply dx and dy, and the vertical order used to choose top or
                // bottom attachment points.
                Point srcLoc = AppIconProvider.getLocation(rectSource);
                Point trgLoc = AppIconProvider.getLocation(rectTarget);
                
                // 補完パスの作成。
                int srcWidth = rectSource.width;
                int trgWidth = rectTarget.width;
                
                LocationPair locPair = new LocationPair();
                
                // X位置を計算。
                int srcX = srcLoc.x;
                int trgX = trgLoc.x + 0;
                
                // 相対関係を取得。
                boolean upperSource = (srcLoc.y < trgLoc.y);
                // The horizontal gap between the two locations is compared with half the summed
                // widths to choose between a side point and a top or bottom point on the target.
                int dx = trgLoc.x - srcLoc.x;
                int dy = trgLoc.y - srcLoc.y;
                
                // 出元、先の位置と、相対座標を識別し、接続位置を決定する。
                if (rectSource.x + rectSource.width < rectTarget.x) { // <>-[] 
                    locPair.setFirst(new PointLocation(elemSource.getRightPoint()));
                    // Example: with widths 40 and 40 the threshold is 40. If the locations are 100
                    // apart horizontally, the link enters the target's left side. If they are 30
                    // apart, it enters the target's top when the source is higher, and otherwise
                    // its bottom.
                    if (Math.abs(dx) > (trgWidth + srcWidth) / 2) {
                        locPair.setSecond(new PointLocation(elemTarget.getLeftPoint()));
                    }
                    else {
                        if (upperSource) {
                            locPair.setSecond(new PointLocation(elemTarget.getTopPoint()));
                        } else {
                           locPair.setSecond(new PointLocation(elemTarget.getBottomPoint()));
                        }
                    }
                } else if (rectSource.x > rectTarget.x + rectTarget.width) { // []-<>
                    // This is the mirror case, where the source lies entirely to the right of the
                    // target: the link leaves from the source's left side, and the same threshold
                    // decides the target point.
                    locPair.setFirst(new PointLocation(elemSource.getLeftPoint()));
                    if (Math.abs(dx) > (trgWidth + srcWidth) / 2) {
                        locPair.setSecond(new PointLocation(elemTarget.getRightPoint()));
                    }
                    else {
                        if (upperSource) {
                            locPair.setSecond(new PointLocation(elemTarget.getTopPoint()));
                        } else {
                           locPair.setSecond(new PointLocation(elemTarget.getBottomPoint()));
                        }
                    }
                } else { // ^[] or []^
                    // The rectangles overlap horizontally, so the link is drawn vertically between
                    // facing edges. When the y values are equal, the else branch is taken and the
                    // link joins the source top to the target bottom.
                    if (srcLoc.y < trgLoc.y) { // ^[]
                        locPair.setFirst(new PointLocation(elemSource.getBottomPoint()));
                        locPair.setSecond(new PointLocation(elemTarget.getTopPoint()));
                    } else {                 // []^
                        locPair.setFirst(new PointLocation(elemSource.getTopPoint()));
                        locPair.setSecond(new PointLocation(elemTarget.getBottomPoint()));
                    }
                }
                
                // Path
                path = locPair;
            }
        }
        // Returns null when either end node can't be resolved or has no view element.
        return path;
    }
    
    /**
     * 属性マップの取得。
     * 
     * @return    属性マップ。
     */
    public final AttributeMap getAttributes()
    {
        return attributes;
    }
    
    /**
     * 属性マップのセット。
     * 
     * @param attrs   属性マップ。
     */
    final public void setAttributes(AttributeMap attrs)
    {
        // Replaces the reference without copying it. copy() and copyAttributesTo call
        // attributes.copy(), so they need this map to be non-null.
        this.attributes = attrs;
    }
    
    /**
     * コピーの生成。
     * 
     * @return         コピー結果。
     */
    final public NodeLink copy()
    {
        // The new link's default empty map is replaced on the next line with a copy of this link's
        // map.
        NodeLink link = new NodeLink();
        link.attributes = attributes.copy();
        if (path != null) {
            // The copy gets its own path only when this link already has a cached path; otherwise
            // the copy builds its own path on first use.
            link.path = path.copy();
        }
        // Label, both ids, the target node and the id map are carried over. The source node, view
        // and highlight flag are not: the source is resolved later by getLinkSource from
        // linkSourceId through the shared map, and highlighted starts false.
        link.label = this.label;

        // LinkTarget Id
        link.linkTargetId = this.linkTargetId;
        
        // LinkTarget Nodeも連携    
        link.linkTarget = this.linkTarget;
        
        // LinkSource Id
        link.linkSourceId = this.linkSourceId;
        
        // Id-Nodeマップは共有
        link.idNodeMap = this.idNodeMap;
        return link;
    }
    
    /**
     * 出力元要素のノードをセットする。
     * 
     * @param n       ツリーノード。
     */
    final public void setLinkSource(TWMNode n)
    {
        this.linkSource = n;
        // n must be non-null because getId is called on it. The id is updated together with the
        // node so that the two stay consistent.
        this.linkSourceId = this.linkSource.getId();
    }
    
    /**
     * 出力元要素のノードをセットする(Id指定)。
     * 
     * @param nodeId       LinkSource Id
     */
    final public void setLinkSourceId(String nodeId)
    {
        // Only the id changes. If a source node is already held, it is kept, and the new id takes
        // effect in getLinkSource only while linkSource is null.
        this.linkSourceId = nodeId;
    }
    
    /**
     * 出力元要素のノードを取得する。
     * 
     * @return         ツリーノード。
     */
    final public TWMNode getLinkSource()
    {
        // The node is resolved lazily and each outcome is logged at debug level 1. A node that is
        // found is cached; a missing node leaves the field null, so the lookup is retried on every
        // call.
        if (linkSource == null) {
            AppEnvironment.logDebug("linkSource is null.", 1);
            if (linkSourceId != null && idNodeMap != null) {
                AppEnvironment.logDebug("linkSource-Id & Id-Node map detected.", 1);
                linkSource = findLinkSource(idNodeMap);
                if (linkSource == null) {
                    AppEnvironment.logDebug("linkSource obj not found.", 1);
                } else {
                    AppEnvironment.logDebug("linkSource obj found." + "[" + linkSource.getName(), 1);
                }
            } else {
                if (linkSourceId == null) {
                    AppEnvironment.logDebug("linksource Id is null.", 1);
                }
                if (idNodeMap == null) {
                    AppEnvironment.logDebug("Id-Node map is null.", 1);
                }
            }
        }
        
        return this.linkSource;
    }
    
    /**
     * 関係ノードマップから、このLinkのLinkSourceノードを検索。
     *
     * @param nodeMap            ノードマップ 
     * @return               LinkSource Node or null
     */
    private TWMNode findLinkSource(Map nodeMap)
    {
        TWMNode nd = null;
        
        // nullチェック
        if (nodeMap != null && this.linkSourceId != null) {
            // This is a direct key lookup only, without the OrgNodeId fallback that getLinkTarget
            // uses.
            nd = (TWMNode) nodeMap.get(this.linkSourceId);
        }
        return nd;
    }
    
    /**
     * 出力元要素のノードIdを取得する。
     * 
     * @return         LinkSourceId。
     */
    final public String getLinkSourceId()
    {
        return this.linkSourceId;
    }
    
    /**
     * 入力先要素のノードIdを取得する。
     * 
     * @return         LinkTargetId。
     */
    final public String getLinkTargetId()
    {
        return this.linkTargetId;
    }
    
    /**
     * 出力先要素のノードIdをセットする。
     * 
     * @param nodeId        LinkTargetId。
     */
    final public void setLinkTargetId(String nodeId)
    {
        // As with setLinkSourceId, a target node that is already held is kept. Call
        // clearLinkTarget so that the next getLinkTarget resolves the new id.
        this.linkTargetId = nodeId;
    }
    
    /** 出力先ノードをクリアする */
    final public void clearLinkTarget()
    {
        this.linkTarget = null;
    }

    /**
     * 入力先要素のノードを検索して、マップし、取得する。
     * 
     * @return         ツリーノード。
     */
    final public TWMNode getLinkTarget()
    {
        // Resolution has two steps: a direct key lookup by linkTargetId, then a scan for a node
        // whose OrgNodeId attribute equals that id. Example: if "A" is not a map key but a node
        // carries OrgNodeId "A", that node becomes the target.
        if (this.linkTarget == null) {
            // Nodeを連携準備
            if (this.idNodeMap != null && linkTargetId != null) {
                linkTarget = (TWMNode) idNodeMap.get(linkTargetId);
            }
            
            // The scan runs even when linkTargetId is null; in that case no node matches, because
            // equals(null) is false, and null is returned.
            if (this.linkTarget == null && this.idNodeMap != null)
            {
                this.linkTarget = findNodeByOrgId(this.idNodeMap, this.linkTargetId);
                return this.linkTarget;
            }
        }
        return this.linkTarget;
    }
    
    /**
     * ノードマップから、元ノードIDが一致するノードを検索。
     *
     * @param nodeMap            ノードマップ
     * @param orgNodeId          元ノードID
     * @return               Node or null
     */
    public static final TWMNode findNodeByOrgId(Map nodeMap, String orgNodeId)
    {
        // This is a linear scan over the map's values in iteration order, and the first match is
        // returned. If several nodes share an OrgNodeId, which one wins depends on that order.
        // Nodes without the attribute are skipped, and nodeMap must be non-null.
        Collection nodes = nodeMap.values();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            TWMNode nd = (TWMNode) it.next();
            String orgId = nd.getAttribute("System.UI.VirtualNode", "OrgNodeId");
            if (orgId != null && orgId.equals(orgNodeId)) {
                return nd;
            }
        }
        return null;
    }
    
    /**
     * 関係ノードマップから、このLinkのLinkTargetノードを検索。
     *
     * @param nodeMap            ノードマップ 
     * @return               LinkTarget Node or null
     */
    final public TWMNode findLinkTarget(Map nodeMap)
    {
        TWMNode nd = null;
        
        // nullチェック
        if (nodeMap != null && this.linkTargetId != null) {
            // Performs the same direct lookup as findLinkSource but against the map the caller
            // passes in. The result is not cached in linkTarget.
            nd = (TWMNode) nodeMap.get(this.linkTargetId);
        }
        return nd;
    }

    /**
     * 入力先要素のノードをセットする。
     * 
     * @param n        ツリーノード。
     */
    final public void setLinkTarget(TWMNode n)
    {
        this.linkTarget = n;
        // n must be non-null, and its id replaces linkTargetId so that the node and the id stay
        // consistent.
        this.linkTargetId = this.linkTarget.getId();
    }
    
    /**
     * ビューの取得。
     * 
     * @return    ビュー。
     */
    final public StyleSet getView()
    {
        return view;
    }
    
    /**
     * ビューのセット。
     * 
     * @param v   ビュー。
     */
    final public void setView(StyleSet v)
    {
        view = v;
    }
    
    /**
     * 表示中かどうか。両端のノードにビュー要素があり、補完パスが求まる場合に true。
     *
     * @return    表示中の場合 true。
     */
    final public boolean isVisible()
    {
        // Calling this can resolve both end nodes and build and cache the path as a side effect.
        return getPath() != null;
    }

    /**
     * ハイライト状態の取得。
     * 
     * @return   ハイライト状態。
     */
    final public boolean isHighlighted()
    {
        return highlighted;
    }
    
    /**
     * ハイライト状態のセット。
     * 
     * @param hl   ハイライト状態。
     */
    final public void setHighlighted(boolean hl)
    {
        highlighted = hl;
    }
    
    /**
     * 指定のLinkオブジェクトにこのオブジェクトの内容をコピーする。
     * 
     * @param link   ターゲットのリンク。
     * @return   処理結果。
     */
    final public boolean copyAttributesTo(NodeLink link)
    {
        // Only the attribute map is copied; the other fields of the target link are left
        // unchanged. This always returns true, and link must be non-null.
        link.attributes = attributes.copy();
        return true;
    }
    
    /**
     * 指定のLinkオブジェクトからこのオブジェクトの内容をコピーする。
     * 
     * @param link   コピーするリンク。
     * @return   処理結果。
     */
    final public boolean copyAttributesFrom(NodeLink link)
    {
        // A null argument leaves this link's map unchanged and is reported through the false
        // return.
        if (link == null) {
            AppEnvironment.logDebug("##### parameter is NULL.", 1);
            return false;
        }
        // This link gets an independent copy of the map.
        attributes = link.attributes.copy();
        return true;
    }
    
}
