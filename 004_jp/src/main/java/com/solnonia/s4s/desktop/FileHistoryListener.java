/*
 * Opens the file behind a clicked file history menu item by passing its path to the owner's test
 * method.
 */
package com.solnonia.s4s.desktop;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.history.FileHistoryMenuItem;

/* ファイル履歴リスナー */
final class FileHistoryListener implements ActionListener {
  /** 本体 */
  private MainWindowController owner;
  
  /**
   * ファイル履歴リスナーを構築します。
   * @param target 本体
   */
  FileHistoryListener(MainWindowController target) {
    owner = target;
  }
  
  @Override
  public final void actionPerformed(ActionEvent evt) {
    final FileHistoryMenuItem item = (FileHistoryMenuItem)evt.getSource();
    
    // The event source must be a FileHistoryMenuItem, because the cast fails for any other source;
    // a null source is only logged.
    if (item == null) {
      AppEnvironment.logDebug("failed to open file from fileHistory.(null)", 1);
      return;
    }
    
    owner.test(item.getFilePath());
  }
}
