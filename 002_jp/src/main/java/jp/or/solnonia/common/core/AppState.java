/*
 * Holds persisted application state as a DataDirNode tree: a root named appState with five child
 * sections for window geometry, file history, confirmation dialogs, view panel switches and
 * general values. Setters and getters read and write properties on these section nodes.
 * saveConfirmItems writes the tree to disk, and loadState replaces it from disk. The section
 * fields are references into the current root, so loadState re-points them at the loaded children,
 * and any section missing from a loaded file is filled with the in-memory node. Confirmation
 * dialog entries live in a StateMap and are copied into the tree only when saving.
 */
package jp.or.solnonia.common.core;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.errors.MarkerException;
import jp.or.solnonia.common.ui.preferences.NaviDialog;
import jp.or.solnonia.common.util.RingBuffer;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.freemind.LayoutState;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

public final class AppState { // アプリケーションの状態についての情報を持つ
														// 現状DataDirNodeにてデータ記録することとする。

	private DataDirNode appState = null;
	private DataDirNode generalState = null;

	// 内部的に保持する情報群
	private DataDirNode windowState = null;
	private DataDirNode fileHistoryState = null;
	private DataDirNode confirmItemsState = null;
	private DataDirNode viewPanelState = null;
	/**
	 * Keyed by confirmation item name; its entries become confirmItems child nodes at save time.
	 */
	private StateMap stateMap = null;
	private float zoomFactor = 1.0f;

	public AppState() {
		appState = new DataDirNode();
		appState.setName("appState");
		appState.setComment("S4S application state file.");

		generalState = new DataDirNode();
		generalState.setName("general");

		windowState = new DataDirNode();
		windowState.setName("window");
		fileHistoryState = new DataDirNode();
		fileHistoryState.setName("fileHistory");
		confirmItemsState = new DataDirNode();
		confirmItemsState.setName("confirmItems");
		viewPanelState = new DataDirNode();
		viewPanelState.setName("viewPanelConfig");
		viewPanelState.setComment("State Information for right-side view configuration panel.");
		appState.addChild(windowState);
		appState.addChild(fileHistoryState);
		appState.addChild(confirmItemsState);
		appState.addChild(viewPanelState);
		appState.addChild(generalState);
		// stateMap is always null at this point in a new instance, so a fresh StateMap is created.
		if (stateMap == null) stateMap = new StateMap(); else stateMap.reset();
	}

	/**
	 * Rebuilds the history section from scratch, storing each entry under 1-based keys: the path
	 * under "1", "2", ... and the label under "lb_1", "lb_2", .... i is incremented only in the
	 * second call, so both keys of an entry share the same number.
	 */
	public final void loadFileHistory(RingBuffer fileHistory) {
		if(fileHistory == null) return;
		NodeLinkApi[] nodes = (NodeLinkApi[]) fileHistory.toArray(new NodeLinkApi[1]);
		fileHistoryState.removeAllChildren();
		fileHistoryState.removeAllProperties();
		int i=1;
		for(NodeLinkApi node : nodes) {
			fileHistoryState.setProperty(TextUtils.intToString(i), node.getProperty("FilePath"));
			fileHistoryState.setProperty("lb_"+TextUtils.intToString(i++), node.getName());
		}
	}
	
	/**
	 * Reads pairs back by index, from 1 up to the section's property count. Since each entry takes
	 * two properties, indexes past the stored entries find no key and are skipped, as is any half
	 * pair. Returns null rather than an empty array when nothing is usable.
	 */
	public final NodeLinkApi [] getFileHistory(){
		int nbrs = fileHistoryState.getPropertyCount();
		ArrayList<NodeLinkApi> nodes = new ArrayList<NodeLinkApi>(0);
		for (int i = 0; i < nbrs; i++){
			String fileName = fileHistoryState.getProperty(TextUtils.intToString(i+1));
			String lb = fileHistoryState.getProperty("lb_"+TextUtils.intToString(i+1));
			// The node is built before the null check, so on a skipped index it is created but
			// never added.
			DataDirNode n = new DataDirNode(lb);
			n.setProperty("FilePath", fileName);
			if(fileName==null || lb==null) continue;

			AppEnvironment.logDebugAt("["+i+"]="+n, 3);
			nodes.add(n);
		}
		if(nodes.isEmpty()) return null;
		return nodes.toArray(new NodeLinkApi[1]);
	}
	
	public final void setTouchPanelMode(boolean state){
		AppEnvironment.logDebugAt("TouchPanelMode="+state, 1);
		if(viewPanelState==null) {
			AppEnvironment.logDebugAt("viewPanelConfig object is NULL.",1);
			return ;
		}
		// Mode flags are stored as booleans under an empty section name inside viewPanelConfig.
		// The setters skip the write and log instead when that node is missing.
		viewPanelState.setBoolean("", "TouchPanelMode", state);
	}

	public final void setSimpleMode(boolean state){
		AppEnvironment.logDebugAt("SipleMode="+state, 1);
		if(viewPanelState==null) {
			AppEnvironment.logDebugAt("viewPanelConfig object is NULL.",1);
			return ;
		}
		viewPanelState.setBoolean("", "SimpleMode", state);
	}

	public final void setHorizontalMode(boolean state){
		AppEnvironment.logDebugAt("HorizontalMode="+state, 1);
		if(viewPanelState==null) {
			AppEnvironment.logDebugAt("viewPanelConfig object is NULL.",1);
			return ;
		}
		viewPanelState.setBoolean("", "HorizontalMode", state);
	}

	/**
	 * Reads the flag written by setTouchPanelMode, through the same empty section name.
	 */
	public final boolean isTouchPanelMode(){
		return viewPanelState.getBoolean("", "TouchPanelMode");
	}		

	public final boolean isSimpleMode(){
		return viewPanelState.getBoolean("", "SimpleMode");
	}		

	public final boolean isHorizontalMode(){
		return viewPanelState.getBoolean("", "HorizontalMode");
	}		

	public final boolean isDetailPanelFocusCentering(){
		return viewPanelState.getBoolean("", "DetailPanelFocusCentering");
	}		

	public final void setDetailPanelFocusCentering(boolean mode){
		if(viewPanelState==null) {
			AppEnvironment.logDebugAt("viewPanelConfig object is NULL.",1);
			return ;
		}
		viewPanelState.setBoolean("", "DetailPanelFocusCentering", mode);
	}

	public final boolean isDetailPanelFocusBirdView(){
		return viewPanelState.getBoolean("", "DetailPanelFocusBirdView");
	}		

	public final void setDetailPanelFocusBirdView(boolean mode){
		if(viewPanelState==null) {
			AppEnvironment.logDebugAt("viewPanelConfig object is NULL.",1);
			return ;
		}
		viewPanelState.setBoolean("", "DetailPanelFocusBirdView", mode);
	}

	/**
	 * Finds the per-window node by name and creates and attaches a new one when it is absent or
	 * the found child is not a DataDirNode. The five values are stored as strings under X, Y, W, H
	 * and EWS.
	 */
	public final void setWindowBounds(String windowName, int x, int y, int w, int h, int ews) {
		NodeLinkApi windowNode0 = windowState.getChildByName(windowName);
		DataDirNode windowNode = null;
		if(windowNode0!=null && windowNode0.isDataDirNode()){
			windowNode = (DataDirNode)windowNode0;
		}
		if(windowNode==null){
			windowNode = new DataDirNode(windowName);
			windowState.addChild(windowNode);
		}
		if(AppEnvironment.isDevel())
			AppEnvironment.logDebugAt("(X,Y,W,H)=("+x+","+y+","+w+","+h+")", 1);
		windowNode.setProperty("X", TextUtils.intToString(x));
		windowNode.setProperty("Y", TextUtils.intToString(y));
		windowNode.setProperty("W", TextUtils.intToString(w));
		windowNode.setProperty("H", TextUtils.intToString(h));
		windowNode.setProperty("EWS", TextUtils.intToString(ews));
	}

	/**
	 * Returns null when no DataDirNode exists for the window name; the size and EWS getters below
	 * follow the same lookup, with EWS falling back to -1 instead of null.
	 */
	public final Point getWindowPosition(String windowName) {
		NodeLinkApi windowNode0 = windowState.getChildByName(windowName);
		DataDirNode windowNode = null;
		if(windowNode0!=null && windowNode0.isDataDirNode()){
			windowNode = (DataDirNode)windowNode0;
		}
		if(windowNode!=null){
			int x = TextUtils.parseIntOrMinusOne(windowNode.getProperty("X"));
			int y = TextUtils.parseIntOrMinusOne(windowNode.getProperty("Y"));
			return new Point(x, y);
		}
		return null;
	}

	public synchronized final Dimension getWindowSize(String windowName) {
		NodeLinkApi windowNode0 = windowState.getChildByName(windowName);
		DataDirNode windowNode = null;
		if (windowNode0 != null && windowNode0.isDataDirNode()) {
			windowNode = (DataDirNode) windowNode0;
		}
		if (windowNode != null) {
			int w = TextUtils.parseIntOrMinusOne(windowNode.getProperty("W"));
			int h = TextUtils.parseIntOrMinusOne(windowNode.getProperty("H"));
			return new Dimension(w, h);
		}
		return null;
	}

	public final int getWindowEws(String windowName) {
		NodeLinkApi windowNode0 = windowState.getChildByName(windowName);
		DataDirNode windowNode = null;
		if (windowNode0 != null && windowNode0.isDataDirNode()) {
			windowNode = (DataDirNode) windowNode0;
		}
		if (windowNode != null) {
			int ews = TextUtils.parseIntOrMinusOne(windowNode.getProperty("EWS"));
			return ews;
		}
		return -1;
	}

	public final void setLastOpenedDir(String dir) {
		AppEnvironment.logDebugAt("lastOpenedDir=" + dir, 1);
		if (generalState == null) {
			AppEnvironment.logDebugAt(
					"appGeneralState object is NULL.", 1);
			return;
		}
		// Stored as a string under an empty section name in the general section, the same section
		// getLastOpenedDir reads.
		generalState.setString("", "LastOpenedDir", dir);
	}

	public final String getLastOpenedDir() {
		if (generalState == null) {
			AppEnvironment.logDebugAt(
					"appGeneralState object is NULL.", 1);
			return null;
		}
		return generalState.getString("", "LastOpenedDir");
	}

	/**
	 * Each StateMap entry creates or updates a confirmItems child named by its key, holding six
	 * properties taken from its NaviDialog. Then the whole appState tree, not only this section,
	 * is written to fileName.
	 */
	public final void saveConfirmItems(String fileName) throws IOException, XMLStreamException {
		LinkedHashMap<String, NaviDialog> cItems = stateMap.getMap();
		if (cItems != null) {
			for (Map.Entry<String, NaviDialog> entry : cItems.entrySet()) {
				DataDirNode itemState = null;
				try {
					confirmItemsState.createChild(entry.getKey());
					NodeLinkApi c0 = confirmItemsState.getChildByName(entry.getKey());
					if (c0.isDataDirNode()){
						itemState = (DataDirNode) c0;
					}
				} catch (MarkerException e) { // 既に存在していたら該当ノードを取得して記録する
					NodeLinkApi t0 = confirmItemsState.getChildByName(entry.getKey());
					if (t0.isDataDirNode()){
						itemState = (DataDirNode) t0;
					}
				}
				// A child found under the key that is not a DataDirNode leaves itemState null, so
				// that entry's values are not recorded.
				if (itemState != null) {
					itemState.setProperty("Title", entry.getValue().getTitle());
					itemState.setProperty("Confirmed", entry.getValue().getConfirmed());
					itemState.setProperty("YesChoice", entry.getValue().getYesChoice());
					itemState.setProperty("ToBeConfirmed", entry.getValue().getToBeConfirmed());
					itemState.setProperty("Message", entry.getValue().getMessage());
					itemState.setProperty("Memo", entry.getValue().getMemo());
				}
			}
		}
		LayoutState.save(fileName, appState);
	}

	// レイアウトファイルをロードするAPI
	public final void loadState(String fileName) {
		NodeLinkApi n0;
		DataDirNode prop0;

		// When the loaded root is a DataDirNode it becomes the new root. For each section, the
		// loaded child of the same name replaces the field; otherwise the current in-memory
		// section node is attached to the loaded root, so all five sections exist afterwards. Any
		// other loaded node leaves appState null while the section fields keep their previous
		// nodes.
		if ((n0 = LayoutState.load(fileName)).isDataDirNode()) {
			appState = (DataDirNode) n0;
			if ((prop0 = (DataDirNode) appState.getChildByName("window")) != null) {
				windowState = prop0;
			} else {
				appState.addChild(windowState);
			}
			if ((prop0 = (DataDirNode) appState.getChildByName("fileHistory")) != null) {
				fileHistoryState = prop0;
			} else {
				appState.addChild(fileHistoryState);
			}
			if ((prop0 = (DataDirNode) appState.getChildByName("confirmItems")) != null) {
				confirmItemsState = prop0;
			} else {
				appState.addChild(confirmItemsState);
			}
			if ((prop0 = (DataDirNode) appState.getChildByName("viewPanelConfig")) != null) {
				viewPanelState = prop0;
			} else {
				appState.addChild(viewPanelState);
			}
			if ((prop0 = (DataDirNode) appState.getChildByName("general")) != null) {
				generalState = prop0;
			} else {
				appState.addChild(generalState);
			}
		} else {
			appState = null;
		}
	}
	
}
