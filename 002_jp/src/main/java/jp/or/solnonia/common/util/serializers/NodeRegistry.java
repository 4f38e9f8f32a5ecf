/*
 * Keeps Shell pages by domain id in insertion order. clear() must run first because it creates the
 * map; until then put returns false, get returns null and values cannot be read.
 */
package jp.or.solnonia.common.util.serializers;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.or.solnonia.common.shell.Shell;

public class NodeRegistry
{

    private Map nodes = null;

    public NodeRegistry()
    {
    }


    public synchronized void clear()
    {
        if( nodes != null )
        {
            nodes.clear();
        }
        else
        {
            nodes = new LinkedHashMap();
        }
    }


    public boolean put( String domainId, Shell page )
    {
        if( nodes != null )
        {
            // A repeated domain id replaces the earlier page and keeps its first position.
            nodes.put( domainId, page);
            return true;
        }
        return false;
    }


    public Shell get( String domainId )
    {
        Shell found = null;
        if( nodes != null && ! nodes.isEmpty() )
        {
            found = (Shell)nodes.get( domainId );
        }
        return found;
    }


    public Collection values()
    {
        return nodes.values();
    }
}
