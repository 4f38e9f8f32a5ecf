/*
 * An Anchor that wraps any object and reports coordinates only when that object is a
 * java.awt.Point; any other value, including null, gives -1 for both X and Y.
 */
package jp.or.solnonia.common.ui.anchor;

import java.awt.Point;

/**
 * <p>任意のオブジェクトを値として保持するアンカー。</p>
 * <p>値がPointの場合のみ座標を返し、それ以外の場合は-1を返す。</p>
 * 
 */
public final class ObjectAnchor implements Anchor {

    private Object value = null;
    
    /**
     * インスタンスを生成する。
     */
    public ObjectAnchor() {
        // do nothing
    }

    /**
     * 指定された値を持つインスタンスを生成する。
     * 
     * @param initialValue 値
     */
    public ObjectAnchor(final Object initialValue) {
        this.value = initialValue;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int getX() {
        return  (this.value instanceof Point ? ((Point)this.value).x : -1);
    }

    @Override
    public final int getY() {
        return  (this.value instanceof Point ? ((Point)this.value).y : -1);
    }

	@Override
	public final Anchor copy() {
		ObjectAnchor copy = new ObjectAnchor();
		// Copies the reference, not the object: when the value is a Point, both anchors share it,
		// so moving the Point moves both.
		copy.value = this.value;
		return copy;
    }
}
