/*
 * Sets the owning dialog's modified flag on any property change event from the component it is
 * registered on. saveTaskInfo writes back only while that flag is true.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * プロパティが変更されたら変更フラグをtrueにセットするリスナー
 *
 */
final class ModifiedListener implements PropertyChangeListener {
    private TaskEditDialog owner;

    ModifiedListener(TaskEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        owner.modified = true;
    }
}
