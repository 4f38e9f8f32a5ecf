/*
 * Reacts to the internal frame's "maximum" property. Maximizing reruns the frame's layout, and
 * restoring recentres the tree view with no element given; other properties are ignored.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JInternalFrame;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

final class MaximizeListener implements PropertyChangeListener {
  private TreeViewFrame frame;

  MaximizeListener(final TreeViewFrame tvf) {
    this.frame = tvf;
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("maximum")) {
      // The source is the frame this listener is added to in TreeViewFrame.initialize, so the cast
      // holds there.
      if (((JInternalFrame) evt.getSource()).isMaximum()) {
        AppEnvironment.logDebug("InternalFrame is maximized.", 1);
        this.frame.updateLayout();
      } else {
        AppEnvironment.logDebug(
            "InternalFrame is canceled for maximize.", 1);
        if (this.frame.treeView != null) {
          this.frame.treeView.centerOnElement((TWMUIViewTreeElemIntf) null, true);
        }
      }
    } else if (evt.getPropertyName().equals("minimum")) {
      //don't care.
    }
  }
}
