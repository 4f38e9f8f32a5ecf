/*
 * Asks the owning HTML pane to let the user choose a template file when the attached button is
 * pressed.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** テンプレートファイルを選択させるアクションリスナ */
final class TemplateButtonListener implements ActionListener {
	/* [CONSTRUCTOR] */
	/** コンストラクタ */
	TemplateButtonListener(HtmlPreferencePane owner) {
		this.owner = owner;
	}

	/* [PUBLIC METHODS] */
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		// The "Template" selector tells chooseFile which kind of file is wanted.
		this.owner.chooseFile("Template");
	}

	/* [INSTANCE VARIABLES] */
	private HtmlPreferencePane owner;
}
