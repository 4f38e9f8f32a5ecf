/*
 * Holds a start and an end Anchor as a NodeViews; the setters store the given anchors as they are,
 * while copy() gives each side its own Anchor.copy() and keeps a null side null.
 */
package jp.or.solnonia.common.ui.anchor;

import jp.or.solnonia.common.util.nodeapi.NodeViews;

/**
 * <p>始点・終点となる2つのアンカーを保持するNodeViewsクラス。</p>
 * 
 */
public final class PointPair implements NodeViews {

    /** アンカー 1 */
    private Anchor first = null;
    /** アンカー 2 */
    private Anchor second = null;

    @Override
    public final Anchor getFirst() { return this.first; }
    @Override
    public final Anchor getSecond() { return this.second; }

    public final void setFirst(Anchor start) { this.first = start; }
    public final void setSecond(Anchor end) { this.second= end; }
    
    @Override
    public final NodeViews copy() {
    	PointPair copy = new PointPair();
    	copy.first = (this.first != null) ? this.first.copy() : null;
    	copy.second = (this.second != null) ? this.second.copy() : null;
        return copy;
    }
}
