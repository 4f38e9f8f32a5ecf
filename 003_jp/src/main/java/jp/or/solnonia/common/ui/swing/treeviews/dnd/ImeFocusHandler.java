/*
 * On Windows, switches IME composition off while the tree view has focus and puts back the earlier
 * setting when focus leaves. The saved flag is the only state shared by the two callbacks, so
 * focusLost restores whatever the last focusGained recorded. On other platforms the IME is left
 * untouched and only focus gain is logged.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dnd;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.im.InputContext;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;

final class ImeFocusHandler extends FocusAdapter {
  private TreeViewComponent component;
  private TreeViewInputHandler owner;
  /**
   * Starts false, so a focusLost with no earlier focusGained turns composition off.
   */
  private boolean compositionEnabled;

  ImeFocusHandler(TreeViewInputHandler owner, TreeViewComponent component) {
    super();
    this.owner = owner;
    this.component = component;
  }

  @Override
  public final void focusGained(FocusEvent e) {
    // The earlier composition state is held in this handler, which focusLost reads
    // back.
    if (AppEnv.isWindows()) {
      InputContext inputContext = component.getInputContext();
      if (inputContext != null) {
        // IMEの状態を保存してから無効にする
        compositionEnabled = inputContext.isCompositionEnabled();
        inputContext.setCompositionEnabled(false);
      }
    }
    AppEnv.logAtLevel("TreeViewComponent focusGained", 1);
  }

  @Override
  public final void focusLost(FocusEvent fe) {
    InputContext inputContext;
    if (AppEnv.isWindows()) {
      inputContext = component.getInputContext();
      if (inputContext != null) {
        // 保存しておいたIMEの状態に戻す
        inputContext.setCompositionEnabled(compositionEnabled);
      }
    }
  }
}
