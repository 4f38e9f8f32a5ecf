/*
 * Text pane that keeps a reference to the DetailDialog it is created for.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import javax.swing.JTextPane;

public final class DetailTextPane extends JTextPane {
	private static final long serialVersionUID = -4062400195465495744L;

	private DetailDialog owner = null;

	public DetailTextPane(DetailDialog owner) {
		this.owner = owner;
	}
}
