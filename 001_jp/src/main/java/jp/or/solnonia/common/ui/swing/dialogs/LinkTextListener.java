/*
 * Marks a LinkEditDialog modified on every insert, removal or attribute change in its path field's
 * document, and logs each event; the event contents are never read.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.or.solnonia.common.core.Logger;

final class LinkTextListener
  implements DocumentListener
{
  private LinkEditDialog dialog;

  LinkTextListener(LinkEditDialog dialog)
  {
    this.dialog = dialog;
  }

  /**
   * Any event counts, including those fired by setText, which is why loadLink clears the flag
   * afterwards.
   */
  public final void removeUpdate(DocumentEvent event) {
    Logger.log("modified.", 1);
    this.dialog.setModified(true);
  }

  public final void insertUpdate(DocumentEvent event)
  {
    Logger.log("modified.", 1);
    this.dialog.setModified(true);
  }

  public final void changedUpdate(DocumentEvent event)
  {
    Logger.log("modified.", 1);
    this.dialog.setModified(true);
  }
}
