/*
 * Keeps a pending pair of tree view elements for an arrow link, and creates that link between
 * their nodes. setStartNode and setEndNode fill the pair, isReady tells when both ends are set and
 * differ, and clear empties it. The static createArrowLink does not read the pair. It takes its
 * elements as arguments, registers an undo entry on the start node's view element, attaches a new
 * NodeLink to the start node and hands that link the id-node map of the "Main" view.
 */
package jp.or.solnonia.common.ui;

import java.util.Map;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class ArrowLinkHelper {

	private TWMUIViewTreeElemIntf startNode = null;
	public final void clear()
	{
		endNode = null;
		startNode = null;
	}
	public final TWMUIViewTreeElemIntf getStartNode() {
		return startNode;
	}
	public final void setStartNode(TWMUIViewTreeElemIntf val) {
		startNode = val;
	}

	private TWMUIViewTreeElemIntf endNode = null;
	public final TWMUIViewTreeElemIntf getEndNode() {
		return endNode;
	}
	public final void setEndNode(TWMUIViewTreeElemIntf val) {
		endNode = val;
	}

	/**
	 * True only when both ends are set and are not equal by equals, so a pair whose start equals
	 * its end is never ready.
	 */
	public final boolean isReady(){
		if(startNode == null || endNode==null)
			return false;
		
		if(startNode.equals(endNode)){
			return false;
		}
		return true;
	}
	
	
	/**
	 * Each element's user object must be a TWMNode. A null argument ends the call after a debug
	 * log. A start node without a view element ends it silently, with no undo entry and no link.
	 */
	public static void createArrowLink(TWMUIViewIntf bindView,TWMUIViewTreeElemIntf startElem,TWMUIViewTreeElemIntf endElem)
	{
		TWMUIMessageShell shell = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/ContextMenu/OverArrowLink/CreateArrowLink");
		
		if((bindView == null) || (startElem == null) || (endElem == null)){
			AppEnvironment.logDebug("Error: TreeViewComponent or start/end node is NULL.", 1);
			return;
		}
		TWMNode startTree = (TWMNode)startElem.getUserObject();
		TWMNode endTree = (TWMNode)endElem.getUserObject();
		
		TWMUIViewTreeElemIntf parentElem = null;
		parentElem = (TWMUIViewTreeElemIntf)startTree.getViewElement();
		if(parentElem != null){
			bindView.getUndoManager().execute("editNode", parentElem, null, false, "create arrow-link.",true);

			NodeLink link = new NodeLink();
			String endId = endTree.getId();
			String endPath;
			// For a virtual node the link targets the id in its OrgNodeId attribute, and keeps the
			// virtual node's own id when that attribute is missing.
			if(DataDirNode.isVirtualNode(endTree)){
				endPath = endTree.getAttribute("System.UI.VirtualNode", "OrgNodeId");
				if(endPath != null){
					endId = endPath;
				}
			}
			link.setLinkTargetId(endId);
			String endTitle = endTree.getName();
			if(endTitle != null){
				// The label format comes from the shell under DefaultLabelFormat, with the literal
				// pattern as the fallback; a null end name leaves the link without a label.
				endTitle = String.format(shell.localize("%s\u3000\u3078","DefaultLabelFormat"),endTitle);
				link.getAttributes().putValue("Label", endTitle);// シェル・プロパティから取得
			}
			startTree.addLink(link);

			TWMUIElemMapIntf mapData = bindView.getView("Main");
			// A missing view, map or id is only logged, and the link stays on the start node. The
			// id check uses the end node's own id, not the resolved original id.
			if(mapData != null){
				Map nodeIdMap = mapData.getProps();
				if(nodeIdMap != null){
					link.setIdNodeMap(nodeIdMap);

					String startId = startTree.getId();
					String endNodeId = endTree.getId();
					if(nodeIdMap.containsKey(startId) && nodeIdMap.containsKey(endNodeId)){
						AppEnvironment.logDebug("succeeded node Id registeration", 1);
					} else {
						AppEnvironment.logDebug("***Error Can't find start and end Id on the map.", 1);
						if(!nodeIdMap.containsKey(startId)){
							AppEnvironment.logDebug("***start-Id can't be found.", 1);
						}
						if(!nodeIdMap.containsKey(endNodeId)){
							AppEnvironment.logDebug("***end-Id can't be found.", 1);
						}
					}
				} else {
					AppEnvironment.logDebug("***Error: instance of Id-Node Map not exists ",1);
				}
			} else {
				AppEnvironment.logDebug("***Error: instance of TWMUIViewTreeCtx not exists ",1);
			}

			String startFg = (DataDirNode.isVirtualNode(startTree) ? "(V)" : "");
			String endFg = (DataDirNode.isVirtualNode(endTree) ? "(V)" : "");

			AppEnvironment.logDebug("Create ArrowLink Start:[" + startTree.getName() + "](" + startTree.getId() + startFg
					+ ")->End:[" + endTree.getName() + "](" + endTree.getId() + endFg + ").", 1);
		}
	}

}
