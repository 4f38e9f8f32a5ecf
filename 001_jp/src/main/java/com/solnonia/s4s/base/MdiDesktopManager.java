/*
 * Extends a base desktop manager so that internal MapFrame windows react to iconify, deiconify,
 * maximize, activation and deactivation. Deactivation and activation share state through
 * documentHolder. Deactivating saves the focused node and bound file path into currentSelection
 * and lastPath. The next activation restores them into the newly active view and then clears both
 * fields. Without a documentHolder, the activation and deactivation hooks do only the base work.
 * The three drag methods only delegate to the superclass.
 */
package com.solnonia.s4s.base;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.BaseDesktopManager;
import jp.or.solnonia.common.ui.swing.actions.ActionMenuBase;
import jp.or.solnonia.common.ui.swing.actions.MenuSet;
import jp.or.solnonia.common.ui.swing.treeviews.MapFrame;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

/*
 * 各子ウィンドウに起きたイベントに対するイベントリスナ
 */
public final class MdiDesktopManager extends BaseDesktopManager {
	//--------------------------------------------------
	// DesktopManager

	public MainFrameController documentHolder = null; // 親への外部参照
	@Override
	public final void iconifyFrame(JInternalFrame f) {
		Logger.log("Iconified frame.", 1);
		super.iconifyFrame(f);
		if (f instanceof MapFrame) {
			// On macOS only, double buffering is turned off and a FrameRepaintTask is queued with
			// invokeLater.
			if (Logger.isMac()) {
				RepaintManager.currentManager(null).setDoubleBufferingEnabled(false);
				javax.swing.SwingUtilities.invokeLater(new FrameRepaintTask(this));
			}
		}
	}

	@Override
	public final void deiconifyFrame(JInternalFrame f) {
		Logger.log("Deiconified frame.", 1);
		super.deiconifyFrame(f);
		if (f instanceof MapFrame) {
			// After a restore, only a frame that is still maximized gets onResize.
			if (f.isMaximum()) {
				MapFrame doc = (MapFrame) f;
				doc.onResize();
			}
		}
	}

	@Override
	public final void activateFrame(JInternalFrame f) {
		super.activateFrame(f);
		if (f instanceof MapFrame) {
			Logger.log("Activated frame.", 3);
			if (documentHolder != null) { // 親ウィンドウが存在する場合
				MapFrame doc = ((MapFrame) f);
				String path = doc.filePath;
				if (path != null) {
					documentHolder.navigateTo(doc.filePath);
				}
				TreeViewPanel view = doc.getView();
				if(view != null) {
					MenuSet mamSet = view.getMenuSet();
					final AbstractAction showScheduleViewAction = 
						(AbstractAction) mamSet.getAction("showScheduleViewAction");
					// The schedule view action is first marked unselected and is marked selected
					// again only when closeOverview returns true, in which case the overview is
					// reopened.
					ActionMenuBase.setOwnersSelected(showScheduleViewAction, false);
					if(view.closeOverview()) {
						view.toggleOverview(true);
						ActionMenuBase.setOwnersSelected(showScheduleViewAction, true);
					}
				}
				// A node saved by the previous frame's deactivation is focused in this view
				// together with its saved path, and pasting is enabled if a paste action exists.
				if (documentHolder.currentSelection != null) {
					if(view != null) {
						view.setComponentActive(true);
						view.setFocusNodeAndId(documentHolder.currentSelection, documentHolder.lastPath);
						if (view.pasteAction != null) {
							(view.pasteAction).setEnabled(true);
						}
					}
				} else {
					if(view != null) {
						view.setComponentActive(true);
					}
				}
				// Clearing both fields after use means a saved selection is restored only once.
				documentHolder.currentSelection = null;
				documentHolder.lastPath = null;
			}
		}
	}

	@Override
	public final void deactivateFrame(JInternalFrame f) {
		if (f instanceof MapFrame) {
			Logger.log("Deactivated frame.", 1);
			if (documentHolder != null) { // 親ウィンドウが存在する場合
				MapFrame doc = ((MapFrame) f);
				// A disposed frame skips all state capture and goes straight to base deactivation.
				if (doc.isDisposed()) { 
					super.deactivateFrame(f);
					return;
				}
				TreeViewPanel view = doc.getView();
				if(view != null) {
					if(view.focusNode != null) {
						// The node and path are saved before focus is cleared in the leaving view,
						// so the next activation can restore them.
						documentHolder.currentSelection = doc.getView().focusNode;
						documentHolder.lastPath = doc.getView().bindedFilePath;
						view.setFocusNodeAndId(null, null);
					} else {
						documentHolder.currentSelection = null;
						documentHolder.lastPath = null;
					}
					view.toggleOverview(false);
				} else {
					Logger.showWarning("内部処理の異常が検出されました。念のため、別名でマップを保存してアプリケーションを終了してください。(エラーコード：I2)",
						"警告");
				}
				if(view != null) {
					view.setComponentActive(false);
				}
			}
		}
		// Base deactivation runs after the selection has been saved and the view has been made
		// inactive.
		super.deactivateFrame(f);
	}

	@Override
	public final void beginDraggingFrame(JComponent f) {
		super.beginDraggingFrame(f);
	}

	@Override
	public final void dragFrame(JComponent f, int newX, int newY) {
		super.dragFrame(f, newX, newY);
	}

	@Override
	public final void endDraggingFrame(JComponent f) {
		super.endDraggingFrame(f);
	}

	@Override
	public final void maximizeFrame(JInternalFrame f) {
		super.maximizeFrame(f);
		if (f instanceof MapFrame) {
			MapFrame doc = (MapFrame) f;
			// Every maximized MapFrame gets onResize after the base class has resized it.
			doc.onResize();
		}
	}
}
