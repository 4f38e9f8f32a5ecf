/*
 * Keeps application state in a tree of TwmDataDirNode objects: a root named appState with five
 * named branches for windows, file history, confirm items, view-panel settings and general values.
 * Setters and getters read and write properties through the branch fields, which alias nodes
 * inside the current root. saveToFile first copies every ConfirmItem into the confirmItems branch
 * and then writes the whole root through TwmXmlCodec. loadFromFile swaps in the tree read from a
 * file and rebinds each branch field to its child there. Values set before a load survive only in
 * branches the file lacks.
 */
package jp.or.solnonia.common.core;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.error.DirectoryException;
import jp.or.solnonia.common.ui.confirm.ConfirmItem;
import jp.or.solnonia.common.util.CursorRingBuffer;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.format.TwmXmlCodec;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

public final class AppState {
	// Elements
	private TwmDataDirNode appState = null;
		/**
		 * Each branch field points at a child of appState, and loadFromFile rebinds them, so a
		 * node reference taken before a load may no longer be part of the saved tree.
		 */
		private TwmDataDirNode generalState = null;
		private TwmDataDirNode windowState = null;
		private TwmDataDirNode fileHistoryState = null;
		private TwmDataDirNode confirmItemsState = null;
		private TwmDataDirNode viewPanelState = null;

	private FallbackState fallbackState = null;
	private float scaleFactor = 1.0f;

	/**
	 * Builds the default tree with all five branches empty, so the accessors have nodes to work on
	 * before any file is loaded.
	 */
	public AppState() {
		appState = new TwmDataDirNode();
			appState.setName("appState");
			appState.setComment("S4S application state file.");
			generalState  = new TwmDataDirNode();
				generalState.setName("general");
			windowState = new TwmDataDirNode();
				windowState.setName("window");
			fileHistoryState = new TwmDataDirNode();
				fileHistoryState.setName("fileHistory");
			confirmItemsState = new TwmDataDirNode();
				confirmItemsState.setName("confirmItems");
			viewPanelState = new TwmDataDirNode();
				viewPanelState.setName("viewPanelConfig");
				viewPanelState.setComment("State Information for right-side view configuration panel.");
		appState.addChild(windowState);
		appState.addChild(fileHistoryState);
		appState.addChild(confirmItemsState);
		appState.addChild(viewPanelState);
		appState.addChild(generalState);

		if(fallbackState == null)
			fallbackState = new FallbackState();
		  else
			fallbackState.reset();

	}


	// Writes the file history into the state node
	public final void saveFileHistory(CursorRingBuffer history) {
		// A null buffer leaves the stored history as it was.
		if(history == null)
			return;

		Labeled[] _historyArray = (Labeled[])history.toArray(new Labeled[1]);
		int idx = 1;

		// Clear and Replace
		fileHistoryState.removeAllChildren();
		fileHistoryState.clearProperties();

		// Entries are numbered from 1, each with a path key and an lb_ label key; three entries
		// give the properties 1, lb_1, 2, lb_2, 3 and lb_3.
		for(Labeled e: _historyArray) {
			fileHistoryState.putProperty(StringUtil.toText(idx), e.getPropertyValue("FilePath"));
			fileHistoryState.putProperty("lb_" + StringUtil.toText(idx++), e.getName());
		}

	}


	// Reads the file history back from the state node
	public final Labeled[] loadFileHistory() {
		// The count covers both keys of each entry, so three saved entries give a size of 6 and
		// the loop also tries keys 4 to 6. Only pairs where both the path and the label are
		// non-null are kept.
		int size = fileHistoryState.getPropertyCount();
		ArrayList _tmpHistoryList = new ArrayList(0);

		for(int i = 0; i < size; i++) {
			String fpath = fileHistoryState.getPropertyValue(StringUtil.toText(i+1));
			String fname = fileHistoryState.getPropertyValue("lb_" + StringUtil.toText(i+1));
			TwmDataDirNode _imNode = new TwmDataDirNode(fname);
			_imNode.putProperty("FilePath", fpath);

			if(fpath != null && fname != null) {
				AppEnv.logAtLevel("[" + i + "]=" + _imNode, 3);
				_tmpHistoryList.add(_imNode);
			}

		}
		
		// An empty result is reported as null, not as an empty array.
		if(_tmpHistoryList.isEmpty()) {
			return null;
		}

		return (Labeled[])_tmpHistoryList.toArray(new Labeled[1]);
	}


	public final void setTouchPanelMode(final boolean value) {
		AppEnv.logAtLevel("TouchPanelMode=" + value, 1);

		// The setters log and skip when the branch is missing; the getters below do no such check.
		if(viewPanelState == null) {
			AppEnv.logAtLevel("viewPanelConfig object is NULL.", 1);
			return;
		}
		viewPanelState.setBooleanProperty("", "TouchPanelMode", value);
	}


	public final void setSimpleMode(final boolean value) {
		AppEnv.logAtLevel("SipleMode=" + value, 1);

		if(viewPanelState == null) {
			AppEnv.logAtLevel("viewPanelConfig object is NULL.", 1);
			return;
		}
		viewPanelState.setBooleanProperty("", "SimpleMode", value);
	}


	public final void setHorizontalMode(final boolean value) {
		AppEnv.logAtLevel("HorizontalMode=" + value, 1);

		if(viewPanelState == null) {
			AppEnv.logAtLevel("viewPanelConfig object is NULL.", 1);
			return;
		}
		viewPanelState.setBooleanProperty("", "HorizontalMode", value);
	}


	public final boolean isTouchPanelMode() {
		return viewPanelState.getBooleanProperty("", "TouchPanelMode");
	}


	public final boolean isSimpleMode() {
		return viewPanelState.getBooleanProperty("", "SimpleMode");
	}


	public final boolean isHorizontalMode() {
		return viewPanelState.getBooleanProperty("", "HorizontalMode");
	}


	public final boolean isDetailPanelFocusCentering() {
		return viewPanelState.getBooleanProperty("", "DetailPanelFocusCentering");
	}


	public final void setDetailPanelFocusCentering(final boolean value) {
		if(viewPanelState == null) {
			AppEnv.logAtLevel("viewPanelConfig object is NULL.", 1);
			return;
		}
		viewPanelState.setBooleanProperty("", "DetailPanelFocusCentering", value);
	}


	/**
	 * Finds the container child named windowName, or adds a new one, then stores all five values
	 * as text. Calling it again for the same name overwrites the earlier values.
	 */
	public final void saveWindowBounds(final String windowName, int posX, int posY, int sizeW, int sizeH, int EWS) {
		// NamedNode Getting...
		TwmDataDirNode obj = null;
		
		Labeled child = windowState.getChild(windowName);
		if(child != null && child.isContainer()) {
			obj = (TwmDataDirNode)child;
		}

		if(obj == null) {
			obj = new TwmDataDirNode(windowName);
			windowState.addChild(obj);
		}
		if(AppEnv.isDevel()) {
			AppEnv.logAtLevel(
				"(X,Y,W,H)=(" + posX + "," + posY + "," + sizeW + "," + sizeH + ")", 
				1
			);
		}

		obj.putProperty("X", StringUtil.toText(posX));
		obj.putProperty("Y", StringUtil.toText(posY));
		obj.putProperty("W", StringUtil.toText(sizeW));
		obj.putProperty("H", StringUtil.toText(sizeH));
		obj.putProperty("EWS", StringUtil.toText(EWS));
	}


	public final Point getWindowLocation(final String windowName) {
		// NamedNode Getting...
		TwmDataDirNode obj = null;
		
		Labeled child = windowState.getChild(windowName);
		if(child != null && child.isContainer()) {
			obj = (TwmDataDirNode)child;
		}

		// Null means the window has no stored entry. The coordinates are parsed back with
		// StringUtil.toInt.
		if(obj != null) {
			int posX, posY;
			posX = StringUtil.toInt(obj.getPropertyValue("X"));
			posY = StringUtil.toInt(obj.getPropertyValue("Y"));
			return new Point(posX, posY);
		} else {
			return null;
		}

	}


	public synchronized final Dimension getWindowSize(final String windowName) {
		// NamedNode Getting...
		TwmDataDirNode obj = null;
		
		Labeled child = windowState.getChild(windowName);
		if(child != null && child.isContainer()) {
			obj = (TwmDataDirNode)child;
		}

		// Returns null when the window was never saved, so callers need their own default size.
		if(obj != null) {
			int width, height;
			width = StringUtil.toInt(obj.getPropertyValue("W"));
			height = StringUtil.toInt(obj.getPropertyValue("H"));
			return new Dimension(width, height);
		} else {
			return null;
		}

	}


	public final int getWindowEws(final String windowName) {
		// NamedNode Getting...
		TwmDataDirNode obj = null;
		
		Labeled child = windowState.getChild(windowName);
		if(child != null && child.isContainer()) {
			obj = (TwmDataDirNode)child;
		}

		// -1 marks a window with no stored entry.
		if(obj != null) {
			int ews;
			ews = StringUtil.toInt(obj.getPropertyValue("EWS"));
			return ews;
		} else {
			return -1;
		}

	}


	public final void setLastOpenedDir(final String dirName) {
		AppEnv.logAtLevel("lastOpenedDir=" + dirName, 1);

		if(generalState == null) {
			AppEnv.logAtLevel("appGeneralState object is NULL.", 1);
			return;
		}
		// Stored as text under LastOpenedDir in the general branch, the same key getLastOpenedDir
		// reads.
		generalState.setTextProperty("", "LastOpenedDir", dirName);
	}


	public final String getLastOpenedDir() {
		if(generalState == null) {
			AppEnv.logAtLevel("appGeneralState object is NULL.", 1);
			return null;
		}

		return generalState.getTextProperty("", "LastOpenedDir");
	}


	public final void saveToFile(final String path) throws IOException, XMLStreamException {
		LinkedHashMap<String, ConfirmItem> items = null;

		// Every registered ConfirmItem is copied into a child named by its key before writing, so
		// the file holds their current values.
		if((items = ConfirmItem.getAll()) != null) {
			Set<Map.Entry<String, ConfirmItem>> _eset;
			for(Map.Entry<String, ConfirmItem> elem: (_eset = items.entrySet())) {
				TwmDataDirNode objConfirmItem = null;
				try {
					// createChild reports an existing child with DirectoryException. In that case
					// the existing node is reused and its six properties are overwritten.
					confirmItemsState.createChild(elem.getKey());
					Labeled created = confirmItemsState.getChild(elem.getKey());
					if(created != null && created.isContainer()) {
						objConfirmItem = (TwmDataDirNode)created;
					}
				} catch(DirectoryException e) {
					// already exists
					
					Labeled child = confirmItemsState.getChild(elem.getKey());
					if(child.isContainer()) {
						objConfirmItem = (TwmDataDirNode)child;
					}
				}

				if(objConfirmItem != null) {
					objConfirmItem.putProperty("Title", elem.getValue().getTitle());
					objConfirmItem.putProperty("Confirmed", elem.getValue().getConfirmed());
					objConfirmItem.putProperty("YesChoice", elem.getValue().getYesChoice());
					objConfirmItem.putProperty("ToBeConfirmed", elem.getValue().getToBeConfirmed());
					objConfirmItem.putProperty("Message", elem.getValue().getMessage());
					objConfirmItem.putProperty("Memo", elem.getValue().getMemo());
				}
			}
		}
		// Writes the whole root, so the window, history, view-panel and general values set through
		// the other methods are saved as well.
		TwmXmlCodec.write(path, this.appState);
	}


	public final void loadFromFile(final String path) {
		Labeled fileData = TwmXmlCodec.read(path);

		Labeled child = null;

		// When the file root is a container it becomes the new root. Each branch is taken from it
		// by name, or the in-memory node is attached to it so later saves still include that
		// branch.
		if(fileData.isContainer()) {
			appState = (TwmDataDirNode)fileData;

			if((child = appState.getChild("window")) != null) {
				windowState = (TwmDataDirNode)child;
			} else {
				// fallback
				appState.addChild(windowState);
			}

			if((child = appState.getChild("fileHistory")) != null) {
				fileHistoryState = (TwmDataDirNode)child;
			} else {
				// fallback
				appState.addChild(fileHistoryState);
			}

			if((child = appState.getChild("confirmItems")) != null) {
				confirmItemsState = (TwmDataDirNode)child;
			} else {
				// fallback
				appState.addChild(confirmItemsState);
			}

			if((child = appState.getChild("viewPanelConfig")) != null) {
				viewPanelState = (TwmDataDirNode)child;
			} else {
				// fallback
				appState.addChild(viewPanelState);
			}

			if((child = appState.getChild("general")) != null) {
				generalState = (TwmDataDirNode)child;
			} else {
				// fallback
				appState.addChild(generalState);
			}

		} else {
			// The tree and branch fields keep their previous nodes when the file root is not a container.
			AppEnv.logAtLevel("appState root in file is not a container.", 1);
		}
	}

}
