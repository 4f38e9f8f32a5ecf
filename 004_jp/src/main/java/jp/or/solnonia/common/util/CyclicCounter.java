/*
 * Abstract counter over 0..max that wraps back to 0. next and setCurrent call the subclass's
 * refresh through notifyChanged after they change the value, while setValue changes it silently.
 */
package jp.or.solnonia.common.util;

public abstract class CyclicCounter {

	private int value = -1;
	private int max = -1;

	public CyclicCounter() {
		setRange(0, 2);
	}
	public CyclicCounter(int minOfValue, int maxOfValue) {
		setRange(minOfValue, maxOfValue);
	}
	
	/**
	 * 基準カウンタの数値を設定します。
	 * @param minOfValue 初期値
	 * @param maxOfValue 最大値
	 */
	private void setRange(int minOfValue, int maxOfValue) {
		this.value = minOfValue;
		this.max = maxOfValue;
	}

	/**
	 * 基準カウンタの数値を設定します。
	 * @param newValue 変更後の値
	 */
	public final void setCurrent(int newValue) {
		// Only the upper bound is checked here, so negative values pass.
		if (value != newValue &&
				newValue <= max) {
			value = newValue;
			notifyChanged();
		}
	}
	
	/**
	 * 基準カウンタの値を進めます。
	 * (進めた結果、最大を超えた場合は、0に戻します。)
	 */
	public final void next() {
		value++;
		// With the default range 0..2 the values run 0, 1, 2, 0, wrapping to 0 even when the start
		// value was higher.
		if (value > max) {
			value = 0;
		}
		notifyChanged();
	}
	
	/**
	 * 値が変化したときに呼び出されるイベントメソッドです。
	 */
	public abstract void refresh();

	public final int getValue() {
		return value;
	}
	
	public void setValue(int newValue) {
		if (newValue >= 0 && newValue <= max) {
			value = newValue;
		}
	}
	public final int getMax() {
		return max;
	}
	public void notifyChanged() {
		this.refresh();
	}
}
