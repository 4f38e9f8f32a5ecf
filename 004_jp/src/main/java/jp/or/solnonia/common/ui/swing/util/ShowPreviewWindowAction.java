/*
 * Action that toggles the preview window of the owning WindowMenu's tree view component: it hides
 * the window when it is showing and shows it otherwise.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 縮小プレビュー表示。
 *
 */
final class ShowPreviewWindowAction extends AbstractAction {
    private static final long serialVersionUID = -260489633226723445L;
    private WindowMenu owner;
    ShowPreviewWindowAction(WindowMenu owner, String label) {
        super(label);
        this.owner = owner;
    }

    /* (非 Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent event) {

        // Visibility is read from the component on each call, not from the item's check mark;
        // WindowMenu.refresh brings the mark back in line with the component.
        if(owner.component.isPreviewVisible()) {
            owner.component.hidePreviewWindow();
        } else {
            owner.component.showPreviewWindow();
        }
    }
}
