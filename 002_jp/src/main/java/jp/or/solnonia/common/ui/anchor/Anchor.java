package jp.or.solnonia.common.ui.anchor;

/**
 * <p>コントロールポイントのインターフェースクラス</p>
 * 
 */
public interface Anchor {

    /**
     * コントロールポイントの値を保持するオブジェクトを取得する
     * 
     * @return コントロールポイントオブジェクト
     */
    public abstract Object getValue();

    /**
     * X 要素
     * 
     * @return x
     */
    public abstract int getX();

    /**
     * Y 要素
     * 
     * @return y
     */
    public abstract int getY();
    
    /**
     * 現在の状態と同じアンカーを生成して返す。
     * 
     * @return この Anchor の現在の状態と同じ状態の新たな Anchor。
     */
    public abstract Anchor copy();
}
