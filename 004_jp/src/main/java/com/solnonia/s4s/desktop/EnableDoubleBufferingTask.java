/*
 * Turns Swing double buffering back on for the current repaint manager when run.
 */
package com.solnonia.s4s.desktop;

import javax.swing.RepaintManager;

/** ダブルバッファリングを有効化します。 */
final class EnableDoubleBufferingTask implements Runnable {
  @Override
  public final void run() {
    RepaintManager.currentManager(null).setDoubleBufferingEnabled(true);
  }
}
