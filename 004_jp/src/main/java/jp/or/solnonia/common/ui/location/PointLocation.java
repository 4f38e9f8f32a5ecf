/*
 * Location holding any object, read for x and y only when that object is a java.awt.Point.
 */
package jp.or.solnonia.common.ui.location;

import java.awt.Point;

public final class PointLocation implements Location
{
	private Object value=null;
	
	public PointLocation()
	{
	}
	
	public PointLocation(final Object val)
	{
		value=val;
	}
	
	@Override
	public final Object getValue()
	{
		return value;
	}
	
	@Override
	public final int getX()
	{
		// -1 marks a value that isn't a Point, null included.
		int ret=-1;
		
		if(value instanceof Point)
		{
			ret=((Point)value).x;
		}
		
		return ret;
	}
	
	@Override
	public final int getY()
	{
		int ret=-1;
		
		if(value instanceof Point)
		{
			ret=((Point)value).y;
		}
		
		return ret;
	}
	
	@Override
	public final Location copy()
	{
		PointLocation ret=new PointLocation();
		// Shares the same value object, so changing a Point through one copy shows in the other.
		ret.value=value;
		return ret;
	}
}
