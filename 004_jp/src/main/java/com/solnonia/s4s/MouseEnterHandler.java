/*
 * Refreshes the active frame's view each time the mouse enters the component this handler is
 * attached to, and ignores the event while no frame is active.
 */
package com.solnonia.s4s;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 *	マウスイベントハンドラー
 */
final class MouseEnterHandler extends MouseAdapter {
  /** アプリケーション */
  private S4SApp app;
  
  /**
   * マウスイベントを実行するハンドラーを構築します。
   * @param target ターゲット
   */
  MouseEnterHandler(S4SApp target) {
  	app = target;
  }
  
  /* マウスエンターイベントを実行します。 */
  @Override
	public void mouseEntered(MouseEvent e) {
		// アクティブフレームのビューを更新する
    if (app.activeFrame != null) {
      app.activeFrame.refreshView();
    }
  }
}
