/*
 * Declares the contract for a diagram model: its MapNode data tree and root GraphNode, an id map,
 * the DiagramView that draws it, state flags, node lookup, copying, and timed read and write
 * acquisition returning long values that the release methods take.
 */
package jp.or.solnonia.common.ui.model;

import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.util.search.nodes.MapNode;

/** 
 * データモデル -- グラフツリーに対してモデルとなる構造を保持するものです。
 */
public interface ComponentModel {

	/**
	 * DiagramView.buildViews builds views only for a model whose node returned here is a
	 * container.
	 */
	public MapNode getModelNode();

	public GraphNode getNode();

	public void setModelNode(MapNode node);

	public void setNode(GraphNode node);
	
	/**
	 * DiagramView.buildViews passes the map from buildNodeMap here, and that map is null when
	 * binding fails.
	 */
	public void setIdMap(Map map);
	
	public Map getIdMap();
	
	public void setDirty(boolean dirty);
	
	public void setReadOnly(boolean readOnly); 
	
	public void setView(DiagramView v);
	
	public DiagramView getView();
	
	public void setFileName(String fileName);

	public Map getAttributes(); 

	public void reset(); 

	public Set getNodes(); 

	public void clear(); 
	
	public GraphNode getNodeByName(String nodeName); 
	
	public ComponentModel copy(); 
	
	public long acquireWrite(long timeout) throws InterruptedException ;

	public long acquireRead(long timeout) throws InterruptedException ;
	
	public long acquireReadStamp() throws InterruptedException; 
	
	public void releaseWrite(long writeLock); 
	
	public void releaseRead(long readLock); 
	
	public boolean containsNode(MapNode node);
}
