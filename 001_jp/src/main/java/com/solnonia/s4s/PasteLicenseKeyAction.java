/*
 * Pastes a license key from the clipboard by splitting the text on hyphens and putting the pieces
 * into the dialog's four key fields.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.swing.actions.GuiUtils;

final class PasteLicenseKeyAction extends AbstractAction {
    private TWMLicenseActivationDialog dialog;
    PasteLicenseKeyAction(TWMLicenseActivationDialog owner, final String title) {
        super(title);
        this.dialog = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        String clip = GuiUtils.getClipboardText();
        if (clip != null) {
            String[] part = clip.split("-");
            // Only text with exactly four parts is used, so "AAAA-BBBB-CCCC-DDDD" fills fields 1
            // to 4 in order. Any other part count, or no clipboard text, leaves all fields as they
            // were, and the parts are not trimmed.
            if (part != null && part.length == 4) {
                this.dialog.keyPart1Field.setText(part[0]);
                this.dialog.keyPart2Field.setText(part[1]);
                this.dialog.keyPart3Field.setText(part[2]);
                this.dialog.keyPart4Field.setText(part[3]);
            }
        }
    } 

}
