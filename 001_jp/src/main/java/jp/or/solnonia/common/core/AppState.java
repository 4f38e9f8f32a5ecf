/*
 * Keeps application settings in a DataModelTree rooted at "appState" with five named sections:
 * window, fileHistory, confirmItems, viewPanelConfig and general. Each setter and getter reads or
 * writes attributes on one section node, and the section fields point into the same tree that gets
 * saved. saveConfirmItems copies pending confirm items from fallbackState into the confirmItems
 * section, then writes the whole root through TwmDocumentStore. loadAppState swaps in a loaded
 * root and rebinds the section fields to its children, so the accessors work on loaded data
 * afterwards.
 */
package jp.or.solnonia.common.core;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.exception.TreeNodeException;
import jp.or.solnonia.common.ui.prefs.NaviItemHandler;
import jp.or.solnonia.common.util.HistoryStack;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.freemind.TwmDocumentStore;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * アプリケーション固有の設定状態を保持するためのロジックを提供するクラス。
 *
 */
public final class AppState
{
    /**
     * Root that saveConfirmItems writes in full; loadAppState may replace it, and sets it to null
     * when the loaded document is not a tree.
     */
    private DataModelTree appStateRoot = null;
    
    private DataModelTree generalState = null; 
    private DataModelTree windowState = null;
    private DataModelTree fileHistoryState = null;
    private DataModelTree confirmItemsState = null;
    private DataModelTree viewPanelState = null;
    
    /**
     * Source of the confirm items that saveConfirmItems copies into the confirmItems section.
     */
    private TextSelection fallbackState = null;
    
	@SuppressWarnings("unused")
	private float displayScale = 1.0f;

    /**
     * Builds an empty default tree with all five sections attached, so accessors work even if no
     * state file is ever loaded.
     */
    public AppState()
    {
        
        appStateRoot = new DataModelTree();
        appStateRoot.setName("appState");
        appStateRoot.setComment("S4S application state file.");
        
        generalState = new DataModelTree();
        generalState.setName("general");
        
        windowState = new DataModelTree();
        windowState.setName("window");
        
        fileHistoryState = new DataModelTree();
        fileHistoryState.setName("fileHistory");
        
        confirmItemsState = new DataModelTree();
        confirmItemsState.setName("confirmItems");
        
        viewPanelState = new DataModelTree();
        viewPanelState.setName("viewPanelConfig");
        viewPanelState.setComment("State Information for right-side view configuration panel.");
        
        appStateRoot.addChild(windowState);
        appStateRoot.addChild(fileHistoryState);
        appStateRoot.addChild(confirmItemsState);
        appStateRoot.addChild(viewPanelState);
        appStateRoot.addChild(generalState);
        
        if(fallbackState == null)
        	fallbackState = new TextSelection();
        else
        	fallbackState.reset();
        
    }
    
    /**
     * A null stack is ignored. Clearing children and attributes first keeps old, longer histories
     * from leaving stale numbers behind. Entries are numbered from 1: for nodes A and B, it writes
     * "1" = A's FilePath, "lb_1" = A's name, then "2" and "lb_2".
     */
    public final void saveFileHistory(HistoryStack hstack)
    {
        if(hstack == null)
            return;
        
        MapNode[] nodes = (MapNode[]) hstack.toArray(new MapNode[1]);
        
        //fileHistoryStateを更新
        fileHistoryState.clearChildren();
        fileHistoryState.clearAttributes();
        
        //連番で保存
        int i = 1;
        for( MapNode node : nodes)
        {
            fileHistoryState.setAttribute(TextUtils.intToString(i), node.getAttribute("FilePath"));
            // The increment sits in the second call, so the path and label keys of one entry share
            // a number.
            fileHistoryState.setAttribute("lb_"+TextUtils.intToString(i++), node.getName());
        }
    }
    
    public final MapNode[] loadFileHistory()
    {
        // The count includes the label attributes, so after saving two entries it is 4. The loop
        // then asks for numbers 1 to 4, and entries whose path or label is missing are dropped by
        // the null check.
        int histnum = fileHistoryState.getAttributeCount();
        
        List<MapNode> nodes = new ArrayList<MapNode>(0);
        
        //連番を取得して復元
        for(int i=0;i<histnum;i++)
        {
            String val = fileHistoryState.getAttribute(TextUtils.intToString(i+1));
            String labelVal =  fileHistoryState.getAttribute("lb_"+TextUtils.intToString(i+1));
            
            // The node is built before the check and simply discarded when the path or label is
            // absent.
            DataModelTree hnode = new DataModelTree(labelVal);
            hnode.setAttribute("FilePath", val);
            
            if(val!=null && labelVal!=null)
            {
                Logger.log("["+i+"]="+hnode, 3);
                nodes.add(hnode);
            }
        }
        
        // When no entry is restored, the result is null rather than an empty array.
        if(nodes.isEmpty())
            return (null);
        
        return nodes.toArray(new MapNode[1]);
    }
    
    //タッチパネルモードの読み込み書き込み
    public final void setTouchPanelMode(boolean boolval)
    {
        Logger.log("TouchPanelMode="+boolval, 1);
        
        if(viewPanelState == null)
        {
            Logger.log("viewPanelConfig object is NULL.", 1);
            return;
        }
        
        // View flags are stored as booleans on the viewPanelConfig section under an empty first
        // argument; the matching getters read them back with the same key.
        viewPanelState.setBoolean("", "TouchPanelMode", boolval);
    }
    
    public final void setSimpleMode(boolean boolval)
    {
        Logger.log("SipleMode="+boolval, 1);
        
        if(viewPanelState == null)
        {
            Logger.log("viewPanelConfig object is NULL.", 1);
            return;
        }
        
        viewPanelState.setBoolean("", "SimpleMode", boolval);
    }
    
    public final void setHorizontalMode(boolean boolval)
    {
        Logger.log("HorizontalMode="+boolval, 1);
        
        if(viewPanelState == null)
        {
            Logger.log("viewPanelConfig object is NULL.", 1);
            return;
        }
        
        viewPanelState.setBoolean("", "HorizontalMode", boolval);
    }
    
    public final boolean isTouchPanelMode()
    {
        return(viewPanelState.getBoolean("", "TouchPanelMode"));
    }
    
    public final boolean isSimpleMode()
    {
        return(viewPanelState.getBoolean("", "SimpleMode"));
    }
    
    public final boolean isHorizontalMode()
    {
        return(viewPanelState.getBoolean("", "HorizontalMode"));
    }
    
    public final boolean isDetailPanelFocusCentering()
    {
        return(viewPanelState.getBoolean("", "DetailPanelFocusCentering"));
    }
    
    public final void setDetailPanelFocusCentering(boolean boolval)
    {
        if(viewPanelState == null)
        {
            Logger.log("viewPanelConfig object is NULL.", 1);
            return;
        }
        
        viewPanelState.setBoolean("", "DetailPanelFocusCentering", boolval);
    }
    
    /**
     * Each window gets its own child node named windowName, created on the first save and reused
     * afterwards. All five values are stored as decimal strings.
     */
    public final void saveWindowBounds(String windowName, int x, int y, int w, int h, int ews)
    {
        
        DataModelTree wnode = null;
        MapNode cnode = windowState.getChild(windowName);
        
        // A child with this name that is not a tree is ignored, and a new tree node is added
        // beside it.
        if(cnode != null && cnode.isTree())
            wnode = (DataModelTree)cnode;
        
        //最初のロードの場合。
        if(wnode == null)
        {
            wnode = new DataModelTree(windowName);
            windowState.addChild(wnode);
        }
        
        if(Logger.isDebug())
            Logger.log("(X,Y,W,H)=("+x+","+y+","+w+","+h+")", 1);
        
        wnode.setAttribute("X", TextUtils.intToString(x));
        wnode.setAttribute("Y", TextUtils.intToString(y));
        wnode.setAttribute("W", TextUtils.intToString(w));
        wnode.setAttribute("H", TextUtils.intToString(h));
        wnode.setAttribute("EWS", TextUtils.intToString(ews));
    }
    
    /**
     * Returns null when the window was never saved. The stored text is converted with
     * TextUtils.parseIntOrMinusOne.
     */
    public final Point loadWindowLocation(String windowName)
    {
        DataModelTree wnode = null;
        MapNode cnode = windowState.getChild(windowName);
        
        if(cnode != null && cnode.isTree())
            wnode = (DataModelTree)cnode;
        
        if(wnode != null)
        {
            int x = TextUtils.parseIntOrMinusOne(wnode.getAttribute("X"));
            int y = TextUtils.parseIntOrMinusOne(wnode.getAttribute("Y"));
            
            return (new Point(x, y));
        }
        
        return (null);
    }
    
    /**
     * Same lookup as loadWindowLocation, reading W and H instead of X and Y.
     */
    public final synchronized Dimension loadWindowSize(String windowName)
    {
        DataModelTree wnode = null;
        MapNode cnode = windowState.getChild(windowName);
        
        if(cnode != null && cnode.isTree())
            wnode = (DataModelTree)cnode;
        
        if(wnode != null)
        {
            int w = TextUtils.parseIntOrMinusOne(wnode.getAttribute("W"));
            int h = TextUtils.parseIntOrMinusOne(wnode.getAttribute("H"));
            
            return (new Dimension(w, h));
        }
        
        return (null);
    }
    
    /**
     * Returns -1 when no node exists for windowName.
     */
    public final int loadWindowEws(String windowName)
    {
        DataModelTree wnode = null;
        MapNode cnode = windowState.getChild(windowName);
        
        if(cnode != null && cnode.isTree())
            wnode = (DataModelTree)cnode;
        
        if(wnode != null)
            return (TextUtils.parseIntOrMinusOne(wnode.getAttribute("EWS")));
        
        return -1;
    }
    
    //設定項目の場合
    public final void setLastOpenedDir(String lastOpenedDir)
    {
        Logger.log("lastOpenedDir="+lastOpenedDir, 1);
        
        if(generalState == null)
        {
            Logger.log("appGeneralState object is NULL.", 1);
            return;
        }
        
        generalState.setString("", "LastOpenedDir", lastOpenedDir);
    }
    
    public final String getLastOpenedDir()
    {
        if(generalState == null)
        {
            Logger.log("appGeneralState object is NULL.", 1);
            return null;
        }
        
        return(generalState.getString("", "LastOpenedDir"));
        
    }
    
    /**
     * Copies each pending confirm item into a child of confirmItems named by its key, then writes
     * the entire root, so every section is persisted, not only confirm items. Save failures come
     * out as IOException or XMLStreamException.
     */
    public final void saveConfirmItems(String filePath) throws IOException, XMLStreamException
    {
        
        //まず走査
        LinkedHashMap<String, NaviItemHandler> confirmItems = fallbackState.getConfirmItems();
        if(confirmItems != null)
        {
            Set<Entry<String, NaviItemHandler>> entries = confirmItems.entrySet();
            
            for(Entry<String, NaviItemHandler> e : entries)
            {
                //保存
                DataModelTree itemNode = null;
                MapNode found = null;
                
                try
                {
                    // When createChild throws TreeNodeException, the catch path reads the child
                    // already stored under that key. Repeated saves therefore update the existing
                    // node's six attributes.
                    confirmItemsState.createChild(e.getKey());
                    if((found = confirmItemsState.getChild(e.getKey())).isTree())
                        itemNode = (DataModelTree)found;
                }
                catch(TreeNodeException ex)
                {
                    //既存のものを得る
                    if((found = confirmItemsState.getChild(e.getKey())).isTree())
                        itemNode = (DataModelTree)found;
                }
                
                // Keys whose child is not a tree are left untouched.
                if(itemNode != null)
                {
                    itemNode.setAttribute("Title", e.getValue().getTitle());
                    itemNode.setAttribute("Confirmed", e.getValue().getConfirmed());
                    itemNode.setAttribute("YesChoice", e.getValue().getYesChoice());
                    itemNode.setAttribute("ToBeConfirmed", e.getValue().getToBeConfirmed());
                    itemNode.setAttribute("Message", e.getValue().getMessage());
                    itemNode.setAttribute("Memo", e.getValue().getMemo());
                }
            }
        }
        
        //保存
        TwmDocumentStore.saveDocument(filePath, appStateRoot);
    }
    
    /**
     * A loaded tree becomes the new root. For each of the five sections, the field is rebound to
     * the loaded child. A missing section instead gets the current in-memory node attached, so
     * values set before loading are kept for it. If the document is not a tree, the root becomes
     * null.
     */
    public final void loadAppState(String filePath)
    {
        MapNode readtree = TwmDocumentStore.loadDocument(filePath);
        
        if(readtree.isTree())
        {
            appStateRoot = (DataModelTree) readtree;
            
            DataModelTree child = null;
            
            if((child = (DataModelTree)appStateRoot.getChild("window")) != null)
                windowState = child;
            else
                appStateRoot.addChild(windowState);
            
            if((child = (DataModelTree)appStateRoot.getChild("fileHistory")) != null)
                fileHistoryState = child;
            else
                appStateRoot.addChild(fileHistoryState);
            
            if((child = (DataModelTree)appStateRoot.getChild("confirmItems")) != null)
                confirmItemsState = child;
            else
                appStateRoot.addChild(confirmItemsState);
            
            if((child = (DataModelTree)appStateRoot.getChild("viewPanelConfig")) != null)
                viewPanelState = child;
            else
                appStateRoot.addChild(viewPanelState);
            
            if((child = (DataModelTree)appStateRoot.getChild("general")) != null)
                generalState = child;
            else
                appStateRoot.addChild(generalState);
            
            
        } else
            appStateRoot = null;
        
    }
}
