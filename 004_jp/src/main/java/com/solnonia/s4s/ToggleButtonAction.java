/*
 * Toggles a button's selected state by hand and applies the result as the touch panel mode of the
 * active frame's tree view.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 *	モード切替ボタン選択サービス
 */
final class ToggleButtonAction implements ActionListener {
  /** アプリケーション */
  private S4SApp app;
  
  /**
   * モード切替ボタン選択サービスを構築します。
   * @param target ターゲット
   */
  ToggleButtonAction(S4SApp target) {
  	app = target;
  }
  
  /* モード切替ボタン選択を実行します。 */
  @Override
  public final void actionPerformed(ActionEvent e) {
    final JButton button = (JButton)e.getSource();
    // The flip happens even when no frame is active. For example, false becomes true, and true is
    // then passed to setTouchPanelMode.
    button.setSelected(!button.isSelected());
    
    // ボタンの状態からモードを変更
    if (app.activeFrame != null) {
      app.activeFrame.getTreeView().setTouchPanelMode(button.isSelected());
    }
  }
}
