/*
 * Forwards each change event from the component it listens to into LinkEditDialog.updateFields, so
 * the dialog's fields are refreshed on every model change.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ModelChangeHandler implements ChangeListener {
    private LinkEditDialog owner;

    ModelChangeHandler(LinkEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        this.owner.updateFields();
    }
}
