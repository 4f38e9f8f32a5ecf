/*
 * Asks the user to confirm, and on Yes empties the owner's recent-file history and rebuilds the
 * given menu from the now empty list.
 */
package com.solnonia.s4s.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JOptionPane;

import com.solnonia.s4s.desktop.MainWindowController;

//--------------------------------------------------
// 最近使用したファイルの履歴を消去する

public final class HistoryEraser implements ActionListener {
  private MainWindowController owner;
  private JMenu menu;

  public HistoryEraser(MainWindowController owner, JMenu menu) {
    this.owner = owner;
    this.menu = menu;
  }
  
  public final void actionPerformed(ActionEvent event) {
    // Blocks until the user answers this yes/no warning dialog, which is parented to the owner's
    // main frame.
    int result = JOptionPane.showConfirmDialog(owner.mainFrame,
      MainWindowController.menuMessages.localize("ファイルの履歴を消去してよろしいですか？", 
        "File/RecentlyOpened/EraseHistory/EraseConfirmation"),
        MainWindowController.commonMessages.localize("確認", "Words/Confirmation"), 
        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    // Any answer but Yes, including closing the dialog, keeps the history.
    if (result == JOptionPane.YES_OPTION) {
      // The history is cleared before the rebuild, so the rebuilt menu reflects the empty list
      // instead of the old entries.
      owner.fileHistory.clear();
      // メニュー情報をリロードする
      owner.rebuildHistoryMenu(owner.fileHistory, menu);
    } else if (result == JOptionPane.NO_OPTION) {
    }
  }
}
