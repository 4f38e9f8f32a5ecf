/*
 * Abstract counter whose index cycles through 0..maxIndex; advance steps and wraps the index, then
 * fire calls the subclass's tick.
 */
package jp.or.solnonia.common.util;

public abstract class CyclicCounter {
	private int index = -1;

	private int maxIndex = -1;

	public CyclicCounter(){
		init(0, 2);
	}

	public CyclicCounter(int initIndex, final int maxIndex){
		init(initIndex, maxIndex);
	}

	private void init(int initIndex, int maxIndex){
		index = initIndex;
		this.maxIndex = maxIndex;
	}

	public final void advance(){
		index++;
		// With the default range 0..2 the index goes 0, 1, 2, then 3 exceeds 2 and wraps to 0.
		if (index > maxIndex){
			index = 0;
		}
		fire();
	}

	public abstract void tick();

	public final int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		if (index < 0 || index > maxIndex){
			return;
		}
		this.index = index;
	}

	public final int getMaxIndex() {
		return maxIndex;
	}

	public void fire(){
		tick();
	}
}
