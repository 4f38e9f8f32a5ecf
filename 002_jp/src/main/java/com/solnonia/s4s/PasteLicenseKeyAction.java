/*
 * Fills the four license key fields from clipboard text. The text is split on dashes, and each
 * part goes into its own field in order.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

final class PasteLicenseKeyAction extends AbstractAction
{
    private TWMLicenseActivationDialog dialog;
    
    PasteLicenseKeyAction(TWMLicenseActivationDialog dialog, String title)
    {
        super(title);
        this.dialog = dialog;
    }
    
/*======================================================================================
 * ACTION PERFORMED
 */

    @Override
    public final void actionPerformed(ActionEvent evt)
    {
        String str;
        String[] parts;
        
        // A null result means there is no text on the clipboard, and then the fields are left
        // untouched.
        str = UiUtils.getClipboardText();
        
        if(str != null)
        {
            // For example, "ABCD-EFGH-IJKL-MNOP" gives four parts that fill the four fields, while
            // "A-B-C" gives three and "A-B-C-D-E" gives five, so neither changes anything. A
            // trailing dash, as in "A-B-C-", is dropped by split and leaves three parts.
            parts = str.split("-");
            // Only a key of four dash-separated parts is filled in.
            if(parts != null && parts.length == 4)
            {
                dialog.keyPart1.setText(parts[0]);
                dialog.keyPart2.setText(parts[1]);
                dialog.keyPart3.setText(parts[2]);
                dialog.keyPart4.setText(parts[3]);
            }
        }
    }
}
