/*
 * Receives the insert, remove and attribute-change notifications of a document tied to
 * TWMLicenseActivationDialog; each callback has an empty body, so edits cause no action here.
 */
package com.solnonia.s4s;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class LicenseKeyDocumentListener implements DocumentListener
{

	private TWMLicenseActivationDialog dialog;
	LicenseKeyDocumentListener(TWMLicenseActivationDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void removeUpdate(DocumentEvent e) {
		
	}
	
	@Override
	public final void insertUpdate(DocumentEvent e) {
		
	}
	
	@Override
	public final void changedUpdate(DocumentEvent e) {
		
	}

}
