/*
 * Extends the desktop manager's handling of internal frames for TreeViewFrame windows; every
 * override calls the superclass, and other frame types get only that call. Deactivation parks the
 * tree view's popup element and bound file path in owner.currentElement and owner.currentLabel,
 * clears the popup and hides the schedule view. The next activation restores that element onto the
 * tree view being activated, rebuilds the schedule menu check and clears both fields. Iconify,
 * deiconify and maximize add layout updates and, on macOS, a short pause in double buffering. The
 * owner field must be set for the activation and deactivation handling to run.
 */
package com.solnonia.s4s.desktop;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.CustomDesktopManager;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.ui.swing.util.ActionMenu;
import jp.or.solnonia.common.ui.swing.util.MenuRegistry;

/** 内部ウィンドウのマネージャクラスです。 */
public final class DesktopFrameHandler extends CustomDesktopManager {
  /** 本体 */
  public MainWindowController owner            = null;
  
  @Override
  public final void iconifyFrame(JInternalFrame frame) {
    AppEnvironment.logDebug("Iconified frame.", 1);

    super.iconifyFrame(frame);
    
    if (frame instanceof TreeViewFrame) {
      if (AppEnvironment.isMac()) {
        // MacOSXの場合、アイコン化後にダブルバッファリングを一旦無効化し、後で有効に戻す
        RepaintManager.currentManager(null).setDoubleBufferingEnabled(false);
        // The task turns double buffering back on later, on the event dispatch thread, after the
        // events already queued have run.
        SwingUtilities.invokeLater(new EnableDoubleBufferingTask());
      } // EndIf
    } // EndIf
  }
  
  @Override
  public final void deiconifyFrame(JInternalFrame frame) {
    AppEnvironment.logDebug("Deiconified frame.", 1);

    super.deiconifyFrame(frame);
    
    if (frame instanceof TreeViewFrame) {
      // Only a frame that comes back maximized gets its layout updated.
      if (frame.isMaximum()) {
        final TreeViewFrame treeFrame = (TreeViewFrame)frame;
        treeFrame.updateLayout();
      }
    }
  }

  @Override
  public final void activateFrame(JInternalFrame frame) {
    // The superclass activates first; the extra handling below runs only for tree view frames with
    // a non-null owner.
    super.activateFrame(frame);
    
    if (frame instanceof TreeViewFrame) {
      AppEnvironment.logDebug("Activated frame.", 3);
      
      // フレームのフォーカスイベント時にタイトルを更新
      if (owner != null) {
        final TreeViewFrame treeFrame = (TreeViewFrame)frame;
        if (treeFrame.filePath != null) {
          // The window title follows the activated frame's file path, and a frame without a path
          // leaves the title as it was.
          owner.setWindowTitle(treeFrame.filePath);
        }
        
        // アクティブ時にスケジュールビューの表示状態を反映
        TWMTreeViewComponent treeView = treeFrame.getTreeView();
        if (treeView != null) {
          MenuRegistry menu;
          
          // View > Schedule チェック状態を一旦クリアして、スケジュール表示の有無によって設定
          menu = treeView.getMenuManager();
          // Both calls look up the action by the name showScheduleViewAction, and the check ends
          // up true only when isScheduleActive holds.
          ActionMenu.setSelectedForOwners((AbstractAction)menu.findAction("showScheduleViewAction"), false);
          if (treeView.isScheduleActive()) {
            treeView.setScheduleVisible(true);
            ActionMenu.setSelectedForOwners((AbstractAction)menu.findAction("showScheduleViewAction"), true);
          }
        } // EndIf
        
        // ペインフォーカス復帰が必要なら
        if (owner.currentElement != null) {
          if (treeView != null) {
            treeView.setActive(true);
            treeView.setPopupElementWithLabel(owner.currentElement, owner.currentLabel); // 選択対象の復元
            
            if (treeView.pasteAction != null) {
              treeView.pasteAction.setEnabled(true);
            }
          } // EndIf
        } else if (treeView != null) {
          treeView.setActive(true);
        } // EndIf
        
        // 一時変数をクリア
        owner.currentElement = null;
        owner.currentLabel = null;
      } // EndIf
    } // EndIf
  } // End of activateFrame()
  
  @Override
  public final void deactivateFrame(JInternalFrame frame) {
    if (frame instanceof TreeViewFrame) {
      AppEnvironment.logDebug("Deactivated frame.", 1);
      
      // Disposed frames are skipped, so closing a frame saves no element for the next activation.
      if ((owner != null) && (!((TreeViewFrame)frame).isDisposed())) {
        // ポップアップ対象を退避して解除し、アクティブ時に復元
        TWMTreeViewComponent treeView = ((TreeViewFrame)frame).getTreeView();
        if (treeView != null) {
          if (treeView.popupElement != null) {
            // A popup element on the frame being left is stored together with the tree view's
            // bound file path and then cleared; without a popup element, both fields are reset to
            // null.
            owner.currentElement = ((TreeViewFrame)frame).getTreeView().popupElement;
            owner.currentLabel = ((TreeViewFrame)frame).getTreeView().bindedFilePath;
            treeView.setPopupElementWithLabel((TWMUIViewTreeElemIntf) null, (String) null);
          } else {
            owner.currentElement = null;
            owner.currentLabel = null;
          } // EndIf
          
          // スケジュール表示の維持、復元のために一時非表示にする
          treeView.setScheduleVisible(false);
          
        } else {
          // This is reached only when the frame has no tree view; the user is warned and no state
          // is saved.
          AppEnvironment.showError("内部処理の異常が検出されました。念のため、別名でマップを保存してアプリケーションを終了してください。(エラーコード：I2)", "警告");
        } // EndIf
        
        // フォーカス表示停止
        if(treeView != null) {
          treeView.setActive(false);
        } // EndIf
      } // EndIf
    } // EndIf
    
    // The superclass deactivates last, after the state above has been saved.
    super.deactivateFrame(frame);
  }
  
  /**
   * The three drag overrides only delegate to the superclass.
   */
  @Override
  public final void beginDraggingFrame(JComponent frame) {
    super.beginDraggingFrame(frame);
  }
  
  @Override
  public final void dragFrame(JComponent frame, int x, int y) {
    super.dragFrame(frame, x, y);
  }
  
  @Override
  public final void endDraggingFrame(JComponent frame) {
    super.endDraggingFrame(frame);
  }
  
  @Override
  public final void maximizeFrame(JInternalFrame frame) {
    super.maximizeFrame(frame);
	  
	// Unlike deiconifyFrame, maximizing updates the layout of every tree view frame, maximized or
	// not.
	if (frame instanceof TreeViewFrame) {
	  final TreeViewFrame treeFrame = (TreeViewFrame)frame;
	  treeFrame.updateLayout();
  	}
  }
}
