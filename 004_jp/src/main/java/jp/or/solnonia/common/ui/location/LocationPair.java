package jp.or.solnonia.common.ui.location;

import jp.or.solnonia.common.util.treemodel.interfaces.LinkPath;

public final class LocationPair implements LinkPath
{
	private Location first=null;
	private Location second=null;
	
	@Override
	public final Location getFirst()
	{
		return first;
	}
	
	@Override
	public final Location getSecond()
	{
		return second;
	}
	
	public final void setFirst(final Location val)
	{
		first=val;
	}
	
	public final void setSecond(final Location val)
	{
		second=val;
	}
	
	@Override
	public final LinkPath copy()
	{
		// Both ends are copied through Location.copy(); an end not set yet stays null in the copy.
		LocationPair copy=new LocationPair();
		copy.first=(first!=null) ? first.copy() : null;
		copy.second=(second!=null) ? second.copy() : null;
		return copy;
	}
}
