/*
 * Fills the four key fields of TWMLicenseActivationDialog from the clipboard text: the text is
 * normalized with CharTypes.normalize and then split on hyphens.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.util.CharTypes;

final class PasteLicenseKeyAction extends AbstractAction
{
	private TWMLicenseActivationDialog dialog;
	PasteLicenseKeyAction(TWMLicenseActivationDialog dlg,String s)
	{
		super(s);
		this.dialog = dlg;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) 
	{
		String licenseCode = SwingDialogUtil.getClipboardText();
		// With no clipboard text, nothing changes.
		if( licenseCode != null )
		{
			licenseCode = CharTypes.normalize(licenseCode);
			String[] parts = licenseCode.split("-");
			// Needs exactly four parts: "AAAA-BBBB-CCCC-DDDD" fills one field each, while "A-B-C"
			// or "A-B-C-" (split drops trailing empties) leaves every field untouched.
			if( (parts != null) && (parts.length == 4) )
			{
				dialog.keyPart1Field.setText(parts[0]);
				dialog.keyPart2Field.setText(parts[1]);
				dialog.keyPart3Field.setText(parts[2]);
				dialog.keyPart4Field.setText(parts[3]);
			}
		}		
	}

}
