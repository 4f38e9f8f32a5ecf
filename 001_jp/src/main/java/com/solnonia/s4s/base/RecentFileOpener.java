/*
 * Opens the file behind a recent-files menu item: the event source is cast to HistoryMenuItem, and
 * its path is handed to owner.accepts.
 */
package com.solnonia.s4s.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.history.HistoryMenuItem;

final class RecentFileOpener implements ActionListener {
  private MainFrameController owner;

  RecentFileOpener(MainFrameController owner) {
    this.owner = owner;
  }
  
  public final void actionPerformed(ActionEvent event) {
    HistoryMenuItem historyItem = (HistoryMenuItem) event.getSource();
    // A null source is logged and ignored; a source of any other type fails at the cast before
    // this check.
    if (historyItem == null) {
      Logger.log("failed to open file from fileHistory.(null)", 1);
      return;
    } else {
      owner.accepts(historyItem.getPath());
    }
  }
}
