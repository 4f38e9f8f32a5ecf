/*
 * A position giving integer x and y, plus the raw value behind them and a copy.
 */
package jp.or.solnonia.common.ui.location;

public interface Location
{
	public Object getValue();
	
	public int getX();
	
	public int getY();
	
	public Location copy();
}
